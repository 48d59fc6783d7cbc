/*
 * Shows one family member picked from the list that IASMemberManagerActivity passes in, and opens
 * the delete, nickname-edit and phone-edit screens that the integer role and isYourself flag
 * allow. onCreate binds views before initData, which reads the extras and fills labels, arrows and
 * the delete icon. Edits come back through onActivityResult, which updates the member in memory
 * and the labels and sets the manager's static refresh flag. On destroy it clears the manager's
 * static guard against opening this page twice.
 */
package com.solbetix.individualandstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.util.DestroyActivityUtil;

import java.util.ArrayList;

/**
 * 成员信息页面
 */

public class IASMemberInfoActivity extends BaseActivity {

    /**
     * Stays null unless both the list and a real index arrive; edits write into this object, so
     * later screens get the updated values.
     */
    private FamilyModel mFamily;
    private ImageView ivMemberInfoArrowRight1;
    /**
     * True when the manager marked the clicked row as the signed-in user's own entry.
     */
    private boolean isYourself;
    /**
     * Role chosen by the manager: 99 for an agent, 1 or 3 for company users, 2 for an isIMEI user,
     * and 4 otherwise; 4 is also the default, and it blocks delete and phone edit.
     */
    private int mOperateRole;
    /**
     * Header icon used as the delete button; shown only for roles 99, 1, 2 and 3.
     */
    private ImageView llClear;
    private TextView tvMemberInfoDeviceNickname;
    private TextView tvLoginAccount;
    private TextView tvMemberPhoneNum;
    /**
     * The full list and index are passed on to the edit screens so they work on the same entry.
     */
    private ArrayList<FamilyModel> mFamilyList;
    private int mFamilyIndex;
    private ImageView ivMemberInfoPhoneArrowRight;
    private Device mDevice;
    /**
     * Label sent to the delete dialog: TN, or II as text when TN is empty or the literal "null".
     */
    private String terName;

    @Override
    protected void onDestroy() {
        // Lets the manager open a detail page again once this one is gone.
        IASMemberManagerActivity.isJumpToMemberInfoActivity = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_member);

        // Views must be bound before initData writes into them.
        initView();
        initData();
        subscribeUI();

        addListener(R.id.rl_return, R.id.iv_head_right, R.id.rl_member_info_nickname, R.id.rl_member_phone_num);
    }

    private void subscribeUI() {
    }

    private void initData() {
        Intent intent = getIntent();
        // An index of -1 means the extra was absent, and then mFamily stays null.
        mFamilyList = (ArrayList<FamilyModel>) intent.getSerializableExtra("mFamilyList");
        mFamilyIndex = intent.getIntExtra("mFamilyIndex", -1);
        if (mFamilyList != null && mFamilyIndex != -1) {
            mFamily = mFamilyList.get(mFamilyIndex);
        }
        // A missing role falls back to 4, the most restricted role.
        mOperateRole = intent.getIntExtra("mOperateRole", 4);
        isYourself = intent.getBooleanExtra("isYourself", false);
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        if (mFamily != null) {
            if (!TextUtils.isEmpty(mFamily.Name)) {
                tvMemberInfoDeviceNickname.setText(mFamily.Name);
            }
            // The phone label prefers ShortNum and falls back to Tel, and the literal "null"
            // counts as empty. Example: ShortNum "null" and Tel "123" shows "123".
            if (!TextUtils.isEmpty(mFamily.ShortNum) && !"null".equals(mFamily.ShortNum)) {
                tvMemberPhoneNum.setText(mFamily.ShortNum);
            } else if (!TextUtils.isEmpty(mFamily.Tel)) {
                tvMemberPhoneNum.setText(mFamily.Tel);
            }
            if (!TextUtils.isEmpty(mFamily.Tel)) {
                tvLoginAccount.setText(mFamily.Tel);
            }
        }
        // For role 99 or 2 on the user's own entry, the signed-in account replaces the Tel shown
        // above.
        if ((mOperateRole == 99 || mOperateRole == 2) && isYourself) {
            tvLoginAccount.setText(mUser.UserAccount);
        }

        // Arrows mark the editable rows. Roles 1 and 3 show both arrows. Role 2 hides only the
        // nickname arrow on its own entry. Role 99 hides both. Other roles hide the nickname arrow
        // only on someone else's entry.
        if (mOperateRole == 2) {
            ivMemberInfoPhoneArrowRight.setVisibility(View.VISIBLE);
            if (isYourself){
                ivMemberInfoArrowRight1.setVisibility(View.GONE);
            }else {
                ivMemberInfoArrowRight1.setVisibility(View.VISIBLE);
            }

        } else if (mOperateRole == 3) {
            ivMemberInfoPhoneArrowRight.setVisibility(View.VISIBLE);
            ivMemberInfoArrowRight1.setVisibility(View.VISIBLE);

        } else if (mOperateRole == 1) {
            ivMemberInfoPhoneArrowRight.setVisibility(View.VISIBLE);
            ivMemberInfoArrowRight1.setVisibility(View.VISIBLE);
        } else if (mOperateRole == 99) {
            ivMemberInfoPhoneArrowRight.setVisibility(View.GONE);
            ivMemberInfoArrowRight1.setVisibility(View.GONE);
        } else if (!isYourself) {
            ivMemberInfoArrowRight1.setVisibility(View.GONE);
        }
        if (mOperateRole == 99 || mOperateRole == 1 ||
                mOperateRole == 2 || mOperateRole == 3) {
            llClear.setVisibility(View.VISIBLE);
        } else {
            llClear.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mDevice.TN) || "null".equals(mDevice.TN)) {
            terName = mDevice.II + "";
        } else {
            terName = mDevice.TN;
        }
    }

    private void initView() {
        llClear = (ImageView) findViewById(R.id.iv_head_right);
        llClear.setImageResource(R.drawable.msg_icon_delete);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_member_info);
        tvMemberInfoDeviceNickname = (TextView) findViewById(R.id.tv_member_info_device_nickname);
        ivMemberInfoArrowRight1 = findViewById(R.id.iv_member_info_arrow_right1);
        tvLoginAccount = (TextView) findViewById(R.id.tv_login_account);
        tvMemberPhoneNum = (TextView) findViewById(R.id.tv_member_phone_num);
        ivMemberInfoPhoneArrowRight = (ImageView) findViewById(R.id.iv_member_info_phone_arrow_right);
        // When the inherited type field is 2, the white delete icon replaces the default one.
        if (type == 2) {
            llClear.setImageResource(R.mipmap.icon_delete_white);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_return == v.getId()) {
            finish();
        } else if (R.id.iv_head_right == v.getId()) {
            if (mOperateRole == 4) {
                return;
            }
            DestroyActivityUtil.addDestoryActivity(this, "IASMemberInfoActivity");
            // The dialog gets the nickname and phone as they are shown now, so it reflects edits
            // made earlier on this page.
            Intent intent = new Intent(this, IASDeleteMemberDialogActivity.class);
            intent.putExtra("mFamily", mFamily);
            intent.putExtra("mOperateRole", mOperateRole);
            intent.putExtra("isYourself", isYourself);
            intent.putExtra("mFamilyIndex", mFamilyIndex);
            intent.putExtra("terName", terName);
            intent.putExtra("nickNmae", tvMemberInfoDeviceNickname.getText().toString());
            intent.putExtra("phoneNum", tvMemberPhoneNum.getText().toString());
            intent.putExtra("map_key_selected_device", mDevice);
            startActivity(intent);
        } else if (R.id.rl_member_info_nickname == v.getId()) {
            // Roles 1 and 3, and role 2 on another member's entry, can rename, but only a member
            // with a non-empty Tel. Roles 99 and 4 reach no branch and nothing happens.
            if (mOperateRole == 2 && isYourself) {
                //do nothing
                return;
            }
            if (mOperateRole == 1 || (mOperateRole == 2 && !isYourself)
                    || mOperateRole == 3) {
                if (mFamily == null || TextUtils.isEmpty(mFamily.Tel)) {
                    return;
                }
                Intent intent = new Intent(this, IASMemberNickNameEditActivity.class);
                intent.putExtra("mFamilyList", mFamilyList);
                intent.putExtra("mFamilyIndex", mFamilyIndex);
                intent.putExtra("terId", mDevice.II);
                // Request 121 pairs with result 122 in onActivityResult.
                startActivityForResult(intent, 121);
            }
        } else if (R.id.rl_member_phone_num == v.getId()) {
            // Every other role may edit the phone, including role 2 on its own entry.
            if (mOperateRole == 99 || mOperateRole == 4) {
                return;
            }
            Intent intent = new Intent(this, IASMemberPhoneEditActivity.class);
            intent.putExtra("mFamilyList", mFamilyList);
            intent.putExtra("mFamilyIndex", mFamilyIndex);
            intent.putExtra("mOperateRole", mOperateRole);
            intent.putExtra("isYourself", isYourself);
            intent.putExtra("terId", mDevice.II);
            intent.putExtra("ic", mDevice.IC);
            // Request 119 pairs with result 120 in onActivityResult.
            startActivityForResult(intent, 119);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 119 && resultCode == 120) {
            //change phone number
            if (data != null) {
                String mPhoneNum = data.getStringExtra("mPhoneNum");
                // Empty, "null" or unchanged values return early, so the manager is flagged for a
                // refresh only on a real change.
                if (TextUtils.isEmpty(mPhoneNum) || "null".equals(mPhoneNum)) {
                    return;
                }
                if (mPhoneNum.equals(tvMemberPhoneNum.getText().toString())) {
                    return;
                }
                // The manager's onResume reads and clears this flag, then reloads its list.
                IASMemberManagerActivity.isNeedRefreshFamilyMemberList = true;
                if (mFamily != null) {
                    // One number becomes the account, short number and Tel, and both labels show
                    // it.
                    mFamily.UserAccount = mPhoneNum;
                    mFamily.ShortNum = mPhoneNum;
                    mFamily.Tel = mPhoneNum;
                }
                tvMemberPhoneNum.setText(mPhoneNum);
                tvLoginAccount.setText(mPhoneNum);
            }
        }else if (requestCode == 121 && resultCode == 122) {
            //change nickname
            if (data != null) {
                String mNickname = data.getStringExtra("mNickname");
                if (TextUtils.isEmpty(mNickname) || "null".equals(mNickname)) {
                    return;
                }
                if (mNickname.equals(tvMemberInfoDeviceNickname.getText().toString())) {
                    return;
                }
                IASMemberManagerActivity.isNeedRefreshFamilyMemberList = true;
                mFamily.Name = mNickname;
                tvMemberInfoDeviceNickname.setText(TextUtils.isEmpty(mNickname) ? "" : mNickname);
            }
        }
    }
}
