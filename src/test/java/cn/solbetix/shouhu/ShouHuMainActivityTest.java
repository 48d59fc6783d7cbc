/*
 * Opens the guardian main page through component_shouhu's action with auto-login, then checks what
 * the page shows and which components or activities each control reaches. setUp starts the server
 * with the GUARDIAN account and registers answering components for device, msg, order, web and
 * record. Each keeps the calls it receives in a list, which the tests read with ShouHuTests.last
 * to get an action's latest call and its parameters. The activity is built from the intent the CC
 * action started, and setUp returns only once the device title shows the watch's name. tearDown
 * takes the controller through pause, stop and destroy before ShouHuTests.tearDown.
 */
package cn.solbetix.shouhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.shouhu.ui.BlankActivity;
import cn.solbetix.shouhu.ui.PhysicalSignActivity;
import cn.solbetix.shouhu.ui.ShouHuMainActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.solbetix.lander.tracker.AppTesting;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;
import testing.Env;

/**
 * The guardian main page, opened the way Splash opens it for an IC 17 account: auto-login, the
 * device's live location, status and sign tiles, and the side bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ShouHuMainActivityTest {

    private StubServer mServer;
    /**
     * Calls received by each registered component, in order.
     */
    private List<CC> mDevice;
    private List<CC> mMsg;
    private List<CC> mOrder;
    private List<CC> mWeb;
    private List<CC> mRecord;
    private ActivityController<ShouHuMainActivity> mController;
    private ShouHuMainActivity mActivity;

    @Before
    public void setUp() {
        mServer = ShouHuTests.start(ShouHuTests.GUARDIAN);
        mDevice = ShouHuTests.deviceComponent(mServer);
        // Only get_message_fragment returns a Fragment under msg_key_msg_fragment; any other msg
        // action gets an empty success.
        mMsg = ShouHuTests.answer("component_msg", cc -> "get_message_fragment".equals(cc.getActionName())
                ? CCResult.success("msg_key_msg_fragment", new Fragment()) : CCResult.success());
        mOrder = ShouHuTests.orderComponent(1);
        mWeb = ShouHuTests.answer("component_web", cc -> CCResult.success());
        mRecord = ShouHuTests.answer("component_record", cc -> CCResult.success());

        CC.obtainBuilder("component_shouhu").setActionName("shouhu_open_main_page")
                .addParam("is_auto_login", true).build().call();
        // Built from the intent the CC action started, so the page gets the same extras as the app
        // gives it.
        Intent intent = AppTesting.started(ShouHuMainActivity.class);
        mController = Robolectric.buildActivity(ShouHuMainActivity.class, intent).setup();
        mActivity = mController.get();
        Env.waitFor(() -> "Grandpa's watch".equals(text(R.id.tv_device_title_name)));
    }

    @After
    public void tearDown() {
        // stops the polling timer
        mController.pause().stop().destroy();
        ShouHuTests.tearDown();
    }

    @Test
    public void signsInAndShowsTheWatchWithItsSigns() {
        // sToken is static and filled by the auto-login.
        assertTrue(!User.sToken.isEmpty());
        // The device component was asked for the watch's data by terminal id, with the seeded
        // watch's IMEI in II.
        Device asked = ShouHuTests.last(mDevice, "device_get_device_digital_by_terid").getParamItem("map_key_selected_device");
        assertEquals(866017000000001L, asked.II);
        assertEquals(mActivity.getString(R.string.model_normal_mode), text(R.id.tv_current_mode));
        assertEquals("76%", text(R.id.tv_battary_lever_percent));
        assertEquals(mActivity.getString(R.string.shouhu_sign_text_wear), text(R.id.tv_loc_ws));
        Env.waitFor(() -> text(R.id.tv_address).startsWith("Near 22.5481,114.0645"));
        // normal mode rolls the watch call once (32004 for IC 17)
        assertTrue(ShouHuTests.last(mOrder, "order_send_command").<String>getParamItem("order_key_command_json").contains("\"CmdCode\":\"32004\""));
        assertEquals(1, ((RecyclerView) mActivity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_main_bottom).getVisibility());

        RecyclerView signs = mActivity.findViewById(R.id.rv_device_list_sign);
        // Six sign tiles; position 1 is heart rate, read below.
        assertEquals(6, signs.getAdapter().getItemCount());
        // A RecyclerView creates item views only on layout, so measure and layout are needed
        // before findViewByPosition can return the tile.
        signs.measure(0, 0);
        signs.layout(0, 0, 1080, 600);
        View heartRate = signs.getLayoutManager().findViewByPosition(1);
        assertEquals("72", ((TextView) heartRate.findViewById(R.id.tv_item_name)).getText().toString());
        heartRate.performClick();
        Intent sign = AppTesting.started(PhysicalSignActivity.class);
        // The tile passes its field name and the IMEI as extras.
        assertEquals("HR", sign.getStringExtra("FieldName"));
        assertEquals(866017000000001L, sign.getLongExtra("IMEI", 0));
    }

    @Test
    public void sideBarAndMessagesOpenTheirPages() {
        mActivity.findViewById(R.id.ll_side_bar_device_info).performClick();
        assertEquals(866017000000001L, ShouHuTests.last(mDevice, "device_open_device_info_shouhu")
                .<Device>getParamItem("map_key_selected_device").II);

        mActivity.findViewById(R.id.ll_side_bar_msg_set).performClick();
        assertNotNull(ShouHuTests.last(mMsg, "msg_open_device_msg_set"));

        mActivity.findViewById(R.id.ll_side_bar_device_operate).performClick();
        String commands = ShouHuTests.last(mWeb, "web_show_url").getParamItem("web_key_url");
        // The command page URL is built from the base URL, the IMEI and the current token;
        // startsWith allows further parameters after the token.
        assertTrue(commands, commands.startsWith(NetRequest.sBaseUrl + "static/cmd/cmd.html?imeis=866017000000001&token=" + User.sToken));

        mActivity.findViewById(R.id.ll_side_bar_device_traffic_card).performClick();
        // The traffic card call comes after an asynchronous step, so it is awaited before its URL,
        // carrying the SIM's ICCID, is checked.
        Env.waitFor(() -> ShouHuTests.last(mWeb, "web_show_liuliangka") != null);
        assertTrue(ShouHuTests.last(mWeb, "web_show_liuliangka").<String>getParamItem("web_key_url")
                .contains("iccid=89860117000000000001"));

        mActivity.findViewById(R.id.rl_small_chat).performClick();
        assertNotNull(ShouHuTests.last(mRecord, "recode_open_recode"));

        mActivity.findViewById(R.id.rl_msg_end).performClick();
        Intent messages = AppTesting.started(BlankActivity.class);
        // The message tile starts BlankActivity with type 2, while BlankActivity asks
        // component_msg for its fragment with type 1.
        assertEquals(2, messages.getIntExtra("user_key_main_fragment_type", 0));
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, messages).setup().get();
        // A fragment in the container shows the Fragment returned by the msg component was added.
        assertNotNull(blank.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container));
        assertEquals(1, (int) ShouHuTests.last(mMsg, "get_message_fragment").<Integer>getParamItem("user_key_main_fragment_type"));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
