/*
 * Shows short toasts through a context stored once in a static field. initContext must run before
 * any show call. When the app's notifications are turned on, the toast is shown normally.
 * Otherwise the toast goes through a proxy that is built once around the notification service and
 * placed in Toast's static service field. The proxy forwards every call but rewrites the first
 * argument of the enqueue calls.
 */
package cn.solbetix.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 系统通知没开启的情况下，通过代理INotificationManager以系统身份显示Toast
 */
public class ToastHelper {

    private static Context sContext;

    /**
     * Holds the real notification service; it is set once and read by the proxy handler on every
     * forwarded call.
     */
    private static Object iNotificationManagerObj;

    public static void initContext(Context context) {
        sContext = context;
    }

    public static void showToast(String msg) {
        show(sContext, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void showToastYOffset(String msg, int yOffset) {
        show(sContext, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM, yOffset);
    }

    public static void showToastCenter(String msg) {
        show(sContext, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void show(Context context, String msg, int duration, int gravity) {
        if (TextUtils.isEmpty(msg)) return;
        // The toast is built with empty text and then given the message through setText.
        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(msg);
        // The default placement is 20 pixels from the chosen edge; showToastYOffset passes its own
        // value instead.
        toast.setGravity(gravity, 0, 20);
        if (isNotificationEnabled(context)) {
            toast.show();
        } else {
            showSystemToast(toast);
        }
    }

    private static void show(Context context, String msg, int duration, int gravity, int yOffset) {
        if (TextUtils.isEmpty(msg)) return;
        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(msg);
        toast.setGravity(gravity, 0, yOffset);
        if (isNotificationEnabled(context)) {
            toast.show();
        } else {
            showSystemToast(toast);
        }
    }

    private static void showSystemToast(Toast toast) {
        try {
            @SuppressLint("SoonBlockedPrivateApi") Method getService = Toast.class.getDeclaredMethod("getService");
            getService.setAccessible(true);
            // The proxy is installed only on the first call, and later toasts reuse the replaced
            // static field.
            if (iNotificationManagerObj == null) {
                iNotificationManagerObj = getService.invoke(null);
                Class<?> iNotificationManagerCls = Class.forName("android.app.INotificationManager");
                Object iNotificationManagerProxy = Proxy.newProxyInstance(
                        toast.getClass().getClassLoader(),
                        new Class[]{iNotificationManagerCls},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                if ("enqueueToast".equals(method.getName())
                                        ||
                                        "enqueueToastEx".equals(method.getName())) {
                                    // The first argument of these calls is replaced with "android"
                                    // before the call is forwarded to the real service.
                                    args[0] = "android";
                                }
                                return method.invoke(iNotificationManagerObj, args);
                            }
                        }
                );
                Field sServiceField = Toast.class.getDeclaredField("sService");
                sServiceField.setAccessible(true);
                // The static field is replaced, so from then on every Toast in the process talks
                // to the proxy.
                sServiceField.set(null, iNotificationManagerProxy);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }
}
