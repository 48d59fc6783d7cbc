/*
 * Lets the user rename one family member: the member list and that member's index come from the
 * launching intent, and the current name is filled in. Save writes the new name into that list
 * entry and sends the entire list through the view model. A successful reply returns the name to
 * the caller under result code 122 and closes the screen. onCreate must call initView before
 * initData, because initData fills the field that initView looks up. It must also call subscribeUI
 * before any click, because onClick uses the view model and observer that subscribeUI creates.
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

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.IndividualAndStudentRepository;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.data.remote.model.FamilyResultModel;
import com.solbetix.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.ArrayList;

/**
 * 个人版修改成员昵称Activity
 */
public class IASMemberNickNameEditActivity extends BaseActivity {

    private EditText etMemberName;
    private IndividualAndStudentInfoViewModel infoViewModel;
    /**
     * Position of the member being renamed in mFamilyList. It is -1 when the intent carries none,
     * and then the field is not filled in and no entry is changed on save.
     */
    private int mFamilyIndex;
    private ArrayList<FamilyModel> mFamilyList;
    /**
     * Holds the text read from the field when Save is clicked. The observer returns this value, so
     * it must be set before the request starts.
     */
    private String mMemberName;
    private Observer<FamilyResultModel> editNickNameObserver;
    private long terId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member_nickname);
        initView();
        initData();
        subscribeUI();
        addListener(R.id.tv_cancel, R.id.tv_clear_msg, R.id.iv_clean_nick_name);
    }

    private void subscribeUI() {
        infoViewModel = ViewModelProviders.of(this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository())).get(IndividualAndStudentInfoViewModel.class);

        // Only a successful result counts as saved: the caller gets the new name and the screen
        // closes. Otherwise the field opens again and the screen stays.
        editNickNameObserver = new Observer<FamilyResultModel>() {
            @Override
            public void onChanged(FamilyResultModel familyResultModel) {
                if (familyResultModel == null || !familyResultModel.IsSuccess) {
                    mLoadingDialog.dismiss();
                    etMemberName.setEnabled(true);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("mNickname", mMemberName);
                setResult(122, intent);
                mLoadingDialog.dismiss();
                etMemberName.setEnabled(true);
                finish();
            }
        };
    }

    private void initData() {
        Intent intent = getIntent();
        mFamilyList = (ArrayList<FamilyModel>) intent.getSerializableExtra("mFamilyList");
        mFamilyIndex = intent.getIntExtra("mFamilyIndex", -1);
        terId = intent.getLongExtra("terId", 0);
        if (mFamilyList != null && mFamilyList.size() > 0) {
            // An index past the end or below zero returns early, before requestFocus, so the field
            // is neither filled in nor focused. With three members, an index of 3 stops here.
            if (mFamilyIndex >= mFamilyList.size()) {
                return;
            }
            if (mFamilyIndex < 0) {
                return;
            }
            etMemberName.setText(mFamilyList.get(mFamilyIndex).Name);
            etMemberName.setSelection(mFamilyList.get(mFamilyIndex).Name.length());
        } else {
            etMemberName.setHint(R.string.text_input_your_nickname);
        }

        etMemberName.requestFocus();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_member_nickname));

        etMemberName = findViewById(R.id.et_member_name);

        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvSure = findViewById(R.id.tv_clear_msg);
        tvSure.setText(R.string.save);
        tvCancel.setVisibility(View.VISIBLE);
        tvSure.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_cancel == id) {
            finish();
        } else if (R.id.tv_clear_msg == id) {
            mMemberName = etMemberName.getText().toString();
            if (isOkNickname(mMemberName)) {
                if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
                    // The entry is renamed in place before the request, and the whole list is
                    // sent, not just this member. The list keeps the new name even if the save
                    // fails.
                    mFamilyList.get(mFamilyIndex).Name = mMemberName;
                }
                mLoadingDialog.show();
                // The field stays disabled until the observer runs, and the observer turns it back
                // on for both success and failure.
                etMemberName.setEnabled(false);
                // Each click observes a new result with the same observer, tied to this activity's
                // lifecycle.
                infoViewModel.editIASEDitMemberPhoneNum(mUser.UserId, terId, mFamilyList).observe(this, editNickNameObserver);
                UmengStatisticUtil.setUmengOnEvent(IASMemberNickNameEditActivity.this, "VKChangeMemberNameEvent", "修改成员昵称事件-修改并保存了");
            }
        } else if (R.id.iv_clean_nick_name == id) {
            etMemberName.setText("");
        }
    }

    public boolean isOkNickname(String nickname) {
        // TextUtils.isEmpty only rejects null or zero-length text, so a name made only of spaces
        // passes.
        if (TextUtils.isEmpty(nickname)) {
            ToastHelper.showToast(getResources().getString(R.string.text_input_your_nickname));
            return false;
        }
        return true;
    }
}
