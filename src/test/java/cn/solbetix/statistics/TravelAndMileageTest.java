/*
 * Checks the statistics component's travel, mileage list, mileage search, hourly chart and mileage
 * info screens against the stub server and its seeded trips. openTravel is the shared entry for
 * the travel tests. It calls the component with a selected car, takes the started intent and waits
 * for the bar list to fill. The stub server kept from setUp lets tests replace a route with a
 * failing one and count devices in its store.
 */
package cn.solbetix.statistics;

import static cn.solbetix.statistics.StatsTesting.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.statistics.adapter.MileageAdapter;
import cn.solbetix.statistics.ui.MileageHistogramStatisticsActivity;
import cn.solbetix.statistics.ui.MileageInfoActivity;
import cn.solbetix.statistics.ui.MileageStatisticsActivity;
import cn.solbetix.statistics.ui.MileageStatisticsSearchActivity;
import cn.solbetix.statistics.ui.StatisticsActivity;

import com.billy.cc.core.component.CC;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import testing.Env;
import testing.Recorder;

@RunWith(RobolectricTestRunner.class)
public class TravelAndMileageTest {

    /**
     * Kept from setUp so tests can replace routes and read the seeded store.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        Env.signIn();
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    private static StatisticsActivity openTravel() {
        // A synchronous call. The component starts the screen from outside an activity, and
        // Android needs FLAG_ACTIVITY_NEW_TASK for such starts, which the next assertion checks.
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_travel")
                .addParam("map_key_selected_device", device(CAR, "Car 1")).build().call();
        Intent intent = nextStarted();
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        StatisticsActivity screen = open(StatisticsActivity.class, intent);
        // Returns only once the bar list has entries, so callers can read the bars at once.
        Env.waitFor(() -> count(screen.findViewById(R.id.rv_ride_stastics)) > 0);
        return screen;
    }

    @Test
    public void travelShowsTodaysTripOnTheDayTabAndLinksToTheRoute() {
        // Registered under component_map so calls made to it can be read back with last(); it is
        // unregistered at the end.
        Recorder map = Recorder.register("component_map");
        StatisticsActivity screen = openTravel();
        ((TabLayout) screen.findViewById(R.id.tab_date_selete)).getTabAt(0).select();
        MileageAdapter bars = (MileageAdapter) ((RecyclerView) screen.findViewById(R.id.rv_ride_stastics)).getAdapter();
        // 91 days and 3 blanks at each end; today is the 4th bar from the end.
        assertEquals(97, bars.getItemCount());
        // Following the comment above, 97 - 3 blanks - 1 = 93 is today, with 12.5 km, and 92 is
        // the day before, with 30 km.
        assertEquals(12.5, bars.showData.get(93).SumTotalMileage, 0.001);
        assertEquals(30.0, bars.showData.get(92).SumTotalMileage, 0.001);
        // Week figures are one trip of 12.5 km taking 30 minutes, and 12.5 km over half an hour
        // gives the 25.0 average.
        assertEquals("12.5", text(screen, R.id.tv_this_week_ride_mileages));
        assertEquals("1", text(screen, R.id.tv_this_week_ride_times));
        assertEquals("30", text(screen, R.id.tv_this_week_total_time_minutes));
        assertEquals("25.0", text(screen, R.id.tv_this_week_average));

        // The right head icon sends map_open_route with the car the screen was opened for.
        screen.findViewById(R.id.iv_head_right).performClick();
        assertEquals("map_open_route", map.last().getActionName());
        assertEquals(CAR, ((Device) map.last().getParamItem("map_key_selected_device")).II);
        map.unregister();
    }

    @Test
    public void travelLivesThroughFailedRequestsAndStillAsksForTheMonths() {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every travel request fails, and the QueryType of each request is recorded in a
        // copy-on-write list, which can be appended to from any thread.
        mServer.routes().put("StatisService/v1.0/Statis/SingleTravelByDm", r -> {
            asked.add(r.param("QueryType"));
            return StubServer.fail("down");
        });
        StatisticsActivity screen = openTravel();
        // Both query types are still requested, 0 then 1, although each fails, and the week
        // mileage falls back to 0.00.
        assertEquals(Arrays.asList("0", "1"), asked);
        assertEquals("0.00", text(screen, R.id.tv_this_week_ride_mileages));
    }

    @Test
    public void mileageListSortsBothWaysAndOpensTheHourlyChart() {
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_mileage_stastistics")
                .addParam("page_title", "Mileage").build().call();
        MileageStatisticsActivity screen = open(MileageStatisticsActivity.class, nextStarted());
        assertEquals("Mileage", text(screen, R.id.tv_title));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The first page of 15 of the devices of the agent and its sub-agents 12-14, most mileage
        // first (those without trips at 0 km).
        int devices = 0;
        // Counts the stored devices of agents 11 to 14, so the expected row count follows the
        // store instead of a fixed number.
        for (com.google.gson.JsonObject d : mServer.store().all("devices")) {
            if (d.get("AgentId").getAsInt() >= 11 && d.get("AgentId").getAsInt() <= 14) devices++;
        }
        // The list shows one page of at most 15 rows.
        int listed = Math.min(devices, 15);
        Env.waitFor(() -> count(list) == listed);
        assertEquals("Car 1", text(row(list, 0), R.id.tv_tername));
        // Mileage is shown with two decimals and a km suffix.
        assertEquals("192.50 km", text(row(list, 0), R.id.tv_total_mileages));
        assertEquals("Truck 2", text(row(list, 1), R.id.tv_tername));
        assertEquals("Other agent car", text(row(list, 2), R.id.tv_tername));
        assertEquals("Delivery Van 1", text(row(list, 3), R.id.tv_tername));
        assertEquals("0.00 km", text(row(list, 4), R.id.tv_total_mileages));

        // The agent icon flips the order to least mileage first and reloads the first page.
        screen.findViewById(R.id.iv_head_agent).performClick();
        // least first: the truck closes the first page, before the car of page 2
        Env.waitFor(() -> count(list) == listed && "Truck 2".equals(text(row(list, listed - 1), R.id.tv_tername)));
        // Clicking a row opens the hourly chart for that device, passing its IMEI as a long extra.
        row(list, listed - 1).performClick();
        Intent chart = nextStarted();
        assertEquals(MileageHistogramStatisticsActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(TRUCK, chart.getLongExtra("IMEI", 0));
    }

    @Test
    public void mileageSearchFindsByNameOpensTheChartAndKeepsTheHistory() {
        MileageStatisticsSearchActivity screen = open(MileageStatisticsSearchActivity.class,
                intent(MileageStatisticsSearchActivity.class));
        ((EditText) screen.findViewById(R.id.et_head_search_body)).setText("truck");
        screen.findViewById(R.id.tv_head_search_btn).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_search_list);
        // The trucks of the agent and its sub-agents, most mileage first.
        Env.waitFor(() -> count(list) == 3 && !screen.mLoadingDialog.isShow());
        assertEquals("Truck 2", text(row(list, 0), R.id.tv_tername));
        row(list, 0).performClick();
        assertEquals(TRUCK, nextStarted().getLongExtra("IMEI", 0));
        // Picking a result both opens the chart and finishes the search screen.
        assertTrue(screen.isFinishing());
        // The search term is saved as history under the screen's local class name joined with the
        // account, each term followed by a comma.
        assertEquals("truck,", SPUtil.getString(screen.getLocalClassName() + "demo", ""));
    }

    @Test
    public void hourlyChartScalesToTheDayAndAnotherDayIsPickedInTheCalendar() {
        MileageHistogramStatisticsActivity screen = open(MileageHistogramStatisticsActivity.class,
                intent(MileageHistogramStatisticsActivity.class).putExtra("IMEI", CAR));
        // Today: 12.5 km in the first hour, so the axis runs to 20 km.
        Env.waitFor(() -> "20km".equals(text(screen, R.id.tvTopMilleage)));
        // The middle label is half the top one, 10 of 20.
        assertEquals("10km", text(screen, R.id.tvMidMilleage));
        assertEquals(30, count(screen.findViewById(R.id.mRecyclerView)));

        // Tapping the shown date opens the calendar on the current month.
        screen.findViewById(R.id.tvDateShow).performClick();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // When today is the 1st, yesterday falls in the previous month, so the calendar steps back
        // one month first.
        if (yesterday.getMonthValue() != LocalDate.now().getMonthValue()) {
            screen.findViewById(R.id.iv_arrow_left).performClick();
        }
        // Uses a Sunday-first grid as in the Persian test: getValue % 7 blanks, then the day's
        // cell at blanks + day - 1. For a month starting on a Tuesday, the 10th sits at 2 + 10 - 1
        // = 11.
        int blanks = yesterday.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        row(screen.findViewById(R.id.rv_calendar), blanks + yesterday.getDayOfMonth() - 1).performClick();
        // Yesterday: 20 km from 8:00 and 10 km from 18:00; bar 11 (8:00-9:00) is in the middle.
        Env.waitFor(() -> "30km".equals(text(screen, R.id.tvTopMilleage)));
        assertEquals("8:00-9:00 Mileage 20.0km", text(screen, R.id.mTvItemSelected));
        // The shown date is year.month.day with no zero padding.
        assertEquals(yesterday.getYear() + "." + yesterday.getMonthValue() + "." + yesterday.getDayOfMonth(),
                text(screen, R.id.tvDateShow));
    }

    @Test
    public void mileageInfoShowsItsRowsAndTogglesItsCalendar() {
        MileageInfoActivity screen = open(MileageInfoActivity.class,
                intent(MileageInfoActivity.class).putExtra("IMEI", CAR));
        // The ten rows are there as soon as setup returns, without any waiting.
        assertEquals(10, count(screen.findViewById(R.id.rv_mileageinfo_list)));
        View calendar = screen.findViewById(R.id.include_calendar_contral);
        // The right head icon shows the calendar.
        screen.findViewById(R.id.iv_head_right).performClick();
        assertEquals(View.VISIBLE, calendar.getVisibility());
        String month = text(screen, R.id.tv_year_and_month);
        screen.findViewById(R.id.iv_arrow_left).performClick();
        assertNotEquals(month, text(screen, R.id.tv_year_and_month));
        // Two steps right after one step left still end on the starting month, so the calendar
        // does not move past the month it opened on.
        screen.findViewById(R.id.iv_arrow_right).performClick();
        screen.findViewById(R.id.iv_arrow_right).performClick();
        assertEquals(month, text(screen, R.id.tv_year_and_month));
    }
}
