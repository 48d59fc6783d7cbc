/*
 * Exercises the update component's version check, version comparison and download service, and the
 * web component's page actions, against the stub server. offer puts a version record in the
 * server's store, and check then finds it through an automatic update check. The download test
 * serves a file route and reads what the service reports to its progress listener.
 */
package cn.solbetix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.solbetix.base.bean.VersBean;
import cn.solbetix.update.service.UpdateService;
import cn.solbetix.update.ui.UpdateActivity;
import cn.solbetix.web.WebActivity;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndWebTest {

    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = Env.startServer();
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    /**
     * Does no waiting and takes whatever start Robolectric has recorded, or null if there is none.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Seeds a version record with this app id and the given number, and a download link that
     * points at the stub server.
     */
    private void offer(String verNo) {
        JsonObject version = new JsonObject();
        version.addProperty("AppId", "com.solbetix.lander.tracker");
        version.addProperty("VerNo", verNo);
        version.addProperty("LinkAddr", mServer.baseUrl() + "files/tracker.apk");
        mServer.store().add("versions", version);
    }

    private void check() {
        CC.obtainBuilder("component_update").setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true).build().call();
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreen() {
        // 1.0.9 is offered as newer than the running build, so the check should open the update
        // screen.
        offer("1.0.9");
        check();
        // peek leaves the start on the record, so nextStarted can still take it.
        Env.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent update = nextStarted();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The offered version reaches the screen as the parcelable update_bean.
        assertEquals("1.0.9", update.<VersBean>getParcelableExtra("update_bean").VerNo);
    }

    @Test
    public void versionsCompareByTheirNumbers() {
        // Parts compare as numbers, not text: 10 beats 9 although "10" sorts before "9" as a
        // string, 05 equals 5, and the shorter 1.0 is below 1.0.1.
        assertTrue(ComponentUpdate.compareVersion("1.0.10", "1.0.9") > 0);
        assertTrue(ComponentUpdate.compareVersion("1.0.05", "1.0.5") == 0);
        assertTrue(ComponentUpdate.compareVersion("1.0", "1.0.1") < 0);
    }

    @Test
    public void theDownloadReportsItsProgressAndKeepsTheFile() {
        // The route answers with the text apk, which is enough to produce a non-empty file.
        mServer.routes().put("files/tracker.apk", r -> "apk");
        Intent intent = new Intent().putExtra("bundle_key_download_url", mServer.baseUrl() + "files/tracker.apk")
                .putExtra("apk_name", "Tracker");
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        List<Integer> progress = new ArrayList<>();
        ((UpdateService.DownloadBinder) service.onBind(intent)).getService().setOnProgressListener(progress::add);
        Env.waitFor(() -> progress.contains(100));
        // The file is written to the service's external files dir, named after apk_name with .apk
        // added.
        assertTrue(new File(service.getExternalFilesDir("/YuntuAppUpdate/"), "Tracker.apk").length() > 0);

        // missing.apk has no route, so that download fails, and -1 is expected in the progress.
        intent.putExtra("bundle_key_download_url", mServer.baseUrl() + "files/missing.apk");
        progress.clear();
        ((UpdateService.DownloadBinder) service.onBind(intent)).getService().setOnProgressListener(progress::add);
        Env.waitFor(() -> progress.contains(-1));
    }

    @Test
    public void webPagesOpenWithTheirTitleAndZoom() {
        CC.obtainBuilder("component_web").setActionName("web_show_url_fae").addParam("web_key_title", "FAE")
                .addParam("web_key_url", "about:blank").addParam("web_key_zoom", true).build().call();
        Intent page = nextStarted();
        // web_key_zoom travels as a boolean extra.
        assertTrue(page.getBooleanExtra("web_key_zoom", false));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("FAE", ((TextView) web.findViewById(cn.solbetix.web.R.id.tv_title)).getText().toString());

        CC.obtainBuilder("component_web").setActionName("web_show_liuliangka").addParam("web_key_url", "about:blank")
                .build().call();
        // Without a title param, the traffic-card action fills in the web_traffic_card string.
        assertEquals(web.getString(cn.solbetix.web.R.string.web_traffic_card), nextStarted().getStringExtra("web_key_title"));
    }
}
