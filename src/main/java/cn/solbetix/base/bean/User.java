/*
 * Holds account fields for one user, with AccountType defaulting to 2. The two-argument
 * constructor sets only UserAccount and password, and sToken is a single static value shared by
 * the whole class.
 */
package cn.solbetix.base.bean;

/**
 * 描述：用户信息
 */
public class User {

    public String Token;
    public int UserId;
    public String NickName;
    public String PhoneNo;
    public int IndexType;
    public String ApiDomain;
    public int PlatformId;
    public int AgentId;
    public String ExtraData;
    public String UserAccount;
    public String password;
    public int AccountType = 2;

    // 全局标识
    public static String sToken = "";

    public User() {
    }

    public User(String userAccount, String pass) {
        this.UserAccount = userAccount;
        this.password = pass;
    }


}
