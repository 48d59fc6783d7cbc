/*
 * Runs the student-card actions of component_individual_and_student from end to end: make call,
 * monitor, member list, adding members, and editing or deleting one. setUp starts the server and
 * registers two dynamic components through standIn. The device component answers with the SIM
 * number kept in mSimNumbers, or with an error. The order component records each command JSON and
 * reports a send result. Each test signs in, fires a CC action with a Device from card, follows
 * each started activity with nextStarted or the shadow's started-for-result intent, builds it with
 * start and drives its views, checking both the UI and the server store. tearDown unregisters
 * every registered component and stops the server.
 */
package com.solbetix.individualandstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ComponentUser;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.ui.IASAddMemberDialogActivity;
import com.solbetix.individualandstudent.ui.IASDeleteMemberDialogActivity;
import com.solbetix.individualandstudent.ui.IASDevicePhoneNumEditActivity;
import com.solbetix.individualandstudent.ui.IASMakeCallDialogActivity;
import com.solbetix.individualandstudent.ui.IASMakeMonitorDialogActivity;
import com.solbetix.individualandstudent.ui.IASMemberInfoActivity;
import com.solbetix.individualandstudent.ui.IASMemberManagerActivity;
import com.solbetix.individualandstudent.ui.IASMemberNickNameEditActivity;
import com.solbetix.individualandstudent.ui.IASMemberPhoneEditActivity;
import com.solbetix.individualandstudent.ui.IASSelectMonitorNumActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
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

import cn.solbetix.base.bean.User;
import stubs.server.StubServer;
import testing.Env;

/**
 * The student-card jobs, started by their CC actions against the stand-in server. component_device
 * (still being written) and component_order are stood for by small dynamic components here.
 */
@RunWith(RobolectricTestRunner.class)
public class IndividualAndStudentTest {

    /**
     * The card used throughout; family and device rows on the server are looked up by it.
     */
    private static final long IMEI = 355000000000101L;

    private StubServer mServer;
    private Application mApp;
    /** SIM numbers the component_device stand-in answers, by IMEI. */
    private final Map<Long, String> mSimNumbers = new HashMap<>();
    /** Command JSONs the component_order stand-in got. */
    private final List<String> mCommands = new CopyOnWriteArrayList<>();
    /**
     * Every component standIn registered, so tearDown can unregister each of them.
     */
    private final List<IDynamicComponent> mStandIns = new ArrayList<>();
    /** Names of the stand-ins that have answered, each once per call. */
    private final List<String> mAnswered = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        mServer = Env.startServer();
        mApp = RuntimeEnvironment.getApplication();
        // Both flags are static, so they are reset before each test; one test checks that the
        // refresh flag turns true.
        IASMemberManagerActivity.isJumpToMemberInfoActivity = false;
        IASMemberManagerActivity.isNeedRefreshFamilyMemberList = false;
        standIn("component_device", cc -> {
            Device device = cc.getParamItem("map_key_selected_device");
            // An IMEI missing from mSimNumbers answers with an error, the case the failed-lookup
            // test relies on.
            if (!mSimNumbers.containsKey(device.II)) {
                return CCResult.error("data null");
            }
            // The answer is a new Device carrying only the IMEI and TMB, not the caller's object.
            Device refreshed = new Device(device.II);
            refreshed.TMB = mSimNumbers.get(device.II);
            return CCResult.success("map_key_selected_device", refreshed);
        });
        standIn("component_order", cc -> {
            mCommands.add(cc.getParamItem("order_key_command_json"));
            // Every command gets the same send result, 3.
            return CCResult.success("order_key_send_result", 3);
        });
    }

    @After
    public void tearDown() {
        for (IDynamicComponent c : mStandIns) {
            CC.unregisterComponent(c);
        }
        Env.stopServer();
    }

    private interface Answer {
        CCResult answer(CC cc);
    }

    private void standIn(final String name, final Answer answer) {
        IDynamicComponent c = new IDynamicComponent() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean onCall(CC cc) {
                // The result is sent under the call's id here, and returning false tells CC no
                // result is still to come later.
                CC.sendCCResult(cc.getCallId(), answer.answer(cc));
                // Added after the result is sent, so once the name appears the answer is already
                // out.
                mAnswered.add(name);
                return false;
            }
        };
        CC.registerComponent(c);
        mStandIns.add(c);
    }

    /** Signs in with a seeded or added account the way Env.signIn does. */
    private void signIn(String account) {
        // Stores the account with password 123456 as the auto-login entry, then runs the user
        // component's login action and requires it to succeed.
        SPUtil.putString("auto_login_key", new Gson().toJson(new User(account, "123456")));
        assertTrue(CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return")
                .build().call().isSuccess());
    }

    /** A company account whose number is the seeded main guardian's, so it manages the card (role 1). */
    private void signInAsGuardian() {
        JsonObject user = new JsonObject();
        user.addProperty("UserAccount", "13800000001");
        user.addProperty("Password", "E1DB6F0379E148A24BE84916D1457BD0");
        user.addProperty("UserId", 2001);
        user.addProperty("AgentId", 11);
        user.addProperty("AccountType", 0);
        user.addProperty("ExtraData", "{\"IC\":\"0\"}");
        mServer.store().add("users", user);
        signIn("13800000001");
    }

    private Device card(int ic) {
        // Tests pass IC 1 or 17; with 17 the monitor action takes the member-phone path and sends
        // a different command code.
        Device device = new Device(IMEI);
        device.TN = "Card";
        device.IC = ic;
        return device;
    }

    private void callAction(String action, Device device) {
        CC.obtainBuilder("component_individual_and_student").setActionName(action).setContext(mApp)
                .addParam("map_key_selected_device", device).build().call();
    }

    private Intent nextStarted(Class<?> expected) {
        // The start may follow an asynchronous reply, hence the wait; peek leaves the intent
        // queued, then get removes it so the next call sees the following one.
        Env.waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // Fails at once when the next started activity is of another class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs through resume, so work begun in onCreate and onResume has started when it
        // returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private List<JsonObject> members() {
        // All rows of the card, in store order; the add tests read the new member by position from
        // it.
        return mServer.store().where("families", "IMEI", IMEI);
    }

    private JsonObject member(long userId) {
        // Returns null when no row matches, which the delete check uses.
        return mServer.store().find("families", "UserId", userId);
    }

    @Test
    public void makeCallAsksForTheSimNumberThenDials() {
        Env.signIn();
        // The test keeps this object and later reads TMB from it, so it sees the server's update
        // in place.
        JsonObject stored = new JsonObject();
        stored.addProperty("II", IMEI);
        stored.addProperty("AgentId", 11);
        mServer.store().add("devices", stored);
        mSimNumbers.put(IMEI, "");

        // With no SIM number on record the action opens the number editor instead of the call
        // dialog.
        callAction("individual_and_student_make_call", card(1));
        IASDevicePhoneNumEditActivity edit = start(IASDevicePhoneNumEditActivity.class,
                nextStarted(IASDevicePhoneNumEditActivity.class));
        ((EditText) edit.findViewById(R.id.et_device_phone_num)).setText("abc");
        // tv_clear_msg is the editor's save control; abc is refused with the format toast and the
        // screen stays open.
        edit.findViewById(R.id.tv_clear_msg).performClick();
        assertEquals(edit.getString(R.string.ias_device_phone_num_error), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_device_phone_num)).setText("13912345678");
        edit.findViewById(R.id.tv_clear_msg).performClick();
        // A valid number is saved to the device row, the editor finishes and it starts the call
        // dialog with the number as phoneNum.
        Env.waitFor(edit::isFinishing);
        assertEquals("13912345678", stored.get("TMB").getAsString());
        Intent dialog = shadowOf(edit).getNextStartedActivity();
        assertEquals("13912345678", dialog.getStringExtra("phoneNum"));

        // With a number the call dialog opens at once, and confirming hands it to the dialer
        mSimNumbers.put(IMEI, "13912345678");
        // card(1) builds a fresh Device, so the number now comes from the device component's
        // answer.
        callAction("individual_and_student_make_call", card(1));
        IASMakeCallDialogActivity call = start(IASMakeCallDialogActivity.class, nextStarted(IASMakeCallDialogActivity.class));
        assertEquals("13912345678", ((TextView) call.findViewById(R.id.tv_ias_dialog_msg)).getText().toString());
        call.findViewById(R.id.tv_ias_dialog_confirm).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        assertTrue(call.isFinishing());
    }

    @Test
    public void makeCallFailedLookupOpensNothingAndLeavesTheActionUsable() {
        Env.signIn();
        callAction("individual_and_student_make_call", card(1));
        // Waiting for the answer and then idling the main looper lets anything posted to the main
        // thread run before checking that nothing started.
        Env.waitFor(() -> mAnswered.contains("component_device"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        mSimNumbers.put(IMEI, "13912345678");
        // The same action called again, now with a number known, reaches the call dialog.
        callAction("individual_and_student_make_call", card(1));
        nextStarted(IASMakeCallDialogActivity.class);
    }

    @Test
    public void monitorWithAChosenNumberSendsTheListenInCommand() throws Exception {
        Env.signIn();
        callAction("individual_and_student_monitor", card(1));
        Intent intent = nextStarted(IASMakeMonitorDialogActivity.class);
        // An agent listens through the main guardian's number
        assertEquals("13800000001", intent.getStringExtra("mFamilyNumber"));
        IASMakeMonitorDialogActivity monitor = start(IASMakeMonitorDialogActivity.class, intent);

        monitor.findViewById(R.id.ll_select_monitor_num).performClick();
        // The selector is started for a result, so its intent comes from the started-for-result
        // queue.
        Intent selectIntent = shadowOf(monitor).getNextStartedActivityForResult().intent;
        IASSelectMonitorNumActivity select = start(IASSelectMonitorNumActivity.class, selectIntent);
        RecyclerView list = select.findViewById(R.id.recycler);
        // Layout creates the list's children; child 1 is the second number, 602.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals(112, shadowOf(select).getResultCode());
        assertEquals("602", chosen.getStringExtra("selectListeningNum"));
        // Replays the selector's result, code 112 with the chosen number, into the monitor dialog,
        // which shows it.
        shadowOf(monitor).receiveResult(selectIntent, 112, chosen);
        assertEquals("602", ((TextView) monitor.findViewById(R.id.tv_monitor_num)).getText().toString());

        monitor.findViewById(R.id.tv_ias_dialog_confirm).performClick();
        Env.waitFor(monitor::isFinishing);
        // The first command the order component got holds the IMEI, code 1051 and the chosen
        // number as its first ParamVals entry.
        JSONObject command = new JSONObject(mCommands.get(0));
        assertEquals(IMEI, command.getLong("IMEI"));
        assertEquals("1051", command.getString("CmdCode"));
        assertEquals("602", command.getJSONArray("ParamVals").getString(0));
    }

    @Test
    public void monitorOfACardWithoutMembersAsksForTheNumberAndSendsTheCardsCommand() throws Exception {
        Env.signIn();
        // With the card's family rows gone there is no guardian number, and the action opens the
        // member phone editor instead of the monitor dialog.
        mServer.store().remove("families", "IMEI", IMEI);
        callAction("individual_and_student_monitor", card(17));
        Intent intent = nextStarted(IASMemberPhoneEditActivity.class);
        IASMemberPhoneEditActivity edit = start(IASMemberPhoneEditActivity.class, intent);
        ((EditText) edit.findViewById(R.id.et_member_num)).setText("13700000000");
        edit.findViewById(R.id.tv_clear_msg).performClick();
        Env.waitFor(edit::isFinishing);
        // Saving there sends command 32000 for this IC 17 card and finishes with result code 120.
        assertEquals("32000", new JSONObject(mCommands.get(0)).getString("CmdCode"));
        assertEquals(120, shadowOf(edit).getResultCode());
    }

    @Test
    public void memberListAndAddWithItsChecksAndInvitation() {
        Env.signIn();
        mSimNumbers.put(IMEI, "13912345678");
        CC.obtainBuilder("component_individual_and_student").setActionName("individual_and_student_open_member_manager")
                .addParam("map_key_selected_device", card(1)).build().call();
        IASMemberManagerActivity manager = start(IASMemberManagerActivity.class, nextStarted(IASMemberManagerActivity.class));
        RecyclerView list = manager.findViewById(R.id.rv_member_manager);
        // Two family rows are seeded for the card; the count reaches 2 only after the asynchronous
        // list load.
        Env.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("13912345678", ((TextView) manager.findViewById(R.id.tv_device_sim_num)).getText().toString());

        manager.findViewById(R.id.btn_add_member).performClick();
        Intent addIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        IASAddMemberDialogActivity add = start(IASAddMemberDialogActivity.class, addIntent);
        // The add screen shows its form in a Dialog, so the fields are found on the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_member_nickname);
        EditText phone = dialog.findViewById(R.id.et_mobile_show);
        phone.setText("13900000003");
        // Each confirm with bad input shows a toast and keeps the dialog: first no nickname, then
        // a short number, then a number the family already has.
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        assertEquals(add.getString(R.string.hint_please_input_member_nickname), ShadowToast.getTextOfLatestToast());
        name.setText("Gran");
        phone.setText("1390000");
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        assertEquals(add.getString(R.string.shoujihao_editer_error), ShadowToast.getTextOfLatestToast());
        phone.setText("13800000002");
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        assertEquals(add.getString(R.string.toast_edit_num_not_add_same_num), ShadowToast.getTextOfLatestToast());

        // The contact picker fills the number field
        dialog.findViewById(R.id.iv_contacts).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(add).getNextStartedActivityForResult().intent.getAction());

        phone.setText("13900000003");
        // The field regroups an 11-digit number as it is set, e.g. 13900000003 becomes 139 0000
        // 0003.
        assertEquals("139 0000 0003", phone.getText().toString());
        // The first valid confirm shows the number in tv_tips for checking; the second one saves.
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString().contains("139 0000 0003"));
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        Env.waitFor(add::isFinishing);
        // After saving, the dialog finishes with 116 and starts an SMS invitation to the new
        // number.
        assertEquals(116, shadowOf(add).getResultCode());
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertEquals("smsto:13900000003", sms.getDataString());
        assertEquals("https://www.tracker-portal.example/download Install Tracker and sign in with your phone number 13900000003. Sign up with this number first to set your password.",
                sms.getStringExtra("sms_body"));
        assertEquals(3, members().size());
        // The third member stored gets Sort 3.
        assertEquals(3, member(members().get(2).get("UserId").getAsLong()).get("Sort").getAsInt());

        // Replaying 116 into the manager is what brings its list to three rows.
        shadowOf(manager).receiveResult(addIntent, 116, null);
        Env.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void addingWhenTheAccountCheckFailsStillSavesWithTheNewAccountInvitation() {
        Env.signIn();
        // With the VerifyAccountExists route removed the account check fails, yet the member is
        // still saved and the invitation uses the new-account ending.
        mServer.routes().remove("UserService/v1.0/User/VerifyAccountExists");
        Intent intent = new Intent(mApp, IASAddMemberDialogActivity.class);
        intent.putExtra("map_key_selected_device", card(1));
        intent.putExtra("terName", "Card");
        ArrayList<FamilyModel> family = new ArrayList<>();
        // An empty family list is passed, and the member is stored as the only row with Sort 2.
        intent.putExtra("mFamilyList", family);
        IASAddMemberDialogActivity add = start(IASAddMemberDialogActivity.class, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_member_nickname)).setText("Gran");
        ((EditText) dialog.findViewById(R.id.et_mobile_show)).setText("13900000003");
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        // Two confirms: the first shows the number for checking, the second saves.
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        Env.waitFor(add::isFinishing);
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").endsWith(add.getString(R.string.text_member_manager_msg_tip_last)));
        assertEquals(1, members().size());
        assertEquals(2, members().get(0).get("Sort").getAsInt());
    }

    @Test
    public void addingANumberThatHasAnAccountInvitesWithItsOwnPassword() {
        Env.signIn();
        JsonObject user = new JsonObject();
        user.addProperty("UserAccount", "13900000003");
        // With a users row for the number, the invitation ends with the own-password text instead.
        mServer.store().add("users", user);
        Intent intent = new Intent(mApp, IASAddMemberDialogActivity.class);
        intent.putExtra("map_key_selected_device", card(1));
        intent.putExtra("terName", "Card");
        intent.putExtra("mFamilyList", new ArrayList<FamilyModel>());
        IASAddMemberDialogActivity add = start(IASAddMemberDialogActivity.class, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_member_nickname)).setText("Gran");
        ((EditText) dialog.findViewById(R.id.et_mobile_show)).setText("13900000003");
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        dialog.findViewById(R.id.tv_order_confirm).performClick();
        Env.waitFor(add::isFinishing);
        assertTrue(shadowOf(add).getNextStartedActivity().getStringExtra("sms_body").endsWith(" and your own password."));
    }

    @Test
    public void memberInfoEditsNicknameAndPhoneThenDeletes() {
        // Signing in as the main guardian is what makes the info intent carry operate role 1.
        signInAsGuardian();
        CC.obtainBuilder("component_individual_and_student").setActionName("individual_and_student_open_member_manager")
                .addParam("map_key_selected_device", card(1)).build().call();
        ActivityController<IASMemberManagerActivity> controller = Robolectric.buildActivity(IASMemberManagerActivity.class,
                nextStarted(IASMemberManagerActivity.class)).setup();
        IASMemberManagerActivity manager = controller.get();
        RecyclerView list = manager.findViewById(R.id.rv_member_manager);
        Env.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Child 1 is the second seeded member: nickname Dad, number 602, UserId 2002.
        list.getChildAt(1).performClick();
        Intent infoIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(1, infoIntent.getIntExtra("mOperateRole", 0));
        // The tapped member is not the signed-in account, so isYourself is false.
        assertFalse(infoIntent.getBooleanExtra("isYourself", true));
        IASMemberInfoActivity info = start(IASMemberInfoActivity.class, infoIntent);
        TextView nickname = info.findViewById(R.id.tv_member_info_device_nickname);
        TextView phone = info.findViewById(R.id.tv_member_phone_num);
        assertEquals("Dad", nickname.getText().toString());
        assertEquals("602", phone.getText().toString());

        info.findViewById(R.id.rl_member_info_nickname).performClick();
        Intent nickIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        IASMemberNickNameEditActivity nick = start(IASMemberNickNameEditActivity.class, nickIntent);
        ((EditText) nick.findViewById(R.id.et_member_name)).setText("Papa");
        // a refused save keeps the screen open, and can be sent again
        String save = mServer.routes().keySet().stream().filter(k -> k.endsWith("SaveFamilyAccount")).findFirst().get();
        StubServer.Handler saving = mServer.routes().get(save);
        // While the route answers Busy the save fails, the field becomes enabled again and the
        // screen stays open.
        mServer.routes().put(save, r -> StubServer.fail("Busy"));
        nick.findViewById(R.id.tv_clear_msg).performClick();
        Env.waitFor(() -> nick.findViewById(R.id.et_member_name).isEnabled());
        assertFalse(nick.isFinishing());
        mServer.routes().put(save, saving);
        nick.findViewById(R.id.tv_clear_msg).performClick();
        Env.waitFor(nick::isFinishing);
        assertEquals("Papa", member(2002).get("Name").getAsString());
        // Replaying 122 with the editor's result intent updates the nickname on the info screen.
        shadowOf(info).receiveResult(nickIntent, 122, shadowOf(nick).getResultIntent());
        assertEquals("Papa", nickname.getText().toString());

        info.findViewById(R.id.rl_member_phone_num).performClick();
        Intent phoneIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        IASMemberPhoneEditActivity phoneEdit = start(IASMemberPhoneEditActivity.class, phoneIntent);
        ((EditText) phoneEdit.findViewById(R.id.et_member_num)).setText("13800000009");
        phoneEdit.findViewById(R.id.tv_clear_msg).performClick();
        Env.waitFor(phoneEdit::isFinishing);
        assertEquals("13800000009", member(2002).get("Tel").getAsString());
        // Changing a member's number sends no device command, unlike the save in the memberless
        // monitor path.
        assertTrue(mCommands.isEmpty());
        shadowOf(info).receiveResult(phoneIntent, 120, shadowOf(phoneEdit).getResultIntent());
        assertEquals("13800000009", phone.getText().toString());
        // The number change also marks the manager's list for a refresh.
        assertTrue(IASMemberManagerActivity.isNeedRefreshFamilyMemberList);

        info.findViewById(R.id.iv_head_right).performClick();
        Intent deleteIntent = shadowOf(info).getNextStartedActivity();
        // The delete dialog receives the nickname as edited.
        assertEquals("Papa", deleteIntent.getStringExtra("nickNmae"));
        IASDeleteMemberDialogActivity delete = start(IASDeleteMemberDialogActivity.class, deleteIntent);
        assertTrue(((TextView) delete.findViewById(R.id.tv_ias_dialog_msg)).getText().toString().contains("Papa (13800000009)"));
        delete.findViewById(R.id.tv_ias_dialog_confirm).performClick();
        Env.waitFor(delete::isFinishing);
        assertNull(member(2002));
        // Deleting finishes both the dialog and the info screen but leaves the manager open.
        assertTrue(info.isFinishing());
        assertFalse(manager.isFinishing());
        // Cycling pause and resume is what brings the manager's list down to one row.
        controller.pause().resume();
        Env.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
