/*
 * Drives the location page, the second page of the main screen, for a signed-in agent. setUp opens
 * the main screen, switches to page 1, takes the fragment and waits for the device strip filled
 * from the map page's first message. Tests send further messages through component_dynamic_main as
 * the map page does, or call changeDevice directly, then check the strip, the bottom sheet, the
 * menu and the statistics. Calls the page makes to other components reach answers registered with
 * AppTesting.answer, which record them and reply with the results a test set.
 */
package com.solbetix.lander.tracker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.bean.StatisticGraphBean;
import cn.solbetix.base.bean.TrackStatisByDwmModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.solbetix.lander.tracker.AppTesting;
import com.solbetix.lander.tracker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

    private MainActivity mMain;
    /**
     * Taken from main's fragment manager in setUp, then used for changeDevice, the sheet callback
     * and the loading dialog.
     */
    private LocationFragment mLocation;

    @Before
    public void setUp() {
        Env.startServer();
        Env.signIn();
        mMain = AppTesting.openMain();
        ((ViewPager) mMain.findViewById(R.id.vp_content)).setCurrentItem(1);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page at position 1.
        mLocation = (LocationFragment) mMain.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_content + ":1");
        // The map page sends the agent's devices once on start; the tests' own messages follow it.
        RecyclerView strip = mMain.findViewById(R.id.rv_device_status);
        Env.waitFor(() -> strip.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        AppTesting.tearDown();
    }

    /** What the map page tells the location page. */
    private static void fromMap(String action, String key, Object value) {
        // The call goes to component_dynamic_main, the component the map page itself calls to hand
        // data to this page.
        CC.obtainBuilder("component_dynamic_main").setActionName(action).addParam(key, value).build().call();
        Env.waitFor(() -> true);
    }

    private static Menu menu(String fc, String fn) {
        Menu menu = new Menu();
        menu.FC = fc;
        menu.FN = fn;
        return menu;
    }

    private String text(int id) {
        return AppTesting.text(mMain.getWindow().getDecorView(), id);
    }

    private void openStatistics() {
        View sheet = mMain.findViewById(R.id.ll_bottom_sheet);
        // Calls the sheet callback as a full drag would end: slide offset 1, then STATE_EXPANDED,
        // which makes the page load the statistics.
        mLocation.mBottomSheetCallback.onSlide(sheet, 1f);
        mLocation.mBottomSheetCallback.onStateChanged(sheet, BottomSheetBehavior.STATE_EXPANDED);
        Env.waitFor(() -> true);
    }

    @Test
    public void theStripTheSheetAndTheMenuFollowTheChosenDevice() {
        Device car = AppTesting.device(1L, "Car 01");
        car.RSD = "Moving";
        car.PR = 80;
        car.address = "Shennan Road";
        car.menu = new ArrayList<>(Arrays.asList(menu("GJHF", "Playback"), menu("SBXQ", "Details"),
                menu("WZXQ", "Position"), menu("ABCD", "New"), menu("ZZLL", "Commands")));
        Device noPosition = AppTesting.device(2L, "Van 02");
        noPosition.LA = 0;
        // Of the three devices, noPosition has latitude 0; the strip is expected to hold only the
        // other two.
        fromMap("dynamic_main_receive_device_list", "dynamic_main_key_device_list",
                new ArrayList<>(Arrays.asList(car, noPosition, AppTesting.device(3L, "Bus 03"))));
        // The device is picked first, then reported as the selected one, as the map page would.
        fromMap("dynamic_main_action_device", "map_key_selected_device", car);
        fromMap("dynamic_main_receive_selected_device", "map_key_selected_device", car);

        RecyclerView strip = mMain.findViewById(R.id.rv_device_status);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        // Picking a device leaves the sheet collapsed; only openStatistics expands it.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(mMain.findViewById(R.id.ll_bottom_sheet)).getState());
        assertEquals("Moving", text(R.id.tv_run_status));
        assertEquals("80%", text(R.id.tv_battery_precent));
        assertEquals("Shennan Road", text(R.id.tv_device_address));

        // The menu leaves out WZXQ; each code opens its target, an unknown one asks for an update.
        // The map is usable, as the map factory records it where Play services are present.
        SPUtil.putString("is_map_available", "");
        AppTesting.Answer map = AppTesting.answer("component_map");
        AppTesting.Answer device = AppTesting.answer("component_device");
        // With WZXQ dropped, the four slots hold GJHF, SBXQ, ABCD and ZZLL in that order.
        assertEquals("Playback", text(R.id.tv_menu_one));
        mMain.findViewById(R.id.rl_menu_one).performClick();
        assertSame(car, map.last("map_open_trail_replay").getParamItem("map_key_selected_device"));
        mMain.findViewById(R.id.rl_menu_two).performClick();
        assertNotNull(device.last("device_open_device_info"));
        // The third slot is ABCD, a code the page doesn't know, so it only shows the need-update
        // toast.
        mMain.findViewById(R.id.rl_menu_three).performClick();
        assertEquals(mMain.getString(R.string.need_update_app), ShadowToast.getTextOfLatestToast());
        // The commands page is on the app's web host.
        AppTesting.Answer web = AppTesting.answer("component_web");
        mMain.findViewById(R.id.rl_menu_four).performClick();
        // imeis=1 is the IMEI of car, the selected device.
        assertTrue(web.last("web_show_url").<String>getParamItem("web_key_url").startsWith(NetRequest.sBaseUrl + "static/cmd/cmd.html?imeis=1&"));

        // The location type opens its help page.
        mMain.findViewById(R.id.tv_location_description).performClick();
        // The help screen is built from the intent the click started.
        LocTypeActivity help = Robolectric.buildActivity(LocTypeActivity.class, AppTesting.started(LocTypeActivity.class)).setup().get();
        assertEquals(help.getString(R.string.text_loc_type_intro_title), AppTesting.text(help.getWindow().getDecorView(), R.id.tv_title));
        help.findViewById(R.id.rl_return).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aDeviceNotInTheStripIsAddedAtItsEnd() {
        fromMap("dynamic_main_receive_device_list", "dynamic_main_key_device_list", new ArrayList<>(Arrays.asList(
                AppTesting.device(1L, "A"), AppTesting.device(2L, "B"), AppTesting.device(3L, "C"))));
        Device d = AppTesting.device(4L, "D");
        // Device 4 is not among the three in the strip, so picking it appends it as a fourth card.
        fromMap("dynamic_main_action_device", "map_key_selected_device", d);
        RecyclerView strip = mMain.findViewById(R.id.rv_device_status);
        assertEquals(4, strip.getAdapter().getItemCount());
        // The strip then moves from the last card to the second.
        fromMap("dynamic_main_action_device", "map_key_selected_device", AppTesting.device(2L, "B"));
        // Picking B scrolls back so its card, at index 1, is the first one fully visible.
        assertEquals(1, ((LinearLayoutManager) strip.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void theTrackStatisticsShowTheDayOrTheWeek() {
        TrackStatisByDwmModel day = new TrackStatisByDwmModel();
        // 3725 seconds is 1 h 2 min 5 s, the same span as StartTime to EndTime; the page is
        // expected to show it as 01:02.
        day.TD = 3725;
        // Shown with one decimal, so 18.54 reads "18.5".
        day.TM = 18.54;
        day.TT = 2;
        day.StartTime = "2026-12-14T01:00:00";
        day.EndTime = "2026-12-14T02:02:05";
        BaseModel<TrackStatisByDwmModel> track = new BaseModel<>();
        track.Code = 1;
        track.Data = day;
        BaseModel<ArrayList<StatisticGraphBean>> graph = new BaseModel<>();
        graph.Data = new ArrayList<>(Arrays.asList(new StatisticGraphBean(), new StatisticGraphBean()));
        // Both statistics calls get these replies; any other action of that component gets a plain
        // success.
        AppTesting.Answer statistics = AppTesting.answer("component_statistics")
                .on("statistics_get_track_statis_by_dwm", "statistics_key_track_statis", track)
                .on("statistics_get_statis_graphlist", "statistics_key_graph_statis", graph);
        // Calls changeDevice directly rather than through a message.
        mLocation.changeDevice(AppTesting.device(1L, "Car 01"), true);
        Env.waitFor(() -> true);
        openStatistics();

        assertEquals(View.VISIBLE, mMain.findViewById(R.id.root1).getVisibility());
        Env.waitFor(() -> "01:02".equals(text(R.id.tv_running)));
        assertEquals("18.5", text(R.id.tv_distance));
        assertEquals("2", text(R.id.tv_total_trips));
        // QueryTag "1" asks for the day; the week button changes it to "3".
        assertEquals("1", statistics.last("statistics_get_track_statis_by_dwm").getParamItem("QueryTag"));
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.lc_run_situation).getVisibility());

        mMain.findViewById(R.id.rb_date_week).performClick();
        Env.waitFor(() -> "3".equals(statistics.last("statistics_get_track_statis_by_dwm").getParamItem("QueryTag")));
        Calendar sunday = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7; on a Wednesday, 4, this adds -3 and lands on
        // the Sunday that starts the week.
        sunday.add(Calendar.DATE, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        // "%tY%<tm%<td" formats that Sunday as yyyyMMdd.
        assertEquals(String.format("%tY%<tm%<td", sunday), statistics.last("statistics_get_track_statis_by_dwm").getParamItem("Date"));
        assertEquals("1", statistics.last("statistics_get_statis_graphlist").getParamItem("Tag"));
        Env.waitFor(() -> mMain.findViewById(R.id.lc_run_situation_week).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theStatisticsOfADeviceWithoutTripsShowNone() {
        // Truck 7 made no trip: the reply holds the period's start and end, and no route.
        mLocation.changeDevice(AppTesting.device(860000000000002L, "Truck 7"), true);
        Env.waitFor(() -> true);
        openStatistics();
        // Waits until the loading dialog has closed, so the trip count read next comes from the
        // reply.
        Env.waitFor(() -> !mLocation.mLoadingDialog.isShow());
        assertEquals("0", text(R.id.tv_total_trips));
        assertEquals(View.GONE, mMain.findViewById(R.id.root2).getVisibility());
    }

    @Test
    public void aSignDeviceShowsItsVitalSigns() {
        // The seeded health watch of agent 11; its newest reading of today comes last.
        Device watch = AppTesting.device(868120000000003L, "Watch 3");
        watch.IC = 17;
        mLocation.changeDevice(watch, true);
        Env.waitFor(() -> true);
        openStatistics();

        // root3 is the part of the sheet shown for a sign device, in place of the track
        // statistics.
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.root3).getVisibility());
        Env.waitFor(() -> "75".equals(text(R.id.tv_hr)));
        assertEquals("97", text(R.id.tv_bo));
        assertEquals("118/78", text(R.id.tv_bp));
        // Each label is a string resource followed by its unit.
        assertEquals(mMain.getString(R.string.location_sign_text_oxy) + "(%)", text(R.id.tv_bo_text));
        assertEquals(mMain.getString(R.string.location_sign_text_bpm) + "(bpm)", text(R.id.tv_hr_text));
    }

    @Test
    public void otherHostsGetAPageWithoutStripOrListWhoseBackClosesThem() {
        // Type 2 asks component_app for a location page meant to be hosted outside the main
        // screen.
        Fragment page = CC.obtainBuilder("component_app").setActionName("app_get_location_fragment")
                .addParam("user_key_main_fragment_type", 2).build().call().getDataItem("app_key_location_fragment");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the page at once, so its views exist before changeDevice is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ((LocationFragment) page).changeDevice(AppTesting.device(1L, "Car 01"), true);
        Env.waitFor(() -> true);
        assertEquals(View.GONE, page.getView().findViewById(R.id.iv_head_right).getVisibility());
        // The strip is INVISIBLE rather than GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.rv_device_status).getVisibility());
        // A device with no menu of its own has the default one: its first entry shows the position details.
        page.getView().findViewById(R.id.rl_menu_one).performClick();
        // The first default entry opens a dialog that shows the selected device's name.
        assertEquals("Car 01", AppTesting.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_digital_name));
        page.getView().findViewById(R.id.rl_return).performClick();
        // Back on this page finishes the activity that hosts it.
        assertTrue(host.isFinishing());
    }
}
