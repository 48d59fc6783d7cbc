/*
 * Shared setup for the guardian and qiweishi tests. start() launches the server and stores a
 * previous sign-in for one account, and signIn() replays that sign-in. answer() registers dynamic
 * CC components that record every call and reply at once, with deviceComponent and orderComponent
 * built on top of it. Every component registered through answer() is remembered, so tearDown()
 * must run after each test to unregister them and stop the server.
 */
package cn.solbetix.shouhu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ComponentUser;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import testing.Env;

/**
 * What the guardian and qiweishi tests share: the seeded IMEI accounts signed in on the stand-in
 * server, the AMap stand-in as the map, and dynamic components standing for the modules these
 * screens call (device, msg, order, web, record, ...), each keeping the calls it got.
 */
public final class ShouHuTests {

    /**
     * These IMEIs also serve as account names; ImeiAccountRoutingTest shows GUARDIAN routed to the
     * guardian page and QIWEISHI to the qiweishi page.
     */
    public static final String GUARDIAN = "866017000000001";
    public static final String QIWEISHI = "866004000000001";

    /**
     * Holds every component registered through answer() until tearDown().
     */
    private static final List<IDynamicComponent> sRegistered = new ArrayList<>();

    private ShouHuTests() {
    }

    /** A fresh server, the account stored as a previous sign-in stored it, location on. */
    public static StubServer start(String account) {
        StubServer server = Env.startServer();
        // The account is stored as JSON of a User with password 123456, the same password the
        // login test types.
        SPUtil.putString("auto_login_key", new Gson().toJson(new User(account, "123456")));
        SPUtil.putInt("is_bai_du", 2);
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission and an enabled GPS provider are set up front so screens that
        // check them proceed without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return server;
    }

    /** Signs in silently with the stored account, as the app does on a later start. */
    public static User signIn() {
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build().call();
        // The sign-in is read back from ComponentUser.sUser right after the call returns.
        return ComponentUser.sUser;
    }

    /** The device as the device component hands it on: the server's record read into a Device. */
    public static Device device(StubServer server, String imei) {
        // The record is looked up by its II field, the IMEI string.
        JsonObject d = server.store().find("devices", "II", imei);
        return new Gson().fromJson(d, Device.class);
    }

    /** Registers a component that answers every call with the function and keeps the calls. */
    public static List<CC> answer(String name, Function<CC, CCResult> answer) {
        // A concurrent list, because onCall may run off the test thread while tests read the list.
        List<CC> calls = new CopyOnWriteArrayList<>();
        IDynamicComponent c = new IDynamicComponent() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean onCall(CC cc) {
                calls.add(cc);
                // The reply is sent before onCall returns, and returning false tells CC that
                // nothing asynchronous is still pending.
                CC.sendCCResult(cc.getCallId(), answer.apply(cc));
                return false;
            }
        };
        CC.registerComponent(c);
        sRegistered.add(c);
        return calls;
    }

    /**
     * Stands for component_device: a live location is read from the server's record and handed
     * to component_dynamic_device on the main thread, as the real processor does; an address is made from the point;
     * the device info is the record.
     */
    public static List<CC> deviceComponent(StubServer server) {
        return answer("component_device", cc -> {
            // Only the actions that read asked.II need this parameter; the default branch never
            // touches it.
            Device asked = cc.getParamItem("map_key_selected_device");
            switch (cc.getActionName()) {
                case "device_get_device_digital_by_terid":
                    Device live = device(server, String.valueOf(asked.II));
                    // The live location is posted to the main looper, so it reaches the dynamic
                    // device component only after this call has already returned success.
                    new Handler(Looper.getMainLooper()).post(() -> CC.obtainBuilder("component_dynamic_device")
                            .setActionName("dynamic_device_receive_livelocation")
                            .addParam("device_key_device_digital", live).build().call());
                    return CCResult.success();
                case "device_get_address_by_latlng":
                    // The address is "Near " followed by whatever the caller passed as the point.
                    return CCResult.success("device_key_device_address", "Near " + cc.getParamItem("device_key_latlog"));
                case "device_get_device_info_by_imei":
                    return CCResult.success("map_key_selected_device", device(server, String.valueOf(asked.II)));
                default:
                    return CCResult.success();
            }
        });
    }

    /** Stands for component_order: every command is answered with the given send result. */
    public static List<CC> orderComponent(int sendResult) {
        return answer("component_order", cc -> CCResult.success("order_key_send_result", sendResult));
    }

    public static CC last(List<CC> calls, String action) {
        // Scanning from the end returns the latest matching call. With no match it returns null,
        // which callers use in waitFor conditions and assertNotNull.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).getActionName().equals(action)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public static void tearDown() {
        for (IDynamicComponent c : sRegistered) {
            CC.unregisterComponent(c);
        }
        // Clearing the list keeps the next test from unregistering components that are already
        // gone.
        sRegistered.clear();
        Env.stopServer();
    }
}
