package cn.solbetix.msg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.msg.Support;
import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.local.Alarm;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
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
public class MsgServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubServer mServer;
    private Support.Fake mMain;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        Support.signIn();
        // stands for the main screen, which shows the count as the message tab's badge
        mMain = Support.Fake.register("component_dynamic_main_msg", cc -> CCResult.success());
        // Starting the services comes after sign-in and the fake's registration, so the started
        // intents exist for `started()` and badge calls reach `mMain`.
        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service").build().call();
    }

    @After
    public void tearDown() {
        mMain.unregister();
        Env.stopServer();
    }

    /** The next service started for the given class. */
    private Intent started(Class<?> type) {
        // Each `getNextStartedService` call removes an intent from the shadow queue, so intents
        // for other classes are skipped and lost. If no match remains, the queue yields null and
        // the loop fails with a `NullPointerException`.
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** One round of the polling loop: the first poll, then the service is stopped in its wait. */
    private void pollOnce(Intent intent) throws Exception {
        AlarmPollingService service = Robolectric.buildIntentService(AlarmPollingService.class, intent).create().get();
        // `onHandleIntent` loops and waits between polls, so it runs on its own thread while the
        // test thread watches it.
        Thread loop = new Thread(() -> service.onHandleIntent(intent));
        loop.start();
        // Clearing toasts first makes the wait below match only this round's toast.
        ShadowToast.reset();
        // the toast comes last in a poll that found new alarms
        Env.waitFor(() -> "New alarms have arrived".equals(ShadowToast.getTextOfLatestToast()));
        // `TIMED_WAITING` means the loop finished its first poll and is sleeping until the next
        // one.
        Env.waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
        // `onDestroy` comes before the notify, so the woken loop finds the service stopped instead
        // of polling again.
        service.onDestroy();
        synchronized (service) {
            service.notifyAll();
        }
        // The join is bounded, so a loop that fails to exit cannot hang the test run.
        loop.join(5000);
    }

    @Test
    public void pollingRaisesTheCountAndNotifiesUnlessQuiet() throws Exception {
        Intent intent = started(AlarmPollingService.class);
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        pollOnce(intent);
        // The count key is prefixed with the signed-in user id 1001. The stub server's alarms give
        // 6.
        assertEquals(6, SPUtil.getInt("1001new_alarm_count", 0));
        assertEquals(1, mMain.calls.size());
        assertEquals("You have 6 new alarms", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        // Clearing notifications first makes the emptiness check refer only to the second poll.
        nm.cancelAll();
        // With do-not-disturb set for user 1001, the second poll still updates the badge (calls go
        // from 1 to 2) but posts no notification.
        SPUtil.putBoolean("1001do_not_disturb", true);
        pollOnce(intent);
        assertEquals(2, mMain.calls.size());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** Runs the push receiver on the intent the push stand-in started it with. */
    private void receive() {
        // Each call consumes one queued receiver intent, so every push must be followed by exactly
        // one `receive`.
        Robolectric.buildIntentService(GeTuiReceiveIntentService.class, started(GeTuiReceiveIntentService.class))
                .create().handleIntent();
    }

    /**
     * `userId` decides ownership: 1001 matches the signed-in user, and any other value is someone
     * else's alarm.
     */
    private static byte[] alarm(int id, int userId) {
        return ("{\"AlarmId\":" + id + ",\"AlarmName\":\"SOS alarm\",\"AlarmCode\":\"SOS\",\"IMEI\":868120100000002,"
                + "\"AlarmTime\":\"2024-03-01T08:30:15.27\",\"UserId\":" + userId + "}").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void pushBindsTheClientIdStoresAndCountsAlarmsAndStops() {
        assertTrue(PushManager.getInstance().receiveClientId(mApp, "cid-7"));
        receive();
        Env.waitFor(() -> "cid-7".equals(SPUtil.getString("clientID", "")));
        assertEquals("1001", mServer.store().find("pushBindings", "ClientId", "cid-7").get("UserId").getAsString());

        PushManager.getInstance().receivePayload(mApp, alarm(201, 1001));
        receive();
        PushManager.getInstance().receivePayload(mApp, alarm(202, 999)); // someone else's
        receive();
        // Only alarm 201 counts: the payload for user 999 changes neither the count nor the badge
        // calls.
        assertEquals(1, SPUtil.getInt("1001new_alarm_count", 0));
        assertEquals(1, mMain.calls.size());
        AtomicReference<List<Alarm>> stored = new AtomicReference<>();
        // `observeForever` needs no lifecycle owner. The `AtomicReference` carries the value
        // across threads to the wait below.
        new MsgRepository(mApp, "1001").queryAlarms().observeForever(stored::set);
        Env.waitFor(() -> stored.get() != null);
        assertEquals(1, stored.get().size());
        // The stored time drops the `T` and the fraction: "2024-03-01T08:30:15.27" becomes
        // "2024-03-01 08:30:15".
        assertEquals("2024-03-01 08:30:15", stored.get().get(0).AlarmTime);

        // signing out stops polling and push in one call: the client id is unbound
        CC.obtainBuilder("component_msg").setActionName("msg_stop_msg_service").build().call();
        assertEquals(AlarmPollingService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        // The default "x" differs from the empty string, so the wait ends only once the id has
        // actually been cleared.
        Env.waitFor(() -> SPUtil.getString("clientID", "x").isEmpty());
        assertTrue(mServer.store().all("pushBindings").isEmpty());
        assertFalse(PushManager.getInstance().receivePayload(mApp, alarm(203, 1001)));
    }
}
