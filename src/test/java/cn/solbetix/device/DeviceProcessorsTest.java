/*
 * Robolectric tests of the device and order data actions. Each action goes through call(), which
 * builds a CC call from name-value pairs, waits for its result on the main thread and returns it.
 * Every test starts a signed-in stub server and registers a Recorder for component_dynamic_device,
 * which receives the results that some actions push instead of returning. The tests cover address
 * lookup, device info, live location and bottom menus, alarm counts in a window, the stored
 * collect list and its timeout, and command sending.
 */
package cn.solbetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import testing.Env;

/** The data actions of component_device and component_order, called as the other screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProcessorsTest {

    private StubServer mServer;
    private User mUser;
    private DeviceTestSupport.Recorder mDynamic;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        mUser = DeviceTestSupport.signIn(mServer);
        mDynamic = new DeviceTestSupport.Recorder("component_dynamic_device");
    }

    @After
    public void tearDown() {
        mDynamic.unregister();
        Env.stopServer();
    }

    private static CCResult call(String component, String action, Object... params) {
        CC.Builder b = CC.obtainBuilder(component).setActionName(action);
        // params alternate key and value; for example ("a", 1) adds one param a=1.
        for (int i = 0; i < params.length; i += 2) {
            b.addParam((String) params[i], params[i + 1]);
        }
        AtomicReference<CCResult> result = new AtomicReference<>();
        b.build().callAsyncCallbackOnMainThread((cc, r) -> result.set(r));
        // Blocks until the callback has set the result.
        Env.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void addressOfALatLngNamesTheNearestPlace() {
        CCResult r = call("component_device", "device_get_address_by_latlng", "device_key_latlog", "22.5432,113.9433,1");
        assertTrue(String.valueOf((Object) r.getDataItem("device_key_device_address")).contains("Central Station"));
        // Coordinates 0,0 and a call with no coordinates both fail.
        assertFalse(call("component_device", "device_get_address_by_latlng", "device_key_latlog", "0,0,1").isSuccess());
        assertFalse(call("component_device", "device_get_address_by_latlng").isSuccess());
    }

    @Test
    public void infoByImeiFillsTheDeviceAndFailsWithoutOne() {
        Device d = new Device(860000000000001L);
        CCResult r = call("component_device", "device_get_device_info_by_imei", "map_key_selected_device", d);
        assertTrue(r.isSuccess());
        assertEquals("89860112345678900001", ((Device) r.getDataItem("map_key_selected_device")).IID);
        // The device passed in is filled in place, as its TMB shows.
        assertEquals("13900000001", d.TMB);
        // no device: answered with an error at once, not left waiting
        assertFalse(call("component_device", "device_get_device_info_by_imei").isSuccess());
        // An IMEI the server does not know also fails.
        assertFalse(call("component_device", "device_get_device_info_by_imei", "map_key_selected_device",
                new Device(123L)).isSuccess());
    }

    @Test
    public void locationByTeridAndBottomMenuGoToTheDynamicComponent() {
        Device d = new Device(860000000000006L);
        mServer.store().find("devices", "II", "860000000000006").remove("ST");
        // With timeout 0 the server is asked; the location goes to the dynamic component, so the
        // test waits for that action.
        assertTrue(call("component_device", "device_get_device_digital_by_terid", "map_key_selected_device", d,
                "persistent_timeout", 0L).isSuccess());
        Env.waitFor(() -> mDynamic.actions.contains("dynamic_device_receive_livelocation"));
        assertEquals("Dash Camera 1", d.TN);
        assertEquals(22.54999, d.LA, 1e-9);

        call("component_device", "device_get_device_bottommenu_by_terid", "map_key_selected_device", d,
                "persistent_timeout", 10L);
        Env.waitFor(() -> mDynamic.actions.contains("dynamic_device_receive_appfun"));
        // The device gets 5 bottom menus, the second with FC SPJK.
        assertEquals(5, d.menu.size());
        assertEquals("SPJK", d.menu.get(1).FC);
    }

    @Test
    public void newCountCountsTheAlarmsInTheTimeWindow() {
        for (String t : new String[]{"2024-05-20T08:00:00", "2024-05-20T09:00:00", "2024-05-21T09:00:00"}) {
            JsonObject a = new JsonObject();
            a.addProperty("IMEI", 860000000000002L);
            a.addProperty("AlarmTime", t);
            mServer.store().add("alarms", a);
        }
        Device d = new Device(860000000000002L);
        // Only one of the three alarm times falls inside the window given, so the count is 1.
        CCResult r = call("component_device", "device_get_new_count_by_imei", "map_key_selected_device", d,
                "device_key_start_time", "2024-05-20 08:30:00", "device_key_end_time", "2024-05-21 00:00:00");
        assertEquals(1, ((Device) r.getDataItem("map_key_selected_device")).newMsgCount);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collectListIsKeptForThePersistentTimeoutButARefusalIsNot() {
        // a device that was never located has no time
        mServer.store().find("devices", "II", "860000000000005").remove("LT");
        // refused for an expired token: not kept, so the call after signing in asks the server
        String token = User.sToken;
        // The expired token makes the first call be refused.
        User.sToken = "expired";
        call("component_device", "device_get_collect_device_list_by_user", "user_key_user", mUser, "persistent_timeout", 60L);
        // Waits for the refused call's work to finish before the real token is restored.
        Env.waitForIdleWorkers();
        User.sToken = token;
        call("component_device", "device_get_collect_device_list_by_user", "user_key_user", mUser, "persistent_timeout", 60L);
        // Only the second, successful call reaches the dynamic component.
        Env.waitFor(() -> mDynamic.actions.size() == 1);
        List<Device> first = (List<Device>) mDynamic.last("device_key_device_list");
        // The reply holds the agent's 16 devices.
        assertEquals(16, first.size());
        // local time from UTC, cut to seconds
        assertEquals(19, first.get(0).LT.length());

        // the reply is stored on the disk thread: let it get there
        java.util.concurrent.CountDownLatch stored = new java.util.concurrent.CountDownLatch(1);
        // A task posted to the disk executor opens the latch once it has run, and the test waits
        // for it.
        new cn.solbetix.base.utils.AppExecutors().diskIO().execute(stored::countDown);
        try {
            stored.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Removing a device on the server shows whether the next call reads the server or the
        // stored list.
        mServer.store().remove("devices", "II", "860000000000021");
        call("component_device", "device_get_collect_device_list_by_user", "user_key_user", mUser, "persistent_timeout", 60L);
        Env.waitFor(() -> mDynamic.actions.size() == 2);
        // Still 16: within the 60 s timeout the stored list is answered.
        assertEquals(16, ((List<Device>) mDynamic.last("device_key_device_list")).size());
        // 0 turns the cache off
        call("component_device", "device_get_collect_device_list_by_user", "user_key_user", mUser, "persistent_timeout", 0L);
        Env.waitFor(() -> mDynamic.actions.size() == 3);
        // 15 now: timeout 0 reads the server, where one device was removed.
        assertEquals(15, ((List<Device>) mDynamic.last("device_key_device_list")).size());
    }

    @Test
    public void sendCommandGivesTheResultOrAnError() {
        String online = "{\"IMEI\":860000000000001,\"CmdCode\":\"1050\",\"SendQualityLevel\":2,\"ParamVals\":[\"\"]}";
        // The stub answers this device's command with send result 3 and stores the command it
        // received.
        CCResult r = call("component_order", "order_send_command", "order_key_command_json", online);
        assertEquals(Integer.valueOf(3), r.getDataItem("order_key_send_result"));
        assertEquals("1050", mServer.store().all("commands").get(0).get("CmdCode").getAsString());
        // Changing the IMEI's last digits to 03 gives send result 1.
        r = call("component_order", "order_send_command", "order_key_command_json", online.replace("01,", "03,"));
        assertEquals(Integer.valueOf(1), r.getDataItem("order_key_send_result"));
        // a refused command is an error, never a success without a result
        r = call("component_order", "order_send_command", "order_key_command_json", online.replace("01,", "99,"));
        assertFalse(r.isSuccess());
        assertNull(r.getDataItem("order_key_send_result"));
        // With the server stopped, the same command fails.
        Env.stopServer();
        assertFalse(call("component_order", "order_send_command", "order_key_command_json", online).isSuccess());
    }
}
