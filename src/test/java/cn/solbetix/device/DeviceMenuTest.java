/*
 * Robolectric tests of the function sheet that opens from a row of the device list. setUp starts
 * and signs in to the stub server and waits for the first 15 rows; tearDown clears the
 * map-availability setting and stops the server. openSheet lays out the list, taps a row's more
 * button and lays out the bottom sheet's menu list. tap finds a visible menu cell by its shown
 * name and clicks it, and check compares a Recorder's last action and device with the expected
 * ones. Each test unregisters its recorders once done.
 */
package cn.solbetix.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.device.ui.DeviceInfoActivity;
import cn.solbetix.device.ui.DeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;

/** The function sheet of a device row: each code calls its component with the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {

    private StubServer mServer;
    private DeviceListActivity mList;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        DeviceTestSupport.signIn(mServer);
        mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // the first page of the agent's devices
        Env.waitFor(() -> ((RecyclerView) mList.findViewById(R.id.rv_data_list)).getAdapter().getItemCount() == 15);
    }

    @After
    public void tearDown() {
        SPUtil.putString("is_map_available", "");
        Env.stopServer();
    }

    /** Opens the sheet of row position; returns its laid out menu list. */
    private RecyclerView openSheet(int position) {
        RecyclerView rv = mList.findViewById(R.id.rv_data_list);
        // Laid out tall enough that the row positions these tests use get view holders.
        rv.measure(1080, 20000);
        rv.layout(0, 0, 1080, 20000);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_more_btn).performClick();
        // The sheet is the latest dialog shown, so each call reads the sheet it just opened.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView menus = sheet.findViewById(R.id.rv_menu_list);
        menus.measure(1080, 5000);
        menus.layout(0, 0, 1080, 5000);
        return menus;
    }

    /** Opens the sheet of row position and taps its menu of that code. */
    private void tap(int position, String code) {
        RecyclerView menus = openSheet(position);
        // Each menu row holds up to four cells; cells and names are paired by index.
        int[] cells = {R.id.rl_menu_list_one, R.id.rl_menu_list_two, R.id.rl_menu_list_three, R.id.rl_menu_list_four};
        int[] names = {R.id.tv_menu_list_one, R.id.tv_menu_list_two, R.id.tv_menu_list_three, R.id.tv_menu_list_four};
        for (int i = 0; i < menus.getAdapter().getItemCount(); i++) {
            View row = menus.findViewHolderForAdapterPosition(i).itemView;
            for (int c = 0; c < 4; c++) {
                CharSequence name = ((android.widget.TextView) row.findViewById(names[c])).getText();
                // Only a visible cell counts, so a hidden cell whose label still matches is never
                // tapped.
                if (row.findViewById(cells[c]).getVisibility() == View.VISIBLE && code.contentEquals(name)) {
                    row.findViewById(cells[c]).performClick();
                    return;
                }
            }
        }
        // A code shown in no cell fails the test, naming the code.
        throw new AssertionError("no menu " + code);
    }

    private static void check(DeviceTestSupport.Recorder r, String action, long imei) {
        // The last recorded action is compared, so each check must come straight after its own
        // tap.
        assertEquals(action, r.actions.get(r.actions.size() - 1));
        // Components receive the device under one of two keys; the msg key is read first.
        Device d = (Device) (r.last("msg_key_selected_device") != null
                ? r.last("msg_key_selected_device") : r.last("map_key_selected_device"));
        assertEquals(imei, d.II);
    }

    @Test
    public void eachCodeOpensItsTarget() {
        DeviceTestSupport.Recorder map = new DeviceTestSupport.Recorder("component_map");
        DeviceTestSupport.Recorder web = new DeviceTestSupport.Recorder("component_web");
        DeviceTestSupport.Recorder msg = new DeviceTestSupport.Recorder("component_msg");
        DeviceTestSupport.Recorder fence = new DeviceTestSupport.Recorder("component_fence");
        DeviceTestSupport.Recorder stats = new DeviceTestSupport.Recorder("component_statistics");
        DeviceTestSupport.Recorder obd = new DeviceTestSupport.Recorder("component_obd");
        DeviceTestSupport.Recorder video = new DeviceTestSupport.Recorder("component_videoplayer");
        DeviceTestSupport.Recorder record = new DeviceTestSupport.Recorder("component_record");
        DeviceTestSupport.Recorder ias = new DeviceTestSupport.Recorder("component_individual_and_student");
        try {
            // row 0: Delivery Van 1 (type 1); row 5: Dash Camera 1 (type 2); row 6: Grandpa (type 3);
            // row 9: Watch 3 (type 17)
            long van = 860000000000001L, cam = 860000000000006L, old = 860000000000007L, watch = 868120000000003L;
            // Row 0 covers the map, msg, fence and statistics codes; each tap opens the sheet
            // afresh.
            tap(0, "Tracking");
            check(map, "map_open_realtime", van);
            tap(0, "Playback");
            check(map, "map_open_trail_replay", van);
            tap(0, "Navigate");
            check(map, "map_open_trace", van);
            tap(0, "Alarms");
            check(msg, "msg_open_device_msg", van);
            tap(0, "Fences");
            check(fence, "fence_open_fence_list", van);
            tap(0, "Trips");
            check(stats, "statistics_open_travel", van);
            // Row 5 covers the camera's video, recording and OBD codes.
            tap(5, "Live video");
            check(video, "videoplayer_live", cam);
            tap(5, "Recording");
            check(record, "recode_open_recode", cam);
            tap(5, "OBD");
            check(obd, "device_open_obd", cam);
            // Rows 6 and 9 reach the same component, each with the device of its own row.
            tap(6, "Listen");
            check(ias, "individual_and_student_monitor", old);
            tap(6, "Call");
            check(ias, "individual_and_student_make_call", old);
            tap(6, "Members");
            check(ias, "individual_and_student_open_member_manager", old);
            tap(9, "Call");
            check(ias, "individual_and_student_make_call", watch);
            // a web menu opens its address; the command page is on the app's web host, for this device
            tap(0, "Help");
            assertEquals("https://help.example/tracker", web.last("web_key_url"));
            String base = NetRequest.sBaseUrl;
            // The base URL is swapped so the expected page address is known, and restored after
            // the check.
            NetRequest.sBaseUrl = "https://www.app-host.example/";
            tap(0, "Commands");
            // Only the part before the first & is compared, so the parameters after it may vary.
            assertEquals("https://www.app-host.example/static/cmd/cmd.html?imeis=" + van, ((String) web.last("web_key_url")).split("&")[0]);
            NetRequest.sBaseUrl = base;
            // the SIM card page is opened with the ICCID read from the server
            tap(0, "SIM card");
            // The SIM page opens only after a server reply, so the test waits for the action
            // rather than checking at once.
            Env.waitFor(() -> "web_show_liuliangka".equals(web.actions.get(web.actions.size() - 1)));
            tap(0, "Details");
            // Details opens the info screen within this module instead of calling a component.
            assertEquals(DeviceInfoActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Unregistered even on failure, so no recorder catches calls in later tests.
            for (DeviceTestSupport.Recorder r : new DeviceTestSupport.Recorder[]{map, web, msg, fence, stats, obd, video, record, ias}) {
                r.unregister();
            }
        }
    }

    @Test
    public void aDeviceWhoseTypeHasNoFunctionsShowsThePlaceholderMenus() {
        // row 1: Truck 7, of a type that has no menus
        mServer.store().find("devices", "II", 860000000000002L).addProperty("TTID", 99);
        mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        Env.waitFor(() -> ((RecyclerView) mList.findViewById(R.id.rv_data_list)).getAdapter().getItemCount() == 15);
        openSheet(0);
        // the sheet holds the one row of placeholder menus, of which the third is the tracking
        RecyclerView menus = openSheet(1);
        // A single row of placeholder menus.
        assertEquals(1, menus.getChildCount());
        DeviceTestSupport.Recorder map = new DeviceTestSupport.Recorder("component_map");
        try {
            // The third cell is clicked by its id, since placeholder cells are not matched by
            // name.
            menus.getChildAt(0).findViewById(R.id.rl_menu_list_three).performClick();
            check(map, "map_open_realtime", 860000000000002L);
        } finally {
            map.unregister();
        }
    }

    @Test
    public void mapFunctionsAreRefusedWhileTheMapIsUnavailable() {
        // A non-empty value marks the map unavailable and is also the text of the refusal toast.
        SPUtil.putString("is_map_available", "Maps are not available here");
        mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        Env.waitFor(() -> ((RecyclerView) mList.findViewById(R.id.rv_data_list)).getAdapter().getItemCount() == 15);
        DeviceTestSupport.Recorder map = new DeviceTestSupport.Recorder("component_map");
        tap(0, "Tracking");
        // Unregistered before the asserts, so the count covers only the tap.
        map.unregister();
        // No map action was called at all.
        assertEquals(0, map.actions.size());
        assertEquals("Maps are not available here", ShadowToast.getTextOfLatestToast());
    }
}
