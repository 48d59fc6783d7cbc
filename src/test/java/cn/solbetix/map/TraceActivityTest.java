/*
 * Tests the trace screen opened through map_open_trace. open signs in with a given map type,
 * places the phone at a fixed fix, and launches the recorded intent. It also answers
 * component_device with "Harbour Road" for geocoding and with plain success for anything else. One
 * test installs the Amap package and checks the distance label and the external navigation intent.
 * Another sets the ZH_EDITION flag and captures the route string sent to component_trace_ytmb, and
 * the last calls without a device and expects an error.
 */
package cn.solbetix.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.map.ui.TraceActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Env;

/** Trace / navigate to device (map_open_trace), with a stand-in for component_device. */
@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {

    @After
    public void tearDown() {
        MapTests.tearDown();
    }

    /**
     * mapType goes to signIn as its first argument; the tests use 2 for the Amap app case and 1
     * for the in-app case.
     */
    private TraceActivity open(int mapType) {
        MapTests.signIn(mapType, 2);
        MapTests.phoneAt(22.53, 114.04);
        MapTests.answer("component_device", cc -> cc.getActionName().equals("device_get_address_by_latlng")
                ? CCResult.success("device_key_device_address", "Harbour Road") : CCResult.success());
        assertTrue(CC.obtainBuilder("component_map").setActionName("map_open_trace")
                .addParam("map_key_selected_device", MapTests.device(9, "Bike", 22.60, 114.10)).build().call().isSuccess());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return MapTests.launch(TraceActivity.class, intent);
    }

    @Test
    public void routeToDeviceAndNavigationInTheAmapApp() {
        // Registering only the package name is enough for the package manager to report the app as
        // installed.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        TraceActivity activity = open(2);
        TextView distance = activity.findViewById(R.id.tv_distance);

        // The planned route is the road distance in km (the stand-in drives straight: about 9.5 km).
        Env.waitFor(() -> distance.getVisibility() == View.VISIBLE && distance.getText().toString().matches("About 9\\.\\d km"));
        // The Amap label is chosen with that package installed.
        assertEquals("Amap navigation", ((TextView) activity.findViewById(R.id.tv_nav_type_select)).getText().toString());

        // Pressing the nav button and then rl_car starts the route-planning intent aimed at the
        // installed package.
        activity.findViewById(R.id.fab_device_nav).performClick();
        activity.findViewById(R.id.rl_car).performClick();
        Intent nav = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // The device at 22.60,114.10 appears as dlat=22.6 and dlon=114.1, the default string form
        // of those doubles.
        assertTrue(nav.getDataString().startsWith("amapuri://route/plan/?dname=终点&dlat=22.6&dlon=114.1&dev=0&t=0"));
    }

    @Test
    public void inAppNavigationPlansFromThePhoneToTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is set both on the ApplicationInfo returned here and on the shadow's internal
        // package info, so reads through either path see true.
        app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.putBoolean("ZH_EDITION", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("ZH_EDITION", true);
        TraceActivity activity = open(1);
        // Registered after open(): a fresh server clears the bus's run-time components.
        AtomicReference<String> plan = new AtomicReference<>();
        MapTests.answer("component_trace_ytmb", cc -> {
            // Keeps the route string so the assertion can read it after the click.
            plan.set(cc.getParamItem("trace_key_latlng"));
            return CCResult.success();
        });
        assertEquals("In-app navigation", ((TextView) activity.findViewById(R.id.tv_nav_type_select)).getText().toString());
        Env.waitFor(() -> activity.findViewById(R.id.tv_distance).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.fab_device_nav).performClick();

        // The phone's GPS fix in Baidu's BD-09, then the device.
        assertTrue(plan.get(), plan.get().matches("22\\.53\\d+,114\\.05\\d+;22\\.6,114\\.1"));
    }

    @Test
    public void noDeviceIsAnError() {
        MapTests.signIn(2, 2);
        // Without map_key_selected_device the call fails, with "device is null" as its error
        // message.
        CCResult result = CC.obtainBuilder("component_map").setActionName("map_open_trace").build().call();
        assertFalse(result.isSuccess());
        assertEquals("device is null", result.getErrorMessage());
    }
}
