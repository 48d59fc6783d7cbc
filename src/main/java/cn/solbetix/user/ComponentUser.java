/*
 * Serves login-related requests from other CC components, choosing the work by the action name.
 * The logged-in User is held in static sUser and mirrored as JSON in SPUtil under
 * "auto_login_key", with the token kept under "key_token" and in User.sToken. Actions load this
 * cache lazily, and logout or open-login clear it. Actions that return false have already sent
 * their result. The silent-login action returns true because its result is sent later from RxJava
 * callbacks, and it can call itself again after switching the API domain.
 */
package cn.solbetix.user;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.login.LoginUserManager;
import cn.solbetix.base.network.RequestT;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.Md5Util;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.Tools;
import cn.solbetix.user.data.local.UserDatabase;
import cn.solbetix.user.data.local.entiry.UserBean;
import cn.solbetix.user.data.remote.LoginOutRequest;
import cn.solbetix.user.data.remote.LoginRequest;
import cn.solbetix.user.ui.LoginActivity;
import cn.solbetix.user.ui.MainFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 用户模块
 * User module
 *
 */
public class ComponentUser implements IComponent {
    public static User sUser;
    private Context ccContext;
    private Gson mGson;
    /**
     * Guards against overlapping silent logins. It is set before the request and cleared in both
     * callbacks, so a call made in between gets an error result.
     */
    boolean isRequestting = false;

    @Override
    public boolean onCall(final CC cc) {
        // Kept for loginWithoutInterface, which needs a context for the device UUID.
        this.ccContext = cc.getContext();
        if (mGson == null) {
            mGson = new Gson();
        }
        switch (cc.getActionName()) {
            case "user_login_without_interface_return":
                loginWithoutInterface(cc);
                // Returning true tells CC the result will come later, from loginWithoutInterface's
                // callbacks.
                return true;
            case "user_get_main_fragment":
                MainFragment mainFragment = new MainFragment();
                // The type defaults to 0 when the caller passes none.
                mainFragment.setType(cc.getParamItem("user_key_main_fragment_type", 0));
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_main_fragment", mainFragment));
                // The result is already sent, so returning here skips the generic success after
                // the switch.
                return false;
            // 获取登录用户
            case "user_get_user":
                // An AgentId of 0 counts as no loaded user, so a blank User cached earlier is
                // reloaded from storage on the next call.
                if (sUser == null || sUser.AgentId == 0) {
                    String jsonStr = SPUtil.getString("auto_login_key", "");
                    sUser = mGson.fromJson(jsonStr, User.class);
                }

                // When storage yields no user, a blank User is cached and returned, so callers of
                // this action never receive null.
                if (sUser == null) {
                    sUser = new User();
                }
                CCResult ccResult = CCResult.success("user_key_user", sUser);
                CC.sendCCResult(cc.getCallId(), ccResult);
                return false;
            // 获取登录用户列表
            case "user_get_login_users":
                List<UserBean> userBeans = UserDatabase.getInstance(cc.getContext()).getUsers();
                List<User> users = new ArrayList<>();

                // Unlike user_get_user, this action does not reload a cached blank user.
                if (sUser == null) {
                    String jsonStr = SPUtil.getString("auto_login_key", "");
                    sUser = mGson.fromJson(jsonStr, User.class);
                }
                // The current account is left out, compared case-insensitively; for example, a
                // saved "Abc" is skipped when sUser.UserAccount is "abc".
                for (UserBean user : userBeans) {
                    if (sUser != null && user.account.equalsIgnoreCase(sUser.UserAccount)) {
                        continue;
                    }
                    User tmp = new User(user.account, user.password);

                    users.add(tmp);
                }

                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_users", users));
                return false;
            // 跳转到登录页面
            case "user_open_login":
                // 清空登录状态
                sUser = null;
                // 清空自动登录密码信息
                SPUtil.putString("auto_login_key", "");
                openLogin(cc);
                // The break leads to the generic empty success sent after the switch.
                break;
            // 退出登录并跳转到登录页面
            case "user_logout":
                // The message service is stopped before the stored credentials and token are
                // wiped.
                CC.obtainBuilder("component_msg").setActionName("msg_stop_msg_service").build().call();
                // 清空自动登录密码信息
                SPUtil.putString("auto_login_key", "");
                SPUtil.putString("key_token", "");
                User.sToken = "";

                NotificationManager nm = (NotificationManager) cc.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();

                // The server logout runs unless the caller passes notdialog=false, and only while
                // a user is cached. It reads sUser.Token, so it must run before sUser is cleared
                // below.
                if (cc.getParamItem("notdialog", true) && sUser != null) {
                    loginOutMethod();
                }
                // 清空登录状态
                sUser = null;
                openLogin(cc);
                break;
            default:
                break;
        }
        // Reached by the break cases and by unknown actions, which all get an empty success.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    /**
     * Fire-and-forget: the response and any error are both ignored, and the login screen opens
     * without waiting for it.
     */
    private void loginOutMethod() {
        LoginOutRequest loginOutRequest = new LoginOutRequest();
        loginOutRequest.addParams("Token", sUser.Token);
        loginOutRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    /**
     * 跳转到登录界面
     *
     * @param cc
     */
    private void openLogin(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        //如果是从非Activity里触发,需要添加flag
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 去除登录页面进行登录
     *
     * @param cc
     */
    private void loginWithoutInterface(CC cc) {

        if (isRequestting) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("请求中"));
            return;
        }

        // Credentials come only from the saved auto-login JSON; when none is saved, the caller
        // gets an error result.
        String jsonStr = SPUtil.getString("auto_login_key", "");

        if (TextUtils.isEmpty(jsonStr)) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("用户信息为空"));
            return;
        }

        final User finalUser = mGson.fromJson(jsonStr, User.class);

        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("UserAccount", finalUser.UserAccount);
        // The password is sent hashed with Md5Util, while the plain value is kept for later silent
        // logins.
        mapParam.put("UserPower", Md5Util.encode(finalUser.password));
        mapParam.put("LoginType", "2");
        mapParam.put("ClientMac", Tools.getMyUUID(ccContext));
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.addParams(mapParam);
        isRequestting = true;
        loginRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<BaseModel<User>>() {
                    @Override
                    public void accept(BaseModel<User> model) throws Exception {
                        isRequestting = false;
                        if (model.Code == 1 && model.Data != null) {

                            // When the server names a different API domain (compared
                            // case-insensitively), it is saved under "qipa_url", RequestT is
                            // re-initialised, and the login is retried with the same CC. The
                            // caller therefore receives the result of the retry.
                            if (model.Data.ApiDomain != null && !model.Data.ApiDomain.isEmpty()) {
                                if (!RequestT.sBaseUrl.equalsIgnoreCase(model.Data.ApiDomain)) {
                                    SPUtil.putString("qipa_url", model.Data.ApiDomain);

                                    RequestT.init(model.Data.ApiDomain, cc.getContext());

                                    // isRequestting was already cleared above, so this retry is
                                    // not rejected as a duplicate.
                                    loginWithoutInterface(cc);

                                } else {
                                    // The password read from storage is copied onto the returned
                                    // user so that loginSuccess saves it for the next silent
                                    // login.
                                    model.Data.password = finalUser.password;
                                    loginSuccess(model.Data, cc);
                                }

                            } else {
                                model.Data.password = finalUser.password;
                                loginSuccess(model.Data, cc);
                            }

                        } else if (model.Code != 1) {
                            LogUtil.e("无界面登录失败:" + model.Message);
                            // A rejected login clears the saved credentials, so the next silent
                            // login fails at once with "用户信息为空".
                            SPUtil.putString("auto_login_key", "");
                            CC.sendCCResult(cc.getCallId(), CCResult.error(model.Message));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request error keeps the saved credentials, so a later call can try
                        // again.
                        isRequestting = false;
                        LogUtil.e("无界面登录异常:" + throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error("无界面登录异常:" + throwable.getMessage()));
                    }
                });

    }

    /**
     * 登录成功
     *
     * @param user   user info
     * @param packer data send receiver
     */
    private void loginSuccess(User user, CC packer) {
        // Replaces the cached user and stores it as JSON, so the next user_get_user call or silent
        // login uses these values.
        sUser = user;
        LogUtil.e("无界面登录成功,刷新登录信息：" + sUser.UserAccount);
        SPUtil.putString("auto_login_key", new Gson().toJson(sUser));
        LogUtil.e("存 Toaken");

        SPUtil.putString("key_token", sUser.Token);
        User.sToken = sUser.Token;
        LoginUserManager.refreshLoginUser(user);
        // The account "electrombiletest" is never added to the saved-account database; every other
        // account is stored with its name lowercased.
        if (!"electrombiletest".equalsIgnoreCase(sUser.UserAccount)) {
            UserBean userBean = new UserBean(user.UserAccount.toLowerCase(), user.password, user.UserId + "", sUser.AccountType);
            UserDatabase.getInstance(packer.getContext()).insertUser(userBean);
        }

        CC.sendCCResult(packer.getCallId(), CCResult.success());
    }

    @Override
    public String getName() {
        // The name CC uses to route calls to this component.
        return "component_user";
    }
}
