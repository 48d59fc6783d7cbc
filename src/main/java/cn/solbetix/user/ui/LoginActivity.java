/*
 * Runs the login screen: the user types or picks an account and password, and the view model
 * performs the login. Saved accounts arrive through the getUserList observer and fill
 * mAccountPasswordList and the popup, and the account watcher uses that list to autofill the
 * password. A login result with Code 1 opens one main page, picked by the "IC" value in the user's
 * ExtraData, and then closes this activity. onCreate needs its order: initView must bind the
 * fields before subscribeUI, because the observers write into them. The scan flow fills the
 * account from a code returned by component_camera.
 */
package cn.solbetix.user.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.user.ComponentUser;
import cn.solbetix.user.R;
import cn.solbetix.user.data.UserRepository;
import cn.solbetix.user.data.local.entiry.UserBean;
import cn.solbetix.user.viewmodel.LoginViewModel;
import cn.solbetix.user.widget.PopupAccountList;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, PopupAccountList.OnPopItemClickListener{
    /**
     * Typing here clears the password field and may refill it from a saved entry, so any code that
     * sets this text also resets the password.
     */
    private EditText mAccountView; //账号输入框
    private EditText mPasswordView; //密码输入框

    private LoginViewModel mLoginViewModel;

    private PopupAccountList mAccountList; //历史登录记录列表
    /**
     * Holds the same items, in the same order, as the popup's data, so a popup position can be
     * used as an index here.
     */
    private List<UserBean> mAccountPasswordList = new ArrayList<>(); //历史登录记录列表

    private View mIvCleanAccount;   //清除账号按钮
    private View mIvCleanPsw;   //清除密码按钮

    //是否还需要打开主页面
    private boolean mainpage_opened = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initData();
        initView();
        addListener(R.id.tv_login, R.id.cb_password_visible,
                R.id.tv_i_try_to_use, R.id.iv_clean_account, R.id.iv_clean_psw,R.id.tv_select_ip);
        subscribeUI();
    }

    private TextView mTvSelectIp;
    /**
     * Holds the 17 labels read in initData; onActivityResult uses the stored "ip_selected" value
     * as an index into it.
     */
    private List<String> ipList = new ArrayList<>();
    private void initData() {
        ipList.add(getString(R.string.user_language_ar));
        ipList.add(getString(R.string.user_language_zh));
        ipList.add(getString(R.string.user_language_hk));
        ipList.add(getString(R.string.user_language_en));
        ipList.add(getString(R.string.user_language_fr));
        ipList.add(getString(R.string.user_language_de));
        ipList.add(getString(R.string.user_language_hi));
        ipList.add(getString(R.string.user_language_id));
        ipList.add(getString(R.string.user_language_ja));
        ipList.add(getString(R.string.user_language_ko));
        ipList.add(getString(R.string.user_language_fa));
        ipList.add(getString(R.string.user_language_pt));
        ipList.add(getString(R.string.user_language_ru));
        ipList.add(getString(R.string.user_language_es));
        ipList.add(getString(R.string.user_language_th));
        ipList.add(getString(R.string.user_language_vi));
        ipList.add(getString(R.string.user_language_other));
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * 权限申请回调
     * @param requestCode 请求码
     * @param permissions 权限列表
     * @param grantResults 权限授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty grantResults array counts as a denial and shows
        // the dialog instead of opening the camera.
        if(requestCode == 1){
            //同意权限直接开启，禁止权限提示跳转设置页并解释
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){ //允许
                openCamera();
            } else { //禁止权限，跳转设置页提示用户
                new DialogSimple(this).setTitle(getString(R.string.user_permission_location_rationale))
                        .setMessage(getString(R.string.user_permission_location_rationale_again))
                        .setPositiveButton(R.string.user_confirm, new DialogSimple.OnClickListener() {
                            @Override
                            public void onClick() {
                                //跳转系统设置
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        }).show();
            }
        }
    }

    private void openCamera() {
        final String COMPONENT_NAME = "component_camera";
        final String ACTION_NAME = "camera_capture";
        final String RESULT_KEY = "camera_key_scan_code_value";
        // The callback is cancelled when this activity is destroyed and runs on the main thread,
        // so it may touch the views directly.
        CC.obtainBuilder(COMPONENT_NAME)
                .cancelOnDestroyWith(this)
                .setActionName(ACTION_NAME)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                // A failed call or a missing result item leaves both fields unchanged.
                if (result.isSuccess()) {
                    Object obj = result.getDataItem(RESULT_KEY);
                    String scanCode = null;
                    if (obj != null) {
                        scanCode = obj.toString();
                        mAccountView.setText(scanCode);
                        // Clearing runs after the account is set, because setting the account
                        // fires its watcher, which may have refilled a saved password for a
                        // matching account.
                        mPasswordView.setText("");
                    }
                }
            }
        });
    }

    private void initView() {
        findViewById(R.id.tv_i_try_to_use).setVisibility(View.GONE);
        mAccountView = findViewById(R.id.et_account);
        mPasswordView = findViewById(R.id.password);
        mIvCleanAccount = findViewById(R.id.iv_clean_account);
        mIvCleanPsw = findViewById(R.id.iv_clean_psw);

        //初始化登录账号列表弹窗
        mAccountList = new PopupAccountList(this, this);
        mAccountList.setOnPopItemClickListener(this);

        mAccountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears first, then scans every saved entry with a case-insensitive match. When
                // several entries match, the last one in list order supplies the password.
                mPasswordView.setText("");//清除密码
                for (int pos = 0;pos < mAccountPasswordList.size();pos++){
                    UserBean item = mAccountPasswordList.get(pos);
                    if (item.account.equalsIgnoreCase(charSequence.toString())){//填入密码
                        mPasswordView.setText(item.password);
                    }
                }

                // The clear button shows only while the field has text and focus, so text set from
                // code while focus is elsewhere keeps it hidden.
                if (charSequence.length() > 0 && mAccountView.isFocused()){//有数据显示删除文本
                    mIvCleanAccount.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanAccount.setVisibility(View.GONE);//没数据不显示
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //删除密码
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the account field: the button shows only when there is text and the
                // field has focus.
                if (charSequence.length() > 0 && mPasswordView.isFocused()){
                    mIvCleanPsw.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanPsw.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //聚焦删除
        mAccountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On a focus change the button follows the current text, so tabbing into a filled
                // field shows it and leaving the field hides it.
                if (b && !mAccountView.getText().toString().isEmpty()){//获取焦点
                    mIvCleanAccount.setVisibility(View.VISIBLE);
                }else {
                    mIvCleanAccount.setVisibility(View.GONE);
                }
            }
        });
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && !mPasswordView.getText().toString().isEmpty()){
                    mIvCleanPsw.setVisibility(View.VISIBLE);
                }else {
                    mIvCleanPsw.setVisibility(View.GONE);
                }
            }
        });

        mTvSelectIp = findViewById(R.id.tv_select_ip);
    }

    private void subscribeUI(){
        //获取ViewModel
        mLoginViewModel = ViewModelProviders.of(this, new LoginViewModel.Factory(new UserRepository(getApplicationContext()))).get(LoginViewModel.class);
        //登录结果
        mLoginViewModel.loginResult().observe(this, new Observer<BaseModel<User>>() {
            @Override
            public void onChanged(@Nullable BaseModel<User> userBaseModel) {
                if(userBaseModel != null){
                    // Code 1 is the only success value. Any other code shows the failure toast and
                    // keeps the screen open.
                    if (userBaseModel.Code == 1){
                        LogUtil.e("登录成功，跳转主页");
                        if (mainpage_opened) {
                            mainpage_opened = false;
                            String type = "";
                            // An empty value or "{}" skips parsing. A JSON error or a missing "IC"
                            // key leaves type as "", which selects the default branch; for
                            // example, {"IC":"5"} gives "5" and opens component_shouhu.
                            if (!TextUtils.isEmpty(userBaseModel.Data.ExtraData) && !userBaseModel.Data.ExtraData.equals("{}")){
                                try {
                                    JSONObject jsonObject = new JSONObject(userBaseModel.Data.ExtraData);
                                    type = jsonObject.optString("IC");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // "4" goes to component_qiweishi; "5", "6" and "17" go to
                            // component_shouhu; anything else goes to component_app. Every branch
                            // passes is_auto_login as false.
                            switch (type){
                                case "4":
                                    CC.obtainBuilder("component_qiweishi").setActionName("qiweishi_open_main_page")
                                            .addParam("is_auto_login",false)
                                            .build()
                                            .call();
                                    break;
                                case "5":
                                case "6":
                                case "17":
                                    CC.obtainBuilder("component_shouhu").setActionName("shouhu_open_main_page")
                                            .addParam("is_auto_login",false)
                                            .build()
                                            .call();
                                    break;
                                default:
                                    CC.obtainBuilder("component_app").setActionName("app_open_main")
                                            .addParam("is_auto_login",false)
                                            .build()
                                            .call();
                                    break;
                            }
                        }
                        // Runs on every success, including when the guard skipped opening a page.
                        finish(); //跳转后结束登录Acty
                    } else {
                        ToastHelper.showToast(getString(R.string.user_login_fail_text));
                    }
                }
            }
        });
        //加载中
        mLoginViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if(aBoolean){ //开启加载动画
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        //本地账号密码
        mLoginViewModel.getUserList().observe(this, new Observer<List<UserBean>>() {
            @Override
            public void onChanged(@Nullable List<UserBean> userList) {
                // Cleared before the check, so a null or empty list leaves this list empty while
                // the fields and popup data stay as they were.
                mAccountPasswordList.clear();
                if (userList != null && userList.size() > 0) {
                    // Reverses the delivered list in place, and both the popup and the autofill
                    // below use that reversed order.
                    Collections.reverse(userList);
                    mAccountList.setData(userList);
                    mAccountPasswordList.addAll(userList);

                    UserBean model = userList.get(0);
                    // The account is set before the password because the account watcher clears
                    // the password. The cursor is then moved to the end of the account text.
                    mAccountView.setText(model.account);
                    mAccountView.setSelection(model.account.length());
                    mPasswordView.setText(model.password);
                }
            }
        });
    }

    @Override
    public void addListener(int... viewId) {
        for (int id : viewId) {
            // The visibility checkbox gets a checked-change listener; every other id gets the
            // click listener.
            if (id == R.id.cb_password_visible){
                ((CheckBox) findViewById(R.id.cb_password_visible)).setOnCheckedChangeListener(this);
            }else {
                findViewById(id).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Empty account is checked before empty password, so only one toast shows per tap.
        if (id == R.id.tv_login) { //登录
            String account = String.valueOf(mAccountView.getText());
            if (account.isEmpty()){
                ToastHelper.showToast(getResources().getString(R.string.toast_username_cannot_be_null));
                return;
            }
            String password = String.valueOf(mPasswordView.getText());
            if (password.isEmpty()){
                ToastHelper.showToast(getResources().getString(R.string.toast_psw_cannot_be_null));
                return;
            }
            // The credentials are put in the static ComponentUser.sUser before login(this) is
            // called, so they are in place when the login starts.
            ComponentUser.sUser = new User(account, password);
            mLoginViewModel.login(this);
        }else if (id == R.id.tv_i_try_to_use) {//试用
            ComponentUser.sUser = new User("electrombiletest", "YOUR_TRIAL_PASSWORD");
            mLoginViewModel.login(this);
        }else if (id == R.id.iv_clean_account) {//账号
            mAccountView.setText("");
        }else if (id == R.id.iv_clean_psw) {//密码
            mPasswordView.setText("");
        } else if (id == R.id.tv_select_ip) {//查看IP列表
            Intent ipIntent = new Intent(this, ChangeIPActivity.class);
            startActivityForResult(ipIntent, REQUEST_CODE_IP);
        }
    }

    private static final int REQUEST_CODE_IP = 1011;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from ChangeIPActivity is handled. The stored index defaults to 0, so
        // with no saved value the first label plus "IP" is shown.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IP) {//选择IP列表更改IP回调
            int ip_selected = SPUtil.getInt("ip_selected",0);
            mTvSelectIp.setText(ipList.get(ip_selected) + "IP");
        }
    }

    //密码可视控制
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both branches move the cursor back to the end of the text after the input type changes.
        if (b){
            mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable etable = mPasswordView.getText();
            Selection.setSelection(etable, etable.length());
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable etable = mPasswordView.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // pos indexes mAccountPasswordList, which has the popup's order. Setting the account also
        // fires the watcher's autofill, and the explicit password set then makes sure the chosen
        // entry's password is used.
        mAccountView.setText(mAccountPasswordList.get(pos).account);
        mPasswordView.setText(mAccountPasswordList.get(pos).password);
        mPasswordView.requestFocus();
        mPasswordView.setSelection(mPasswordView.getText().toString().length());
        mAccountList.dismiss();
    }

    @Override
    public void onPopItemClick(int pos) {
        // Only the stored entry is deleted; both fields are emptied, while the local list and
        // popup data are not changed here.
        mLoginViewModel.deleteUser(mAccountPasswordList.get(pos));//删除缓存
        mAccountView.setText("");
        mPasswordView.setText("");
    }

    @Override
    protected void onDestroy() {
        // The keyboard is closed before super.onDestroy() runs.
        closeKeyboard();
        super.onDestroy();
    }
}
