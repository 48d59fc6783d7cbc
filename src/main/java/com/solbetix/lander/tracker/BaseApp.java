/*
 * Sets up the process at startup. It first clears the hidden API warning flag, then initialises
 * the toast, log and preference helpers with the application context. Next it points the network
 * layer at a base URL read from preferences, and finally enables event statistics. The order
 * matters: SPUtil must be initialised before "qipa_url" is read.
 */
package com.solbetix.lander.tracker;

import android.app.Application;

import cn.solbetix.base.network.RequestT;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any helper is initialised, so the warning flag is set as early as possible
        // in the process.
        closeAndroidPDialog();
        //Initialize the Toast tool class
        ToastHelper.initContext(getApplicationContext());
        //Initialize the log tool class, which can easily block the log of release
        LogUtil.setDebugMode(false);
        LogUtil.setContext(getApplicationContext());
        //preferences tool classes
        SPUtil.init(getApplicationContext());
        //Network framework configuration
        String qipa = SPUtil.getString("qipa_url", "");
        // A missing or empty stored value falls back to the built-in host. Any non-empty saved URL
        // is used as given, so an override survives restarts.
        if (qipa.isEmpty()){
            RequestT.init("https://www.gpsservice.example/", getApplicationContext());
        } else {
            RequestT.init(qipa, getApplicationContext());
        }
        //Initializing umeng statistical analysis
        UmengStatisticUtil.setUmengOnEventOpenOrNot(true);
    }

    // Suppresses the hidden API warning dialog shown on Android P
    private void closeAndroidPDialog() {
        // Each reflective step has its own try, so a failure in the first cannot skip the second.
        // Failures are only printed, and startup continues either way.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver and returns
            // the running ActivityThread instance.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // The field is set on that instance, so the flag applies to the current process only.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
