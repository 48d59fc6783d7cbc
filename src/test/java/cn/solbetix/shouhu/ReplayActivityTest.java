/*
 * Drives the replay page for the guardian watch against the test server and records every
 * TrackList request body it sends. Each test opens the page with a replay_time in hours, where 0
 * shows the calendar. It then waits until the expected number of track queries has been made and
 * the loading dialog is hidden, and checks the title, the player's seek range and the last query's
 * fields.
 */
package cn.solbetix.shouhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.shouhu.ui.ReplayActivity;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.server.StubServer;
import testing.Env;

/**
 * Guardian replay through the map component and the stand-in server: the last 6, 12 or 48 hours,
 * the locate type filter, and a day picked in the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {

    private StubServer mServer;
    /**
     * Request bodies are appended from the server's handler while the test thread reads them,
     * hence the concurrent list and the synchronized access.
     */
    private final List<JsonObject> mQueries = new CopyOnWriteArrayList<>();
    private ReplayActivity mActivity;

    @Before
    public void setUp() {
        mServer = ShouHuTests.start(ShouHuTests.GUARDIAN);
        ShouHuTests.signIn();
        ShouHuTests.deviceComponent(mServer);
        // The existing TrackList handler is kept and wrapped, so the seeded trip is still served
        // unchanged; the wrapper only records each request body first.
        StubServer.Handler trackList = mServer.routes().get("LocationService/v1.0/Location/TrackList");
        mServer.routes().put("LocationService/v1.0/Location/TrackList", r -> {
            synchronized (mQueries) {
                mQueries.add(r.json());
            }
            return trackList.handle(r);
        });
    }

    @After
    public void tearDown() {
        ShouHuTests.tearDown();
    }

    private void open(int hours) {
        Intent intent = new Intent().putExtra("map_key_selected_device", ShouHuTests.device(mServer, ShouHuTests.GUARDIAN))
                .putExtra("replay_time", hours);
        mActivity = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
    }

    private int queries() {
        synchronized (mQueries) {
            return mQueries.size();
        }
    }

    private JsonObject lastQuery() {
        synchronized (mQueries) {
            return mQueries.get(mQueries.size() - 1);
        }
    }

    private void awaitTrack(int queries) {
        // Both conditions are needed: the query count shows the request went out, and the hidden
        // dialog shows its answer has been applied to the views.
        Env.waitFor(() -> queries() == queries && !mActivity.mLoadingDialog.isShow());
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheLastHoursAndFiltersTheFixes() {
        open(6);
        awaitTrack(1);
        assertEquals(mActivity.getString(R.string.text_winthin_6hours), text(R.id.tv_title));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.include_playback_player_control).getVisibility());
        // the seeded trip: five points, one of them a Wi-Fi fix
        assertEquals(4, ((SeekBar) mActivity.findViewById(R.id.sb_play_progress)).getMax());
        // The query carries the device's IMEI as a number.
        assertEquals(866017000000001L, lastQuery().get("IMEI").getAsLong());
        assertEquals(2, lastQuery().get("QueryType").getAsInt());

        mActivity.findViewById(R.id.shouhu_btn_within_2day).performClick();
        // The two-day button issues a second query, so the count must reach 2.
        awaitTrack(2);
        assertEquals(mActivity.getString(R.string.text_winthin_2day), text(R.id.tv_title));
        assertTrue(mActivity.findViewById(R.id.shouhu_btn_within_2day).isSelected());

        // satellite fixes only
        mActivity.findViewById(R.id.shouhu_tv_filter_type).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.tv_filter_type_wifi)).setChecked(false);
        dialog.findViewById(R.id.tv_confirm).performClick();
        awaitTrack(3);
        // With Wi-Fi unchecked the filter sends three flags with only the first set.
        assertEquals("[1,0,0]", lastQuery().get("LocateType").toString());
        // Dropping the single Wi-Fi fix leaves four points, so the max falls to 3.
        assertEquals(3, ((SeekBar) mActivity.findViewById(R.id.sb_play_progress)).getMax());
        assertEquals(mActivity.getString(R.string.map_text_filter_type1), text(R.id.shouhu_tv_filter_type));
    }

    @Test
    public void playAfterPauseGoesOnFromWhereItStopped() {
        open(6);
        awaitTrack(1);
        // the first run has played through; now frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        SeekBar bar = mActivity.findViewById(R.id.sb_play_progress);
        View play = mActivity.findViewById(R.id.shouhu_iv_play_button);
        play.performClick();
        // The clock moves 20 ms per poll until playback reaches point 2.
        Env.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return bar.getProgress() == 2;
        });
        // The first click pauses and the second resumes; after another 20 ms the progress must
        // still be 2, not back at 0.
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(2, bar.getProgress());
    }

    @Test
    public void aDayOfTheCalendarAsksForTheWholeDay() {
        // Opening with 0 hours shows the calendar instead of loading a track.
        open(0);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.include_calendar_contral).getVisibility());
        RecyclerView calendar = mActivity.findViewById(R.id.rv_calendar);
        // The RecyclerView creates no child views until it is measured and laid out, so
        // findViewByPosition would return null.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        calendar.layout(0, 0, 1080, 2000);
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday. DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday
        // (4) has 3 blank cells and the 10th is at 3 + 9 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
        calendar.getLayoutManager().findViewByPosition(cell).performClick();
        awaitTrack(1);

        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.getTime());
        assertEquals(View.GONE, mActivity.findViewById(R.id.include_calendar_contral).getVisibility());
        assertEquals(day.replace('-', '.'), text(R.id.tv_title));
        // The whole local day, from 00:00:00 to 23:59:59, is sent converted to UTC by the same
        // TimeZoneUtil call the assertions use.
        assertEquals(TimeZoneUtil.GetUTCStrFromGTMStr(day + " 00:00:00", ""), lastQuery().get("StartTime").getAsString());
        assertEquals(TimeZoneUtil.GetUTCStrFromGTMStr(day + " 23:59:59", ""), lastQuery().get("EndTime").getAsString());
    }
}
