/*
 * Tests trail replay on the seeded trips. setUp wraps the TrackList route so each request's JSON
 * body is kept in mQueries before the seeded answer goes back. It also answers component_device
 * with "Bay Road". open launches the screen with a mode code, lastQuery waits for the nth request,
 * and hours measures a request's time window. The tests cover playback of the last trip with the
 * filter dialog, the period each mode asks for, and the checks on a custom period that must pass
 * before any request is sent.
 */
package cn.solbetix.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solbetix.map.ui.TrailReplayActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;

/** Trail replay (map_open_trail_replay) on AMap against the seeded trips of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrailReplayActivityTest {

    private static final String TRACK_LIST = "LocationService/v1.0/Location/TrackList";
    /**
     * Holds the JSON bodies of TrackList requests in arrival order, so index n-1 is the nth
     * request.
     */
    private final List<JsonObject> mQueries = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        StubServer server = MapTests.signIn(2, 2);
        // The original handler has to be fetched before put replaces it, so the wrapper can still
        // hand each request on to it.
        StubServer.Handler trackList = server.routes().get(TRACK_LIST);
        server.routes().put(TRACK_LIST, r -> {
            mQueries.add(r.json());
            return trackList.handle(r);
        });
        MapTests.answer("component_device", cc -> CCResult.success("device_key_device_address", "Bay Road"));
    }

    @After
    public void tearDown() {
        MapTests.tearDown();
    }

    private TrailReplayActivity open(int mode) {
        assertTrue(CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                .addParam("map_key_selected_device", MapTests.device(MapTests.SEEDED_IMEI, "Car", 22.54, 114.05))
                .addParam("map_key_trail_model", mode).build().call().isSuccess());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return MapTests.launch(TrailReplayActivity.class, intent);
    }

    /**
     * count is 1-based: the method waits until that many requests exist and returns that one.
     * Requests from earlier opens in the same test stay in the list, so each later open reads the
     * next count.
     */
    private JsonObject lastQuery(int count) {
        Env.waitFor(() -> mQueries.size() >= count);
        return mQueries.get(count - 1);
    }

    /**
     * Parses both times as "yyyy-MM-dd HH:mm" in UTC and returns whole hours between them,
     * truncated; for example 00:00 to 00:00 on the next day gives 24.
     */
    private static long hours(JsonObject q) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return (f.parse(q.get("EndTime").getAsString()).getTime() - f.parse(q.get("StartTime").getAsString()).getTime()) / 3600000;
    }

    @Test
    public void lastTripPlaysWithSpeedAndTheFilterNamesWhatIsOn() throws Exception {
        TrailReplayActivity activity = open(10181);
        SeekBar seekBar = activity.findViewById(R.id.sb_play_progress);
        // The last trip's satellite fixes (the filter's default): three of its five points.
        Env.waitFor(() -> seekBar.getMax() == 2);
        JsonObject q = lastQuery(1);
        assertEquals(1, q.get("QueryType").getAsInt());
        assertEquals(1, q.get("TravelTimes").getAsInt());
        Env.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_route_start_addr)).getText().toString().contains("Bay Road"));

        // One tap on the speed control changes its label to 2x.
        activity.findViewById(R.id.ll_playback_play_speed).performClick();
        assertEquals("2x", ((TextView) activity.findViewById(R.id.tv_playback_play_speed)).getText().toString());

        // Wi-Fi fixes only: the seed has none, so the label names that filter and the dialog comes back.
        activity.findViewById(R.id.tv_filter_type).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.tv_filter_type_weixing)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.tv_filter_type_wifi)).setChecked(true);
        // Asks closer together than 500 ms to the first one count as one.
        Thread.sleep(600);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // With only Wi-Fi checked, the second request carries LocateType [0,0,3], which also
        // proves the confirm was not dropped as a repeat.
        assertEquals("[0,0,3]", lastQuery(2).get("LocateType").toString());
        // The dialog comes back as a new instance, so the test waits until the latest dialog is a
        // different one.
        Env.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("Wi-Fi", ((TextView) activity.findViewById(R.id.tv_filter_type)).getText().toString());
    }

    @Test
    public void eachModeAsksForItsPeriod() throws Exception {
        // Each open starts another screen, so the request of the nth open is lastQuery(n).
        open(10182);
        assertEquals(3, lastQuery(1).get("TravelTimes").getAsInt());
        open(10183);
        assertEquals(24, hours(lastQuery(2)));
        open(10184);
        assertEquals(48, hours(lastQuery(3)));
        open(10185);
        // Mode 10185 must ask for less than a week, while 10186 must ask for at least a week minus
        // one hour and use QueryType 2.
        assertTrue(hours(lastQuery(4)) < 7 * 24);
        open(10186);
        assertTrue(hours(lastQuery(5)) >= 7 * 24 - 1);
        assertEquals(2, lastQuery(5).get("QueryType").getAsInt());
    }

    @Test
    public void customPeriodIsCheckedBeforeItIsAskedFor() throws Exception {
        TrailReplayActivity activity = open(10187);
        activity.findViewById(R.id.tv_playback_start_time).performClick();
        // The positive button closes the start picker, after which the end field's text is read as
        // the current time in "yyyy-MM-dd HH:mm" form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView start = activity.findViewById(R.id.tv_playback_start_time);
        TextView end = activity.findViewById(R.id.tv_playback_end_time);
        String now = end.getText().toString();

        // A start time far in the past is rejected with the beyond-limit toast.
        start.setText("2020-01-01 00:00");
        activity.findViewById(R.id.btn_playback_confirm).performClick();
        assertEquals(activity.getString(R.string.beyond_the_limit_of_time), ShadowToast.getTextOfLatestToast());

        // Asks closer together than 500 ms count as one.
        Thread.sleep(600);
        // Sets start to now and end to midnight of the same day; substring(0, 11) keeps the date
        // and its trailing space, so end falls before start.
        start.setText(now);
        end.setText(now.substring(0, 11) + "00:00");
        activity.findViewById(R.id.btn_playback_confirm).performClick();
        assertEquals(activity.getString(R.string.starttime_not_greater_endtime), ShadowToast.getTextOfLatestToast());
        // Neither rejected period reached the server.
        assertTrue(mQueries.isEmpty());
    }
}
