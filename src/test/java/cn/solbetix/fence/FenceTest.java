/*
 * Drives the fence module end to end under Robolectric: each test calls component_fence through
 * the CC bus, builds the screens it starts from their intents, clicks through them, and checks
 * both the UI and the records the server's store holds afterwards. setUp starts the server and
 * signs in before any screen opens, and registers a fake component_map whose every action answers
 * a bare Fragment, so the fence screens can embed a map without the map module. tearDown drops
 * that fake and stops the server. openList is the common entry: it opens the list for a device at
 * 114.05, 22.54 and waits until the rows are final, so the tests that use it read rows 0 to 2 as
 * the seeded fences in order: a circle named Office, a fence that is not a circle, and a shared
 * fence.
 */
package cn.solbetix.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.FenceBean;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.fence.ui.AddressSearchActivity;
import cn.solbetix.fence.ui.FenceAddEditActivity;
import cn.solbetix.fence.ui.FenceInfoActivity;
import cn.solbetix.fence.ui.FenceListActivity;
import cn.solbetix.fence.ui.FenceStatisticsActivity;
import cn.solbetix.fence.ui.FenceStatisticsSearchActivity;
import cn.solbetix.msg.Support;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class FenceTest {

    /**
     * Returned by Env.startServer; the tests read its store to check what the screens wrote,
     * looking fences up by FenceId, FenceName or IMEI.
     */
    private StubServer mServer;
    private FenceListActivity mActivity;
    private RecyclerView mList;
    /**
     * Kept so tearDown, and the edit test midway, can unregister it; once it is gone, calls to
     * component_map reach the map module itself.
     */
    private Support.Fake mMap;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        Support.signIn();
        // stands for the map module's fence map: a plain map fragment
        mMap = Support.Fake.register("component_map", cc -> CCResult.success("map_key_fence_fragment", new Fragment()));
    }

    /**
     * Opens the list as a caller would. The fence_open_fence_list call only starts an activity, so
     * the intent it started is taken from the application and the activity is built from it by
     * hand. create runs apart from the other lifecycle steps so the adapter observer is in place
     * before resume asks for the list again.
     */
    private void openList() {
        Device device = new Device();
        // The add test expects its new fence centred on [114.05,22.54], the point given here.
        device.II = 868120000000001L;
        device.LO = 114.05;
        device.LA = 22.54;
        CC.obtainBuilder("component_fence").setActionName("fence_open_fence_list")
                .setContext(RuntimeEnvironment.getApplication()).addParam("map_key_selected_device", device).build().call();
        // getNextStartedActivity consumes the intent, so a second call would not return it again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<FenceListActivity> controller = Robolectric.buildActivity(FenceListActivity.class, intent).create();
        mActivity = controller.get();
        mList = mActivity.findViewById(R.id.rv_safe_area_list);
        // The list is asked for at create and again at resume; its rows are used once both replies are in.
        AtomicInteger replies = new AtomicInteger();
        mList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                replies.incrementAndGet();
            }
        });
        // The observer is registered before this line, so the reply to resume's request is counted
        // along with the one from create.
        controller.start().postCreate(null).resume().visible();
        // Both conditions are needed: three rows alone could be seen after the first reply, and
        // the rows could then be replaced when the second one lands.
        Env.waitFor(() -> replies.get() == 2 && mList.getAdapter().getItemCount() == 3);
        // Support.frame comes after the rows are final and before any getChildAt; the statistics
        // test keeps the same order after its scrolls.
        Support.frame();
    }

    @After
    public void tearDown() {
        mMap.unregister();
        Env.stopServer();
    }

    /**
     * Reads the text of the TextView with that id under v; any other view type at that id makes
     * the cast fail.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void fencesListWithAddressesAndACircleOpensItsDetails() {
        openList();
        View office = mList.getChildAt(0);
        // The address is filled in after the row is shown, so the test waits for non-empty text
        // before comparing.
        Env.waitFor(() -> !text(office, R.id.tv_fence_address).isEmpty());
        // the device module's geocoder: the nearest seeded place, then the point
        assertEquals("10.2 km from North Park, 22.54310, 114.05790", text(office, R.id.tv_fence_address));
        // A tap on a non-circle row only shows the fence_supports_circular toast, which the next
        // line reads as the latest toast.
        mList.getChildAt(1).performClick(); // not a circle
        assertEquals(mActivity.getString(R.string.fence_supports_circular), ShadowToast.getTextOfLatestToast());
        office.performClick();
        // Only the circle row starts FenceInfoActivity. The fence travels as a parcelable under
        // fence_key_device_fence_digital, and MRegion.SR holds its radius, 500 for Office.
        Intent info = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FenceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(500, ((FenceBean) info.getParcelableExtra("fence_key_device_fence_digital")).MRegion.SR);
    }

    /** A finger held down past the long-press time, then lifted. */
    private static void press(View view) {
        // The DOWN time t is also used as the down time of the UP event, so both belong to one
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper clock by the long-press timeout plus 100 ms runs the pending
        // long-press callback while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs what the UP posted, so a click it caused would appear as a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressAsksBeforeDeletingAndDoesNotOpenTheFence() {
        openList();
        press(mList.getChildAt(2)); // shared fence: no right to delete
        // Null here also means that no earlier step in this test showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        press(mList.getChildAt(0));
        // The long press on row 0 must not also count as a click, so no FenceInfoActivity is
        // started.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // The confirm button id belongs to the base module's simple dialog, hence the base R
        // class.
        ShadowDialog.getLatestDialog().findViewById(cn.solbetix.base.R.id.tv_dialog_simple_confirm).performClick();
        // Confirming the dialog deletes the fence: the list shrinks from 3 rows to 2, and the
        // store no longer holds FenceId 1, the fence of row 0.
        Env.waitFor(() -> mList.getAdapter().getItemCount() == 2);
        assertNull(mServer.store().find("fences", "FenceId", 1));
    }

    /**
     * Returns only once the screen is finishing, and it requires the screen to have set RESULT_OK.
     */
    private static void save(FenceAddEditActivity edit) {
        edit.findViewById(R.id.btn_safe_area_save).performClick();
        Env.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void aNewFenceNeedsANameAndIsSavedWithItsRadiusAndPeriod() {
        openList();
        mActivity.findViewById(R.id.btn_safe_area_add).performClick();
        FenceAddEditActivity edit = Robolectric.buildActivity(FenceAddEditActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // Saving with no name shows fence_null_name_tip, and the screen stays open.
        edit.findViewById(R.id.btn_safe_area_save).performClick();
        assertEquals(edit.getString(R.string.fence_null_name_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_member_name)).setText(" School ");
        ((SeekBar) edit.findViewById(R.id.sb_add_fence)).setProgress(100);
        // The label is not the raw progress: 100 shows 300 m here, and 600 is saved as SR 800 in
        // the edit test, both matching radius = progress + 200 metres.
        assertEquals("300 m", text(edit.getWindow().getDecorView(), R.id.tv_add_fence_radius));
        // After this choice the saved record is expected to carry AlarmType 1.
        edit.findViewById(R.id.radiobutton_1_day).performClick();
        save(edit);

        String saved = mServer.store().find("fences", "FenceName", "School").toString();
        // The region sits inside the record as a JSON string, so its quotes appear escaped in
        // toString, hence the \\\" in the match. Center is [longitude, latitude].
        assertTrue(saved, saved.contains("\"AlarmType\":1") && saved.contains("\\\"SR\\\":300,\\\"Center\\\":[114.05,22.54]"));
    }

    @Test
    public void editingFromTheDetailsMovesTheFenceToASearchedAddress() {
        openList();
        mList.getChildAt(0).performClick();
        FenceInfoActivity info = Robolectric.buildActivity(FenceInfoActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // The update button on the details screen opens the edit screen prefilled from the fence,
        // so the name reads Office.
        info.findViewById(R.id.btn_safe_area_update).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivity();
        FenceAddEditActivity edit = Robolectric.buildActivity(FenceAddEditActivity.class, editIntent).setup().get();
        assertEquals("Office", text(edit.getWindow().getDecorView(), R.id.et_member_name));

        // the search goes to the map module itself: AMap's search near the phone's fix
        mMap.unregister();
        // Set before the search screen opens, so the map module reads this map type when it
        // searches.
        SPUtil.putInt("is_bai_du", 2);
        Application app = RuntimeEnvironment.getApplication();
        // The search runs near the phone's fix, so the permission, an enabled GPS provider and a
        // simulated fix at the device's point must all exist before the search starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        // The header's right icon on the edit screen starts AddressSearchActivity.
        edit.findViewById(R.id.iv_head_right).performClick();
        Intent searchIntent = shadowOf(edit).getNextStartedActivity();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.et_head_search_body)).setText("harbour");
        search.findViewById(R.id.tv_head_search_btn).performClick();
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        Env.waitFor(() -> results.getAdapter().getItemCount() == 1);
        Support.frame();
        assertEquals("Harbour Gate", text(results.getChildAt(0), R.id.tv_item_name));
        results.getChildAt(0).performClick();
        // Robolectric does not pass a finished screen's result to its caller on its own, so the
        // search result is handed to edit with the same request intent.
        shadowOf(edit).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ((SeekBar) edit.findViewById(R.id.sb_add_fence)).setProgress(600);
        save(edit);

        // MRegion is stored as a string, so it is read with getAsString and matched as text.
        String region = mServer.store().find("fences", "FenceId", 1).get("MRegion").getAsString();
        // Harbour Gate in AMap's GCJ-02
        assertTrue(region, region.contains("\"SR\":800,\"Center\":[113.90606") && region.contains(",22.49814"));
        // The details screen finishes when the edit returns RESULT_OK, even when the result
        // carries no data.
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
    }

    /**
     * call() without setContext answers synchronously; every one_key action returns the device
     * under map_key_selected_device.
     */
    private static CCResult call(String action, Device device) {
        return CC.obtainBuilder("component_fence").setActionName(action)
                .addParam("map_key_selected_device", device).build().call();
    }

    @Test
    public void oneKeyFenceIsSetFoundAndDeleted() {
        Device device = new Device();
        device.II = 868120000000002L;
        device.LO = 114.0277;
        device.LA = 22.5312;
        // Before any set, the lookup leaves deviceFence null for this device.
        assertNull(((Device) call("fence_get_fence_by_terid", device).getDataItem("map_key_selected_device")).deviceFence);
        assertEquals(1, ((Device) call("fence_set_one_key_fence", device).getDataItem("map_key_selected_device"))
                .deviceFence.MRegionS.OneKey);

        // A fresh Device carrying only II shows that the lookup reads the fence from the server,
        // not from the first object.
        Device again = new Device();
        again.II = device.II;
        Device found = call("fence_get_fence_by_terid", again).getDataItem("map_key_selected_device");
        // Center[0] is the longitude and matches the LO the fence was set with.
        assertEquals(114.0277, found.deviceFence.MRegionS.Center[0], 1e-9);
        assertTrue(call("fence_delete_one_key_fence", found).isSuccess());
        // After the delete, no fence with this IMEI is left in the store.
        assertTrue(mServer.store().where("fences", "IMEI", device.II).isEmpty());
    }

    @Test
    public void fenceStatisticsPageOnAndSearchWithHistory() {
        // Counted before the trucks are added; the list shows these devices first.
        int seeded = mServer.store().where("devices", "AgentId", 11).size(); // the agent's devices come first
        for (int i = 1; i <= 19; i++) { // with the agent's 11, two pages of 15
            JsonObject d = new JsonObject();
            d.addProperty("II", 868120200000000L + i);
            d.addProperty("TN", "Truck " + i);
            d.addProperty("AID", 11);
            mServer.store().add("devices", d);
            JsonObject f = new JsonObject();
            f.addProperty("FenceId", 100 + i);
            // i % 2 splits the fences between two IMEIs. Odd i (1, 3, … 19, ten fences) gives
            // 868120200000002, Truck 2's IMEI, and even i (nine fences) gives 868120200000001.
            f.addProperty("IMEI", 868120200000001L + i % 2);
            mServer.store().add("fences", f);
        }
        CC.obtainBuilder("component_fence").setActionName("fence_open_fence_statistics_list")
                .setContext(RuntimeEnvironment.getApplication()).addParam("page_title", "Fence statistics").build().call();
        FenceStatisticsActivity activity = Robolectric.buildActivity(FenceStatisticsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The first page holds 15 rows.
        Env.waitFor(() -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(14);
        Support.frame();
        long t = SystemClock.uptimeMillis(); // a drag up at the end of the list loads the next page
        View refresh = activity.findViewById(R.id.refresh);
        // A drag up from y 400 to 100 on the refresh view while the last row is showing asks for
        // the next page.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        // Both pages together hold every seeded device plus the 19 trucks.
        Env.waitFor(() -> list.getAdapter().getItemCount() == seeded + 19);
        // Trucks follow the agent's devices in the order they were added, so position seeded is
        // Truck 1 and seeded + 1 is Truck 2.
        list.scrollToPosition(seeded + 1);
        Support.frame();
        View truck2 = list.findViewHolderForAdapterPosition(seeded + 1).itemView;
        assertEquals("10", text(truck2, R.id.tv_associated_num)); // Truck 2: the even IMEI's fences
        truck2.performClick();
        // Tapping a row starts a screen with the device's IMEI as a long extra.
        assertEquals(868120200000002L, shadowOf(activity).getNextStartedActivity().getLongExtra("map_key_selected_device_imei", 0));

        activity.findViewById(R.id.iv_head_right).performClick();
        FenceStatisticsSearchActivity search = Robolectric.buildActivity(FenceStatisticsSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_head_search_body)).setText("Truck 1");
        search.findViewById(R.id.tv_head_search_btn).performClick();
        RecyclerView found = search.findViewById(R.id.rv_search_list);
        // The keyword matches as a substring, so "Truck 1" finds 11 devices.
        Env.waitFor(() -> found.getAdapter().getItemCount() == 11); // Truck 1 and Truck 10 to 19
        search.finish();
        // Built with no intent, a new search screen still lists the last keyword first, so the
        // history outlives the screen that saved it.
        FenceStatisticsSearchActivity later = Robolectric.buildActivity(FenceStatisticsSearchActivity.class).setup().get();
        assertEquals("Truck 1", ((ListView) later.findViewById(R.id.lv_search_history_list)).getAdapter().getItem(0));
    }
}
