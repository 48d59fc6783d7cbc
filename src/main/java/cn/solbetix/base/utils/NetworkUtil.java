/*
 * Checks network availability and whether the GPS provider is on, and shows an AlertDialog that
 * leads to the system settings when one is missing. Both check methods share the static builder,
 * the dialog and the gpsMessage flag, and dismiss() clears the builder and the dialog so that the
 * next check rebuilds them. The click listeners capture the context passed in, so a cached dialog
 * holds that context until dismiss() runs.
 */
package cn.solbetix.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.solbetix.base.R;

public class NetworkUtil {
    /**
     * Builder and dialog are shared by both check methods. The GPS check replaces a cached network
     * dialog; otherwise the message built first stays for later calls until dismiss() clears them.
     */
    private static AlertDialog.Builder dialog;
    /**
     * True when the cached builder was built with the GPS message, false when it has the network
     * message.
     */
    private static boolean gpsMessage;
    public static AlertDialog alertDialog;

    /**
     * 判断是否有可用网络，检查出错时返回true
     */
    public static boolean checkNetwork(Context context) {
        // The only test is whether an active network info object exists. An exception while
        // checking gives true.
        try {
            ConnectivityManager cwjManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            if (info != null) {
                return true;
            } else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * 检查网络状况
     */
    public static boolean checkNetworkState(final Context context) {
        try {
            ConnectivityManager cwjManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false after showing the prompt when there is no active network. It returns
            // true when a network exists or the check throws.
            if (cwjManager.getActiveNetworkInfo() == null) {
                if (dialog == null) {
                    dialog = new android.app.AlertDialog.Builder(context);
                    gpsMessage = false;
                    dialog.setMessage(context.getResources().getString(R.string.nonet));
                    dialog.setPositiveButton(context.getResources().getString(R.string.opennet),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String mAction = "";
                                    try {
                                        // On API 10 or lower the click does nothing, and the
                                        // dialog stays open.
                                        if (Build.VERSION.SDK_INT > 10) {
                                            dialog.cancel();
                                            // Opens the general settings screen, not a
                                            // network-specific one.
                                            mAction = android.provider.Settings.ACTION_SETTINGS;
                                            Intent mIntent = new Intent(mAction);
                                            context.startActivity(mIntent);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                    dialog.setNegativeButton(context.getResources().getString(R.string.net_cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog = dialog.create();
                }
                // The cached dialog is shown only if it is not already visible, so repeated checks
                // do not stack it.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 判断gps是否可用
     */
    public static final boolean isOPen(final Context context) {
        // Only the GPS provider is checked. Network-based location does not count as open.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        LogUtil.e("gps" + gps);
        if (gps) {
            return true;
        }
        return false;
    }

    /**
     * 打开GPS设置界面
     */
    public static final void openGPS(Context context) {
        try {
            // The context must be an Activity. Any other context throws ClassCastException, which
            // is printed, and no screen opens.
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ((Activity) context).startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods this one is an instance method, so it needs a NetworkUtil object.
     * It shows the prompt only when GPS is off and reports nothing back.
     */
    public void checkGPSState(final Context context) {
        try {
            if (!isOPen(context)) {
                // A cached network prompt is dismissed and cleared so that a GPS prompt can be
                // built in its place.
                if (dialog != null && !gpsMessage) {
                    dismiss();
                }
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(context);
                    gpsMessage = true;
                    dialog.setMessage(context.getResources().getString(R.string.not_open_gps));
                    dialog.setPositiveButton(context.getResources().getString(R.string.open_gps),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.cancel();
                                        openGPS(context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                    dialog.setNegativeButton(context.getResources().getString(R.string.net_cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog = dialog.create();
                }
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a visible dialog and clears both references, so that the next check builds a new
     * dialog with the new context.
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
