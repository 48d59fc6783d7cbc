/*
 * Classifies a user by the numeric AccountType field.
 */
package cn.solbetix.base.utils;

import cn.solbetix.base.bean.User;

public class UserUtil {
    /**
     * 是否IMEI账号
     */
    public static boolean isIMEI(User user) {
        // The user must be non-null.
        return user.AccountType == 1;
    }

    /**
     * 是否正式账号
     */
    public static boolean isCom(User user) {
        return user.AccountType == 0;
    }

    /**
     * 是否代理商账号
     */
    public static boolean isAgent(User user) {
        // Two codes, 2 and 9, both count as an agent account.
        return user.AccountType == 2 || user.AccountType == 9;
    }

}
