package cn.solbetix.msg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.solbetix.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the msg and fence tests: signing in, letting layout run, and run-time components that
 * stand for modules landing separately (map, device, main screen).
 */
public final class Support {

    private Support() {
    }

    /** Points the bus at this test's application and signs in demo / 123456 through auto-login. */
    public static void signIn() {
        // The credentials must be stored before the call below, since that login action runs
        // without an interface. The assertion fails the test at once if sign-in does not succeed.
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"demo\",\"password\":\"123456\"}");
        assertTrue(CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return")
                .setContext(RuntimeEnvironment.getApplication()).build().call().isSuccess());
    }

    /** Lets the main looper's clock run on, so pending layout passes happen. */
    public static void frame() {
        // Robolectric's main looper is paused, so tasks only run when its clock is advanced. 500
        // ms runs everything posted or delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A run-time component that records its calls and answers with the given function. */
    public static final class Fake implements IDynamicComponent, IMainThread {
        /**
         * A copy-on-write list lets a test read or count calls while the component thread appends
         * to it.
         */
        public final List<CC> calls = new CopyOnWriteArrayList<>();
        private final String mName;
        private final Function<CC, CCResult> mAnswer;

        private Fake(String name, Function<CC, CCResult> answer) {
            mName = name;
            mAnswer = answer;
        }

        public static Fake register(String name, Function<CC, CCResult> answer) {
            Fake fake = new Fake(name, answer);
            CC.registerComponent(fake);
            return fake;
        }

        public void unregister() {
            CC.unregisterComponent(this);
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public boolean onCall(CC cc) {
            calls.add(cc);
            // The result is sent before returning. Returning false tells CC the answer is
            // synchronous, so the caller's `call()` gets this result directly.
            CC.sendCCResult(cc.getCallId(), mAnswer.apply(cc));
            return false;
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            // Every action runs on the main thread, whatever its name, so `onCall` never races UI
            // code under test.
            return true;
        }
    }
}
