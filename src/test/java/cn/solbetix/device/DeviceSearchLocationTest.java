/*
 * Robolectric tests for the device component's search and location screens, run against a stub
 * server that is started and signed in before each test and stopped after it. Each test makes an
 * asynchronous CC call to component_device. `started` waits until that call has launched an
 * activity and hands back the launch intent, which the test then builds into the real screen. The
 * test picks a row and checks the Device that reaches the CC callback. `row` forces a layout so
 * that the row's view holder exists before it is clicked.
 */
package cn.solbetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.device.ui.DeviceLocationActivity;
import cn.solbetix.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.concurrent.atomic.AtomicReference;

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

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchLocationTest {

    /**
     * Replaced in every setUp and closed through Env.stopServer in tearDown, so no test sees
     * another's stub state.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        // Signs in against the server just started, before any screen is built.
        DeviceTestSupport.signIn(mServer);
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    /**
     * The callback stores the CCResult that the component sends once a row is picked. The params
     * also carry page_title "Locate", which the location test reads back as the screen title.
     */
    private static Intent started(String action, AtomicReference<CCResult> result) {
        CC.obtainBuilder("component_device").setActionName(action).addParam("page_title", "Locate")
                .setContext(RuntimeEnvironment.getApplication()).build()
                .callAsyncCallbackOnMainThread((cc, r) -> result.set(r));
        // peekNextStartedActivity leaves the intent queued, so the wait doesn't consume it.
        // getNextStartedActivity then removes it, so a later call can't see a stale intent.
        Env.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * findViewHolderForAdapterPosition returns null for any row that hasn't been laid out.
     * Measuring and laying out at 1080x20000 gives enough height for the row to exist before
     * `.itemView` is read.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(1080, 20000);
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchFindsByNameKeepsHistoryAndAnswersThePick() {
        AtomicReference<CCResult> result = new AtomicReference<>();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                started("device_open_device_search", result)).setup();
        // recreated by the system before a pick: the caller is answered only by the pick
        c.recreate();
        // Read after recreate, because recreate replaces the instance that setup created.
        SearchActivity a = c.get();
        ((EditText) a.findViewById(R.id.et_head_search_body)).setText("truck");
        a.findViewById(R.id.tv_head_search_btn).performClick();
        RecyclerView rv = a.findViewById(R.id.rv_search_list);
        // The stub's data yields three matches for "truck".
        Env.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, 0).findViewById(R.id.ll_item_content).performClick();
        assertTrue(a.isFinishing());
        // The pick has already finished the activity, and the wait after destroy shows the answer
        // still reaches the CC callback.
        c.destroy();
        Env.waitFor(() -> result.get() != null);
        assertEquals("Truck 7", ((Device) result.get().getDataItem("map_key_selected_device")).TN);

        // the next search screen offers the word again
        assertEquals("truck,", SPUtil.getString(a.getLocalClassName() + "demo", ""));
        // Built without an intent, this screen only reads the stored history.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = again.findViewById(R.id.lv_search_history_list);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_history_content).getVisibility());
        assertEquals("truck", history.getAdapter().getItem(0));
        // The delete control empties the history list in place, so its adapter count drops to 0.
        again.findViewById(R.id.iv_delete_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void locationListShowsAddressesAndAnswersThePick() {
        AtomicReference<CCResult> result = new AtomicReference<>();
        DeviceLocationActivity a = Robolectric.buildActivity(DeviceLocationActivity.class,
                started("device_open_device_location", result)).setup().get();
        assertEquals("Locate", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // The stub returns sixteen devices for this list.
        Env.waitFor(() -> rv.getAdapter().getItemCount() == 16);
        View first = row(rv, 0);
        TextView address = first.findViewById(R.id.mTvDeviceAdress);
        // The address appears in the row later than the row itself, so the test waits for its text
        // instead of asserting at once.
        Env.waitFor(() -> address.getText().toString().contains("Central Station"));
        // The speed is shown with two decimals and a "km/h" suffix.
        assertEquals("12.50 km/h", ((TextView) first.findViewById(R.id.mTvDeviceSpeed)).getText().toString());
        first.performClick();
        Env.waitFor(() -> result.get() != null);
        assertEquals(860000000000001L, ((Device) result.get().getDataItem("map_key_selected_device")).II);
    }
}
