/*
 * Shows the agent main map in a 1080 x 1920 screen and drives it by touch. showMap registers a
 * component_device that answers the device-list request by pushing the given devices to
 * component_dynamic_device, and a component_dynamic_main that records the device the map picks.
 * The two fields carry those calls back to the assertions. Tests project a device's point to
 * screen pixels and tap there.
 */
package cn.solbetix.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import cn.solbetix.base.bean.Device;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Env;

/** Main map (map_get_agent_map_fragment) on AMap, with a stand-in for component_device. */
@RunWith(RobolectricTestRunner.class)
public class MainMapFragmentTest {

    /**
     * Counts device-list requests, so the restart test can see one more arrive after
     * dynamic_main_map_restart_loop.
     */
    private final AtomicInteger mListCalls = new AtomicInteger();
    /**
     * The device last passed to dynamic_main_action_device, that is, the one the map selected.
     */
    private final AtomicReference<Device> mActionDevice = new AtomicReference<>();

    @After
    public void tearDown() {
        MapTests.tearDown();
    }

    /** Serves the device list the way component_device does: pushed to component_dynamic_device. */
    private View showMap(List<Device> devices) {
        MapTests.signIn(2, 2);
        MapTests.phoneAt(22.53, 114.04);
        MapTests.answer("component_device", cc -> {
            // Every other action is answered with a bare success.
            if (cc.getActionName().equals("device_get_collect_device_list_by_user")) {
                mListCalls.incrementAndGet();
                // A fresh ArrayList is passed, so the map gets a list of its own rather than the
                // immutable List.of.
                CC.obtainBuilder("component_dynamic_device").setActionName("dynamic_device_receive_terlist")
                        .addParam("device_key_device_list", new ArrayList<>(devices)).build().call();
            }
            return CCResult.success();
        });
        MapTests.answer("component_dynamic_main", cc -> {
            if (cc.getActionName().equals("dynamic_main_action_device")) {
                mActionDevice.set(cc.getParamItem("map_key_selected_device"));
            }
            return CCResult.success();
        });
        Fragment fragment = CC.obtainBuilder("component_map").setActionName("map_get_agent_map_fragment")
                .build().call().getDataItem("map_key_agent_fragment");
        View root = MapTests.host(fragment).getWindow().getDecorView();
        // The first list request must be made before settling, so that the markers have data.
        Env.waitFor(() -> mListCalls.get() > 0);
        settle(root);
        return root;
    }

    private static void settle(View root) {
        // One second of looper time runs posted work and the camera moves; the window is then laid
        // out again at 1080 x 1920.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MapTests.layout(root.findViewById(android.R.id.content).getRootView());
    }

    @Test
    public void devicesShowAsMarkersAndATapSelectsOne() {
        Device far = MapTests.device(2, "Van", 22.60, 114.10);
        View root = showMap(List.of(MapTests.device(1, "Car", 22.54, 114.05), far));
        MapView mapView = MapTests.find(root, MapView.class);
        // Projected after settling, so the point matches the camera the tap will meet.
        Point p = mapView.getMap().getProjection().toScreenLocation(new LatLng(far.LA, far.LO));

        MapTests.touch(mapView, p.x, p.y, 0, 0);

        // Tapping the far device's marker sends that device, II 2, to component_dynamic_main.
        assertEquals(2, mActionDevice.get().II);
        assertEquals(View.VISIBLE, root.findViewById(R.id.device_refresh).getVisibility());

        // Traffic is turned on and the map type changed before both are checked.
        root.findViewById(R.id.rl_lukuang).performClick();
        root.findViewById(R.id.rl_map_type).performClick();
        assertTrue(((CheckBox) root.findViewById(R.id.cb_lukuang)).isChecked());
        assertTrue(mapView.getMap().isTrafficEnabled());
        assertEquals(AMap.MAP_TYPE_SATELLITE, mapView.getMap().getMapType());

        int calls = mListCalls.get();
        CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_restart_loop").build().call();
        Env.waitFor(() -> mListCalls.get() > calls);
    }

    @Test
    public void manyDevicesGatherAndATapOnTheGroupZoomsIn() {
        List<Device> devices = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Twelve devices 0.001 degrees apart along a diagonal, close enough to gather into one
            // group at the starting zoom.
            devices.add(MapTests.device(i, "D" + i, 22.54 + i * 0.001, 114.05 + i * 0.001));
        }
        View root = showMap(devices);
        MapView mapView = MapTests.find(root, MapView.class);
        float zoom = mapView.getMap().getCameraPosition().zoom;
        // Device 1's point, where the group is tapped.
        Point p = mapView.getMap().getProjection().toScreenLocation(new LatLng(22.541, 114.051));

        MapTests.touch(mapView, p.x, p.y, 0, 0);
        settle(root);

        // The tap on the group must zoom in by more than two levels.
        assertTrue(mapView.getMap().getCameraPosition().zoom > zoom + 2);
    }
}
