/*
 * An edit screen for the selected device's phone number. The head bar's back icon is hidden, and a
 * cancel item and a save item are shown. Save strips spaces, checks the number, and sends the
 * device's II as IMEI with the number as TerMobile, as a JSON string, through saveCarInfo. On
 * success it stores the number in the device's TMB, opens IASMakeCallDialogActivity with it and
 * closes.
 */
package com.solbetix.individualandstudent.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ToastHelper;

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.IndividualAndStudentRepository;
import com.solbetix.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置设备电话号码
 * <p>
 * Asks for the device's SIM number when it has none, saves it as the device's TerMobile and then
 * offers the call.
 */
public class IASDevicePhoneNumEditActivity extends BaseActivity {
    private EditText et_device_phone_num;
    private Device mDevice;
    private String mPhoneNum;
    private IndividualAndStudentInfoViewModel infoViewModel;
    private Observer<BaseModel> saveObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_device_phone_num_edit);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ias_device_phone_num_title);
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        TextView tv_clear_msg = (TextView) findViewById(R.id.tv_clear_msg);
        // The head bar's tv_clear_msg item is relabelled and used as the save button.
        tv_clear_msg.setText(R.string.save);
        tv_clear_msg.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        et_device_phone_num = (EditText) findViewById(R.id.et_device_phone_num);
        // Focus goes straight to the number field.
        et_device_phone_num.requestFocus();
        addListener(R.id.tv_cancel, R.id.tv_clear_msg, R.id.iv_clean);

        infoViewModel = ViewModelProviders.of(this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository())).get(IndividualAndStudentInfoViewModel.class);
        // Once saved, the call dialog is offered with the new number
        saveObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel model) {
                mLoadingDialog.dismiss();
                // On failure the screen stays open with the typed number, so the user can retry.
                if (model.Code != 1) {
                    ToastHelper.showToast(model.Message);
                    return;
                }
                // Updates this screen's Device object with the saved number.
                mDevice.TMB = mPhoneNum;
                Intent intent = new Intent(IASDevicePhoneNumEditActivity.this, IASMakeCallDialogActivity.class);
                // The key matches what IASMakeCallDialogActivity reads.
                intent.putExtra("phoneNum", mPhoneNum);
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_cancel == v.getId()) {
            finish();
        } else if (R.id.iv_clean == v.getId()) {
            et_device_phone_num.setText("");
        } else if (R.id.tv_clear_msg == v.getId()) {
            // Spaces are removed before checking, so "+86 123 456" is checked and saved as
            // "+86123456".
            mPhoneNum = et_device_phone_num.getText().toString().replace(" ", "");
            if (mPhoneNum.isEmpty()) {
                ToastHelper.showToast(getString(R.string.toast_edit_member_num_not_null));
                return;
            }
            // Allows one optional leading plus followed by digits only. For example, "+8612"
            // passes and "12-34" fails.
            if (!Pattern.matches("\\+?\\d+", mPhoneNum)) {
                ToastHelper.showToast(getString(R.string.ias_device_phone_num_error));
                return;
            }
            try {
                JSONObject carInfo = new JSONObject();
                carInfo.put("IMEI", mDevice.II);
                carInfo.put("TerMobile", mPhoneNum);
                // Shown just before the request. saveObserver dismisses it when the reply arrives.
                mLoadingDialog.show();
                infoViewModel.saveCarInfo(carInfo.toString()).observe(this, saveObserver);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
