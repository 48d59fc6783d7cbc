/*
 * Wraps an ILoginObserver as a dynamically registered CC component so that it receives login
 * refresh calls. start() registers the component with CC and then sends an async call asking the
 * login component to add an observer. That call passes this wrapper's unique name and
 * refreshStatus as the action to call back. When the login component calls back with
 * refreshStatus, onCall hands the User stored under KEY_USER to the observer, and the observer's
 * own flag picks the thread. stop() sends the matching removal request and then unregisters the
 * component.
 */
package cn.solbetix.base.login;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.LogUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;

public class LoginObserverDyComponent implements IDynamicComponent, IMainThread {

    /**
     * Shared by all instances and appended to the observer's class name, so two wrappers of the
     * same class get distinct names, e.g. MyObserver0 and MyObserver1.
     */
    private static long count = 0;

    private ILoginObserver mIloginObserver;
    /**
     * Makes a second start() a no-op until stop() clears it.
     */
    private volatile boolean listening;

    private String mDynamicComponentName;

    public LoginObserverDyComponent(ILoginObserver iloginObserver) {
        this.mIloginObserver = iloginObserver;
        mDynamicComponentName = iloginObserver.getClass().getName()  + count++;
    }

    @Override
    public String getName() {
        return mDynamicComponentName;
    }

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();
        // Any other action is still answered with success, but the observer is not called.
        if (Login.ACTION_REFRESH_STATUS.equals(actionName)) {
            User user = (User) cc.getParamItem(Login.KEY_USER);
            if (mIloginObserver != null) {
                mIloginObserver.refreshLoginUser(user);
            }
        }
        // The result is sent here, before returning; returning false tells CC that the result has
        // already been delivered.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String s, CC cc) {
        if (mIloginObserver != null) {
            return mIloginObserver.isRefreshLoginUserRunOnMainThread();
        }
        // With no observer, no thread preference is given.
        return null;
    }

    /**
     * 在恰当的时机调用 start()
     * 开始监听登录状态变化
     */
    public void start() {
        if (listening) {
            return;
        }
        listening = true;
        // The component must be registered before the add request goes out, so the name being sent
        // can already be called back.
        CC.registerComponent(this);
        LogUtil.e("注册登录监听 " + mDynamicComponentName);

        CC.obtainBuilder(Login.NAME)
                .setActionName(Login.ACTION_ADD_LOGIN_OBSERVER)
                .addParam(Login.KEY_OBSERVER_COMPONENT_NAME, mDynamicComponentName)
                .addParam(Login.KEY_OBSERVER_ACTION_NAME, Login.ACTION_REFRESH_STATUS)
                .build()
                .callAsync();
    }

    /**
     *
     * 在恰当的时机调用 stop()
     * 结束监听登录状态变化
     */
    public void stop() {
        // The removal request uses the same name and action as start(), so it matches the entry
        // that start() added.
        CC.obtainBuilder(Login.NAME)
                .setActionName(Login.ACTION_DEL_LOGIN_OBSERVER)
                .addParam(Login.KEY_OBSERVER_COMPONENT_NAME, mDynamicComponentName)
                .addParam(Login.KEY_OBSERVER_ACTION_NAME, Login.ACTION_REFRESH_STATUS)
                .build()
                .callAsync();
        LogUtil.e("注销登录监听 " + mDynamicComponentName);
        CC.unregisterComponent(this);
        // Cleared last, so start() can register this wrapper again after stop().
        listening = false;

    }
}
