/*
 * Robolectric tests of the device list screen, run against a stub server that is started and
 * signed in before each test and stopped after it. open() makes the component call that starts the
 * screen, builds the started intent into an activity and waits until rows and the total count are
 * loaded; the call's result lands in the given reference once a device is picked. The tests cover
 * the state counts and tabs, picking a device, the popup filters, paging past a refused page, and
 * reloading after an agent is chosen. RecyclerViews are measured and laid out by hand so that view
 * holders exist to click.
 */
package cn.solbetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.device.ui.AgentListActivity;
import cn.solbetix.device.ui.DeviceListActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        DeviceTestSupport.signIn(mServer);
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    /** device_open_device_list starts the screen; it is returned here with the CC callId. */
    private DeviceListActivity open(AtomicReference<CCResult> result) {
        CC.obtainBuilder("component_device").setActionName("device_open_device_list")
                .setContext(RuntimeEnvironment.getApplication()).build()
                .callAsyncCallbackOnMainThread((cc, r) -> result.set(r));
        // The component starts the activity without waiting, so the application's started-activity
        // queue is polled until the intent appears.
        Env.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        // The total reads "-" until counts arrive, so the wait covers both the rows and the
        // counts.
        Env.waitFor(() -> rows(activity) > 0 && !text(activity, R.id.rb_type_all_sum).equals("-"));
        return activity;
    }

    private static int rows(DeviceListActivity a) {
        return ((RecyclerView) a.findViewById(R.id.rv_data_list)).getAdapter().getItemCount();
    }

    private static String text(DeviceListActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void layout(DeviceListActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_data_list);
        // Nothing lays the list out in these tests; a height of 100000 px leaves room for the rows
        // to get view holders.
        rv.measure(1080, 100000);
        rv.layout(0, 0, 1080, 100000);
    }

    @Test
    public void listCountsTabsAndPickAnswerTheCaller() {
        AtomicReference<CCResult> result = new AtomicReference<>();
        DeviceListActivity a = open(result);
        // agent 11's tree has 16 devices: 7 moving, 4 stopped, 3 offline, 1 sleeping, 1 unused
        assertEquals("16", text(a, R.id.rb_type_all_sum));
        assertEquals("7", text(a, R.id.rb_type_online_sum));
        assertEquals("4", text(a, R.id.rb_type_offline_sum));
        assertEquals("3", text(a, R.id.rb_type_others_sum));
        assertEquals(a.getString(R.string.all) + "(16)", text(a, R.id.tv_item_counts));

        // The moving tab filters the list down to its 7 rows and relabels the count.
        a.findViewById(R.id.rl_type_online).performClick();
        Env.waitFor(() -> rows(a) == 7);
        assertEquals(a.getString(R.string.device_state_running) + "(7)", text(a, R.id.tv_item_counts));

        layout(a);
        RecyclerView rv = a.findViewById(R.id.rv_data_list);
        // Tapping a row's content picks it; the result carries that device, here a moving one with
        // RS 1.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item_content).performClick();
        Env.waitFor(() -> result.get() != null);
        Device picked = result.get().getDataItem("map_key_selected_device");
        assertEquals(1, picked.RS);
        // Picking finishes the screen.
        assertTrue(a.isFinishing());
        // the next opening within 35 s shows the same list from the cache
        assertEquals(7, ComponentDevice.sDeviceList.size());
    }

    @Test
    public void deviceWithoutLocationIsNotPickedAndOthersFilterByState() {
        // the unused Spare Tracker was never located: it has no times
        JsonObject spare = mServer.store().find("devices", "II", "860000000000005");
        // With all three times removed, this device counts as having no location.
        spare.remove("LT");
        spare.remove("ST");
        spare.remove("LCT");
        DeviceListActivity a = open(new AtomicReference<>());
        a.findViewById(R.id.tv_others_menu).performClick();
        // the popup's list: offline, sleep, alarm, followed (agents), not in use
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = (android.widget.ListView) popup.getContentView();
        // Position 4 is the not-in-use entry in the popup's order, which leaves one row.
        list.performItemClick(null, 4, 4);
        Env.waitFor(() -> rows(a) == 1);
        assertEquals(a.getString(R.string.device_state_other), text(a, R.id.rb_type_others));
        layout(a);
        ((RecyclerView) a.findViewById(R.id.rv_data_list)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ll_item_content).performClick();
        // Picking a device without a location shows a toast, and the screen stays open.
        assertEquals(a.getString(R.string.device_no_location), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());

        // Position 3, the followed entry, also leaves one row and relabels the others tab.
        list.performItemClick(null, 3, 3);
        Env.waitFor(() -> rows(a) == 1 && text(a, R.id.tv_item_counts).endsWith("(1)")
                && text(a, R.id.rb_type_others).equals(a.getString(R.string.device_state_attent)));
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        // Twenty copies of one device, each with a new II, push the list past two pages of 15:
        // page 1 shows 15 rows and page 2 brings them to 30.
        for (int i = 0; i < 20; i++) {
            JsonObject d = mServer.store().find("devices", "II", "860000000000001").deepCopy();
            d.addProperty("II", 861000000000000L + i);
            mServer.store().add("devices", d);
        }
        DeviceListActivity a = open(new AtomicReference<>());
        assertEquals(15, rows(a));
        // the end of the list was reached: the load listener asks for page 2; a refused page
        // keeps the rows shown, and the next load asks for the same page again
        String terList = mServer.routes().keySet().stream().filter(k -> k.endsWith("Ter/TerList")).findFirst().get();
        StubServer.Handler list = mServer.routes().get(terList);
        AtomicInteger refused = new AtomicInteger();
        // The first list request after the swap is refused with "Busy"; every later one goes to
        // the saved handler.
        mServer.routes().put(terList, r -> refused.getAndIncrement() == 0 ? StubServer.fail("Busy") : list.handle(r));
        // Each poll that has not yet seen 30 rows fires the load listener again, as reaching the
        // end of the list would.
        Env.waitFor(() -> {
            if (rows(a) == 30) {
                return true;
            }
            triggerLoad(a);
            return false;
        });
        // The counter counts every list request after the swap, so 2 means the refused page plus
        // one successful retry of the same page.
        assertEquals(2, refused.get());
    }

    private static void triggerLoad(DeviceListActivity a) {
        try {
            // The listener is a private field of RefreshLayout, so it is read by reflection and
            // called directly.
            java.lang.reflect.Field f = cn.solbetix.base.widget.refresh.RefreshLayout.class.getDeclaredField("mOnLoadListener");
            f.setAccessible(true);
            ((cn.solbetix.base.widget.refresh.RefreshLayout.OnLoadListener) f.get(a.findViewById(R.id.srf_refresh))).onLoad();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pickingAnAgentReloadsTheListForIt() {
        DeviceListActivity a = open(new AtomicReference<>());
        // The agent icon starts the agent picker for a result.
        a.findViewById(R.id.iv_head_agent).performClick();
        Intent agents = shadowOf(a).getNextStartedActivityForResult().intent;
        AgentListActivity list = Robolectric.buildActivity(AgentListActivity.class, agents).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_agent_branch_node);
        // the tree opens on the top agent with its branches below it
        Env.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        rv.measure(1080, 10000);
        rv.layout(0, 0, 1080, 10000);
        // Position 1 is the first branch under the top agent; tapping its row sets the result and
        // finishes the picker.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item_search).performClick();
        assertTrue(list.isFinishing());
        // The picker's result is delivered by hand, after which the list reloads with that agent's
        // 4 devices.
        shadowOf(a).receiveResult(agents, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Env.waitFor(() -> text(a, R.id.tv_item_counts).equals(a.getString(R.string.all) + "(4)"));
        assertEquals("North Branch", text(a, R.id.tv_userName));
    }
}
