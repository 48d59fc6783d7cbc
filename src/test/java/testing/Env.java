/*
 * Prepares and tears down the shared state of Robolectric tests that talk to a local stub server.
 * startServer resets the default zone, the signed-in user and the app's static singletons. It then
 * starts a new server and points both the stored API URL and RequestT at it. It calls stopServer
 * first, so a test need not pair the two. stopServer destroys screens still open and waits for the
 * app's thread pools to go idle, signIn drives the user component through a synchronous CC call,
 * and waitFor and waitForWorkers pump the main looper until the work handed to it has run.
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.RequestT;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ComponentUser;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import stubs.server.StubServer;

/**
 * What the tests share: the stand-in server on a free port, the app pointed at it, and waiting for
 * work that ends on the main thread.
 */
public final class Env {

    /**
     * Null between tests; only startServer and stopServer write it, and stopServer skips the stop
     * when it is null.
     */
    private static StubServer sServer;

    /**
     * The tests' local zone, where it is about midday when the run starts, so that the seeds that
     * are counted back from now fall on today at any hour of the day.
     */
    private static final TimeZone MIDDAY = TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d",
            12 - Instant.now().atZone(ZoneOffset.UTC).getHour()));

    private Env() {
    }

    /**
     * A fresh server for each test, with the app's API base set to it the way BaseApp sets it, in
     * the tests' local zone.
     */
    public static StubServer startServer() {
        // MIDDAY is fixed when the class loads: at 03:00 UTC it is GMT+9, so local time is 12:00,
        // and at 20:00 UTC it is GMT-8. Setting it again on every start undoes any default zone a
        // previous test left.
        TimeZone.setDefault(MIDDAY);
        // Stops the previous test's server and destroys its screens first, so a test that never
        // called stopServer cannot leak them into this one.
        stopServer();
        // Resets the signed-in user and token held in static fields, so nothing of an earlier
        // signIn carries over.
        ComponentUser.sUser = null;
        User.sToken = "";
        clearSingletons();
        try {
            // Port 0 asks for any free port, so the URL is only known after start and is read back
            // from the server below.
            sServer = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        SPUtil.putString("qipa_url", sServer.baseUrl());
        RequestT.init(sServer.baseUrl(), RuntimeEnvironment.getApplication());
        return sServer;
    }

    /**
     * The process-wide singletons of the app outlive a test's application; each test starts
     * without them.
     */
    private static void clearSingletons() {
        // Each pair is a class name and one of its static fields; a renamed class or field fails
        // the test at setup instead of leaving old state in place.
        String[][] fields = {
                {"cn.solbetix.user.data.local.UserDatabase", "sInstance"},
                {"cn.solbetix.base.mykvdb.KVDatabase", "sInstance"},
                {"cn.solbetix.base.mykvdb.KVDatabase", "sInstanceDefault"},
                {"cn.solbetix.record.data.local.RecordDatabase", "sInstance"},
                {"cn.solbetix.device.data.local.AgentDatabase", "sInstance"},
        };
        for (String[] field : fields) {
            try {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                // The null receiver works only because these fields are static; an instance field
                // would throw NullPointerException here.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Screens, observers and run-time components of earlier tests are gone too.
        String[][] collections = {
                {"com.billy.cc.core.component.CC", "DYNAMIC"},
                {"com.billy.cc.core.component.CC", "PENDING"},
                {"cn.solbetix.base.base.BaseActivity", "sActivities"},
                {"cn.solbetix.base.login.LoginUserManager", "sObservers"},
                {"cn.solbetix.msg.data.local.MsgDatabase", "sInstances"},
        };
        // These are emptied rather than nulled, so their owners keep the same object. Each value
        // must be a Map or a Collection: anything else fails with ClassCastException, and a null
        // value fails with NullPointerException.
        for (String[] field : collections) {
            try {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                } else {
                    ((java.util.Collection<?>) value).clear();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Stops the server, destroys the screens that are still open, so that their polling timers stop
     * too, and waits for the workers to hand on what they have. Otherwise a late reply could reach
     * the main looper while the next test sets up, before the application is there.
     */
    public static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
        try {
            // The list is copied first, so screens that leave it as they are destroyed do not
            // disturb the walk.
            java.lang.reflect.Field f = Class.forName("cn.solbetix.base.base.BaseActivity").getDeclaredField("sActivities");
            f.setAccessible(true);
            for (Object screen : new ArrayList<>((List<?>) f.get(null))) {
                // Skips screens a test already finished and destroyed, so onDestroy never runs
                // twice on one screen.
                if (!((Activity) screen).isDestroyed()) {
                    ShadowInstrumentation.getInstrumentation().callActivityOnDestroy((Activity) screen);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs even when no server was up, so every stop between tests ends with the workers
        // quiet.
        waitForIdleWorkers();
    }

    /**
     * Waits, for at most five seconds, until the app's worker threads have all been waiting for
     * their next task (getTask) for a while: what they hand on is then handed on.
     */
    public static void waitForIdleWorkers() {
        // Names of the RxJava, executor, CC, Glide and OkHttp pool threads. Such a thread counts
        // as busy when no getTask frame is on its stack, that is, when it is not parked in
        // ThreadPoolExecutor waiting for work.
        String workers = "Rx(Computation|CachedThread|NewThread).*|pool-.*|CC-worker.*|glide-(source|disk-cache).*|OkHttp (Dispatcher|http).*";
        long end = System.currentTimeMillis() + 5_000;
        // Three quiet checks in a row, 20 ms apart, end the wait, and one busy check resets the
        // count to 0. For example, quiet, quiet, busy, then quiet three times takes six checks.
        // After five seconds the loop simply ends without failing.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().matches(workers)
                    && Arrays.stream(e.getValue()).noneMatch(f -> f.getMethodName().equals("getTask"))) ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in as the seeded agent demo; see {@link #signIn(String)}. */
    public static User signIn() {
        return signIn("demo");
    }

    /**
     * Signs in as a seeded account (password 123456) the way a later start does: the stored login,
     * then the user component's silent sign-in. Returns the signed-in user.
     */
    public static User signIn(String account) {
        // The stored login is the account and password as User JSON under auto_login_key. call is
        // synchronous, so the result is known on return.
        SPUtil.putString("auto_login_key", new Gson().toJson(new User(account, "123456")));
        if (!CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return")
                .build().call().isSuccess()) {
            fail("sign-in refused");
        }
        // Whatever the component left in ComponentUser.sUser; startServer nulled it, so a user
        // from an earlier test cannot come back here.
        return ComponentUser.sUser;
    }

    /**
     * Runs the main looper until the condition holds, for at most thirty seconds (a slow machine may need them).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30_000;
        try {
            while (System.currentTimeMillis() < end) {
                // idle runs every task already due on the main looper, so replies that workers
                // posted are handled before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails at once and is never retried, and so does an
            // interrupted sleep.
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /**
     * Waits until no CC worker runs a component: an asynchronous call may still be inside
     * startActivity, handing on the intent, when the started screen is already listed.
     */
    public static void waitForWorkers() {
        // A CC worker counts as busy while CC.dispatch is on its stack. waitFor pumps the main
        // looper between checks, so whatever the worker hands to the main thread can finish.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e ->
                e.getKey().getName().startsWith("CC-worker") && Arrays.stream(e.getValue())
                        .anyMatch(f -> f.getClassName().equals(CC.class.getName()) && f.getMethodName().equals("dispatch"))));
    }
}
