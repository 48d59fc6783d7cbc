/*
 * Drives the statistics component's run-situation and sign-situation screens in Robolectric
 * against the stub server. Each test makes a CC call or opens a screen, then reads the screen's
 * lists through the StatsTesting helpers. In the pick flows the test opens the search screen and
 * clicks a found row. It then hands the search screen's result back to the calling screen itself,
 * and the original asynchronous CC call gets its answer from that. Every test starts the server
 * and signs in first, because the screens load their rows as the signed-in agent.
 */
package cn.solbetix.statistics;

import static cn.solbetix.statistics.StatsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;
import cn.solbetix.statistics.ui.RunSituationActivity;
import cn.solbetix.statistics.ui.RunSituationSearchActivity;
import cn.solbetix.statistics.ui.SignListActivity;
import cn.solbetix.statistics.ui.SignSituationSearchActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class RunAndSignSituationTest {

    /**
     * The server comes up before signing in, since the sign-in leaves a session in the stub
     * server's store, as ComponentUserTest reads back.
     */
    @Before
    public void setUp() {
        Env.startServer();
        Env.signIn();
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    /** The list of page i of a pager of fragments, once the pager has made it. */
    private static RecyclerView page(FragmentActivity screen, int pager, int i, int list) {
        ViewPager viewPager = screen.findViewById(pager);
        AtomicReference<RecyclerView> view = new AtomicReference<>();
        Env.waitFor(() -> {
            // instantiateItem hands back the adapter's fragment for position i, and that
            // fragment's view stays null until it is created. The lookup therefore repeats inside
            // waitFor instead of failing on the first try.
            Fragment f = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            view.set(f.getView() == null ? null : f.getView().findViewById(list));
            return view.get() != null;
        });
        return view.get();
    }

    /**
     * Fills the search header's field and presses its button; both the run and the sign search
     * screens use these same two ids.
     */
    private static void search(Activity screen, String key) {
        ((EditText) screen.findViewById(R.id.et_head_search_body)).setText(key);
        screen.findViewById(R.id.tv_head_search_btn).performClick();
    }

    /**
     * Waits for the asynchronous CC answer and fails the test if it is an error. It then returns
     * the II of the Device carried under map_key_selected_device; a missing item ends in a
     * NullPointerException when II is read.
     */
    private static long pickedDevice(AtomicReference<CCResult> result) {
        Env.waitFor(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
        return ((Device) result.get().getDataItem("map_key_selected_device")).II;
    }

    @Test
    public void runSituationListsTheDayAndHandsADeviceFoundBySearchToTheCaller() {
        // The answer only comes once the started screen hands back a device, so the call is made
        // asynchronously and its result is kept in a reference.
        AtomicReference<CCResult> result = callAsync(CC.obtainBuilder("component_statistics")
                .setActionName("statistics_open_run_situation").addParam("page_title", "Running").build());
        RunSituationActivity screen = open(RunSituationActivity.class, nextStarted());
        TabLayout tabs = screen.findViewById(R.id.tl_tab_date);
        // Three date tabs, and each tab's label sits in its custom view.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Week", text(tabs.getTabAt(1).getCustomView(), R.id.tv_menu_item));
        // Today's first page of five, by distance: the sub-agent's car's 100 km, the truck's 50 km,
        // the car's 12.5 km, then the rest.
        RecyclerView day = page(screen, R.id.vp_situation_container, 0, R.id.rv_run_situation);
        Env.waitFor(() -> count(day) == 5);
        assertEquals("Other agent car", text(row(day, 0), R.id.tv_device_name));
        assertEquals("Truck 2", text(row(day, 1), R.id.tv_device_name));
        assertEquals("12.5", text(row(day, 2), R.id.tv_distance));
        assertEquals("00:30", text(row(day, 2), R.id.tv_running));

        // The head's right icon opens the search screen. Its intent is kept so the result can
        // later be routed back to screen as the answer to that request.
        screen.findViewById(R.id.iv_head_right).performClick();
        Intent searchIntent = nextStarted();
        RunSituationSearchActivity finder = open(RunSituationSearchActivity.class, searchIntent);
        search(finder, "car 1");
        // On the run search screen, results are read from page 2 of its pager.
        RecyclerView found = page(finder, R.id.vp_situation_container, 2, R.id.rv_run_situation);
        Env.waitFor(() -> count(found) == 1);
        row(found, 0).performClick();
        // Clicking the row sets the result and finishes the search screen. Robolectric does not
        // deliver the result by itself, so receiveResult passes it to screen, which then answers
        // the CC call.
        assertTrue(finder.isFinishing());
        shadowOf(screen).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        assertEquals(CAR, pickedDevice(result));
    }

    @Test
    public void runSituationDayCalendarInPersianIsThePersianMonth() {
        // The language is stored before the screen opens, so the day page's calendar is laid out
        // by Persian month.
        SPUtil.putString("current_language_sp", "fa_IR");
        RunSituationActivity screen = open(RunSituationActivity.class,
                intent(RunSituationActivity.class));
        RecyclerView calendar = page(screen, R.id.vp_situation_container, 0, R.id.rv_calendar);
        PersianDate today = new PersianDate();
        // The first day of the current Persian month is converted to a civil date to learn its
        // weekday.
        CivilDate first = DateConverter.persianToCivil(new PersianDate(today.getYear(), today.getMonth(), 1));
        // getValue runs from 1 for Monday to 7 for Sunday, so % 7 gives Sunday 0 and Saturday 6. A
        // month that begins on a Wednesday therefore has 3 blank cells before day 1 in this
        // Sunday-first grid.
        int blanks = java.time.LocalDate.of(first.getYear(), first.getMonth(), first.getDayOfMonth()).getDayOfWeek().getValue() % 7;
        // Cells are the blanks plus the month's days, and the first cell after the blanks reads 1.
        assertEquals(blanks + PersianDate.getDaysInMonth(today.getMonth(), today.getYear()), count(calendar));
        assertEquals("1", text(row(calendar, blanks), R.id.tv_date));
    }

    /**
     * Each entry is a name and two numbers joined by slashes. The test below expects type 32, the
     * middle field of entry 4 ("Heart rate/32/1"), to open the pager on item 4.
     */
    private static AtomicReference<CCResult> openSignList(int type) {
        ArrayList<String> values = new ArrayList<>(Arrays.asList("All/0/2", "Normal/10000/1", "Abnormal/10001/1",
                "Temperature/128/1", "Heart rate/32/1", "Oxygen/16/0", "Pressure/64/0", "Breath/4/0", "Cough/8/0"));
        return callAsync(CC.obtainBuilder("component_statistics").setActionName("statistics_open_sign_situation")
                .addParam("page_title", "Signs").addParam("value_str", values).addParam("type", type).build());
    }

    @Test
    public void signListOpensOnTheCallersTypeAndAnswersWithTheWearerFoundBySearch() {
        AtomicReference<CCResult> result = openSignList(32);
        SignListActivity screen = open(SignListActivity.class, nextStarted());
        ViewPager pager = screen.findViewById(R.id.vp_sign_container);
        assertEquals(4, pager.getCurrentItem());
        TabLayout tabs = screen.findViewById(R.id.tl_tab_date);
        assertEquals("Heart rate", text(tabs.getTabAt(4).getCustomView(), R.id.tv_menu_item));
        // Only the wearer with a heart rate of 110 is on the heart-rate page.
        RecyclerView heartRate = page(screen, R.id.vp_sign_container, 4, R.id.rv_sign_situation);
        Env.waitFor(() -> count(heartRate) == 1);
        assertEquals("IMEI:" + BAND, text(row(heartRate, 0), R.id.tv_device_imei));

        // The same pick flow as on the run screen, except that the sign search shows a single list
        // in a fragment container instead of a pager.
        screen.findViewById(R.id.iv_head_right).performClick();
        Intent searchIntent = nextStarted();
        SignSituationSearchActivity finder = open(SignSituationSearchActivity.class, searchIntent);
        search(finder, "grace");
        AtomicReference<RecyclerView> found = new AtomicReference<>();
        // The list is looked up again on every check, since the fragment holding it may not be
        // attached yet when the search is pressed.
        Env.waitFor(() -> {
            found.set(finder.findViewById(R.id.fl_fragment_container).findViewById(R.id.rv_sign_situation));
            return found.get() != null && count(found.get()) == 1;
        });
        assertEquals("Grace Li", text(row(found.get(), 0), R.id.tv_device_name));
        row(found.get(), 0).performClick();
        shadowOf(screen).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        assertEquals(WEARER, pickedDevice(result));
    }

    @Test
    public void signListLeftWithoutAPickAnswersAnError() {
        AtomicReference<CCResult> result = openSignList(0);
        SignListActivity screen = open(SignListActivity.class, nextStarted());
        // Leaving through the return button without picking a device must still end the
        // asynchronous call, and it ends with a failure.
        screen.findViewById(R.id.rl_return).performClick();
        Env.waitFor(() -> result.get() != null);
        assertFalse(result.get().isSuccess());
    }
}
