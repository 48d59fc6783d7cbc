/*
 * Shared helpers for the device tests. signIn writes one user into preferences, the static token
 * and ComponentUser, and resets the static ComponentDevice caches so no list, menu or agent
 * survives from an earlier test. It must run after the server has started, because the token comes
 * from the server's store. device turns a stored device into the form the list hands on. Recorder
 * stands in for another module's component and records what it is called with.
 */
package cn.solbetix.device;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ComponentUser;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * Signs the seeded agent in the way loginSuccess does, and records calls to components that other
 * modules provide.
 */
public final class DeviceTestSupport {

    private DeviceTestSupport() {
    }

    /** demo / agent 11, with a fresh token of the stand-in server; the device list cache is emptied. */
    public static User signIn(StubServer server) {
        User user = new User();
        user.UserId = 1001;
        user.AgentId = 11;
        user.UserAccount = "demo";
        user.AccountType = 2;
        // The token must come from the store, because the server checks requests against the
        // tokens it has issued.
        user.Token = server.store().newToken(1001, "1", "");
        SPUtil.putString("auto_login_key", new Gson().toJson(user));
        SPUtil.putString("key_token", user.Token);
        User.sToken = user.Token;
        ComponentUser.sUser = user;
        // These caches are static, so they are cleared here along with the save time that goes
        // with the cached list.
        ComponentDevice.sDeviceList.clear();
        ComponentDevice.sMenuMap.clear();
        ComponentDevice.sSaveTime = 0;
        ComponentDevice.sAgentId = null;
        ComponentDevice.sAgentName = null;
        return user;
    }

    public static Device device(StubServer server, String imei) {
        JsonObject o = server.store().find("devices", "II", imei);
        Device d = new Gson().fromJson(o, Device.class);
        // as the list hands devices on: times without the "T"
        d.LT = d.LT.replace("T", " ");
        d.ST = d.ST.replace("T", " ");
        return d;
    }

    /** A dynamic component that answers success and keeps each call as "action params". */
    public static final class Recorder implements IDynamicComponent {
        /**
         * Copy-on-write lists, because the component can be called off the test thread while the
         * test reads them.
         */
        public final List<String> actions = new CopyOnWriteArrayList<>();
        public final List<CC> calls = new CopyOnWriteArrayList<>();
        private final String mName;

        public Recorder(String name) {
            mName = name;
            // Registers itself as soon as it is built, so every Recorder needs a matching
            // unregister.
            CC.registerComponent(this);
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public boolean onCall(CC cc) {
            actions.add(cc.getActionName());
            calls.add(cc);
            // Answers success at once; returning false tells CC the result has already been sent,
            // so no asynchronous answer is awaited.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        public Object last(String key) {
            // Reads a param of the most recent call; it throws IndexOutOfBoundsException if there
            // have been no calls yet.
            return calls.get(calls.size() - 1).getParamItem(key);
        }

        public void unregister() {
            CC.unregisterComponent(this);
        }
    }
}
