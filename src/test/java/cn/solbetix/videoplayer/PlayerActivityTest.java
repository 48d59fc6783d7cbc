/*
 * Robolectric tests open the live video screen through component_videoplayer's videoplayer_live
 * action, passing a device taken from the stub server, and check its name, online state, player
 * container and the live channels it requests. setUp sends plain HTTP through the stub server by
 * setting proxy system properties. It also wraps the getdeviceliveaddr route so that each
 * request's device_id/channel pair is appended to mLiveChannels before the original handler
 * answers. Requests arrive on server threads, so tests poll with Env.waitFor instead of asserting
 * at once.
 */
package cn.solbetix.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.device.DeviceTestSupport;
import cn.solbetix.videoplayer.core.NiceVideoPlayer;

import com.billy.cc.core.component.CC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

/**
 * The live video screen against the stand-in video service, reached (as the app reaches it) at
 * its fixed address through an HTTP proxy on 127.0.0.1: no request leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private StubServer mServer;
    /**
     * Server threads append to this list while the test thread reads it, hence the copy-on-write
     * list.
     */
    private final List<String> mLiveChannels = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        mServer = Env.startServer();
        DeviceTestSupport.signIn(mServer);
        // These properties apply to the whole JVM, so tearDown clears them before the server
        // stops.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.port()));
        // The original handler is captured before it is replaced, so the wrapper records the
        // request and still returns the same answer.
        StubServer.Handler live = mServer.routes().get("open/v1/getdeviceliveaddr");
        mServer.routes().put("open/v1/getdeviceliveaddr", r -> {
            mLiveChannels.add(r.param("device_id") + "/" + r.param("channel"));
            return live.handle(r);
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Env.stopServer();
    }

    /**
     * The CC action only starts an activity on the application, so the queued intent is taken and
     * the activity is built from it.
     */
    private PlayerActivity open(String imei) {
        CC.obtainBuilder("component_videoplayer").setActionName("videoplayer_live").setContext(RuntimeEnvironment.getApplication())
                .addParam("map_key_selected_device", DeviceTestSupport.device(mServer, imei)).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsInfoOnlineStateAndPlaysTheLiveAddressOfEachCamera() {
        // the live address answers before the device's base info
        StubServer.Handler base = mServer.routes().get("open/v1/getdevicebaseinfo");
        // Base info is held back until a live-address request has been recorded, plus 300 ms,
        // which forces the screen to handle the answers in that order.
        mServer.routes().put("open/v1/getdevicebaseinfo", r -> {
            while (mLiveChannels.isEmpty()) Thread.sleep(20);
            Thread.sleep(300);
            return base.handle(r);
        });
        PlayerActivity a = open("860000000000006");
        Env.waitFor(() -> text(a, R.id.tv_device_name).equals("Dash Camera 1") && !text(a, R.id.tv_device_statu).isEmpty()
                && mLiveChannels.size() == 1);
        // The player has left the idle state, meaning playback of the live address started.
        assertNotEquals(NiceVideoPlayer.STATE_IDLE, ((NiceVideoPlayer) a.findViewById(R.id.nice_video_player)).getState());
        assertEquals(a.getString(R.string.videoplayer_text_online), text(a, R.id.tv_device_statu));
        // When the device is online, the container is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.rl_player_container).getVisibility());
        // The first request is for channel 0 of the opened device.
        assertEquals("860000000000006/0", mLiveChannels.get(0));
        // two cameras: switching asks for channel 1
        a.findViewById(R.id.tv_player_switch_camera).performClick();
        // Switching to the second camera sends a new request, this time for channel 1.
        Env.waitFor(() -> mLiveChannels.size() == 2);
        assertEquals("860000000000006/1", mLiveChannels.get(1));
    }

    @Test
    public void anOfflineOneCameraDeviceSaysSo() {
        // Changes the stored device to one camera before opening, so switching is refused with a
        // toast.
        mServer.store().find("devices", "II", "860000000000003").addProperty("CameraCount", 1);
        PlayerActivity a = open("860000000000003");
        Env.waitFor(() -> text(a, R.id.tv_device_name).equals("Bus 12") && !text(a, R.id.tv_device_statu).isEmpty());
        assertEquals(a.getString(R.string.videoplayer_text_offline), text(a, R.id.tv_device_statu));
        // When the device is offline, the container stays visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_player_container).getVisibility());
        a.findViewById(R.id.tv_player_switch_camera).performClick();
        assertEquals(a.getString(R.string.videoplayer_text_not_switch_camera), ShadowToast.getTextOfLatestToast());
    }
}
