/*
 * Robolectric tests for the OBD component: the dashboard opened through CC for the CAR device, its
 * settings screen, the vehicle brand and series picker, and the vehicle search. Each test starts
 * the stub server, signs in and registers a Recorder as component_device. tearDown ends the
 * dashboard, unregisters the recorder and stops the server. Helpers such as device, text, open,
 * intent and nextStarted come from the static StatsTesting import. `obd()` reads the stub's OBD
 * record for CAR, so a test can change it before a screen loads.
 */
package cn.solbetix.obd;

import static cn.solbetix.statistics.StatsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.obd.ui.OBDSettingActivity;
import cn.solbetix.obd.ui.OBDV5Activity;
import cn.solbetix.obd.ui.VehicleBrandAndModelActivity;
import cn.solbetix.obd.ui.VehicleSearchActivity;
import cn.solbetix.obd.widget.DashboardView;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;
import testing.Env;
import testing.Recorder;

@RunWith(RobolectricTestRunner.class)
public class ObdTest {

    private StubServer mServer;
    /**
     * Registered as component_device for each test, so the dashboard's device requests land in its
     * calls list.
     */
    private Recorder mDevice;
    private ActivityController<OBDV5Activity> mDashboard;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        Env.signIn();
        mDevice = Recorder.register("component_device");
    }

    @After
    public void tearDown() {
        if (mDashboard != null) {
            mDashboard.pause().stop().destroy(); // ends its polling
        }
        mDevice.unregister();
        Env.stopServer();
    }

    private OBDV5Activity openDashboard() {
        // The dashboard is opened for the CAR device titled "Car 1".
        CC.obtainBuilder("component_obd").setActionName("device_open_obd")
                .addParam("map_key_selected_device", device(CAR, "Car 1")).build().call();
        // Kept so that tearDown can stop the dashboard's polling.
        mDashboard = Robolectric.buildActivity(OBDV5Activity.class, nextStarted()).setup();
        OBDV5Activity screen = mDashboard.get();
        // The wait holds until the vehicle reply is on screen. After that, only the trips reply
        // can still be outstanding.
        Env.waitFor(() -> "35210.4km".equals(text(screen, R.id.tvOTONum)));
        return screen;
    }

    private JsonObject obd() {
        // The stored record is edited in place. Properties added before openDashboard show up in
        // the dashboard's reply.
        return mServer.store().find("obd", "IMEI", CAR);
    }

    @Test
    public void dashboardShowsTheVehicleItsTripsAndLiveLocation() {
        OBDV5Activity screen = openDashboard();
        assertEquals("Car 1", text(screen, R.id.tv_title));
        assertEquals("奥迪A6", text(screen, R.id.tvBrandName));
        // The trips come in their own reply, which may arrive after the vehicle's.
        Env.waitFor(() -> "12.50km".equals(text(screen, R.id.tvDrivenMilDay)));
        assertEquals("30min", text(screen, R.id.tvTotalTimeDay));
        // The first device request the dashboard makes is for the device's digital data by
        // terminal id.
        assertEquals("device_get_device_digital_by_terid", mDevice.calls.get(0).getActionName());

        Device moving = device(CAR, "Car 1");
        moving.RS = 1;
        moving.SP = 42.5;
        moving.PR = 85;
        // The update is pushed through component_dynamic_device. The asserts that follow don't
        // wait, so the dashboard applies it during the call.
        CC.obtainBuilder("component_dynamic_device").setActionName("dynamic_device_receive_livelocation")
                .addParam("device_key_device_digital", moving).build().call();
        assertEquals("42.5km/h", text(screen, R.id.tvSpeed));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSpeed).getVisibility());
        assertEquals("85%", text(screen, R.id.tvBatteryCapacity));
    }

    @Test
    public void batteryVoltageShowsItsOneDecimal() {
        obd().addProperty("CMV", 13.2);
        View gauge = openDashboard().findViewById(R.id.dv_bp2);
        List<String> drawn = new ArrayList<>();
        // The Canvas subclass records every string passed to drawText instead of drawing it. This
        // lets the gauge's labels be read back.
        gauge.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The record's CMV of 13.2 is drawn as "13.2 V".
        assertTrue(drawn.toString(), drawn.contains("13.2 V"));
        // a gauge first measured without an exact width takes the room that it is given
        View wrapped = new DashboardView(gauge.getContext());
        int room = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST);
        wrapped.measure(room, room);
        // Under an AT_MOST spec of 400, the gauge's measured width is the full 400.
        assertEquals(400, wrapped.getMeasuredWidth());
    }

    private OBDSettingActivity openSettings(OBDV5Activity dashboard) {
        dashboard.findViewById(R.id.tv_clear_msg).performClick();
        return open(OBDSettingActivity.class, nextStarted());
    }

    @Test
    public void settingsSaveAndOnlyAChangedModelOrDisplacementRestartsTheFuelReckoning() {
        OBDV5Activity dashboard = openDashboard();
        OBDSettingActivity settings = openSettings(dashboard);
        ((EditText) settings.findViewById(R.id.etCarPlate)).setText("B99999");
        settings.findViewById(R.id.tv_save).performClick();
        Env.waitFor(settings::isFinishing);
        // Saving finishes the settings screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("B99999", obd().get("PN").getAsString());
        // A change to the plate alone keeps AO at its stored 8.1.
        assertEquals(8.1, obd().get("AO").getAsDouble(), 0.001);

        settings = openSettings(dashboard);
        settings.findViewById(R.id.ivEngineDisplacement).performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The fifth entry in the displacement popup fills the field with "1.8".
        choices.performItemClick(null, 4, 4);
        assertEquals("1.8", ((EditText) settings.findViewById(R.id.etEngineDisplacement)).getText().toString());
        settings.findViewById(R.id.tv_save).performClick();
        Env.waitFor(settings::isFinishing);
        assertEquals(1.8, obd().get("EH").getAsDouble(), 0.001);
        // Changing the displacement resets AO to 0.
        assertEquals(0, obd().get("AO").getAsDouble(), 0.001);
    }

    @Test
    public void brandPickerSortsByPinyinIndexesAndReturnsTheSeries() {
        VehicleBrandAndModelActivity screen = open(VehicleBrandAndModelActivity.class,
                intent(VehicleBrandAndModelActivity.class));
        ListView brands = screen.findViewById(R.id.lv_brand_list);
        // The stub supplies seven brands.
        Env.waitFor(() -> brands.getAdapter().getCount() == 7);
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            names[i] = text(brands.getAdapter().getView(i, null, brands), R.id.tv_band_name);
        }
        // Latin and Chinese names are sorted together. The name that starts with a digit comes
        // last.
        assertEquals("AC Schnitzer,奥迪,宝马,比亚迪,大众,Zotye,3E Motors", String.join(",", names));

        // A touch on the second letter of the index bar (B) jumps to the first B brand.
        View index = screen.findViewById(R.id.fi_index);
        // A view that was never laid out has zero height, so the index bar is given a 24x270 box
        // for the touch at y=15 to land in.
        index.layout(0, 0, 24, 270);
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 12, 15, 0));
        assertEquals("B", text(screen, R.id.tv_index_center));

        // Position 2 in the sorted list is the brand whose series are loaded next.
        brands.performItemClick(null, 2, 2);
        ListView series = screen.findViewById(R.id.model_list);
        Env.waitFor(() -> series.getAdapter().getCount() == 1);
        series.performItemClick(null, 0, 0);
        Intent picked = shadowOf(screen).getResultIntent();
        // The result intent carries the chosen brand's id, the series id and the BMDL name, and
        // the picker finishes.
        assertEquals(2, picked.getIntExtra("BrandId", 0));
        assertEquals(28001, picked.getIntExtra("SeriesId", 0));
        assertEquals("宝马3系", picked.getStringExtra("BMDL"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vehicleSearchFindsBrandsByNameOrPinyinAndKeepsTheHistory() {
        VehicleSearchActivity screen = open(VehicleSearchActivity.class,
                intent(VehicleSearchActivity.class));
        ((EditText) screen.findViewById(R.id.et_head)).setText("Bao");
        screen.findViewById(R.id.tv_search).performClick();
        ListView results = screen.findViewById(R.id.lv_search_list);
        Env.waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("宝马", text(results.getAdapter().getView(0, null, results), R.id.tv_band_name));
        screen.findViewById(R.id.rl_return).performClick();
        // Leaving through rl_return stores the query comma-terminated under the
        // vehicleSearchHistory key.
        assertEquals("Bao,", SPUtil.getString("vehicleSearchHistory" + "demo", ""));
    }
}
