package cn.solbetix.qiweishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.imagepicker.bean.ImageItem;
import cn.solbetix.imagepicker.ui.ImageGridActivity;
import cn.solbetix.qiweishi.ui.QiweishiMainActivity;
import cn.solbetix.shouhu.ShouHuTests;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;

/**
 * The qiweishi main page, opened the way Splash opens it for an IC 4 account: the vehicle's
 * status from GetTerStatus and the live location, the commands and their toast, the data plan page
 * and the head photo.
 */
@RunWith(RobolectricTestRunner.class)
public class QiweishiMainActivityTest {

    private StubServer mServer;
    private List<CC> mOrder;
    private List<CC> mWeb;
    /**
     * Route handlers run on server threads, so requests are appended under the list's lock and
     * read only through `headRequests()`, which copies under that same lock.
     */
    private final List<String> mHeadRequests = new CopyOnWriteArrayList<>();
    private ActivityController<QiweishiMainActivity> mController;
    private QiweishiMainActivity mActivity;

    @Before
    public void setUp() {
        mServer = ShouHuTests.start(ShouHuTests.QIWEISHI);
        ShouHuTests.answer("component_msg", cc -> CCResult.success());
        mOrder = ShouHuTests.orderComponent(3);
        mWeb = ShouHuTests.answer("component_web", cc -> CCResult.success());
        // the head photo endpoints belong to the device module: kept here as calls
        for (String path : new String[]{"TerService/v1.0/Ter/UploadHead", "TerService/v1.0/Ter/DeleteHead"}) {
            // The previous handler is kept, so the route still answers as before. A missing route
            // answers `ok(null)`.
            StubServer.Handler before = mServer.routes().get(path);
            mServer.routes().put(path, r -> {
                synchronized (mHeadRequests) {
                    mHeadRequests.add(path + " " + r.body);
                }
                return before != null ? before.handle(r) : StubServer.ok(null);
            });
        }

        CC.obtainBuilder("component_qiweishi").setActionName("qiweishi_open_main_page")
                .addParam("is_auto_login", true).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QiweishiMainActivity.class.getName(), intent.getComponent().getClassName());
        mController = Robolectric.buildActivity(QiweishiMainActivity.class, intent).setup();
        mActivity = mController.get();
        // The name and the voltage come from separate replies, so waiting on both ensures each has
        // been bound.
        Env.waitFor(() -> "E-bike".equals(text(R.id.user_main_user_name)) && "48.2".equals(text(R.id.tv_user_main_new_outer_electric_tension_data)));
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        ShouHuTests.tearDown();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private List<String> headRequests() {
        synchronized (mHeadRequests) {
            return new ArrayList<>(mHeadRequests);
        }
    }

    @Test
    public void showsTheStatusAndSendsTheCommands() {
        assertEquals("23.5", text(R.id.tv_user_main_new_environment_temperature_data));
        assertEquals("76.0", text(R.id.tv_user_main_new_forecast_electric_quantity_data));
        assertEquals("--", text(R.id.tv_user_main_new_forecast_endurance_data));
        assertEquals(mActivity.getString(R.string.user_main_remote_already_fortification), text(R.id.tv_user_main_new_not_fortify));
        assertEquals("Moving 18 km/h", text(R.id.tv_user_main_new_run_type));

        mActivity.findViewById(R.id.tv_user_main_cacel_fortification).performClick();
        Env.waitFor(() -> mActivity.getString(R.string.qiweishi_order_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // `last` picks the newest recorded call with that action. Its JSON parameter carries the
        // command code and its parameter values.
        String json = ShouHuTests.last(mOrder, "order_send_command").getParamItem("order_key_command_json");
        assertTrue(json, json.contains("\"CmdCode\":\"1061\"") && json.contains("\"ParamVals\":[1]"));

        mActivity.findViewById(R.id.tv_user_main_keyless_start).performClick();
        // Waiting on the count shows a second command was sent, before its code is checked.
        Env.waitFor(() -> mOrder.size() == 2);
        assertTrue(ShouHuTests.last(mOrder, "order_send_command").<String>getParamItem("order_key_command_json")
                .contains("\"CmdCode\":\"1105\""));

        mActivity.findViewById(R.id.ll_side_bar_device_traffic_card).performClick();
        Env.waitFor(() -> ShouHuTests.last(mWeb, "web_show_liuliangka") != null);
        // The data plan page is opened through the web component, with the device's ICCID in the
        // URL.
        assertTrue(ShouHuTests.last(mWeb, "web_show_liuliangka").<String>getParamItem("web_key_url")
                .contains("iccid=89860104000000000001"));
    }

    @Test
    public void theStatusStaysWhenTheLiveLocationComesAgain() {
        // Only the run state changes in the store. Re-requesting the digital record must update it
        // while keeping the voltage and temperature already shown.
        mServer.store().find("devices", "II", ShouHuTests.QIWEISHI).addProperty("RSD", "Stopped");
        CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", new Device(Long.parseLong(ShouHuTests.QIWEISHI))).build().call();
        Env.waitFor(() -> "Stopped".equals(text(R.id.tv_user_main_new_run_type)));
        assertEquals("48.2", text(R.id.tv_user_main_new_outer_electric_tension_data));
        assertEquals("23.5", text(R.id.tv_user_main_new_environment_temperature_data));
    }

    @Test
    public void headPhotoIsPickedAndUploadedOnce() throws Exception {
        // A small real file is written so the upload has a path that exists.
        File photo = new File(mActivity.getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        mActivity.findViewById(R.id.iv_user_main_new_default_image).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView list = choices.findViewById(R.id.lv_select_dialog);
        // Choice 1 of the photo dialog starts the image picker for a result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());

        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(new ImageItem("head.jpg", photo.getPath()));
        // The picker's answer is delivered back under the request code and extras key the activity
        // reads.
        shadowOf(mActivity).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", images));
        // Exactly one upload must be logged, and its body carries the device IMEI and the file
        // name.
        Env.waitFor(() -> headRequests().size() == 1);
        assertTrue(headRequests().get(0).startsWith("TerService/v1.0/Ter/UploadHead"));
        assertTrue(headRequests().get(0).contains("866004000000001") && headRequests().get(0).contains("head.jpg"));

        // a later result of another kind uploads nothing again
        mActivity.onActivityResult(QiweishiMainActivity.REQUEST_CODE_SELECT, 0, null);
        // "default" removes the photo
        mActivity.findViewById(R.id.iv_user_main_new_default_image).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_dialog);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The count reaching 2 only after the delete also proves the earlier result uploaded
        // nothing.
        Env.waitFor(() -> headRequests().size() == 2);
        // Removal calls DeleteHead with the device IMEI in its body.
        assertTrue(headRequests().get(1), headRequests().get(1).startsWith("TerService/v1.0/Ter/DeleteHead IMEI=866004000000001"));
    }
}
