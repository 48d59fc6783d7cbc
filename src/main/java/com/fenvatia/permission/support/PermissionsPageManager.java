/*
 * Answers questions about the Android level and the device maker by comparing Build values.
 * startPermissionPage first asks a maker-specific SettingPage for an intent (OPPO, OnePlus,
 * Xiaomi). It falls back to the app's details page in Settings when there is no such page or no
 * activity can handle it.
 */
package com.fenvatia.permission.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.fenvatia.permission.support.manufacturer.OPPO;
import com.fenvatia.permission.support.manufacturer.Oneplus;
import com.fenvatia.permission.support.manufacturer.SettingPage;
import com.fenvatia.permission.support.manufacturer.Xiaomi;

/**
 * Tells the system version and the maker, and opens the page where the user grants this app's
 * permissions: the maker's own page where there is one, else the app's details in Settings.
 */
public class PermissionsPageManager {

    /**
     * Lower-cased once at class load, so "OPPO" becomes "oppo" and matches. A null maker becomes
     * empty, so every contains check returns false.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isOppo() {
        return MANUFACTURER.contains("oppo");
    }

    public static boolean isVivo() {
        return MANUFACTURER.contains("vivo");
    }

    public static boolean isHuawei() {
        return MANUFACTURER.contains("huawei");
    }

    /**
     * OnePlus.
     */
    public static boolean isYijia() {
        return MANUFACTURER.contains("oneplus");
    }

    public static void startPermissionPage(Context context) {
        SettingPage page = null;
        if (isOppo()) {
            page = new OPPO(context);
        } else if (isYijia()) {
            page = new Oneplus();
        } else if (MANUFACTURER.contains("xiaomi")) {
            page = new Xiaomi(context);
        }
        Intent intent = page == null ? null : page.getSettingIntent();
        // A null resolveActivity means no installed activity handles the maker's intent.
        // startActivity would then throw, so the Settings details page is used instead.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        // Added to whichever intent is used, because the given context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
