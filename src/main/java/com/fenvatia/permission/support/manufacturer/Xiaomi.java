/*
 * Builds an intent with a fixed action, the app's package name from the constructor's Context in
 * the extra_pkgname extra, and a fixed component; since setClassName names the component
 * explicitly, that activity is the one started and the action is passed along to it.
 */
package com.fenvatia.permission.support.manufacturer;

import android.content.Context;
import android.content.Intent;

/**
 * 小米权限管理页Intent设置
 * 传递包名，extra_pkgname，用于直接跳转至app权限页面
 */
public class Xiaomi implements SettingPage {

    private final String PKG = "com.miui.securitycenter";
    private final String MIUI10_MANAGER_OUT_CLS = "com.miui.permcenter.permissions.PermissionsEditorActivity";
    private Context mContext;

    public Xiaomi(Context context) {
        mContext = context;
    }

    @Override
    public Intent getSettingIntent() {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", mContext.getPackageName());
        intent.setClassName(PKG, MIUI10_MANAGER_OUT_CLS);
        return intent;
    }
}
