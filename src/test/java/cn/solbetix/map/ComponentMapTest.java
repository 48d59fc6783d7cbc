/*
 * Calls component_map actions through CC the way other modules do and checks their answers: fence
 * and alarm map fragments hosted in a screen, address and place searches, the track list, and
 * coordinate conversion. Each test begins with MapTests.signIn, which starts the server and sets
 * the map type. tearDown closes whatever screens and components MapTests recorded. Actions that
 * answer later are awaited with callAsync, while fragment actions answer at once through call.
 */
package cn.solbetix.map;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.solbetix.base.bean.Address;
import cn.solbetix.base.bean.FenceBean;
import cn.solbetix.base.bean.MRegionModel;
import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.map.uitls.GPS;
import cn.solbetix.map.uitls.GPSConverterUtils;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Env;

/** The map's other actions as their callers use them: fence and alarm maps, searches, track list. */
@RunWith(RobolectricTestRunner.class)
public class ComponentMapTest {

    @After
    public void tearDown() {
        MapTests.tearDown();
    }

    /**
     * Runs the call with its callback on the main thread and waits until the callback has stored a
     * result, then returns that first result.
     */
    private static CCResult callAsync(CC cc) {
        AtomicReference<CCResult> result = new AtomicReference<>();
        cc.callAsyncCallbackOnMainThread((c, r) -> result.set(r));
        Env.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void draggingTheNewFenceMapMovesTheFenceCentre() {
        MapTests.signIn(2, 2);
        FenceBean fence = new FenceBean();
        fence.OperateType = FenceBean.fence_add;
        fence.MRegion = new MRegionModel();
        fence.MRegion.Center = new double[]{114.05, 22.54};
        fence.MRegion.SR = 500;
        Fragment fragment = CC.obtainBuilder("component_map").setActionName("map_get_fance_map_fragment")
                .addParam("fence_key_device_fence_digital", fence).build().call().getDataItem("map_key_fence_fragment");
        View root = MapTests.host(fragment).getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_center_point).getVisibility());
        MapView mapView = MapTests.find(root, MapView.class);
        // Waits for the camera to zoom past 13 so that the drag acts on a settled camera.
        Env.waitFor(() -> mapView.getMap().getCameraPosition().zoom > 13);

        // A 300 px drag to the left from (540, 900) moves the view east.
        MapTests.touch(mapView, 540, 900, -300, 0);

        // The fragment writes into the same FenceBean passed in, so the longitude grows past
        // 114.051 while the latitude stays within 0.001 of 22.54.
        Env.waitFor(() -> fence.MRegion.Center[0] > 114.051);
        assertEquals(22.54, fence.MRegion.Center[1], 0.001);
    }

    @Test
    public void alarmMapCentresOnTheAlarm() {
        MapTests.signIn(2, 2);
        Fragment fragment = CC.obtainBuilder("component_map").setActionName("map_get_alarm_map_fragment")
                .addParam("msg_key_latlog", "22.61,114.02").build().call().getDataItem("map_key_alarm_fragment");
        MapView mapView = MapTests.find(MapTests.host(fragment).getWindow().getDecorView(), MapView.class);
        // Each poll advances the looper 250 ms so the camera animation can run; the param is
        // "latitude,longitude".
        Env.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            CameraPosition c = mapView.getMap().getCameraPosition();
            return Math.abs(c.target.latitude - 22.61) < 1e-6 && Math.abs(c.target.longitude - 114.02) < 1e-6;
        });
    }

    @Test
    public void addressSearchListsTheNamedPlacesThatMatch() {
        MapTests.signIn(2, 2);
        // The search runs near the phone's fix, so this fix is set before the call.
        MapTests.phoneAt(22.53, 114.04);
        CCResult result = callAsync(CC.obtainBuilder("component_map").setActionName("map_search_address")
                .addParam("fence_key_search_keyword", "harbour").build());
        List<Address> found = result.getDataItem("map_key_address_search_result");
        assertEquals(1, found.size());
        assertEquals("Harbour Gate", found.get(0).keyword);
        // The place in AMap's GCJ-02: a few hundred metres off its GPS point.
        assertEquals(22.5012, found.get(0).latitude, 0.01);
        // The place lies within 0.01 of 22.5012 but is never equal to it within 1e-4, so the
        // returned point must be the converted one.
        assertTrue(Math.abs(found.get(0).latitude - 22.5012) > 1e-4);

        List<Address> none = callAsync(CC.obtainBuilder("component_map").setActionName("map_search_address")
                .addParam("fence_key_search_keyword", "Coffee").build()).getDataItem("map_key_address_search_result");
        // A keyword with no match answers an empty list, not an error.
        assertTrue(none.isEmpty());
    }

    @Test
    public void placeIdLookupAnswersWithThePlaceOrAnError() {
        MapTests.signIn(4, 2);
        CC unknown = CC.obtainBuilder("component_map").setActionName("map_search_address_for_latlon")
                .addParam("map_search_address_placeid", "Coffee").build();
        // No such place: Places fails, and the failure answers the call.
        assertFalse(callAsync(unknown).isSuccess());

        Address place = callAsync(CC.obtainBuilder("component_map").setActionName("map_search_address_for_latlon")
                .addParam("map_search_address_placeid", "Harbour Gate").build()).getDataItem("map_search_address_placeid_result");
        // Here the place comes back exactly at its stored point.
        assertEquals(22.5012, place.latitude, 1e-9);
        assertEquals(113.9012, place.longitude, 1e-9);
        // Google was chosen with no Play services here: the map records why it cannot show.
        assertFalse(SPUtil.getString("is_map_available", "").isEmpty());
    }

    @Test
    public void trackListAnswersTheSeededTripsOrAnError() {
        MapTests.signIn(2, 2);
        // The request JSON names SEEDED_IMEI, the device the seed holds trips for, and the cache
        // flag is false.
        String json = "{\"IMEI\":" + MapTests.SEEDED_IMEI + ",\"QueryType\":1,\"TravelTimes\":3,\"LocateType\":[1,2,3]}";
        TrackModel model = callAsync(CC.obtainBuilder("component_map").setActionName("map_get_track_list")
                .addParam("map_key_get_track_list_json", json).addParam("map_key_get_track_list_json_cache", false)
                .build()).getDataItem("map_key_get_track_list_model");
        // The seed holds 17 track points in 3 trips.
        assertEquals(17, model.Data.TrackList.size());
        assertEquals(3, model.Data.TravelList.size());

        CCResult noJson = callAsync(CC.obtainBuilder("component_map").setActionName("map_get_track_list")
                .addParam("map_key_get_track_list_json_cache", false).build());
        // Leaving out the JSON param fails with exactly this message.
        assertEquals("json is null", noJson.getErrorMessage());
    }

    @Test
    public void gcj02AndBd09ConvertBothWays() {
        // Here GCJ-02 to BD-09 moves the point about +0.0063 in latitude and +0.0065 in longitude:
        // 39.908692 becomes about 39.915, and 116.397477 becomes about 116.404.
        GPS bd = GPSConverterUtils.gcj02_To_Bd09(39.908692, 116.397477);
        assertEquals(39.915, bd.getLat(), 0.0005);
        assertEquals(116.404, bd.getLon(), 0.0005);
        // The way back matches only within 1e-5, not exactly.
        GPS back = GPSConverterUtils.bd09_To_Gcj02(bd.getLat(), bd.getLon());
        assertEquals(39.908692, back.getLat(), 1e-5);
        assertEquals(116.397477, back.getLon(), 1e-5);
    }
}
