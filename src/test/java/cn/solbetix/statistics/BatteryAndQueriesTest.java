/*
 * Exercises the statistics module against the test server: the battery screen opened through
 * component_statistics, its calendar picker, BatteryInfoParse on a hand-built reply, and the
 * track-summary and graph-list actions answered to component callers. The helpers imported from
 * StatsTesting build the device parameter, take the started intent, build the activity from it and
 * format today's date. Each test runs with a freshly started server and a signed-in user.
 */
package cn.solbetix.statistics;

import static cn.solbetix.statistics.StatsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.StatisticGraphBean;
import cn.solbetix.base.bean.TrackStatisByDwmModel;
import cn.solbetix.statistics.data.remote.entity.BatteryEntity;
import cn.solbetix.statistics.ui.BatteryActivity;
import cn.solbetix.statistics.ui.CalendarActivity;
import cn.solbetix.statistics.utils.BatteryInfoParse;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.github.mikephil.charting.charts.LineChart;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class BatteryAndQueriesTest {

    @Before
    public void setUp() {
        Env.startServer();
        Env.signIn();
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    @Test
    public void batteryShowsTheLatestStateTheDayAndADayPickedInItsCalendar() {
        // The component only requests the activity start; nextStarted() hands back the intent,
        // which open() builds into the screen.
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_battery")
                .addParam("map_key_selected_device", device(CAR, "Car 1")).build().call();
        BatteryActivity screen = open(BatteryActivity.class, nextStarted());
        // Battery data arrives asynchronously, so the test waits for the first value; all values
        // are shown with two decimals.
        Env.waitFor(() -> "25.50".equals(text(screen, R.id.tv_user_main_new_environment_temperature_data)));
        assertEquals("12.60", text(screen, R.id.tv_user_main_new_outer_electric_tension_data));
        assertEquals("76.00", text(screen, R.id.tv_user_main_new_forecast_electric_quantity_data));
        assertEquals("180.00", text(screen, R.id.tv_user_main_new_forecast_endurance_data));
        assertEquals(today("yyyy.MM.dd"), text(screen, R.id.tv_date_show));
        // The day chart has 24 entries, one per hour.
        assertEquals(24, ((LineChart) screen.findViewById(R.id.chart_top)).getData().getEntryCount());

        ((TabLayout) screen.findViewById(R.id.tab_date_selete)).getTabAt(2).select();
        assertEquals(today("yyyy.MM"), text(screen, R.id.tv_date_show));
        ((TabLayout) screen.findViewById(R.id.tab_date_selete)).getTabAt(0).select();

        screen.findViewById(R.id.tv_date_show).performClick();
        Intent calendarIntent = nextStarted();
        CalendarActivity calendar = open(CalendarActivity.class, calendarIntent);
        // The months from three months back to this one; in this month, the 1st.
        RecyclerView months = calendar.findViewById(R.id.rv_calendar);
        // Four months are listed, from three months back to this one.
        assertEquals(4, count(months));
        RecyclerView days = row(months, 3).findViewById(R.id.rv_item_calendar);
        // getValue runs from Monday 1 to Sunday 7, so % 7 turns Sunday into 0 and gives the number
        // of leading cells in a Sunday-first week. A month starting on Wednesday gives 3, so cell
        // 3 is the 1st.
        int blanks = LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        row(days, blanks).performClick();
        assertEquals(124, shadowOf(calendar).getResultCode());
        // Robolectric does not deliver the picker's result by itself; passing the result code 124
        // and the intent back makes the screen update its date.
        shadowOf(screen).receiveResult(calendarIntent, 124, shadowOf(calendar).getResultIntent());
        assertEquals(LocalDate.now().withDayOfMonth(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")),
                text(screen, R.id.tv_date_show));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batteryHoursFillMissingHoursAndTheLastOfTwiceSentWins() throws Exception {
        String day = today("yyyyMMdd");
        String extra = "{\"LastData\":{\"Voltage\":12,\"Battery\":50,\"Temp\":20,\"MileageLife\":9},\"MonthData\":[{\"DayData\":["
                + "{\"TimeFlag\":\"" + day + "\",\"HourData\":[{\"Hour\":3,\"Battery\":40},{\"Hour\":3,\"Battery\":30}]}]}]}";
        JSONObject reply = new JSONObject().put("IsSuccess", true).put("ExtraData", extra);
        HashMap<String, Object> parsed = new BatteryInfoParse(RuntimeEnvironment.getApplication())
                .parseBatteryInfo(reply, today("yyyy-MM") + "-01");
        List<BatteryEntity> hours = (List<BatteryEntity>) parsed.get(day);
        assertEquals(24, hours.size());
        // The later of the two hour-3 entries replaces the earlier one.
        assertEquals(30.0, hours.get(3).batteryValue, 0.001);
        // Missing hours are filled with 0, so the day always has 24 entries.
        assertEquals(0.0, hours.get(4).batteryValue, 0.001);
        assertEquals(day, ((List<String>) parsed.get("listDateForSeveralMonths")).get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void trackSummaryAndGraphListAnswerTheirCallers() {
        String date = today("yyyyMMdd");
        // QueryTag 1 with today's date returns the car's summary for the day.
        CCResult track = CC.obtainBuilder("component_statistics").setActionName("statistics_get_track_statis_by_dwm")
                .addParam("IMEI", String.valueOf(CAR)).addParam("QueryTag", "1").addParam("Date", date).build().call();
        TrackStatisByDwmModel summary = ((BaseModel<TrackStatisByDwmModel>) track.getDataItem("statistics_key_track_statis")).Data;
        assertEquals(1, summary.TT);
        assertEquals(12.5, summary.TM, 0.001);
        assertTrue(summary.StartLatitude != 0);
        // the week counts the trips of the device's trip list
        CCResult week = CC.obtainBuilder("component_statistics").setActionName("statistics_get_track_statis_by_dwm")
                .addParam("IMEI", "860000000000001").addParam("QueryTag", "3")
                .addParam("Date", LocalDate.now().minusDays(6).format(DateTimeFormatter.BASIC_ISO_DATE)).build().call();
        assertEquals(3, ((BaseModel<TrackStatisByDwmModel>) week.getDataItem("statistics_key_track_statis")).Data.TT);

        CCResult graph = CC.obtainBuilder("component_statistics").setActionName("statistics_get_statis_graphlist")
                .addParam("IMEI", String.valueOf(CAR)).addParam("Tag", "0").addParam("Date", date)
                .addParam("Fields", "TM,SP,GSM,OV,CLT,ROL").build().call();
        List<StatisticGraphBean> points = ((BaseModel<List<StatisticGraphBean>>) graph.getDataItem("statistics_key_graph_statis")).Data;
        // A one-day graph query with Tag 0 returns 96 points.
        assertEquals(96, points.size());
        assertEquals(12.5, points.get(0).TM, 0.001);
        assertEquals(90, points.get(5).CLT);

        // The guardian watch's IMEI gets an unsuccessful result rather than an exception.
        assertFalse(CC.obtainBuilder("component_statistics").setActionName("statistics_get_track_statis_by_dwm")
                .addParam("IMEI", "866017000000001").addParam("QueryTag", "1").addParam("Date", date).build().call()
                .isSuccess());
    }
}
