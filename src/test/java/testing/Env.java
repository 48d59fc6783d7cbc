package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.solbetix.base.network.RequestT;
import cn.solbetix.base.utils.SPUtil;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * What the tests share: the stand-in server on a free port, the app pointed at it, and waiting for
 * work that ends on the main thread.
 */
public final class Env {

    private static StubServer sServer;

    private Env() {
    }

    /**
     * A fresh server for each test, with the app's API base set to it the way BaseApp sets it.
     */
    public static StubServer startServer() {
        stopServer();
        try {
            sServer = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        SPUtil.putString("qipa_url", sServer.baseUrl());
        RequestT.init(sServer.baseUrl(), RuntimeEnvironment.getApplication());
        return sServer;
    }

    public static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }
}
