/*
 * Serves three named actions for a device passed in as a parameter, together with the current
 * user, which is fetched synchronously from another component at the start of every call.
 * "make_call" asks the device component for fresh device info, then opens either a phone-number
 * edit screen or a call dialog. "open_member_manager" opens the member list. "monitor" fetches the
 * family account list and opens either the monitor dialog or the member phone editor. The canClick
 * flag and the loadingDialog field are shared by the two asynchronous actions. Each call sends a
 * success result and returns before any asynchronous work has finished.
 */
package com.solbetix.individualandstudent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IComponentCallback;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.data.remote.request.GetFamilyAccountRequest;
import com.solbetix.individualandstudent.ui.IASDevicePhoneNumEditActivity;
import com.solbetix.individualandstudent.ui.IASMakeCallDialogActivity;
import com.solbetix.individualandstudent.ui.IASMakeMonitorDialogActivity;
import com.solbetix.individualandstudent.ui.IASMemberManagerActivity;
import com.solbetix.individualandstudent.ui.IASMemberPhoneEditActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ComponentIndividualAndStudent implements IComponent {
    private LoadingDialog loadingDialog;
    /**
     * One guard is shared by make_call and monitor. It is set false before the async work starts
     * and set true again in every callback, so while either action is running, both are ignored.
     */
    private boolean canClick = true;

    @Override
    public String getName() {
        // Callers reach this component by this name, so renaming it breaks every caller that
        // builds a CC with it.
        return "component_individual_and_student";
    }

    @Override
    public boolean onCall(final CC cc) {
        final Context context = cc.getContext();
        final Device mDevice = (Device) cc.getParamItem("map_key_selected_device");
        // This is a blocking call made on each onCall, whatever the action. If it returns no user,
        // every action falls through to break and does nothing.
        final User mUser = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        String actionName = cc.getActionName();
        switch (actionName) {
            case "individual_and_student_make_call":
                // If the guard fails, nothing is shown, but the success result at the end is still
                // sent.
                if (mDevice != null && mUser != null && this.canClick) {
                    this.canClick = false;
                    this.loadingDialog = new LoadingDialog(context);
                    this.loadingDialog.show();
                    // The callback runs on the main thread, which is why it can dismiss the dialog
                    // and start activities directly.
                    CC.obtainBuilder("component_device").setActionName("device_get_device_info_by_imei").addParam("map_key_selected_device", mDevice).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc2, CCResult result) {
                            if (ComponentIndividualAndStudent.this.loadingDialog != null) {
                                ComponentIndividualAndStudent.this.loadingDialog.dismiss();
                            }
                            // On a failed result no screen opens. Only the dialog dismiss and the
                            // canClick reset take place.
                            if (result.isSuccess()) {
                                Device refreshDevice = (Device) result.getDataItem("map_key_selected_device");
                                // An empty TMB opens the editor with the device that was passed
                                // in, not the refreshed one. Otherwise the refreshed TMB is
                                // dialled.
                                if (TextUtils.isEmpty(refreshDevice.TMB)) {
                                    Intent intent = new Intent(context, IASDevicePhoneNumEditActivity.class);
                                    intent.putExtra("map_key_selected_device", mDevice);
                                    // NEW_TASK is needed because Android refuses startActivity
                                    // from a non-Activity context without it, and the CC context
                                    // may not be an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent2 = new Intent(context, IASMakeCallDialogActivity.class);
                                    intent2.putExtra("phoneNum", refreshDevice.TMB);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent2);
                                }
                            }
                            // This runs whether the lookup succeeded or not, so a failed result
                            // still lets the next tap through.
                            ComponentIndividualAndStudent.this.canClick = true;
                        }
                    });
                    break;
                }
                break;
            case "individual_and_student_open_member_manager":
                // There is no canClick check here, because this branch only starts an activity
                // synchronously.
                if (mDevice != null && mUser != null) {
                    Intent intent = new Intent(context, IASMemberManagerActivity.class);
                    intent.putExtra("map_key_selected_device", mDevice);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                break;
            case "individual_and_student_monitor":
                if (mDevice != null && mUser != null && this.canClick) {
                    this.canClick = false;
                    GetFamilyAccountRequest getFamilyAccountRequest = new GetFamilyAccountRequest();
                    getFamilyAccountRequest.addParams("IMEI", String.valueOf(mDevice.II));
                    getFamilyAccountRequest.addParams("UserId", String.valueOf(mUser.UserId));
                    this.loadingDialog = new LoadingDialog(context);
                    this.loadingDialog.show();
                    // The request runs on the computation scheduler, and both consumers run on the
                    // main thread so they can touch the dialog and start activities.
                    getFamilyAccountRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<ArrayList<FamilyModel>>>() {
                        @Override
                        public void accept(BaseModel<ArrayList<FamilyModel>> model) throws Exception {
                            if (ComponentIndividualAndStudent.this.loadingDialog != null) {
                                ComponentIndividualAndStudent.this.loadingDialog.dismiss();
                            }
                            ArrayList<FamilyModel> familyList = new ArrayList<>();
                            // Any Code other than 1 leaves the list empty. That falls into the
                            // else branch below, which seeds a main guardian entry.
                            if (model.Code == 1) {
                                familyList = model.Data;
                            }
                            if (familyList != null && familyList.size() > 0) {
                                // For this kind of user, only the first list entry is looked at,
                                // both for its Tel and for the number passed on.
                                if (UserUtil.isIMEI(mUser)) {
                                    if (TextUtils.isEmpty(familyList.get(0).Tel)) {
                                        // The first member has no phone yet: ask to set it
                                        Intent intent = new Intent(context, IASMemberPhoneEditActivity.class);
                                        intent.putExtra("mFamilyList", familyList);
                                        intent.putExtra("mFamilyIndex", 0);
                                        intent.putExtra("mOperateRole", 2);
                                        intent.putExtra("isYourself", true);
                                        intent.putExtra("terId", mDevice.II);
                                        intent.putExtra("ic", mDevice.IC);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else {
                                        // ShortNum wins when it is set. For example, ShortNum ""
                                        // with Tel "123" gives "123", and ShortNum "8" gives "8".
                                        String familyNumber = TextUtils.isEmpty(familyList.get(0).ShortNum) ? familyList.get(0).Tel : familyList.get(0).ShortNum;
                                        Intent intent2 = new Intent(context, IASMakeMonitorDialogActivity.class);
                                        intent2.putExtra("map_key_selected_device", mDevice);
                                        intent2.putExtra("mFamilyList", familyList);
                                        intent2.putExtra("mFamilyNumber", familyNumber);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent2);
                                    }
                                } else {
                                    String familyNumber = "";
                                    String ownNumber = "";
                                    // Finds the user's own entry by matching UserAccount against
                                    // Tel. If several entries match, the last one wins. If none
                                    // match, ownNumber stays "".
                                    for (FamilyModel member : familyList) {
                                        if (mUser.UserAccount.equals(member.Tel)) {
                                            ownNumber = TextUtils.isEmpty(member.ShortNum) ? member.Tel : member.ShortNum;
                                        }
                                    }
                                    // An agent is given the first member's Tel, ignoring ShortNum.
                                    // Any other user is given their own number. Either way the
                                    // dialog may receive "" as the number.
                                    if (UserUtil.isAgent(mUser)) {
                                        if (!TextUtils.isEmpty(familyList.get(0).Tel)) {
                                            familyNumber = familyList.get(0).Tel;
                                        }
                                    } else {
                                        familyNumber = ownNumber;
                                    }
                                    Intent intent3 = new Intent(context, IASMakeMonitorDialogActivity.class);
                                    intent3.putExtra("map_key_selected_device", mDevice);
                                    intent3.putExtra("mFamilyList", familyList);
                                    intent3.putExtra("mFamilyNumber", familyNumber);
                                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent3);
                                }
                            } else {
                                // Code 1 can still carry a null Data, which reaches this branch as
                                // null.
                                if (familyList == null) {
                                    familyList = new ArrayList<>();
                                }
                                // No members yet: start with an empty main guardian entry
                                if (familyList.size() < 1) {
                                    FamilyModel guardian = new FamilyModel();
                                    // Sort 1 marks the main guardian. MemberManagerAdapter shows
                                    // the administrator icon for this value.
                                    guardian.Sort = 1;
                                    guardian.Name = context.getResources().getString(R.string.text_main_guardian);
                                    familyList.add(guardian);
                                }
                                Intent intent4 = new Intent(context, IASMemberPhoneEditActivity.class);
                                intent4.putExtra("mFamilyList", familyList);
                                intent4.putExtra("mFamilyIndex", 0);
                                intent4.putExtra("mOperateRole", 2);
                                intent4.putExtra("isYourself", true);
                                intent4.putExtra("terId", mDevice.II);
                                intent4.putExtra("ic", mDevice.IC);
                                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent4);
                            }
                            // Reset here on success; the error handler below resets it on
                            // failure.
                            ComponentIndividualAndStudent.this.canClick = true;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The error path only clears the dialog. No screen is opened and the
                            // user is not told of the failure.
                            if (ComponentIndividualAndStudent.this.loadingDialog != null) {
                                ComponentIndividualAndStudent.this.loadingDialog.dismiss();
                            }
                            ComponentIndividualAndStudent.this.canClick = true;
                        }
                    });
                    break;
                }
                break;
            default:
                break;
        }
        // This is sent as soon as the action has been dispatched, for every action and even when a
        // guard blocked it. Returning false tells CC that the result has already been sent and is
        // not coming asynchronously.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
