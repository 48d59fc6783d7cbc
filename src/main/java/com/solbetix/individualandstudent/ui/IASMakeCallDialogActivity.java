/*
 * Reuses the dialog_ias_confirm layout with a call title and confirm label, showing the number
 * passed as phoneNum. Confirm opens the dialer with a tel: URI built from it. Both buttons, and a
 * tap outside, close this screen.
 */
package com.solbetix.individualandstudent.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;

import com.solbetix.individualandstudent.R;

/**
 * 拨打设备电话弹窗
 * <p>
 * Shows the device's SIM number ("phoneNum"); confirm opens the system dialer with it.
 */
public class IASMakeCallDialogActivity extends BaseActivity {
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ias_confirm);
        setFinishOnTouchOutside(true);
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        ((TextView) findViewById(R.id.tv_ias_dialog_title)).setText(R.string.ias_make_call_title);
        ((TextView) findViewById(R.id.tv_ias_dialog_msg)).setText(mPhoneNum);
        ((TextView) findViewById(R.id.tv_ias_dialog_confirm)).setText(R.string.ias_make_call_confirm);
        addListener(R.id.tv_ias_dialog_cancel, R.id.tv_ias_dialog_confirm);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_ias_dialog_confirm == v.getId()) {
            // ACTION_DIAL hands the number to the dialer, so no call permission is needed
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNum));
            // Starts the dialer in its own task, apart from this app's screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Runs after both buttons, so the dialog does not remain behind the dialer.
        finish();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
