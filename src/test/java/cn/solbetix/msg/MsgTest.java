/*
 * Robolectric tests for the message component. They cover the message-centre fragment and its
 * typed tabs, the per-device alarm list, the alarm detail screen, the sound and quiet-hours
 * settings, alarm subscriptions, and the Room store behind them. Screens are opened with a
 * synchronous CC call followed by building the activity that the call started. `mOpen` keeps the
 * controller opened most recently so that tearDown can end its lifecycle before the stub server
 * stops. The settings helpers depend on order: `openSettings` clears the mirrored preferences and
 * waits for both replies, edits follow, and `leaveAndSave` confirms the save dialog.
 */
package cn.solbetix.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.msg.adapter.AlarmListAdapter;
import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.local.Alarm;
import cn.solbetix.msg.data.local.MsgDatabase;
import cn.solbetix.msg.ui.AlarmSettingActivity;
import cn.solbetix.msg.ui.DeviceMsgActivity;
import cn.solbetix.msg.ui.MessageInfoActivity;
import cn.solbetix.msg.ui.MessageSettingActivity;
import cn.solbetix.msg.ui.MsgListFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {

    private StubServer mServer;
    /**
     * Each open overwrites this field, so tearDown ends only the screen opened most recently.
     */
    private ActivityController<? extends Activity> mOpen;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        Support.signIn();
    }

    @After
    public void tearDown() {
        if (mOpen != null) {
            mOpen.pause().stop().destroy(); // stops its polling, and its fragment leaves the bus
        }
        Env.stopServer();
    }

    /** Starts the screen a CC call opened. */
    private <T extends Activity> T open(Class<T> type, String action, String key, Object param) {
        // A synchronous call. The component starts the screen from the application context, which
        // is why the intent is taken from the application's shadow.
        CC.obtainBuilder("component_msg").setActionName(action).setContext(RuntimeEnvironment.getApplication())
                .addParam(key, param).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpen = controller;
        return controller.get();
    }

    /** The alarm ids of a list, without its date headers. */
    private static List<Integer> ids(AlarmListAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        // Keeps adapter order, so the comparisons below check the order of the real alarms as well
        // as which alarms are present.
        for (Alarm a : adapter.getData()) if (a.AlarmId != 0) ids.add(a.AlarmId);
        return ids;
    }

    private static AlarmListAdapter tab(Fragment msg, int type) {
        // Every child fragment is cast to MsgListFragment. A tab whose MSG_TYPE matches none of
        // them ends in the AssertionError below, which names the missing type.
        for (Fragment f : msg.getChildFragmentManager().getFragments()) {
            if (((MsgListFragment) f).MSG_TYPE == type) {
                return (AlarmListAdapter) ((ListView) f.getView().findViewById(R.id.lv_details)).getAdapter();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void messageCentreFillsItsTabsWithNewAlarmsAndOpensOne() {
        // The "1001" prefix is the signed-in user's id, the same value the server store is queried
        // by later. Once the tabs load, the count is expected back at 0.
        SPUtil.putInt("1001new_alarm_count", 6); // what the polling leaves for the message tab
        Fragment msg = CC.obtainBuilder("component_msg").setActionName("get_message_fragment").build().call()
                .getDataItem("msg_key_msg_fragment");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        mOpen = host;
        // commitNow makes the fragment's view exist before the visibility hint is set, so the
        // tab's loading starts straight away.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, msg).commitNow();
        msg.setUserVisibleHint(true); // the main screen's pager shows the tab

        Env.waitFor(() -> tab(msg, 103).getCount() > 0);
        // Tab 101 lists its alarms with ids descending. Tabs 102 and 103 each receive the other
        // ids.
        assertEquals(Arrays.asList(103, 102, 101), ids(tab(msg, 101)));
        assertEquals(Arrays.asList(106, 104), ids(tab(msg, 102))); // traffic card notices and recharges
        assertEquals(Arrays.asList(105), ids(tab(msg, 103)));
        assertEquals(0, SPUtil.getInt("1001new_alarm_count", -1));
        TabLayout tabs = msg.getView().findViewById(R.id.tl_tab);
        // The second tab's custom view shows the new-alarm mark after the count has been consumed.
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.v_new_alarm).getVisibility());

        // Position 0 is a date header, so position 1 is the first real alarm, 103. That is the
        // alarm handed to the detail screen.
        tab(msg, 101).getView(1, null, null).findViewById(R.id.rl_content).performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(103, ((Alarm) started.getSerializableExtra("alarm_key")).AlarmId);
        // Opening an alarm flags that same adapter entry as read.
        assertTrue(tab(msg, 101).getData().get(1).read);
    }

    @Test
    public void deviceMessagesListTheDevicesAlarmsAndOpenOne() {
        Device device = new Device();
        device.II = 868120000000001L;
        device.TN = "Car 1";
        DeviceMsgActivity activity = open(DeviceMsgActivity.class, "msg_open_device_msg", "msg_key_selected_device", device);
        AlarmListAdapter adapter = (AlarmListAdapter) ((ListView) activity.findViewById(R.id.lv_device_msg)).getAdapter();
        Env.waitFor(() -> adapter.getCount() > 0);
        // This list runs 102, 101, 104, which is not a sorted id order.
        assertEquals(Arrays.asList(102, 101, 104), ids(adapter));
        // As in the message centre, position 1 is the first alarm below a header.
        adapter.getView(1, null, null).findViewById(R.id.rl_content).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageInfoActivity.class.getName(), info.getComponent().getClassName());
    }

    @Test
    public void messageInfoShowsThePlaceAndItsAddress() {
        // Both components are faked only for this test. The device fake echoes its latlog
        // parameter inside the address, and the map fake answers with an empty Fragment. The
        // finally block unregisters both so they don't leak into other tests.
        Support.Fake device = Support.Fake.register("component_device",
                cc -> CCResult.success("device_key_device_address", "Address of " + cc.getParamItem("device_key_latlog")));
        Support.Fake map = Support.Fake.register("component_map",
                cc -> CCResult.success("map_key_alarm_fragment", new Fragment()));
        try {
            Alarm alarm = new Alarm();
            alarm.AlarmName = "Overspeed alarm";
            alarm.AlarmTime = "2024-03-01 08:30:15";
            alarm.Latitude = 22.5431;
            alarm.Longitude = 114.0579;
            alarm.CoordArea = 1;
            MessageInfoActivity activity = Robolectric.buildActivity(MessageInfoActivity.class,
                    new Intent().putExtra("alarm_key", alarm)).setup().get();
            TextView address = activity.findViewById(R.id.tv_alert_address);
            // The echoed text shows that the device component received latitude, longitude and
            // CoordArea joined by commas, here "22.5431,114.0579,1". The screen closes the address
            // with a quote.
            Env.waitFor(() -> address.getText().toString().endsWith("Address of 22.5431,114.0579,1\""));
            // The map component gets only latitude and longitude, with no area.
            assertEquals("22.5431,114.0579", map.calls.get(0).getParamItem("msg_key_latlog"));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_map) != null);
        } finally {
            device.unregister();
            map.unregister();
        }
    }

    /** Opens the settings and waits until both replies are in (each mirrors itself into SP). */
    private MessageSettingActivity openSettings() {
        // Removing both keys first means the wait below can only end on values written by this
        // visit's replies.
        SPUtil.getThis().edit().remove("1001sound_toggle").remove("1001do_not_disturb").commit();
        MessageSettingActivity activity = open(MessageSettingActivity.class, "msg_open_device_msg_set", "", null);
        Env.waitFor(() -> SPUtil.getThis().contains("1001sound_toggle") && SPUtil.getThis().contains("1001do_not_disturb"));
        return activity;
    }

    private static boolean checked(View parent, int id) {
        return ((CheckBox) parent.findViewById(id)).isChecked();
    }

    private static void leaveAndSave(Activity activity) {
        activity.finish();
        // The dialog comes from the base module, hence its R class. Confirming it starts the save,
        // and the wait holds until the screen is really finishing.
        ShadowDialog.getLatestDialog().findViewById(cn.solbetix.base.R.id.tv_dialog_simple_confirm).performClick();
        Env.waitFor(activity::isFinishing);
    }

    /** Opens the time dialog of that row, moves its hour on by one and taps the button given. */
    private static void moveHour(Activity activity, int timeRow, int button) {
        activity.findViewById(timeRow).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View hours = dialog.findViewById(R.id.pv_time_hour);
        // At density 1.0 this is 45 px, so the gesture runs from y=100 up to y=55 and turns the
        // wheel on by one hour.
        float row = hours.getResources().getDisplayMetrics().density * 45; // a little more than one row
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Action 0 is ACTION_DOWN, which lands at y=100. MOVE and UP both land one row higher.
            hours.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == 0 ? 100 : 100 - row, 0));
        }
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // a cancel is handed on through the looper
    }

    @Test
    public void soundAndQuietHoursAreSavedAndReadBack() {
        MessageSettingActivity activity = openSettings();
        // Each click flips its box. The read-back below expects sound off and cb_miandarao on.
        activity.findViewById(R.id.cb_sound).performClick();
        activity.findViewById(R.id.cb_miandarao).performClick();
        moveHour(activity, R.id.rl_start_time, R.id.tv_confirm); // 22:00 became 23:00
        leaveAndSave(activity);
        // The server keeps the quiet hours as one "start-end" string. Here the moved start and the
        // untouched end give "23:00-08:00".
        assertEquals("23:00-08:00", mServer.store().find("alarmSubscriptions", "UserId", "1001").get("NoDisturbTime").getAsString());
        // The saved quiet-hours switch is also mirrored locally under the user's key.
        assertTrue(SPUtil.getBoolean("1001do_not_disturb", false));

        MessageSettingActivity settings = openSettings();
        View again = settings.getWindow().getDecorView();
        assertFalse(checked(again, R.id.cb_sound));
        // Vibrate was never touched and stays on.
        assertTrue(checked(again, R.id.cb_vibrate));
        assertTrue(checked(again, R.id.cb_miandarao));
        assertEquals("23:00", ((TextView) again.findViewById(R.id.tv_start_time)).getText().toString());

        // a cancelled move is not kept; an edit outlives a visit to the alarm settings, whose
        // return fetches the subscriptions again
        moveHour(settings, R.id.rl_end_time, R.id.tv_cancel);
        moveHour(settings, R.id.rl_end_time, R.id.tv_confirm);
        assertEquals("09:00", ((TextView) again.findViewById(R.id.tv_end_time)).getText().toString());
        // The route is found by its path suffix. The wrapper records that a fetch happened and
        // then delegates to the original handler, so the reply itself doesn't change.
        String get = mServer.routes().keySet().stream().filter(k -> k.endsWith("GetAlarmSubscription")).findFirst().get();
        StubServer.Handler handler = mServer.routes().get(get);
        AtomicReference<Boolean> asked = new AtomicReference<>(false);
        mServer.routes().put(get, r -> {
            asked.set(true);
            return handler.handle(r);
        });
        // Pausing and resuming the settings screen triggers the fresh fetch of the subscriptions.
        mOpen.pause().resume();
        Env.waitFor(asked::get);
        // Background workers finish first, then the main looper runs, so the refetched reply has
        // been applied before the end time is read.
        Env.waitForIdleWorkers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09:00", ((TextView) again.findViewById(R.id.tv_end_time)).getText().toString());
        leaveAndSave(settings);
        // The saved string joins the earlier start with this visit's end.
        assertEquals("23:00-09:00", mServer.store().find("alarmSubscriptions", "UserId", "1001").get("NoDisturbTime").getAsString());
    }

    @Test
    public void leavingBeforeTheSoundSettingArrivesClosesAtOnce() {
        // Failing GetSetting with "Busy" means the sound setting never arrives. Only the
        // quiet-hours reply is waited for.
        String style = mServer.routes().keySet().stream().filter(k -> k.endsWith("UserDeviceSetting/GetSetting")).findFirst().get();
        mServer.routes().put(style, r -> StubServer.fail("Busy"));
        SPUtil.getThis().edit().remove("1001do_not_disturb").commit();
        MessageSettingActivity activity = open(MessageSettingActivity.class, "msg_open_device_msg_set", "", null);
        Env.waitFor(() -> SPUtil.getThis().contains("1001do_not_disturb"));
        // With nothing edited, finish takes effect straight away, without a save dialog.
        activity.finish();
        assertTrue(activity.isFinishing());
    }

    private RecyclerView openSubscriptions() {
        MessageSettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_open_alarm_setting).performClick();
        // mOpen now holds the subscriptions screen, so tearDown ends that screen.
        mOpen = Robolectric.buildActivity(AlarmSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        return mOpen.get().findViewById(R.id.rv_msg_set);
    }

    @Test
    public void alarmSubscriptionIsSavedAndReadBack() {
        // getChildAt(1) is the second subscription row on screen. The toggle on this row is
        // expected to be saved as off.
        CheckBox overspeed = openSubscriptions().getChildAt(1).findViewById(R.id.cb_onoff);
        overspeed.setPressed(true);
        overspeed.performClick();
        leaveAndSave(mOpen.get());

        RecyclerView again = openSubscriptions();
        assertFalse(checked(again.getChildAt(1), R.id.cb_onoff));
        // The first row was left alone and keeps its subscribed state.
        assertTrue(checked(again.getChildAt(0), R.id.cb_onoff));
        mOpen.get().finish(); // no change: closes at once
        assertTrue(mOpen.get().isFinishing());
    }

    private static Alarm alarm(int id) {
        Alarm a = new Alarm();
        a.AlarmId = id;
        // The id is spread over hours, minutes and seconds. For example, 3725 gives 01:02:05.
        // Times therefore rise with the id, and ids up to 3000 all fall before 01:00.
        a.AlarmTime = String.format("2024-01-01 %02d:%02d:%02d", id / 3600, id / 60 % 60, id % 60);
        return a;
    }

    private static List<Alarm> rows(LiveData<List<Alarm>> query) {
        AtomicReference<List<Alarm>> out = new AtomicReference<>();
        // The first non-null list delivered is returned. Later emissions only overwrite the
        // reference.
        query.observeForever(out::set);
        Env.waitFor(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void userAndDeviceDatabasesKeepTheirWritesSideBySide() {
        MsgRepository repository = new MsgRepository(RuntimeEnvironment.getApplication(), "1001");
        repository.insertAlarm(alarm(1));
        // Written through the device path for one IMEI, this alarm stays out of the user's own
        // query. That query therefore counts only alarms 1 and 3.
        repository.insertAlarmsByIMEI(Collections.singletonList(alarm(2)), 868120100000001L);
        repository.insertAlarm(alarm(3));
        assertEquals(2, rows(repository.queryAlarms()).size());
        assertEquals(2, rows(repository.queryAlarmsByIMEI(868120100000001L)).get(0).AlarmId);
    }

    @Test
    public void openingAFullDatabaseKeepsTheNewest1500() throws Exception {
        List<Alarm> alarms = new ArrayList<>();
        for (int i = 1; i <= 3000; i++) alarms.add(alarm(i));
        // Room refuses database access on the main thread unless it is allowed, so the earlier
        // database is filled on its own thread. join waits for it to be written and closed.
        Thread earlierRun = new Thread(() -> {
            // The file name has to match what getInstance opens for "full".
            MsgDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MsgDatabase.class, "full_msg_data.db").build();
            db.alarmDao().insertAlarms(alarms);
            db.close();
        });
        earlierRun.start();
        earlierRun.join();
        List<Alarm> kept = rows(MsgDatabase.getInstance(RuntimeEnvironment.getApplication(), "full").queryAlarms());
        // The 3000 stored rows are cut to 1500 when the database is opened. Position 1499 holds id
        // 1501, so ids 1 to 1500 are gone and ids 1501 to 3000 remain.
        assertEquals(1500, kept.size());
        assertEquals(1501, kept.get(1499).AlarmId);
    }
}
