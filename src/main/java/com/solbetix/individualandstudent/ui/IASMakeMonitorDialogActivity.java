/*
 * Dialog-styled screen that sends a listen-in command for one device. onCreate reads the device,
 * the family member list and the current number from the intent extras, then shows the number. The
 * select row opens IASSelectMonitorNumActivity with the list, and a reply from it replaces
 * mFamilyNumber and redraws it. Confirm builds the command JSON and hands it to the order
 * component through an asynchronous CC call, keeping the loading dialog up until the callback.
 * Only a send result of 3 closes the screen.
 */
package com.solbetix.individualandstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ToastHelper;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监听弹窗
 * <p>
 * Shows the listening number ("mFamilyNumber", may be empty), lets another member's number be
 * picked, and sends the listen-in command with it: the device calls that number back.
 */
public class IASMakeMonitorDialogActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult; the picker's reply must also carry result code 112
     * to be taken.
     */
    private static final int REQUEST_SELECT_NUM = 111;
    private Device mDevice;
    private ArrayList<FamilyModel> mFamilyList;
    private String mFamilyNumber;
    private TextView tv_monitor_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ias_monitor);
        // A tap outside the window finishes the activity the same way cancel does, so nothing is
        // sent.
        setFinishOnTouchOutside(true);
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        mFamilyList = intent.getParcelableArrayListExtra("mFamilyList");
        mFamilyNumber = intent.getStringExtra("mFamilyNumber");
        tv_monitor_num = (TextView) findViewById(R.id.tv_monitor_num);
        showNumber();
        addListener(R.id.ll_select_monitor_num, R.id.tv_ias_dialog_cancel, R.id.tv_ias_dialog_confirm);
    }

    /**
     * A null or empty mFamilyNumber shows the not-set hint instead of a blank field; this runs on
     * create and again after a new number is picked.
     */
    private void showNumber() {
        if (TextUtils.isEmpty(mFamilyNumber)) {
            tv_monitor_num.setText(R.string.text_not_set_phone_num_tip);
        } else {
            tv_monitor_num.setText(mFamilyNumber);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.ll_select_monitor_num == v.getId()) {
            Intent intent = new Intent(this, IASSelectMonitorNumActivity.class);
            intent.putExtra("mFamilyList", mFamilyList);
            startActivityForResult(intent, REQUEST_SELECT_NUM);
        } else if (R.id.tv_ias_dialog_cancel == v.getId()) {
            finish();
        } else if (R.id.tv_ias_dialog_confirm == v.getId()) {
            // The number is the command's only parameter, so an empty one stops here with a toast,
            // before the loading dialog opens.
            if (TextUtils.isEmpty(mFamilyNumber)) {
                ToastHelper.showToast(getString(R.string.toast_not_set_listening_num));
                return;
            }
            sendCommond();
        }
    }

    /**
     * 下发监听指令, the same number command as the member phone screen sends
     */
    private void sendCommond() {
        try {
            JSONArray paramVals = new JSONArray();
            paramVals.put(mFamilyNumber);
            JSONObject object = new JSONObject();
            // The device type IC picks the command code: 17 sends "32000" and any other value
            // sends "1051". The number is the single entry of ParamVals.
            object.put("IMEI", mDevice.II);
            object.put("CmdCode", mDevice.IC == 17 ? "32000" : "1051");
            object.put("SendQualityLevel", 2);
            object.put("ParamVals", paramVals);
            mLoadingDialog.show();
            // The callback runs on the main thread, so dismiss, toast and finish need no hand-off.
            // The result data is read only when the CC call itself succeeded.
            CC.obtainBuilder("component_order").setActionName("order_send_command").addParam("order_key_command_json", object.toString()).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    mLoadingDialog.dismiss();
                    // 3 means the command reached the device
                    Integer sendResult = result.isSuccess() ? (Integer) result.getDataItem("order_key_send_result") : null;
                    // A null item, from a failed call or a missing key, and any code other than 3
                    // both end in the fail toast and leave the dialog open for another try.
                    if (sendResult != null && sendResult == 3) {
                        ToastHelper.showToast(getString(R.string.ias_monitor_send_success));
                        finish();
                    } else {
                        ToastHelper.showToast(getString(R.string.ias_monitor_send_fail));
                    }
                }
            });
        } catch (Exception e) {
            // A JSON build error is only logged; no toast is shown.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no intent, leaves the old number in place.
        if (requestCode == REQUEST_SELECT_NUM && resultCode == 112 && data != null) {
            mFamilyNumber = data.getStringExtra("selectListeningNum");
            showNumber();
        }
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
