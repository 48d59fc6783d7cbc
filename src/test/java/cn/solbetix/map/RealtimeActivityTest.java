/*
 * Drives the realtime tracking screen from start to finish. The test signs in and registers an
 * answer for component_device. That answer returns "Near " plus the latlng for geocoding calls.
 * For any other action, it posts a live-location delivery to component_dynamic_device on the main
 * looper. The screen is then opened through the map component and the test checks four things: the
 * map zooms in, the detail panel shows the geocoded address and status, street view attaches a
 * PanoramaView, and a second fix moves the camera.
 */
package cn.solbetix.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.map.ui.RealtimeActivity;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.MapView;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Env;

/** Realtime tracking (map_open_realtime) on Baidu, with a stand-in for component_device. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeActivityTest {

    @After
    public void tearDown() {
        MapTests.tearDown();
    }

    @Test
    public void positionRefreshesWithAddressAndStreetViewOpens() {
        MapTests.signIn(1, 2);
        Device device = MapTests.device(7, "Truck 7", 22.54, 114.05);
        // A digital request answers later with the device's fix.
        MapTests.answer("component_device", cc -> {
            if (cc.getActionName().equals("device_get_address_by_latlng")) {
                return CCResult.success("device_key_device_address", "Near " + cc.getParamItem("device_key_latlog"));
            }
            Device fix = MapTests.device(7, "Truck 7", 22.54, 114.05);
            // Posting instead of calling directly lets this answer return success first, so the
            // fix arrives only after the request has completed.
            new Handler(Looper.getMainLooper()).post(() -> CC.obtainBuilder("component_dynamic_device")
                    .setActionName("dynamic_device_receive_livelocation")
                    .addParam("device_key_device_digital", fix).build().call());
            return CCResult.success();
        });
        assertTrue(CC.obtainBuilder("component_map").setActionName("map_open_realtime")
                .addParam("map_key_selected_device", device).build().call().isSuccess());
        // The map component only starts the activity, and Robolectric records the intent, which
        // the test then launches itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RealtimeActivity activity = MapTests.launch(RealtimeActivity.class, intent);
        MapView mapView = MapTests.find(activity.findViewById(R.id.rl_map_container), MapView.class);

        // The test waits for zoom level 18 before touching any views.
        Env.waitFor(() -> mapView.getMap().getMapStatus().zoom == 18);
        activity.findViewById(R.id.ll_detail).performClick();
        TextView address = activity.findViewById(R.id.device_address);
        // The address text contains the latlng that was passed to the geocoder, so "Near
        // 22.54,114.05" shows that the fix reached it as "lat,lng".
        Env.waitFor(() -> address.getText().toString().contains("Near 22.54,114.05"));
        assertEquals("Status: Moving", ((TextView) activity.findViewById(R.id.device_status)).getText().toString());

        activity.findViewById(R.id.rl_panorama).performClick();
        assertTrue(((ViewGroup) activity.findViewById(R.id.rl_panorama_container)).getChildAt(0) instanceof PanoramaView);

        // The next fix: the camera leaves the first one and follows the icon to the new one.
        CC.obtainBuilder("component_dynamic_device").setActionName("dynamic_device_receive_livelocation")
                .addParam("device_key_device_digital", MapTests.device(7, "Truck 7", 22.55, 114.06)).build().call();
        // The first fix is at latitude 22.54 and the second at 22.55, so a camera target above
        // 22.544 means the camera has moved past the first point toward the second.
        Env.waitFor(() -> mapView.getMap().getMapStatus().target.latitude > 22.544);
    }
}
