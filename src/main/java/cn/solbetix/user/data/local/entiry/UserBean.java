/*
 * Plain holder for one stored login: account, password, user ID and account type, all public
 * fields set once by the constructor.
 */
package cn.solbetix.user.data.local.entiry;

public class UserBean {

    /**
     * 用户账号
     */
    public String account;

    /**
     * 用户密码
     */
    public String password;

    /**
     * 用户ID
     */
    public String userId;

    /**
     * 账号类型
     */
    public int accountType;

    public UserBean(String account, String password, String userId, int accountType) {
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.accountType = accountType;
    }
}
