/*
 * Drives the recording screen from end to end for one device. A CC call to component_record starts
 * RecordActivity. The test then sends, waits for the command row and then the recording row, plays
 * the recording and deletes the command row, checking what the server stored along the way. setUp
 * starts a fresh server, signs in and points the JVM's HTTP proxy properties at the server's port;
 * tearDown clears them before stopping the server. The helpers read rows straight from the
 * ListView's adapter, telling a command from a recording by the order_ prefix of FileName, and
 * build row views with getView, so no layout pass is needed.
 */
package cn.solbetix.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.device.DeviceTestSupport;
import cn.solbetix.record.adapter.RecordAdapter;
import cn.solbetix.record.data.local.Record;
import cn.solbetix.record.ui.RecordActivity;

import com.billy.cc.core.component.CC;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;
import testing.Env;

/**
 * The recording screen against the stand-in media server, reached (as the app reaches it) at its
 * fixed address through an HTTP proxy on 127.0.0.1: no request leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Started fresh in each setUp; the tests read its store and swap its routes.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = Env.startServer();
        DeviceTestSupport.signIn(mServer);
        // From here on, http URLs opened with java.net in this JVM go through the server's port,
        // which is how served reaches the recording's FilePath.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.port()));
    }

    @After
    public void tearDown() {
        // Clearing both keeps later tests in the same JVM from routing through a port that no
        // longer listens.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Env.stopServer();
    }

    /**
     * Counts adapter items rather than visible children, so it works without measuring or laying
     * out the list.
     */
    private static int rows(RecordActivity a) {
        return ((ListView) a.findViewById(R.id.lv_record)).getAdapter().getCount();
    }

    /** Position of the command's bubble (true) or of the recording (false). */
    private static int at(RecordActivity a, boolean command) {
        // Returns the first matching position only, so later commands or recordings are never
        // reached; eachSendKeepsItsOwnReply scans the adapter itself to see all of them.
        ListView list = a.findViewById(R.id.lv_record);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Record) list.getAdapter().getItem(i)).FileName.startsWith("order_") == command) {
                return i;
            }
        }
        // Reached when no row of the asked kind exists, e.g. asking for the recording right after
        // a send, while only the command bubble is listed.
        throw new AssertionError("no such row");
    }

    /**
     * Looks the row up again on each call, so a wait that calls it sees whatever the adapter holds
     * at that moment.
     */
    private static Record item(RecordActivity a, boolean command) {
        return (Record) ((ListView) a.findViewById(R.id.lv_record)).getAdapter().getItem(at(a, command));
    }

    /**
     * Binds a fresh view with no recycled view, so visibility and text reflect the adapter's
     * current binding.
     */
    private static View row(RecordActivity a, int position) {
        ListView list = a.findViewById(R.id.lv_record);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * ISO-8859-1 maps each byte to one char, so the binary AMR body survives and its header can be
     * compared as text.
     */
    private static String served(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void recordSendListPlayAndDelete() throws IOException {
        // Opens the screen through the component bus; the started intent is then taken from the
        // application shadow and built with Robolectric.
        CC.obtainBuilder("component_record").setActionName("recode_open_recode").setContext(RuntimeEnvironment.getApplication())
                .addParam("map_key_selected_device", DeviceTestSupport.device(mServer, "860000000000006")).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create, start, resume and visible, so the first list load starts here.
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        assertEquals("Dash Camera 1", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        // send (taken once the first list has loaded): the command's bubble, its state (recording,
        // asked again later: recorded), then the new recording, unread
        StubServer.Handler status = mServer.routes().get("api/media/getstatus");
        AtomicInteger asked = new AtomicInteger();
        // Only the first getstatus call answers 11; later calls go to the route's original
        // handler, so the bubble shows 11 just after the send and 3 once the status is asked
        // again.
        mServer.routes().put("api/media/getstatus", r -> asked.getAndIncrement() == 0 ? StubServer.ok(11) : status.handle(r));
        // Clicking before the loading dialog closes could overlap the initial list load.
        Env.waitFor(() -> !a.mLoadingDialog.isShow());
        a.findViewById(R.id.tv_record_send).performClick();
        Env.waitFor(() -> rows(a) == 1 && "11".equals(item(a, true).content));
        // Advances the main looper's clock by 5 seconds so delayed posts run; the wait for two
        // rows comes after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Env.waitFor(() -> rows(a) == 2);
        // get(0) reads the first stored recording, which must carry the device's IMEI.
        assertEquals("860000000000006", mServer.store().all("recordings").get(0).get("IMEI").getAsString());
        Record sent = item(a, true);
        Record voice = item(a, false);
        Env.waitFor(() -> "3".equals(item(a, true).content));
        assertEquals("recordItem", voice.content);
        assertEquals(View.VISIBLE, row(a, at(a, false)).findViewById(R.id.tv_is_read).getVisibility());
        // The command row's text carries the 30-second length, with the seconds mark written as a
        // double quote.
        assertTrue(((TextView) row(a, at(a, true)).findViewById(R.id.tv_text)).getText().toString().contains("30\""));

        // play: the player gets the recording from its address (an AMR file); the bubble animates,
        // and the recording counts as read from then on
        assertTrue(served(voice.FilePath).startsWith("#!AMR\n"));
        // Registers the URL with a 30000 ms duration and no preparation delay, so the shadow
        // player accepts this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.FilePath), new ShadowMediaPlayer.MediaInfo(30000, 0));
        row(a, at(a, false)).findViewById(R.id.record_left_rl).performClick();
        // isPlayingFileId is static, so it stays set after this test unless something resets it.
        assertEquals(voice.FileId, RecordAdapter.isPlayingFileId);
        Env.waitFor(() -> item(a, false).isRead);

        // delete: edit mode, check the command's row, delete
        a.findViewById(R.id.tv_clear_msg).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_record_delete).getVisibility());
        ((android.widget.CheckBox) row(a, at(a, true)).findViewById(R.id.cb_item)).setChecked(true);
        a.findViewById(R.id.tv_record_delete).performClick();
        Env.waitFor(() -> rows(a) == 1);
        assertEquals(voice.FileName, item(a, false).FileName);
        // The static flag must be false again once the delete has finished.
        assertTrue(!RecordActivity.isDeleteClick);
        // sent was taken before the delete; its FileName ties the command row to its FileId, e.g.
        // FileId 7 gives order_7.
        assertEquals("order_" + sent.FileId, sent.FileName);
    }

    @Test
    public void eachSendKeepsItsOwnReply() {
        CC.obtainBuilder("component_record").setActionName("recode_open_recode").setContext(RuntimeEnvironment.getApplication())
                .addParam("map_key_selected_device", DeviceTestSupport.device(mServer, "860000000000006")).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        Env.waitFor(() -> !a.mLoadingDialog.isShow());

        // two sends, one after the other: two command bubbles, each with its own RecID
        a.findViewById(R.id.tv_record_send).performClick();
        // The second click waits until the first send has both rows and its status has reached 3.
        Env.waitFor(() -> rows(a) == 2 && "3".equals(item(a, true).content));
        a.findViewById(R.id.tv_record_send).performClick();
        // Each send adds a command row and a recording row, so two sends give four.
        Env.waitFor(() -> rows(a) == 4);
        ListView list = a.findViewById(R.id.lv_record);
        // Sets ignore order, so the comparison holds whatever order the list and the store use;
        // duplicate names would collapse and make the sets differ.
        java.util.Set<String> commands = new java.util.HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Record r = (Record) list.getAdapter().getItem(i);
            if (r.FileName.startsWith("order_")) {
                commands.add(r.FileName);
            }
        }
        java.util.Set<String> sent = new java.util.HashSet<>();
        for (com.google.gson.JsonObject rec : mServer.store().where("recordings", "IMEI", "860000000000006")) {
            // Each stored FileId mapped to the name its command row must carry.
            sent.add("order_" + rec.get("FileId").getAsInt());
        }
        assertEquals(sent, commands);
    }
}
