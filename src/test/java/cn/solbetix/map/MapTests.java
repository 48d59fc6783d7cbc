/*
 * Holds what the map tests share, keeping static lists of the screens they launch and the
 * components they register so that tearDown can close and unregister them all. A test calls signIn
 * first, since it starts the server, then phoneAt and answer as needed, then host or launch to
 * show a screen; layout, find and touch act on the views shown. Because the state is static, each
 * test must end with tearDown, or the next one sees the old screens, components and server.
 */
package cn.solbetix.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ComponentUser;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;
import testing.Env;

/**
 * What the map tests share: a signed-in user on the stand-in server with a chosen map type,
 * devices, the phone's position, a screen to host a fragment, and dynamic components standing
 * for the modules the map screens call.
 */
final class MapTests {

    /** The device the seed holds trips and track points for. */
    static final long SEEDED_IMEI = 860000000000001L;

    /**
     * Components added by answer, unregistered in tearDown.
     */
    private static final List<IDynamicComponent> sRegistered = new ArrayList<>();
    /**
     * Screens started by launch or host, closed in tearDown.
     */
    private static final List<ActivityController<?>> sScreens = new ArrayList<>();

    private MapTests() {
    }

    /** Starts the server, signs in the seeded user (agent when accountType is 2) and picks the map. */
    static StubServer signIn(int mapType, int accountType) {
        StubServer server = Env.startServer();
        // The processors take the application context from the bus, as the callers set none.
        User user = new User();
        user.UserId = 1001;
        user.AgentId = 11;
        user.UserAccount = "demo";
        user.AccountType = accountType;
        // The token comes from the server's own store, so requests signed with it are accepted
        // there.
        user.Token = server.store().newToken(1001, "1", "");
        // The token is put in the static, the key_token preference and the saved auto-login user.
        // ComponentUser.sUser is cleared so no user object from an earlier test remains in that
        // static.
        User.sToken = user.Token;
        ComponentUser.sUser = null;
        SPUtil.putString("key_token", user.Token);
        SPUtil.putString("auto_login_key", new Gson().toJson(user));
        // The map type is read from the is_bai_du preference; the tests pass 2 or 4.
        SPUtil.putInt("is_bai_du", mapType);
        return server;
    }

    static void tearDown() {
        // Closing the screens stops their polling timers before the next test.
        for (ActivityController<?> c : sScreens) {
            // The lifecycle steps run in order: pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
        sScreens.clear();
        for (IDynamicComponent c : sRegistered) {
            CC.unregisterComponent(c);
        }
        sRegistered.clear();
        Env.stopServer();
    }

    /**
     * Fills in RS, RSD, Icon and LT as well as position, so markers and rows built from the device
     * have every field set.
     */
    static Device device(long ii, String name, double la, double lo) {
        Device d = new Device();
        d.II = ii;
        d.TN = name;
        d.LA = la;
        d.LO = lo;
        d.RS = 1;
        d.RSD = "running";
        d.Icon = "car";
        d.LT = "2026-01-12 09:00:00";
        return d;
    }

    /** Grants location and puts the phone (WGS-84) at the given point. */
    static void phoneAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Registers a dynamic component that answers every action with the given function. */
    static void answer(String name, Function<CC, CCResult> answer) {
        IDynamicComponent c = new IDynamicComponent() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean onCall(CC cc) {
                // The answer is sent through sendCCResult before returning. Returning false tells
                // CC that the result is already sent, so it does not wait for one later.
                CC.sendCCResult(cc.getCallId(), answer.apply(cc));
                return false;
            }
        };
        sRegistered.add(c);
        CC.registerComponent(c);
    }

    /** Shows the fragment full screen in a resumed activity of 1080 x 1920 px. */
    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = launch(AppCompatActivity.class, null);
        FrameLayout root = new FrameLayout(activity);
        // The fragment transaction needs an id for its container, so one is generated.
        root.setId(View.generateViewId());
        activity.setContentView(root, new ViewGroup.LayoutParams(1080, 1920));
        // commitNow attaches the fragment's views at once, so the layout below covers them.
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        layout(root);
        return activity;
    }

    /** Starts the screen as the intent asks; it is closed again in tearDown. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        sScreens.add(c);
        return c.get();
    }

    static void layout(View root) {
        // Exact 1080 x 1920 specs give the tree a fixed size, so projected points and touch
        // coordinates fall inside the same area.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The first child of the given type under the view. */
    static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first: the view itself is checked first, then each child's subtree
        // in order. It returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A finger put down and lifted, or dragged by (dx, dy) in steps, on the view. */
    static void touch(View view, float x, float y, float dx, float dy) {
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // MOVE events are sent only when dx or dy is non-zero: five steps 10 ms apart, each
        // covering a fifth of the way. For x 540 and dx -300, x runs 480, 420, 360, 300, 240.
        for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 5, y + dy * i / 5, 0));
        }
        // The UP event lands at the end point, 60 ms after DOWN; with no move it is a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
