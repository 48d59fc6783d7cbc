package cn.solbetix.base.login;

import cn.solbetix.base.bean.User;

/**
 * Implemented by anything that wants login-user updates; it is wrapped by
 * LoginObserverDyComponent, which asks the thread question before each refresh call.
 */
public interface ILoginObserver {

    /**
     * 刷新登录用户
     *
     * @param user              用户信息
     */
    void refreshLoginUser(User user);

    /**
     * refreshLoginUser 是否运行在主线程
     *
     * @return  true运行在主线程，false运行在子线程
     */
    boolean isRefreshLoginUserRunOnMainThread();

}
