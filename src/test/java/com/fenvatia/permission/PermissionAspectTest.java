/*
 * Calls PermissionAspect.aroundJoinPoint directly with a ProceedingJoinPoint built from
 * java.lang.reflect.Proxy, checking that the woven method runs once when the permission is already
 * granted and the target is an attached Fragment. The proxies answer only getSignature, getThis,
 * getMethod and proceed; every other method returns null.
 */
package com.fenvatia.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fenvatia.permission.annotation.Permission;
import com.fenvatia.permission.aspect.PermissionAspect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aspect around a method annotated with @Permission, as the woven call reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAspectTest {

    /**
     * Counts proceed calls made on the join point.
     */
    private int mRuns;

    /**
     * Its Method, carrying this annotation, is what the signature proxy hands to the aspect.
     */
    @Permission(permissions = Manifest.permission.ACCESS_FINE_LOCATION, refuseDialogMsg = "Location is needed")
    public void locate() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The unchecked cast holds because the proxy implements exactly the given interface.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Test
    public void aGrantedMethodOfAFragmentRuns() throws Exception {
        // Granted in advance, so the test covers the path where the permission is already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it is attached to the host activity when the
        // aspect receives it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "located").commitNow();
        Method locate = getClass().getMethod("locate");
        MethodSignature signature = proxy(MethodSignature.class, (p, m, a) -> "getMethod".equals(m.getName()) ? locate : null);
        ProceedingJoinPoint point = proxy(ProceedingJoinPoint.class, (p, m, a) -> {
            if ("proceed".equals(m.getName())) {
                mRuns++;
            }
            return "getSignature".equals(m.getName()) ? signature : "getThis".equals(m.getName()) ? fragment : null;
        });
        new PermissionAspect().aroundJoinPoint(point);
        assertEquals(1, mRuns);
    }
}
