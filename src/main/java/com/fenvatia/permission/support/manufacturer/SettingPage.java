package com.fenvatia.permission.support.manufacturer;

import android.content.Intent;

/**
 * 设置厂商Intent
 */
public interface SettingPage {
    /**
     * 返回一个应用权限页面的Intent
     */
    Intent getSettingIntent();
}
