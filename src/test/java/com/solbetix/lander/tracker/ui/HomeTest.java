/*
 * Drives the agent's home pages under Robolectric against a StubServer started before each test
 * and stopped after it, together with any components the test answered for through AppTesting. The
 * helpers seed devices and alarms into the server's store, sign in, open the main screen and wait
 * until the function grid, the state tiles and the alarm rows have arrived. The counting helpers
 * read the same store back, so expected figures follow whatever it holds, records seeded elsewhere
 * included. The tests then click on to the device list, the alarm list and its settings, the
 * function editor, and the sign home with its map and region detail, and check both the screens
 * and what the server kept.
 */
package com.solbetix.lander.tracker.ui;

import static com.solbetix.lander.tracker.AppTesting.laidOut;
import static com.solbetix.lander.tracker.AppTesting.started;
import static com.solbetix.lander.tracker.AppTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.statistics.ui.SignListActivity;

import com.google.gson.JsonObject;
import com.solbetix.lander.tracker.AppTesting;
import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.edittab.DefaultItemCallback;
import com.solbetix.lander.tracker.edittab.FunctionBlockAdapter;
import com.solbetix.lander.tracker.viewmodel.HomeViewModel;
import com.wxy.chinamapview.model.ProvinceModel;
import com.wxy.chinamapview.view.ChinaMapView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;

/** The home pages of an agent and what they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The server of the running test: helpers write records into its store, and expected values
     * are counted from that same store.
     */
    private StubServer mServer;
    /**
     * Set by home() or signHome(); tiles(), alarmRows() and tileCount() read views from it, so one
     * of those must run first.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        // Paired with AppTesting.tearDown after each test, which calls Env.stopServer.
        mServer = Env.startServer();
    }

    @After
    public void tearDown() {
        // Unregisters each component registered through AppTesting.answer and stops the server, so
        // the next test starts without the old registrations.
        AppTesting.tearDown();
    }

    /**
     * One device of agent 11 in the given run state; for example addDevice(3L, 1) raises both
     * devices(0) and devices(1) by one.
     */
    private void addDevice(long imei, int rs) {
        JsonObject device = new JsonObject();
        device.addProperty("II", imei);
        device.addProperty("AgentId", 11);
        device.addProperty("RS", rs);
        mServer.store().add("devices", device);
    }

    /** Devices of agent 11 and its sub-agents 12-14 (other modules seed some too) in that run state, 0 = any. */
    private int devices(int rs) {
        int n = 0;
        for (JsonObject d : mServer.store().all("devices")) {
            int agent = d.get("AgentId").getAsInt();
            // rs 0 skips the state check, so devices(0) counts every device of agents 11 to 14
            // while devices(1) counts only those with RS 1.
            if (agent >= 11 && agent <= 14 && (rs == 0 || d.get("RS").getAsInt() == rs)) n++;
        }
        return n;
    }

    /** The user's alarms of that type in the store (other modules seed some too). */
    private int alarms(int amId) {
        int n = 0;
        // Only alarms of user 1001, the same id addAlarms writes, are counted.
        for (JsonObject a : mServer.store().where("alarms", "UserId", 1001)) {
            // addAlarms stores AMId as a string; Gson's getAsInt parses it, so "2" matches amId 2.
            if (a.get("AMId").getAsInt() == amId) n++;
        }
        return n;
    }

    /**
     * Each id becomes one alarm of user 1001; addAlarms("2", "2", "2", "7") adds three of type 2
     * and one of type 7.
     */
    private void addAlarms(String... amIds) {
        for (String amId : amIds) {
            JsonObject alarm = new JsonObject();
            alarm.addProperty("AMId", amId);
            alarm.addProperty("UserId", 1001);
            mServer.store().add("alarms", alarm);
        }
    }

    private HomeFragment home() {
        // Seeded before sign-in so the first load of the page already includes a device in run
        // state 1, one in state 2 and one type-2 alarm.
        addDevice(1L, 1);
        addDevice(2L, 2);
        addAlarms("2");
        Env.signIn();
        mMain = AppTesting.openMain();
        // The function grid, the device states and the alarm types come in replies of their own.
        Env.waitFor(() -> ((RecyclerView) mMain.findViewById(R.id.rv_fun_list)).getAdapter().getItemCount() == 4
                && tiles().getChildCount() == 8 && alarmRows().getCount() == 4);
        // The first fragment of the main screen's manager is taken to be the home page.
        return (HomeFragment) mMain.getSupportFragmentManager().getFragments().get(0);
    }

    private RecyclerView tiles() {
        return mMain.findViewById(R.id.rv_device_list_s);
    }

    private ListView alarmRows() {
        return mMain.findViewById(R.id.lv_alarm_type_list);
    }

    private String tileCount(int position) {
        // laidOut comes first because a RecyclerView has no child views to read until it has been
        // measured and laid out.
        return text(laidOut(tiles()).getChildAt(position), R.id.tv_device_state_sum);
    }

    @Test
    public void homeShowsTheFunctionsTheDeviceStatesAndTheAlarmTypes() {
        home();
        // Expected counts come from the store rather than constants, since records seeded
        // elsewhere also belong to agents 11 to 14.
        String all = String.valueOf(devices(0));
        String moving = String.valueOf(devices(1));
        RecyclerView funs = mMain.findViewById(R.id.rv_fun_list);
        assertEquals(4, funs.getAdapter().getItemCount());
        assertEquals("Run overview", text(funs.getChildAt(0), R.id.text));
        assertEquals(all, tileCount(0));
        assertEquals(moving, tileCount(1));
        assertEquals(0xFF08B810, ((TextView) tiles().getChildAt(1).findViewById(R.id.tv_device_state_title)).getCurrentTextColor());
        // The followed devices are those demo follows.
        assertEquals(String.valueOf(mServer.store().where("attentions", "UserId", 1001).size()), tileCount(6));
        View overspeed = alarmRows().getAdapter().getView(1, null, alarmRows());
        assertEquals("Overspeed alarm", text(overspeed, R.id.tv_alarm_type_title));
        // The bar is the type's share of the four types shown.
        assertEquals(100 * alarms(2) / (alarms(1) + alarms(2) + alarms(3) + alarms(4)), ((ProgressBar) overspeed.findViewById(R.id.pb_alarm_type_pb)).getProgress());
    }

    @Test
    public void aStateTileOpensTheDeviceListAndTheChosenDeviceOnTheLocationPage() {
        home();
        AppTesting.Answer devices = AppTesting.answer("component_device").on("device_open_device_list",
                "map_key_selected_device", AppTesting.device(2L, "Van 02"));
        // The third tile; the device list call that follows carries "2" as its condition.
        tiles().getChildAt(2).performClick();
        Env.waitFor(() -> devices.last("device_open_device_list") != null);
        assertEquals("2", devices.last("device_open_device_list").getParamItem("device_key_condition"));
        // The answer reaches the main thread after the call is seen; the device is chosen 201 ms later.
        Env.waitFor(() -> ((ViewPager) mMain.findViewById(R.id.vp_content)).getCurrentItem() == 1);
        // Advancing the main looper's clock by 500 ms runs the delayed selection, after which
        // device 2 is stored under last_selected_IMEI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2L, SPUtil.getLong("last_selected_IMEI", 0L));
    }

    @Test
    public void pullToRefreshAndPollingReloadTheStates() throws Exception {
        HomeFragment home = home();
        // Added after home() has loaded, so only a reload can show the higher total.
        addDevice(3L, 1);
        String three = String.valueOf(devices(0));
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh on it does
        // what a pull would, without simulating a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(mMain.findViewById(R.id.rl_refresh))).onRefresh();
        Env.waitFor(() -> three.equals(tileCount(0)));

        addDevice(4L, 3);
        String four = String.valueOf(devices(0));
        // One polling pass run directly, without waiting for the timer to fire.
        home.mRunnable.run();
        Env.waitFor(() -> four.equals(tileCount(0)));
        // The polling runs only while the page is resumed.
        Field timer = BaseFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // BaseFragment holds the timer in a private field: set while the page is resumed, null
        // once onPause has run.
        assertNotNull(timer.get(home));
        home.onPause();
        assertNull(timer.get(home));
    }

    @Test
    public void theAlarmListShowsEveryTypeAndTheSettingsKeepAtMostEight() {
        // Added before home() so the list sees three more type-2 alarms and one of type 7, a type
        // outside the four rows on home.
        addAlarms("2", "2", "2", "7");
        home();
        mMain.findViewById(R.id.tv_show_more_alram).performClick();
        // started() picks up the intent the click launched, so the list activity is built with its
        // extras.
        Activity list = Robolectric.buildActivity(AlarmMonitoringInfoActivity.class, started(AlarmMonitoringInfoActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Ten rows, one for each type from 1 to 10.
        Env.waitFor(() -> rows.getAdapter().getItemCount() == 10);
        View overspeed = laidOut(rows).getChildAt(1);
        assertEquals("Overspeed alarm", text(overspeed, R.id.mAlarmType));
        int typed = 0;
        for (int amId = 1; amId <= 10; amId++) {
            typed += alarms(amId);
        }
        // Here the share is over all ten types, not the four of home; Locale.ENGLISH keeps a dot
        // as separator, so 4 of 16 reads "25.0%".
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1f%%", 100.0 * alarms(2) / typed), text(overspeed, R.id.mAlarmRatio));
        assertEquals(String.valueOf(alarms(2)), text(overspeed, R.id.mAlarmNum));

        // Built with no intent; the type sheet opens on its own as a dialog once the settings
        // load.
        Activity settings = Robolectric.buildActivity(AlarmMonitoringInfoSettingActivity.class).setup().get();
        Env.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView types = laidOut(sheet.findViewById(R.id.mRecycleView));
        // Types 1 to 4 are ticked; ticking 5 to 8 makes eight, and a ninth is refused.
        for (int i = 4; i < 9; i++) {
            types.getChildAt(i).performClick();
        }
        assertEquals(settings.getString(R.string.toast_select_num_remider), ShadowToast.getTextOfLatestToast());
        // Index 8 is the ninth type, which stays unticked after the toast.
        assertFalse(((CheckBox) types.getChildAt(8).findViewById(R.id.mCheckBox)).isChecked());
        // Unticking type 1 frees a slot, so type 10 at index 9 is accepted and the saved list runs
        // from 2 to 8 and then 10.
        types.getChildAt(0).performClick();
        types.getChildAt(9).performClick();
        sheet.findViewById(R.id.mBtnConfirm).performClick();
        Env.waitFor(settings::isFinishing);
        // Confirming sends the setting, then the screen finishes with RESULT_OK and the server
        // keeps AMIds in id order.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("2,3,4,5,6,7,8,10", mServer.store().find("appAlarmCfg", "UserId", 1001).get("AMIds").getAsString());
    }

    @Test
    public void theEditedGridIsSavedAndShownOnHome() {
        home();
        RecyclerView grid = mMain.findViewById(R.id.rv_fun_list);
        // The fourth grid entry opens the editor; its intent carries the four current functions
        // under NEW_FUN_LIST.
        laidOut(grid).getChildAt(3).performClick();
        Intent intent = started(ComFunEditActivity.class);
        assertEquals(4, intent.getParcelableArrayListExtra(HomeFragment.NEW_FUN_LIST).size());
        ComFunEditActivity edit = Robolectric.buildActivity(ComFunEditActivity.class, intent).setup().get();
        RecyclerView selected = edit.findViewById(R.id.rv_selected_fun);
        RecyclerView all = edit.findViewById(R.id.rv_all_fun);
        Env.waitFor(() -> all.getAdapter().getItemCount() == 4);
        // The first click of tv_fun_edit enters edit mode; the second one further down saves.
        edit.findViewById(R.id.tv_fun_edit).performClick();
        // Add mileage statistics (before the GD tile), remove fence statistics, drag run overview on.
        laidOut(all).getChildAt(3).findViewById(R.id.btn).performClick();
        laidOut(selected).getChildAt(2).findViewById(R.id.btn).performClick();
        // Laid out again after the add and remove so view holders exist at positions 0 and 1 for
        // the move.
        laidOut(selected);
        // onMove on the drag callback swaps positions 0 and 1 directly, in place of a touch drag.
        new DefaultItemCallback((FunctionBlockAdapter) selected.getAdapter()).onMove(selected,
                selected.findViewHolderForAdapterPosition(0), selected.findViewHolderForAdapterPosition(1));
        edit.findViewById(R.id.tv_fun_edit).performClick();

        Env.waitFor(() -> edit.getString(R.string.toast_save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The static edit flag is cleared once saving succeeds.
        assertFalse(ComFunEditActivity.isEdit);
        assertEquals("[\"SBDW\",\"YXGK\",\"LCTJ\",\"GD\"]", mServer.store().find("appUserFuns", "UserId", 1001).get("FCs").toString());
        // The home grid reloads the saved order; waiting on its first entry shows the reload has
        // arrived.
        Env.waitFor(() -> "Device location".equals(text(laidOut(grid).getChildAt(0), R.id.text)));
        assertEquals("Mileage statistics", text(grid.getChildAt(2), R.id.text));
    }

    // ---- sign home (IndexType 1) ----

    private RecyclerView signHome() {
        // The signdemo account gets the sign variant of home, with the rv_sign_list grid and the
        // province map.
        Env.signIn("signdemo");
        mMain = AppTesting.openMain();
        RecyclerView grid = mMain.findViewById(R.id.rv_sign_list);
        // Waits for the nine state tiles and a non-zero count on province 440000, so the map data
        // has arrived too.
        Env.waitFor(() -> grid.getAdapter().getItemCount() == 9 && province(440000).getCount() > 0);
        return grid;
    }

    private ProvinceModel province(int id) {
        // Linear search over the map's provinces; null when no province has that id.
        for (ProvinceModel p : ((ChinaMapView) mMain.findViewById(R.id.map)).getChinaMapModel().getProvinceslist()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void signHomeShowsTheStatesTheTypesAndTheProvinces() {
        RecyclerView grid = signHome();
        // The wearers of the agent and of its sub-agent.
        assertEquals("All", text(grid.getChildAt(0), R.id.tv_device_state_title));
        assertEquals("3", text(grid.getChildAt(0), R.id.tv_device_state_sum));
        // The type list leaves out All and Abnormal; each type keeps its own colour.
        ListView types = mMain.findViewById(R.id.lv_alarm_type_list);
        assertEquals(7, types.getCount());
        // Index 0 of the compound drawables is the left one, the colour dot of the row.
        GradientDrawable first = (GradientDrawable) ((TextView) types.getAdapter().getView(0, null, types)
                .findViewById(R.id.tv_alarm_type_title)).getCompoundDrawables()[0];
        // Building the second row before reading the first row's dot would expose a drawable
        // shared between rows, which would take the second row's colour.
        types.getAdapter().getView(1, null, types);
        assertEquals(0xFF4ECB73, first.getColor().getDefaultColor());
        // Guangdong: fever and a high heart rate; Zhejiang and Beijing: all normal.
        int alarmColor = ContextCompat.getColor(mMain, R.color.sign_text_alarm_color);
        assertEquals(2, province(440000).getCount());
        assertEquals(alarmColor, province(440000).getColor());
        assertEquals(0, province(110000).getCount());
        assertNotEquals(alarmColor, province(330000).getColor());
        // Leaving clears the map; coming back colours it again.
        HomeSignFragment home = (HomeSignFragment) mMain.getSupportFragmentManager().getFragments().get(0);
        home.onPause();
        // onPause resets the province counts to zero; onResume asks the server again, so the count
        // returns only after a reply.
        assertEquals(0, province(440000).getCount());
        home.onResume();
        Env.waitFor(() -> province(440000).getCount() == 2);
    }

    @Test
    public void aSignStateOpensItsPageOfTheSignListAndTheDetailListsTheRegions() {
        RecyclerView grid = signHome();
        // The temperature tile opens the temperature page, its tab so labelled, with the wearer who has a fever.
        assertEquals("Temperature", text(grid.getChildAt(3), R.id.tv_device_state_title));
        // Tile 3 maps to pager page 3 of the sign list.
        grid.getChildAt(3).performClick();
        Intent intent = started(SignListActivity.class);
        Env.waitForWorkers();
        SignListActivity list = Robolectric.buildActivity(SignListActivity.class, intent).setup().get();
        ViewPager pager = list.findViewById(R.id.vp_sign_container);
        assertEquals(3, pager.getCurrentItem());
        View tab = ((TabLayout) list.findViewById(R.id.tl_tab_date)).getTabAt(3).getCustomView();
        assertEquals("Temperature", text(tab, R.id.tv_menu_item));
        assertEquals("1", text(tab, R.id.tv_menu_item_num));
        // Gets the fragment the pager holds at position 3, whose list is filled by its own
        // request.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        Env.waitFor(() -> ((RecyclerView) page.getView().findViewById(R.id.rv_sign_situation)).getAdapter().getItemCount() == 1);
        RecyclerView fever = laidOut(page.getView().findViewById(R.id.rv_sign_situation));
        assertEquals("IMEI:868120000000004", text(fever.getChildAt(0), R.id.tv_device_imei));

        mMain.findViewById(R.id.tv_china_detail).performClick();
        Activity detail = Robolectric.buildActivity(SignMonitoringInfoActivity.class, started(SignMonitoringInfoActivity.class)).setup().get();
        RecyclerView regions = detail.findViewById(R.id.recyclerview);
        Env.waitFor(() -> regions.getAdapter().getItemCount() == 3);
        View guangdong = laidOut(regions).getChildAt(2);
        assertEquals("Guangdong", text(guangdong, R.id.mAlarmType));
        assertEquals("1", text(guangdong, R.id.mAlarmNum1));
        assertEquals("0", text(guangdong, R.id.mAlarmNum2));
        assertEquals("1", text(guangdong, R.id.mAlarmNum4));
        // a later empty answer empties the list shown
        String districts = mServer.routes().keySet().stream().filter(k -> k.endsWith("DistrictStat/DistrictSigns")).findFirst().get();
        mServer.routes().put(districts, r -> StubServer.ok(new java.util.ArrayList<>()));
        // ViewModelProviders.of on the activity returns the view model it already observes, so
        // this fresh request reaches the shown list.
        ViewModelProviders.of((FragmentActivity) detail).get(HomeViewModel.class).getDistrictsList(0, 100000);
        Env.waitFor(() -> regions.getAdapter().getItemCount() == 0);
        assertEquals(0, laidOut(regions).getChildCount());
        // performClick is true only when a listener handled the click; the && then checks that the
        // detail screen is closing.
        assertTrue(detail.findViewById(R.id.rl_return).performClick() && detail.isFinishing());
    }
}
