/*
 * Defines the string keys shared by the login component and its observers: the component name, the
 * action names for refreshing and for adding or removing observers, and the call parameter keys.
 */
package cn.solbetix.base.login;

/**
 * 当前登录的用户信息、
 */
public interface Login {

    // 组件名称
    String NAME = "login_name";

    /**
     * 刷新登录用户
     */
    String ACTION_REFRESH_STATUS = "refreshStatus";

    // 用于加减登录用户观察者
    String ACTION_ADD_LOGIN_OBSERVER = "action_add_login_observer";
    String ACTION_DEL_LOGIN_OBSERVER = "action_del_login_observer";

    // 动态组件名称
    String KEY_OBSERVER_COMPONENT_NAME = "key_observer_component_name";
    // 方法名称
    String KEY_OBSERVER_ACTION_NAME = "key_observer_action_name";

    /**
     * Parameter key under which a refreshStatus call carries the User.
     */
    String KEY_USER = "key_user";

}
