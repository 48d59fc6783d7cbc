/*
 * Builds an explicit intent with a fixed action and a fixed vendor permission activity; unlike the
 * other SettingPage classes here it passes no package name, so it needs no Context.
 */
package com.fenvatia.permission.support.manufacturer;

import android.content.Intent;

/**
 * 一加权限管理页Intent设置
 * 不需要传递包名，action action.OPPERMISSION
 */
public class Oneplus implements SettingPage {

    private static final String PKG = "com.oneplus.security";
    private final String MANAGER_OUT_CLS = "com.oneplus.security.oppermission.OPPermissionMainActivity";

    @Override
    public Intent getSettingIntent() {
        Intent intent = new Intent();
        intent.setAction("com.oneplus.security.action.OPPERMISSION");
        intent.setClassName(PKG, MANAGER_OUT_CLS);
        return intent;
    }
}
