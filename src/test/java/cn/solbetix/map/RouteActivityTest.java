/*
 * Tests the trip list and the two trip calendars against seeded trips on a stub server. setUp
 * signs in and adds a geocoder route that echoes coordinates as "Street lat,lng". It also wraps
 * the existing TravelHistory handler so each request's params are recorded before the seeded
 * answer goes back. pickDayIn launches a calendar, idles the main looper until a day with a trip
 * dot appears, clicks that day and returns the calendar's result intent. The first test feeds that
 * result back to the trip list and checks the second history request. The second test compares the
 * Persian calendar's pick with the first seeded trip's date.
 */
package cn.solbetix.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.map.ui.CalendarActivity;
import cn.solbetix.map.ui.PersianCalendarActivity;
import cn.solbetix.map.ui.RouteActivity;

import com.billy.cc.core.component.CC;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import testing.Env;

/** Trips (map_open_route) and the trip calendars, against the seeded trips. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    private static final String HISTORY = "StatisService/v1.0/Statis/TravelHistory";
    /**
     * Holds the params of every TravelHistory request in arrival order, as a copy-on-write list so
     * the test can read it while handler calls add to it.
     */
    private final List<Map<String, String>> mHistoryAsks = new CopyOnWriteArrayList<>();
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = MapTests.signIn(2, 2);
        // Stands for the device module's geocoder endpoint, which the trip rows call directly.
        mServer.routes().put("LocationService/v1.0/Geocoder/Address",
                r -> StubServer.ok("Street " + r.param("latitude") + "," + r.param("longitude")));
        // The original handler has to be fetched before put replaces it, so the wrapper can still
        // hand each request on to the seeded answer.
        StubServer.Handler history = mServer.routes().get(HISTORY);
        mServer.routes().put(HISTORY, r -> {
            mHistoryAsks.add(r.params);
            return history.handle(r);
        });
    }

    @After
    public void tearDown() {
        MapTests.tearDown();
    }

    /** The first visible day of the calendar that has a trip dot. */
    private static View dayWithTrip(View root) {
        // Searches depth first: a view matches only when it is a day cell whose dot is visible, so
        // the first match in layout order wins and null means no trip day is shown.
        if (root.getId() == R.id.rl_item_route_calenadar
                && root.findViewById(R.id.tv_dot).getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = dayWithTrip(((ViewGroup) root).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> Intent pickDayIn(Class<T> type, Intent intent) {
        T calendar = MapTests.launch(type, intent);
        View root = calendar.getWindow().getDecorView();
        Env.waitFor(() -> {
            // Each poll advances the main looper by 200 ms so posted work and replies can land
            // before the tree is searched again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return dayWithTrip(root) != null;
        });
        // Clicking a trip day is expected to finish the calendar with the picked date as its
        // result, which the next two lines check and return.
        dayWithTrip(root).performClick();
        assertTrue(calendar.isFinishing());
        return shadowOf(calendar).getResultIntent();
    }

    @Test
    public void tripsShowTheirAddressesAndTheCalendarPicksADay() {
        assertTrue(CC.obtainBuilder("component_map").setActionName("map_open_route").addParam("map_key_selected_device",
                MapTests.device(MapTests.SEEDED_IMEI, "Car", 22.54, 114.05)).build().call().isSuccess());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RouteActivity activity = MapTests.launch(RouteActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.rv_route);
        // Newest trip first, with the address of its start point.
        Env.waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0)
                .findViewById(R.id.tv_route_start_addr)).getText().toString().equals("Street 22.542,114.075"));
        assertEquals(3, list.getAdapter().getItemCount());

        activity.findViewById(R.id.iv_head_right).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), open.getComponent().getClassName());
        Intent picked = pickDayIn(CalendarActivity.class, open);
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, picked);

        // One request comes from opening the list and a second from the picked day, so index 1
        // holds the picked Year and Day.
        Env.waitFor(() -> mHistoryAsks.size() == 2);
        assertEquals(String.valueOf(picked.getIntExtra("Year", 0)), mHistoryAsks.get(1).get("Year"));
        assertEquals(String.valueOf(picked.getIntExtra("Day", 0)), mHistoryAsks.get(1).get("Day"));
    }

    @Test
    public void persianCalendarMarksTheTripDaysInPersianDates() {
        // Takes the first ten characters of the first seeded trip's ST value, its date part.
        String tripDay = mServer.store().all("trips").get(0).get("ST").getAsString().substring(0, 10);
        // The Persian calendar is opened directly with a 90-day window, both ends converted from
        // civil to Persian dates.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersianCalendarActivity.class)
                .putExtra("IMEI", MapTests.SEEDED_IMEI)
                .putExtra("startTime", TimeUtil.civilDateToPersianDate(TimeUtil.get90DaysAgoTime()))
                .putExtra("endTime", TimeUtil.civilDateToPersianDate(TimeUtil.getStringDate()));

        Intent picked = pickDayIn(PersianCalendarActivity.class, intent);

        // Rebuilds the picked date as zero-padded year/month/day, for example 1402, 7, 3 becomes
        // "1402/07/03", to compare with the converter's output for the trip date.
        String persian = String.format("%04d/%02d/%02d", picked.getIntExtra("Year", 0),
                picked.getIntExtra("Month", 0), picked.getIntExtra("Day", 0));
        assertEquals(TimeUtil.civilDateToPersianDate(tripDay), persian);
    }
}
