/*
 * A dialog-style screen that takes the member, the operator's role, a self flag and the selected
 * device from its intent, and fills its message from the nickname, phone and terminal-name extras.
 * Confirm shows the loading dialog and asks the view model to delete by the device's II, the
 * current user's id and the member's user id. deleteObserver then handles the reply. Cancel, or a
 * tap outside, just closes the screen.
 */
package com.solbetix.individualandstudent.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ToastHelper;

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.IndividualAndStudentRepository;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.util.DestroyActivityUtil;
import com.solbetix.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.Locale;

/**
 * 删除成员弹窗
 * <p>
 * Confirms and deletes the member shown on the info page. On success the info page closes, and
 * so does the member list when a company account removed itself (roles 1 and 3).
 */
public class IASDeleteMemberDialogActivity extends BaseActivity {
    private FamilyModel mFamily;
    private int mOperateRole;
    private boolean isYourself;
    private Device mDevice;
    private IndividualAndStudentInfoViewModel infoViewModel;
    private Observer<BaseModel> deleteObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ias_confirm);
        setFinishOnTouchOutside(true);
        Intent intent = getIntent();
        mFamily = intent.getParcelableExtra("mFamily");
        // Defaults to 4 when the extra is missing, which never matches the 1 or 3 check.
        mOperateRole = intent.getIntExtra("mOperateRole", 4);
        isYourself = intent.getBooleanExtra("isYourself", false);
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_ias_dialog_title)).setText(R.string.ias_delete_member_title);
        ((TextView) findViewById(R.id.tv_ias_dialog_msg)).setText(String.format(Locale.ENGLISH,
                getString(R.string.ias_delete_member_text), intent.getStringExtra("nickNmae"),
                intent.getStringExtra("phoneNum"), intent.getStringExtra("terName")));
        addListener(R.id.tv_ias_dialog_cancel, R.id.tv_ias_dialog_confirm);

        infoViewModel = ViewModelProviders.of(this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository())).get(IndividualAndStudentInfoViewModel.class);
        deleteObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel model) {
                // The loading dialog is dismissed first, so it closes on both the failure and the
                // success path.
                mLoadingDialog.dismiss();
                // Code 1 is success. Any other code toasts the server's message and closes without
                // touching the other screens.
                if (model.Code != 1) {
                    ToastHelper.showToast(model.Message);
                    finish();
                    return;
                }
                // Sets the member list's static refresh flag so it reloads its members.
                IASMemberManagerActivity.isNeedRefreshFamilyMemberList = true;
                DestroyActivityUtil.destoryActivity("IASMemberInfoActivity");
                // For example, role 3 deleting itself closes both the info page and the list. Role
                // 2 deleting itself, or role 1 deleting someone else, closes only the info page.
                if (isYourself && (mOperateRole == 1 || mOperateRole == 3)) {
                    DestroyActivityUtil.destoryActivity("IASMemberManagerActivity");
                }
                finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_ias_dialog_confirm == v.getId()) {
            mLoadingDialog.show();
            // Each confirm starts a new request, and the same observer handles whichever reply
            // arrives.
            infoViewModel.deleteFamilyMember(mDevice.II, mUser.UserId, mFamily.UserId).observe(this, deleteObserver);
        } else {
            finish();
        }
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
