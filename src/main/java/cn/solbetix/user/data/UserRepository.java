/*
 * Runs login and password-change requests off the main thread and publishes their results through
 * LiveData that callers observe. Logged-in accounts are also stored in the local UserDatabase.
 * Both calls share one loading flag, set true before a request and false when it finishes or
 * fails. Each call always returns the same LiveData instance, so an observer attached once sees
 * every later result, including one from a retried login.
 */
package cn.solbetix.user.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.login.LoginUserManager;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.RequestT;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.Md5Util;
import cn.solbetix.base.utils.NetworkUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.user.ComponentUser;
import cn.solbetix.user.R;
import cn.solbetix.user.data.local.UserDatabase;
import cn.solbetix.user.data.local.entiry.UserBean;
import cn.solbetix.user.data.remote.LoginRequest;
import cn.solbetix.user.data.remote.ModifyPswRequest;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRepository {

    private Context mContext;
    private MutableLiveData<BaseModel<User>> mUserData = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<BaseModel> mModifyPsw = new MutableLiveData<>();

    public UserRepository(Context context) {
        mContext = context;
    }

    public LiveData<BaseModel<User>> login(final Map<String, String> params) {
        // With no network, only a toast is shown and the existing LiveData is returned unchanged.
        // Observers get no new value, and the loading flag stays as it was.
        if (!NetworkUtil.checkNetwork(mContext)) {
            ToastHelper.showToast(mContext.getResources().getString(R.string.toast_cannot_connect_the_network));
            return mUserData;
        }
        LoginRequest request = new LoginRequest();
        request.addParams(params);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<User>>() {
                    @Override
                    public void accept(BaseModel<User> response) {
                        mIsLoading.setValue(false);
                        // A code of 1 with data counts as success. A code of 1 with null data
                        // posts nothing. Any other code is forwarded unchanged so the caller can
                        // show its message.
                        if (response.Code == 1 && response.Data != null) {
                            if (response.Data.ApiDomain != null && !response.Data.ApiDomain.isEmpty()) {
                                // The domain is compared with the current base URL ignoring case.
                                // On a mismatch, login repeats with the same params and posts into
                                // the same mUserData, so observers receive only the final answer.
                                if (!RequestT.sBaseUrl.equalsIgnoreCase(response.Data.ApiDomain)) {
                                    // Server assigned another API domain: switch to it and log in again there
                                    SPUtil.putString("qipa_url", response.Data.ApiDomain);
                                    RequestT.init(response.Data.ApiDomain, mContext);
                                    login(params);
                                } else {
                                    loginSuccess(response.Data);
                                    mUserData.setValue(response);
                                }
                            } else {
                                loginSuccess(response.Data);
                                mUserData.setValue(response);
                            }
                        } else if (response.Code != 1) {
                            mUserData.setValue(response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                        // On failure, the posted model carries only a localized network-error
                        // message, so observers must not assume Data is set.
                        BaseModel<User> model = new BaseModel<>();
                        model.Message = mContext.getResources().getString(R.string.text_network_error);
                        mUserData.setValue(model);
                    }
                });
        return mUserData;
    }

    private void loginSuccess(User user) {
        // The password is copied from the current ComponentUser.sUser onto the new user before
        // that object is replaced. sUser must therefore be non-null when a login succeeds.
        user.password = ComponentUser.sUser.password;
        ComponentUser.sUser = user;

        String account = ComponentUser.sUser.UserAccount;
        String password = ComponentUser.sUser.password;
        int accountType = ComponentUser.sUser.AccountType;
        int userId = ComponentUser.sUser.UserId;
        // One named account is skipped. Others are stored with the account lowercased and the user
        // ID as a string. For example, account Foo with ID 42 is stored as (foo, password, "42",
        // type).
        if (!"electrombiletest".equalsIgnoreCase(account)) {
            insertUser(new UserBean(account.toLowerCase(), password, "" + userId, accountType));
        }

        // The whole user is saved as JSON under the auto-login key. The token is kept both in
        // preferences and in the static User.sToken.
        SPUtil.putString("auto_login_key", new Gson().toJson(user));
        LoginUserManager.refreshLoginUser(user);
        SPUtil.putString("key_token", user.Token);
        User.sToken = user.Token;
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    public LiveData<List<UserBean>> getUserList() {
        return UserDatabase.getInstance(mContext).getUserList();
    }

    public void insertUser(UserBean userBean) {
        UserDatabase.getInstance(mContext).insertUser(userBean);
    }

    public void deleteUser(UserBean userBean) {
        UserDatabase.getInstance(mContext).deleteUser(userBean);
    }

    public LiveData<BaseModel> modifyPsw(final String oldPsw, final String newPsw) {
        ModifyPswRequest request = new ModifyPswRequest();
        Map<String, String> params = new HashMap<>();
        // The user ID comes from ComponentUser.sUser, which must already be set. Both passwords
        // are encoded with Md5Util before being sent.
        params.put("UserId", "" + ComponentUser.sUser.UserId);
        params.put("OldPassword", Md5Util.encode(oldPsw));
        params.put("NewPassword", Md5Util.encode(newPsw));
        request.addParams(params);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        mIsLoading.setValue(false);
                        mModifyPsw.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                        BaseModel model = new BaseModel<>();
                        model.Message = mContext.getResources().getString(R.string.text_network_error);
                        mModifyPsw.setValue(model);
                    }
                });
        return mModifyPsw;
    }
}
