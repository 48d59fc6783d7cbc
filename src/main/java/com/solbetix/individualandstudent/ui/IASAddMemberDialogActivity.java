/*
 * Shows a dialog for adding one family member, by nickname and phone number, to a device's member
 * list that arrives with the launching intent. The first tap on confirm validates the input and
 * swaps the input fields for a confirmation text. A second tap asks the view model whether the
 * number already has an account. That observer then appends the new entry in a free Sort slot,
 * submits the whole list and opens an SMS invitation. The contacts picker can fill the phone
 * field, which is respaced as the user types. Any dismissal of the dialog sets result code 116 and
 * finishes the activity.
 */
package com.solbetix.individualandstudent.ui;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.IndividualAndStudentRepository;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.data.remote.model.FamilyResultModel;
import com.solbetix.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class IASAddMemberDialogActivity extends BaseActivity {
    private TextView tv_order_member_nickname, tv_order_desc_or_title, tv_order_cancel, tv_order_confirm;
    /**
     * Built once by initDialog; its dismiss listener finishes the activity, so closing the dialog
     * closes the whole screen.
     */
    private Dialog dialog;
    private EditText et_member_nickname, et_mobile_show;
    private ImageView iv_nickname_clean, iv_clean, iv_contacts;
    private IndividualAndStudentInfoViewModel infoViewModel;

    /**
     * Runs when the save request reports back, and hides both the loading dialog and the main
     * dialog; hiding the main one then finishes the activity with result 116.
     */
    private Observer<FamilyResultModel> editIASEDitMemberPhoneNumObserver;
    /**
     * Receives the account-existence answer and performs the actual save and SMS step; see
     * subscribeUI.
     */
    private Observer<BaseModel<Boolean>> isPhoneNumValidObserver;

    /**
     * Read from the intent; its II value identifies the device in the save request.
     */
    private Device mDevice;
    private LinearLayout ll_mobile_show,ll_nickname_show;
    private TextView tv_tips;
    private static final int CODE_CONTACTS_REQUEST = 160;
    /**
     * Current members from the intent; isOkPhone checks it for duplicate numbers, and the new
     * entry is appended to this same list, which is sent whole on save.
     */
    private ArrayList<FamilyModel> mFamilyList;
    /**
     * Set to 2 by the first confirm tap, and back to 1 by the second tap and by cancel.
     */
    private int showContent = 1;//1:展示输入昵称和手机号码;2:展示确认文案
    private String terName;
	/**
	 * Set by the existence check before sendMsg runs, so it chooses which SMS ending is used.
	 */
	private boolean isAccountExist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //此处重设dialog的宽度，这么做才能让dialog左右居中
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        // Intent data is read first, because the dialog's handlers and the observers use
        // mFamilyList, mDevice and terName.
        initData();
        initDialog();
        // The observers are created after the dialog is shown; they are used only from a later
        // confirm tap.
        subscribeUI();
    }

    /**
     * 初始化ViewModel及观察者
     */
    private void subscribeUI() {
        IndividualAndStudentInfoViewModel.Factory factory = new IndividualAndStudentInfoViewModel.Factory(
                new IndividualAndStudentRepository());
        // The factory supplies a new repository; ViewModelProviders returns the existing view
        // model for this activity if one is already held.
        infoViewModel = ViewModelProviders.of(this, factory).get(IndividualAndStudentInfoViewModel.class);
        //保存成员信息
        editIASEDitMemberPhoneNumObserver = new Observer<FamilyResultModel>() {
            @Override
            public void onChanged(@Nullable FamilyResultModel data) {
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        };
        //判断手机号码是否存在
        isPhoneNumValidObserver = new Observer<BaseModel<Boolean>>() {
            @Override
            public void onChanged(@Nullable BaseModel<Boolean> data) {
                if (data != null) {
					// Any value other than a true Data, including null Data, counts as a number
					// with no account.
					isAccountExist = Boolean.TRUE.equals(data.Data);
                    int sort = 6;
                    ArrayList<Integer> orders = new ArrayList<>();
                    // Starts at 0, so the Sort of every entry is counted when looking for a
                    // free slot.
                    for (int i = 0; i < mFamilyList.size(); i++) {
                        orders.add(mFamilyList.get(i).Sort);
                    }
                    // Picks the lowest Sort value from 2 to 6 not yet used by any entry; if all
                    // are taken, the default 6 is reused.
                    for (int i = 2; i < 7; i++) {
                        // Example: with Sorts 1, 2 and 4 in use, the loop stops at 3; with 2
                        // through 6 all in use, sort stays 6.
                        if (!orders.contains(i)) {
                            sort = i;
                            break;
                        }
                    }
                    //新增成员如果第一位手机号码为空，则移除第一位
                    FamilyModel familyModel = new FamilyModel();
                    familyModel.Name = et_member_nickname.getText().toString();
                    familyModel.Relation = "";
                    // The formatter's spaces are stripped, so Tel holds the bare digits; the same
                    // value also fills ShortNum and UserAccount.
                    familyModel.Tel = et_mobile_show.getText().toString().replace(" ", "");
                    familyModel.ShortNum = et_mobile_show.getText().toString().replace(" ", "");
                    familyModel.Sort = sort;
                    familyModel.UserAccount = familyModel.Tel;
                    mFamilyList.add(familyModel);
                    // If the list was empty, index 0 is the new entry, whose Sort lies between 2
                    // and 6, so it is never removed here.
                    if (mFamilyList.get(0).Sort == 1 && TextUtils.isEmpty(mFamilyList.get(0).Tel)) {
                        mFamilyList.remove(0);
                    }
                    // The result arrives through editIASEDitMemberPhoneNumObserver, which closes
                    // the dialogs.
                    infoViewModel.editIASEDitMemberPhoneNum(mUser.UserId, mDevice.II, mFamilyList).observe(IASAddMemberDialogActivity.this, editIASEDitMemberPhoneNumObserver);
                    // The SMS screen opens at once, before the save result arrives; the fields are
                    // cleared only after their text has been read above.
                    sendMsg(et_mobile_show.getText().toString().replace(" ", ""));
                    et_member_nickname.setText("");
                    et_mobile_show.setText("");
                } else {
                    // A null answer only hides the loading dialog; nothing is saved and the main
                    // dialog stays open.
                    if (null != mLoadingDialog) {
                        mLoadingDialog.dismiss();
                    }
                }
            }
        };
    }


    /**
     * 发送消息
     */
    public void sendMsg(String mobile) {
        // The smsto: URI addresses the given number; the body joins the download URL from manifest
        // metadata with string resources.
        Uri smsToUri = Uri.parse("smsto:" + mobile);
        String shareText = "";
        // If the metadata lookup throws, shareText stays empty and the message starts with the
        // fixed text.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            shareText = info.metaData.getString("APP_DOWNLOAD_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The ending depends on isAccountExist: the without_psw tip when the number already has an
        // account, otherwise the other tip.
        mIntent.putExtra("sms_body", shareText
                + getResources().getString(R.string.text_member_manager_msg_tip_pre) +
                getResources().getString(R.string.app_name) +
                getResources().getString(R.string.text_member_manager_msg_tip_pre1) + mobile +

                ((isAccountExist) ? getResources().getString(R.string.text_member_manager_msg_tip_last_without_psw) : getResources().getString(R.string.text_member_manager_msg_tip_last)));
        startActivity(mIntent);
    }

    /**
     * 初始化弹窗布局
     */
    private void initDialog() {
        // The guard binds views and listeners only once; the show and keyboard steps at the end
        // run on every call.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog_tip);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_tip2, null);
            tv_order_member_nickname = view.findViewById(R.id.tv_order_member_nickname);
            tv_order_desc_or_title = view.findViewById(R.id.tv_order_desc_or_title);
            ll_mobile_show = view.findViewById(R.id.ll_mobile_show);
            ll_nickname_show = view.findViewById(R.id.ll_nickname_show);
            et_member_nickname = view.findViewById(R.id.et_member_nickname);
            et_mobile_show = view.findViewById(R.id.et_mobile_show);
            iv_nickname_clean = view.findViewById(R.id.iv_nickname_clean);
            iv_clean = view.findViewById(R.id.iv_clean);
            tv_tips = view.findViewById(R.id.tv_tips);
            iv_contacts = view.findViewById(R.id.iv_contacts);
            tv_order_cancel = view.findViewById(R.id.tv_order_cancel);
            tv_order_confirm = view.findViewById(R.id.tv_order_confirm);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yuanjiao_dialog));
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // A fixed width of 301 dp, converted to pixels for the screen density.
            lp.width = ScreenUtil.dip2px(this, 301);
            dialogWindow.setAttributes(lp);
            et_member_nickname.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // INVISIBLE rather than GONE keeps the icon's space, so the field does not
                    // shift as text appears and clears.
                    if (s.length() > 0) {
                        iv_nickname_clean.setVisibility(View.VISIBLE);
                    } else {
                        iv_nickname_clean.setVisibility(View.INVISIBLE);
                    }
                }
            });
            et_mobile_show.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field skips formatting; afterTextChanged still hides the clear
                    // icon.
                    if (s == null || s.length() == 0)
                        return;
                    // 按 3-4-4 格式在手机号码中插入空格
                    StringBuilder sb = new StringBuilder();
                    // Characters at indexes 3 and 8 are kept even if they are spaces, and every
                    // other space is dropped. When the built text reaches 4 or 9 characters
                    // without ending in a space, a space goes in before the last character.
                    // Example: 13812345678 becomes 138 1234 5678.
                    for (int i = 0; i < s.length(); i++) {
                        if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                            sb.append(s.charAt(i));
                            if ((sb.length() == 4 || sb.length() == 9)) {
                                if (sb.charAt(sb.length() - 1) != ' ') {
                                    sb.insert(sb.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    // setText re-enters this watcher, but the text it sets already matches the
                    // format, so the second pass changes nothing.
                    if (!sb.toString().equals(s.toString())) {
                        // The cursor goes just past the edited character. It moves one further
                        // when typing lands on an inserted space, and one back on a deletion.
                        // Example: typing a fourth digit after 138 gives start 3 and before 0, and
                        // sb.charAt(3) is the new space, so the cursor lands at 5, after 138 1.
                        int index = start + 1;
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }
                        et_mobile_show.setText(sb.toString());
                        et_mobile_show.setSelection(index);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        iv_clean.setVisibility(View.VISIBLE);
                    } else {
                        iv_clean.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Every dismissal, whether from cancel, a finished save, back or a tap outside,
            // reports 116 with an empty intent and hides the keyboard before finishing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Intent data = new Intent();
                    setResult(116, data);
                    closeKeyboard();
                    finish();
                }
            });
            iv_nickname_clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_member_nickname.setText("");

                }
            });
            iv_clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_mobile_show.setText("");
                }
            });
            iv_contacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onActivityResult matches request code 113 to read the picked contact.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 113);
                }
            });
            tv_order_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing first triggers the listener that finishes the activity; the
                    // resets below restore the dialog views to the input step.
                    dialog.dismiss();
                    showContent = 1;
                    et_member_nickname.setText("");
                    et_mobile_show.setText("");
                    tv_tips.setVisibility(View.GONE);
                    ll_mobile_show.setVisibility(View.VISIBLE);
                    tv_order_desc_or_title.setVisibility(View.VISIBLE);
                    ll_nickname_show.setVisibility(View.VISIBLE);
                    tv_order_member_nickname.setVisibility(View.VISIBLE);
                }
            });
            tv_order_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation runs on both taps; the hidden fields keep their text, so the
                    // second tap checks the same input again.
                    if (isOkPhone()) {
                        if (showContent == 1) {
                            showContent = 2;
                            tv_tips.setVisibility(View.VISIBLE);
                            ll_mobile_show.setVisibility(View.GONE);
                            ll_nickname_show.setVisibility(View.GONE);
                            tv_order_desc_or_title.setVisibility(View.GONE);
                            tv_order_member_nickname.setVisibility(View.GONE);
                            // The confirmation shows the number with its display spaces, plus
                            // terName.
                            String dialogText = String.format(Locale.ENGLISH, getString(R.string.individualandstudent_member_add_dialog_text), et_mobile_show.getText().toString(), terName);
                            tv_tips.setText(dialogText);
                        } else {
                            showContent = 1;
                            // The loading dialog stays up until one of the two observers, onStop
                            // or onDestroy hides it.
                            mLoadingDialog.show();
                            infoViewModel.getMemberPhoneNumIsValid(et_mobile_show.getText().toString().replace(" ", "")).observe(IASAddMemberDialogActivity.this, isPhoneNumValidObserver);
                            UmengStatisticUtil.setUmengOnEvent(IASAddMemberDialogActivity.this, "VKAddMemberEvent", "添加成员事件-修改并保存了");
                        }
                    }
                }
            });
        }
        // Runs on every call, not just the first.
        dialog.show();
        // The keyboard is requested 100 ms after the dialog is shown, not in the same step.
        et_member_nickname.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_member_nickname,0);
            }
        }, 100);
    }

    /**
     * 初始化传递过来的页面数据
     */
    private void initData() {
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        // mFamilyList is used without a null check in isOkPhone and in the save observer, so the
        // launcher must supply it.
        mFamilyList = intent.getParcelableArrayListExtra("mFamilyList");
        terName = intent.getStringExtra("terName");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * 验证输入的昵称和手机号码
     *
     * @return 输入是否有效
     */
    public boolean isOkPhone() {
        // Spaces are removed first, so 138 1234 5678 matches exactly 11 digits; any other length,
        // or a non-digit, fails.
        String member_phone = et_mobile_show.getText().toString().replace(" ", "");
        boolean b = Pattern.matches("\\d{11}", member_phone);
        // Checks run in order, and the first failure shows its toast and returns, so at most one
        // message appears.
        if (TextUtils.isEmpty(et_member_nickname.getText().toString())) {
            ToastHelper.showToast(getResources().getString(R.string.hint_please_input_member_nickname));
            return false;
        }
        // This tests the raw text, so a field holding only spaces passes here but fails the digit
        // pattern above.
        if (TextUtils.isEmpty(et_mobile_show.getText().toString())) {
            ToastHelper.showToast(getResources().getString(R.string.toast_edit_member_num_not_null));
            return false;
        }
        if (!b) {
            ToastHelper.showToast(getResources().getString(R.string.shoujihao_editer_error));
            return false;
        }
        // Rejects a number that any existing member already holds; entries with an empty Tel are
        // skipped.
        for (int i = 0; i < mFamilyList.size(); i++) {
            String contact = mFamilyList.get(i).Tel;
            if (!TextUtils.isEmpty(contact)) {
                if (contact.equals(et_mobile_show.getText().toString().replace(" ", ""))) {
                    ToastHelper.showToast(getResources().getString(R.string.toast_edit_num_not_add_same_num));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker's result is handled; a cancelled pick, which has null data, is
        // ignored.
        if (requestCode == 113 && data != null) {
            Cursor cursor = null;
            Cursor phone = null;
            try {
                ContentResolver resolver = getContentResolver();
                // The picked contact's row supplies its id, which then selects all of that
                // contact's phone rows.
                cursor = resolver.query(data.getData(), null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract
                        .CommonDataKinds.Phone.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract
                        .CommonDataKinds.Phone._ID));
                phone = resolver.query(ContactsContract.CommonDataKinds.Phone
                                .CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone
                        .CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                if (phone == null || phone.getCount() == 0) {
                    return;
                }
                // Each phone row overwrites the field, so the last number listed is the one shown;
                // the phone watcher then respaces it.
                while (phone.moveToNext()) {
                    String phoneNum = phone.getString(phone.getColumnIndex
                            (ContactsContract.CommonDataKinds.Phone.NUMBER));
                    et_mobile_show.setText(phoneNum);
                }
            } catch (Exception e) {
                // Any failure while reading is only logged.
                e.printStackTrace();
            } finally {
                // Both cursors are closed here, including on the early returns above.
                if (phone != null)
                    phone.close();
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading dialog whenever the screen stops, for example while the SMS app opened
        // by sendMsg is in front.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the base class tears the activity down.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void closeKeyboard() {
        //隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            // Uses the activity window's token; the dismiss listener calls this before finish.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
