/*
 * Checks the vital-sign page against samples placed on the guardian watch's server record. It
 * covers the latest reading and its verdict text, the line chart for today and yesterday, and
 * switching to another sign. sample() converts "minutes before now" or "minutes before midnight"
 * into the record's MinutesAgo field, so the day each sample falls on is fixed whatever time the
 * test runs. open() starts the activity with the sign name and IMEI extras and waits until the
 * chart has data.
 */
package cn.solbetix.shouhu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.solbetix.shouhu.ui.PhysicalSignActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import testing.Env;

/**
 * The vital sign page of the guardian's watch: the latest reading with its verdict and the day's
 * chart, for today, yesterday and another sign.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalSignActivityTest {

    private StubServer mServer;
    private JsonArray mSigns;
    private PhysicalSignActivity mActivity;

    @Before
    public void setUp() {
        mServer = ShouHuTests.start(ShouHuTests.GUARDIAN);
        ShouHuTests.signIn();
        // the watch's samples, put where the day is certain: today before now, yesterday at noon
        mSigns = new JsonArray();
        // The tests add their samples to mSigns after this line; the server serves them because
        // the record holds this same array.
        mServer.store().find("devices", "II", ShouHuTests.GUARDIAN).add("VitalSigns", mSigns);
    }

    @After
    public void tearDown() {
        ShouHuTests.tearDown();
    }

    /** A sample {@code minutesAgo} before now, or before today's midnight when {@code yesterday}. */
    private void sample(boolean yesterday, int minutesAgo, double bt, int hr, String bp) {
        // sinceMidnight counts whole minutes from midnight. At 09:15 it is 555.
        Calendar now = Calendar.getInstance();
        int sinceMidnight = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        JsonObject s = new JsonObject();
        // A yesterday sample at 720 becomes 555 + 720 = 1275 minutes ago, which is yesterday noon.
        // A today sample is clamped to sinceMidnight, so at 00:05 a 30-minute sample lands at
        // midnight rather than on the previous day.
        s.addProperty("MinutesAgo", yesterday ? sinceMidnight + minutesAgo : Math.min(sinceMidnight, minutesAgo));
        s.addProperty("BT", bt);
        s.addProperty("HR", hr);
        s.addProperty("BP", bp);
        // BO, RR and CO are the same in every sample, so only BT, HR and BP differ between
        // readings.
        s.addProperty("BO", 98);
        s.addProperty("RR", 16);
        s.addProperty("CO", 1);
        mSigns.add(s);
    }

    private void open(String field) {
        Intent intent = new Intent().putExtra("FieldName", field).putExtra("TerName", "Grandpa's watch")
                .putExtra("IMEI", Long.parseLong(ShouHuTests.GUARDIAN));
        mActivity = Robolectric.buildActivity(PhysicalSignActivity.class, intent).setup().get();
        // Data comes back from the server asynchronously, so the page is only ready once the chart
        // is non-null.
        Env.waitFor(() -> chart() != null);
    }

    private LineData chart() {
        return ((LineChart) mActivity.findViewById(R.id.lc_sign_situation)).getData();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDayOfTheSignAndSwitchesDayAndSign() {
        sample(false, 30, 36.6, 72, "120/80");
        sample(false, 10, 36.8, 75, "126/84");
        sample(true, 720, 36.5, 64, "118/76");
        sample(true, 660, 36.7, 68, "119/77");
        sample(true, 600, 36.6, 66, "121/78");
        open("HR");

        // The latest sample (10 minutes ago) supplies the headline value.
        assertEquals("75", text(R.id.tv_sign_number));
        assertEquals(mActivity.getString(R.string.shouhu_sign_text_normal), text(R.id.tv_sign_descripe));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime()),
                text(R.id.btn_check_time));
        assertEquals(1, chart().getDataSetCount());
        // Entries run oldest first: index 0 is the 30-minute sample (72) and index 1 is the
        // 10-minute one (75).
        assertEquals(75f, chart().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0);

        mActivity.findViewById(R.id.tv_yesterday).performClick();
        // Yesterday holds three samples, so the count tells the reload apart from today's two.
        Env.waitFor(() -> chart() != null && chart().getEntryCount() == 3);
        // 64 is the 720-minutes-before-midnight sample, the earliest of yesterday's.
        assertEquals(64f, chart().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterday.getTime()), text(R.id.btn_check_time));

        // another sign starts again from today, with two lines for blood pressure
        ((RadioButton) mActivity.findViewById(R.id.rb_bp)).setChecked(true);
        Env.waitFor(() -> chart() != null && chart().getDataSetCount() == 2);
        // Switching to blood pressure shows today's latest value again, not yesterday's.
        assertEquals("126/84", text(R.id.tv_sign_number));
        // The second data set carries the number after the slash: 84 from "126/84".
        assertEquals(84f, chart().getDataSetByIndex(1).getEntryForIndex(1).getY(), 0);
    }

    @Test
    public void verdictsCoverTheBoundaryReadings() {
        // The later sample, 38.0 and 100, is the one the verdicts are computed from.
        sample(false, 30, 37.0, 80, "120/80");
        sample(false, 10, 38.0, 100, "120/80");
        open("BT");
        assertEquals("38.0", text(R.id.tv_sign_number));
        assertEquals(mActivity.getString(R.string.shouhu_sign_text_tp_mid), text(R.id.tv_sign_descripe));

        ((RadioButton) mActivity.findViewById(R.id.rb_hr)).setChecked(true);
        // The heart-rate switch reloads asynchronously, so the test waits for the headline text to
        // change.
        Env.waitFor(() -> "100".equals(text(R.id.tv_sign_number)));
        assertEquals(mActivity.getString(R.string.shouhu_sign_text_bpm_fast), text(R.id.tv_sign_descripe));
    }

    @Test
    public void aBloodPressureWithoutAReadingIsDrawnAsZero() {
        sample(false, 30, 36.6, 72, "120/80");
        // "0" has no slash, so there is no second part to split off.
        sample(false, 10, 36.6, 72, "0");
        open("BP");
        assertEquals(2, chart().getDataSetCount());
        assertEquals(120f, chart().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0);
        // The reading without a slash still produces an entry at index 1, drawn at 0.
        assertEquals(0f, chart().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0);
    }
}
