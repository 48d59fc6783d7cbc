/*
 * Changes the user's password. There are three text fields, each with a checkbox that shows or
 * hides its text. On confirm, the code first checks that the new password and its confirmation
 * match, then runs judgeInlocal, and only then sends the request through ModifyPswViewModel, whose
 * loading flag drives the loading dialog. On a response with Code 1 it updates the in-memory user
 * and the local UserDatabase row, then finishes with RESULT_OK so the caller logs out.
 */
package cn.solbetix.user.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.user.R;
import cn.solbetix.user.data.UserRepository;
import cn.solbetix.user.data.local.UserDatabase;
import cn.solbetix.user.data.local.entiry.UserBean;
import cn.solbetix.user.viewmodel.ModifyPswViewModel;

import java.util.regex.Pattern;

public class ModifyPSWActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private EditText mEtOldPsw;
    private EditText mEtnewPsw;
    private EditText mEtConfirmPsw;

    /**
     * Created in subscribe. It serves both the loading flag and each modifyPsw request.
     */
    private ModifyPswViewModel mModifyPswViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);
        initView();
        addListener(R.id.cb_old_psw,R.id.cb_new_psw,R.id.cb_confirm_psw,R.id.btn_confirm,R.id.rl_return);
        subscribe();
    }

    private void initView(){
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(R.string.change_password_text);

        mEtOldPsw=findViewById(R.id.et_old_psw);
        mEtnewPsw=findViewById(R.id.et_new_psw);
        mEtConfirmPsw=findViewById(R.id.et_confirm_psw);
    }

    private void subscribe(){
        // The factory supplies the ViewModel with a UserRepository built on the application
        // context.
        mModifyPswViewModel = ViewModelProviders.of(this,new ModifyPswViewModel.Factory(new UserRepository(getApplicationContext()))).get(ModifyPswViewModel.class);
        mModifyPswViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if(aBoolean){
                    mLoadingDialog.show();
                }else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }
    @Override
    public void addListener(int... argids) {
        for(int id:argids){
            if(id==R.id.cb_new_psw || id==R.id.cb_old_psw || id==R.id.cb_confirm_psw){
                CheckBox checkBox=findViewById(id);
                checkBox.setOnCheckedChangeListener(this);
            }else {
                findViewById(id).setOnClickListener(this);
            }
        }


    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId==R.id.rl_return){
            finish();
        }else if(viewId==R.id.btn_confirm){
            final String oldPsw = mEtOldPsw.getText().toString();
            final String newPsw = mEtnewPsw.getText().toString();
            String confirmPsw = mEtConfirmPsw.getText().toString();
            // A mismatch between the new password and its confirmation is reported before any
            // other check runs.
            if(!newPsw.equals(confirmPsw)){
                ToastHelper.showToast(getString(R.string.modify_psw_psw_not_same));
                return;
            }
            boolean isLegalPsw = judgeInlocal(oldPsw,newPsw);
            if(!isLegalPsw){
                return;
            }
            // Each confirm tap starts a new request and attaches a new observer tied to this
            // activity's lifecycle.
            LiveData<BaseModel> modelLiveData=mModifyPswViewModel.modifyPsw(oldPsw,newPsw);
            modelLiveData.observe(ModifyPSWActivity.this, new Observer<BaseModel>() {
                @Override
                public void onChanged(@Nullable BaseModel baseModel) {
                    // Only Code 1 counts as success; any other code leaves the screen open without
                    // a message from this handler.
                    if(baseModel.Code==1){
                        mUser.password=newPsw;
                        ToastHelper.showToast(getString(R.string.prelogin));
                        // The stored row uses the lowercased account, the new password and the
                        // user id as a string.
                        UserBean userBean = new UserBean(mUser.UserAccount.toLowerCase(),mUser.password,mUser.UserId +"",mUser.AccountType);
                        UserDatabase.getInstance(ModifyPSWActivity.this).insertUser(userBean);//修改了保存本地的密码
                        setResult(RESULT_OK);               //修改成功返回登录界面，重新登录
                        ModifyPSWActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText editText=null;
        int id = buttonView.getId();
        if(id == R.id.cb_old_psw){
            editText=mEtOldPsw;
        }else if(id==R.id.cb_new_psw){
            editText=mEtnewPsw;
        }else if(id==R.id.cb_confirm_psw){
            editText=mEtConfirmPsw;
        }
        if(isChecked){
            // Switching the input type shows or masks the text. The cursor is then moved back to
            // the end of the current text in both branches.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable etable=editText.getText();
            Selection.setSelection(etable, etable.length());
        }else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable etable=editText.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: old password empty,
     * old password different from the stored one (this also clears that field), new password
     * empty, length outside 6–32, new password equal to the old one, and characters outside
     * letters, digits and underscore. Example: "abc12" fails on length, and "abc 123" passes
     * length but fails the pattern.
     */
    protected boolean judgeInlocal(String oldPsw, String newPsw){
        // The pattern is evaluated up front, but its result is checked last, so length and
        // equality messages take priority.
        boolean matchesPsw = Pattern.matches("^[a-zA-Z0-9_]+$", newPsw);
        if(oldPsw.isEmpty()){
            ToastHelper.showToast(getString(R.string.modify_psw_psw_not_null));
            return false;
        }
        if(!oldPsw.equals(mUser.password)){
            ToastHelper.showToast(getString(R.string.falsepassword));
            mEtOldPsw.setText("");
            return false;
        }
        if(TextUtils.isEmpty(newPsw)){
            ToastHelper.showToast(getString(R.string.modify_psw_psw_not_null));
            return false;
        }
        if(newPsw.length()<6 || newPsw.length()>32){
            ToastHelper.showToast(getString(R.string.lengthno));
            return false;
        }
        if(newPsw.equals(oldPsw)){
            ToastHelper.showToast(getString(R.string.modify_psw_psw_not_equal));
            return false;
        }
        if(!matchesPsw){
            ToastHelper.showToast(getString(R.string.modify_psw_psw_match_regex));
            return false;
        }
        return true;
    }
}
