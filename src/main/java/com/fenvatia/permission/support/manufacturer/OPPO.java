/*
 * Builds an explicit intent for a fixed vendor permission activity named by PKG and
 * MANAGER_OUT_CLS, putting the app's package name, taken from the Context given to the
 * constructor, in the packageName extra for that activity to read.
 */
package com.fenvatia.permission.support.manufacturer;

import android.content.Context;
import android.content.Intent;

/**
 * OPPO权限管理页Intent设置
 */
public class OPPO implements SettingPage {
    private static final String PKG = "com.coloros.safecenter";
    private static final String MANAGER_OUT_CLS = "com.coloros.safecenter.permission.PermissionAppAllPermissionActivity";
    private Context mContext;

    public OPPO(Context context) {
        mContext = context;
    }

    @Override
    public Intent getSettingIntent() {
        Intent intent = new Intent();
        //传递包名
        intent.putExtra("packageName", mContext.getPackageName());
        //要跳转的包名与类名
        intent.setClassName(PKG, MANAGER_OUT_CLS);
        return intent;
    }
}
