/*
 * Lets the user change a family member's number. Save first checks the input: digits only, 2 to 11
 * characters long, and not already any member's short number. It then either sends a device
 * command through the CC component call in sendCommond, or writes the number into the member list
 * from the intent and sends the whole list through the view model. On success, either path returns
 * the number under result code 120 and closes the screen. onCreate must run initView before
 * initData, which fills the field, and subscribeUI before any click.
 */
package com.solbetix.individualandstudent.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.google.gson.JsonSyntaxException;
import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.IndividualAndStudentRepository;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.data.remote.model.FamilyResultModel;
import com.solbetix.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人版修改成员短号Activity
 */

public class IASMemberPhoneEditActivity extends BaseActivity {
    private EditText et_member_num;
    private String mPhoneNum;
    private ArrayList<FamilyModel> mFamilyList;
    /**
     * Index of the edited member in mFamilyList. With the default of -1, no entry is filled in or
     * changed, but the list is still sent on save.
     */
    private int mFamilyIndex;
    /**
     * Together with isYourself, this chooses the save path in onClick: role 2 on the user's own
     * entry sends a device command instead of saving the list.
     */
    private int mOperateRole;
    /**
     * Selects the command code in sendCommond. A value of 17 picks one code, and any other value,
     * including the default of 1, picks the other.
     */
    private int ic;
    private boolean isYourself;
    /**
     * Used both as the terminal id in the list update and as the IMEI field of the device command.
     * It is -1 when the intent has no value.
     */
    private long terId;
    private IndividualAndStudentInfoViewModel individualAndStudentInfoViewModel;
    private Observer<FamilyResultModel> isPhoneNumValidObserver;
    private Observer<FamilyResultModel> editIASEDitMemberPhoneNumObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone_member);
        initView();
        initData();
        subscribeUI();
        addListener(R.id.tv_cancel, R.id.tv_clear_msg, R.id.iv_clean);
    }

    private void initData() {
        Intent intent = getIntent();
        mFamilyList = intent.getParcelableArrayListExtra("mFamilyList");
        mFamilyIndex = intent.getIntExtra("mFamilyIndex", -1);
        mOperateRole = intent.getIntExtra("mOperateRole", -1);
        terId = intent.getLongExtra("terId", -1);
        ic = intent.getIntExtra("ic", 1);
        isYourself = intent.getBooleanExtra("isYourself", false);

        // Fills in ShortNum when it is present and falls back to Tel otherwise, so a member with
        // Tel 123 and no ShortNum shows 123. The cursor then moves to the end of the text.
        if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
            if (TextUtils.isEmpty(mFamilyList.get(mFamilyIndex).ShortNum)) {
                et_member_num.setText(mFamilyList.get(mFamilyIndex).Tel);
            } else {
                et_member_num.setText(mFamilyList.get(mFamilyIndex).ShortNum);
            }
            et_member_num.setSelection(et_member_num.getText().length());
        }
        et_member_num.requestFocus();
    }

    private void subscribeUI() {
        individualAndStudentInfoViewModel = ViewModelProviders.of(this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository())).get(IndividualAndStudentInfoViewModel.class);
        isPhoneNumValidObserver = new Observer<FamilyResultModel>() {
            @Override
            public void onChanged(FamilyResultModel familyResultModel) {
                if (familyResultModel != null && familyResultModel.IsSuccess) {
                    if ((mOperateRole == 99 || mOperateRole == 2) && isYourself) {
                        sendCommond();
                    } else {
                        if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
                            mFamilyList.get(mFamilyIndex).ShortNum = mPhoneNum;
                        }
                        for (int i = 0; i < mFamilyList.size(); i++) {
                            if (TextUtils.isEmpty(mFamilyList.get(i).ShortNum)) {
                                mFamilyList.get(i).ShortNum = mFamilyList.get(i).Tel;
                            }
                        }
                        individualAndStudentInfoViewModel.editIASEDitMemberPhoneNum(mUser.UserId, terId, mFamilyList).observe(IASMemberPhoneEditActivity.this, editIASEDitMemberPhoneNumObserver);
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        };

        // Only a successful result counts as saved; otherwise the dialog closes and the screen
        // stays open.
        editIASEDitMemberPhoneNumObserver = new Observer<FamilyResultModel>() {
            @Override
            public void onChanged(FamilyResultModel familyResultModel) {
                mLoadingDialog.dismiss();
                if (familyResultModel == null || !familyResultModel.IsSuccess) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("mPhoneNum", mPhoneNum);
                setResult(120, intent);
                finish();
            }
        };
    }
    /**
     * 发送指令并返回结果
     */
    private void sendCommond() {
        try {
            JSONArray paramVals = new JSONArray();
            paramVals.put(mPhoneNum);
            JSONObject object = new JSONObject();
            object.put("IMEI", terId);
            object.put("CmdCode", ic == 17 ? "32000" : "1051");
            object.put("SendQualityLevel", 2);
            object.put("ParamVals", paramVals);
            // The call runs asynchronously and delivers its callback on the main thread, so the
            // callback can touch the dialog and finish the activity directly. The member list is
            // neither changed nor sent on this path.
            CC.obtainBuilder("component_order").setActionName("order_send_command").addParam("order_key_command_json", object.toString()).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    // The dialog is dismissed before the result is checked, so every callback
                    // closes it.
                    mLoadingDialog.dismiss();
                    if (result.isSuccess()) {
                        // Only send result 3 closes the screen. Any other result, or a failed
                        // call, leaves it open after the loading dialog is dismissed.
                        if (((Integer) result.getDataItem("order_key_send_result")).intValue() == 3) {
                            Intent intent = new Intent();
                            intent.putExtra("mPhoneNum", mPhoneNum);
                            setResult(120, intent);
                            finish();
                        }
                    }
                }
            });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        et_member_num = (EditText) findViewById(R.id.et_member_num);
        tv_title.setText(getResources().getString(R.string.dialog_member_phone_num2));
        et_member_num.setHint(getResources().getString(R.string.text_input_you_phone_num));

        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_clear_msg = (TextView) findViewById(R.id.tv_clear_msg);
        tv_clear_msg.setText(R.string.save);
        tv_cancel.setVisibility(View.VISIBLE);
        tv_clear_msg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_cancel == v.getId()) {
            finish();
        } else if (R.id.tv_clear_msg == v.getId()) {
            mPhoneNum = et_member_num.getText().toString();
            if (isOkPhone(mPhoneNum)) {
                mLoadingDialog.show();
                // Here only role 2 on the user's own entry takes the command path. Every other
                // case updates the list and saves it.
                if (mOperateRole==2&&isYourself){
                    sendCommond();
                }else{
                    if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
                        // ShortNum, Tel and UserAccount all take the new number, so after saving,
                        // the member's phone and short number hold the same value.
                        mFamilyList.get(mFamilyIndex).ShortNum = mPhoneNum;
                        mFamilyList.get(mFamilyIndex).Tel = mPhoneNum;
                        mFamilyList.get(mFamilyIndex).UserAccount = mPhoneNum;
                    }
                    // Every member still lacking a short number gets its Tel copied in before the
                    // list is sent. A member with Tel 555 and an empty ShortNum is sent with
                    // ShortNum 555.
                    for (int i = 0; i < mFamilyList.size(); i++) {
                        if (TextUtils.isEmpty(mFamilyList.get(i).ShortNum)) {
                            mFamilyList.get(i).ShortNum = mFamilyList.get(i).Tel;
                        }
                    }
                    // Sends the whole list with this user's id and terId. The result observer
                    // dismisses the dialog and returns code 120.
                    individualAndStudentInfoViewModel.editIASEDitMemberPhoneNum(mUser.UserId, terId, mFamilyList).observe(IASMemberPhoneEditActivity.this, editIASEDitMemberPhoneNumObserver);
                }
                UmengStatisticUtil.setUmengOnEvent(IASMemberPhoneEditActivity.this, "VKChangeMemberPhoneEvent", "修改成员手机号码事件-修改并保存了");
            }
        } else if (R.id.iv_clean == v.getId()) {
            et_member_num.setText("");
        }
    }

    //判断短号是否已存在
    public boolean isOkPhone(String nickname) {
        // Accepts only 2 to 11 ASCII digits: "12" passes, while "1" and "12a" fail with the format
        // toast. Empty input is caught first, with its own toast.
        boolean isNumber = Pattern.matches("[0-9]*", nickname);
        if (TextUtils.isEmpty(nickname)) {
            ToastHelper.showToast(getResources().getString(R.string.toast_edit_member_num_not_null));
            return false;
        } else if (!isNumber || nickname.length() < 2 || nickname.length() > 11) {
            ToastHelper.showToast(getResources().getString(R.string.shoujihao_editer_error2));
            return false;
        } else if (mFamilyList != null) {
            for (int i = 0; i < mFamilyList.size(); i++) {
                if (nickname.equals(mFamilyList.get(i).ShortNum)) {
                    ToastHelper.showToast(getResources().getString(R.string.toast_edit_num_not_add_same_num));
                    return false;
                }
            }
        } else {
            return true;
        }

        return true;
    }
}
