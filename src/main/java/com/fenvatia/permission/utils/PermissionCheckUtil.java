/*
 * Decides, for each PermissionBean in a list, whether its permission is held and whether it must
 * still go through the request flow, writing the answers into the bean's hasPermission and
 * needRequest fields. filterPermissions is the entry point: it stores the context in the static
 * sContext, which every private check and getManifestPermissions then read, so it must run before
 * any of them. On runtime-permission systems it asks checkSelfPermission; on older systems it
 * probes each permission by using the guarded resource (querying providers, writing files,
 * recording audio, registering listeners) and treats success as granted. The public helpers then
 * split a checked list into granted or denied beans, test for permanent denial, and look up a bean
 * by permission name.
 */
package com.fenvatia.permission.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.support.PermissionsPageManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限检查方法，
 * 部分权限问题适配（看注释）
 */

public class PermissionCheckUtil {
    /**
     * Written by filterPermissions and read by every private check; until filterPermissions has
     * run once it is null, and afterwards it holds the context from the most recent call.
     */
    public static Context sContext;
    /**
     * Lets checkAudioPermission recurse exactly once for the isOppo() second recording; every call
     * resets it to true before returning, so the next check starts from a first attempt again.
     */
    private static boolean isFirstAttempt = true; //录音检查是否为第一次尝试
    /**
     * 权限检查主方法
     */
    public static void filterPermissions(Context context, List<PermissionBean> permissionDataList) {
        sContext = context;
        // Only permissions declared in the app's own manifest are checked; anything else is
        // skipped below.
        List<String> mainfestList = getManifestPermissions();
        for (PermissionBean permissionBean : permissionDataList) {
            // Skip rules, checked in order: not declared in the manifest; isOppo() with either
            // location permission, or with WRITE_EXTERNAL_STORAGE from API 28; isYijia() with
            // anything other than CALL_PHONE, READ_CALL_LOG, SEND_SMS, READ_SMS or RECEIVE_MMS.
            // For example, under isYijia() a CAMERA bean is skipped while a READ_SMS bean goes on
            // to be checked.
            if ((!mainfestList.contains(permissionBean.permission)) ||
                    (PermissionsPageManager.isOppo() && (permissionBean.permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            permissionBean.permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                            || (Build.VERSION.SDK_INT >= 28 && permissionBean.permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))))|| (PermissionsPageManager.isYijia() &&
                            (!permissionBean.permission.equals(Manifest.permission.CALL_PHONE) && !permissionBean.permission.equals(Manifest.permission.READ_CALL_LOG) &&
                            !permissionBean.permission.equals(Manifest.permission.SEND_SMS) && !permissionBean.permission.equals(Manifest.permission.READ_SMS) &&
                            !permissionBean.permission.equals(Manifest.permission.RECEIVE_MMS) ))
                        ) {
                continue;//跳过
            }
            // On runtime-permission systems the platform's own answer is used, so no probing is
            // done.
            if (PermissionsPageManager.isAndroidM()) {
                permissionBean.hasPermission = sContext.checkSelfPermission(permissionBean.permission) == PackageManager.PERMISSION_GRANTED;
                continue;//跳过
            }
            //适配5.x和4.x及以下设备
            permissionBean.needRequest = false;
            // Each case either probes the resource and writes hasPermission, or sets needRequest
            // true for permissions that cannot be probed, leaving hasPermission as it came in.
            switch (permissionBean.permission) {
                case Manifest.permission.SYSTEM_ALERT_WINDOW://悬浮窗
                    permissionBean.hasPermission = isHasOverlaysPermission(sContext);
                    break;
                case Manifest.permission.ANSWER_PHONE_CALLS:
                case Manifest.permission.READ_PHONE_NUMBERS://接听电话，读取电话号码
                    //8.0以下系统默认开启
                    permissionBean.hasPermission = (!PermissionsPageManager.isAndroidO());
                    break;
                case Manifest.permission.READ_PHONE_STATE://读取手机状态信息
                    checkReadPhoneStatePermission(permissionBean);
                    break;
                case Manifest.permission.CALL_PHONE://拨打电话
                    //无法检查，交由系统处理
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.READ_CALL_LOG://读取通话记录
                    checkReadCallLog(permissionBean);
                    break;
                case Manifest.permission.WRITE_CALL_LOG://写入通话记录
                    checkWriteCallLog(permissionBean);
                    break;
                case Manifest.permission.GET_ACCOUNTS://获取账户
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.READ_SMS://读取短信
                    checkReadSms(permissionBean);
                    break;
                case Manifest.permission.RECEIVE_WAP_PUSH://接收WAP推送
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.RECEIVE_SMS://接收短信
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.RECEIVE_MMS://接收彩信
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.SEND_SMS://发送短息
                    checkSMSPermission(permissionBean);
                    break;
                case Manifest.permission.READ_CALENDAR://读取日历
                    checkCalanderPermission(permissionBean);
                    break;
                case Manifest.permission.WRITE_CALENDAR://写入日历
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION://定位
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    // This case always ends with needRequest true, whatever the probe finds.
                    checkLocationsPermission(permissionBean);
                    break;
                case Manifest.permission.RECORD_AUDIO://录音
                    checkAudioPermission(permissionBean);
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE://读取手机存储
                    checkReadPermission(permissionBean);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE://写入手机存储
                    checkWritePermission(permissionBean);
                    break;
                case Manifest.permission.USE_SIP://使用sip视频
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.BODY_SENSORS://传感器
                    checkSensorsPermission(permissionBean);
                    break;
                case Manifest.permission.PROCESS_OUTGOING_CALLS://处理拨出去电话
                        permissionBean.needRequest = true;
                    break;
                case Manifest.permission.ADD_VOICEMAIL://添加语音邮件
                            permissionBean.needRequest = true;
                    break;
            }

        }
    }

    /**
     * 打开摄像头验证是否获得权限
     *
     * @param permission 摄像头权限标示
     */
    private static void checkCameraPermissions(PermissionBean permission) {
        // Under isOppo() or isHuawei(), opening the camera and writing back its own parameters
        // counts as granted; any exception leaves hasPermission unchanged.
        if (PermissionsPageManager.isOppo() || PermissionsPageManager.isHuawei()) {
            try {
                android.hardware.Camera camera = android.hardware.Camera.open();
                android.hardware.Camera.Parameters mParameters = camera.getParameters();
                camera.setParameters(mParameters);
                permission.hasPermission = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (PermissionsPageManager.isVivo()) {
            //适配vivo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reads the Camera object's private mHasPermission field through reflection; the
                // camera is released on both the success and the exception path. Below M under
                // isVivo() nothing is written to the bean.
                android.hardware.Camera camera = null;
                try {
                    camera = android.hardware.Camera.open();
                    Field filed1 = camera.getClass().getDeclaredField("mHasPermission");
                    filed1.setAccessible(true);
                    permission.hasPermission = (boolean) filed1.get(camera);
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (camera != null) {
                        camera.release();
                    }
                }
            }
        } else {
            // Devices matching none of the checks above are not probed; the system request
            // decides.
            permission.needRequest = true;
        }
    }

    /**
     * Records to a fixed .3gp file under getExternalFilesDir(DIRECTORY_RINGTONES) and stops; the
     * result comes from AudioRecordManager.getSuccess(), not from whether an exception occurred.
     * Under isOppo() and not isVivo(), the first attempt recurses once with isFirstAttempt false;
     * the inner call writes hasPermission and resets the flag, then the outer call overwrites
     * hasPermission with its own recorder's result.
     */
    private static void checkAudioPermission(PermissionBean permissionBean) {
        AudioRecordManager audioRecordManager = new AudioRecordManager();
        try {
            audioRecordManager.startRecord(sContext.getExternalFilesDir(Environment.DIRECTORY_RINGTONES) + "/PermissionCheckUtil.3gp");
            audioRecordManager.stopRecord();
            if (!PermissionsPageManager.isVivo() && isFirstAttempt && PermissionsPageManager.isOppo()) { //OPPO再录一次
                isFirstAttempt = false;
                checkAudioPermission(permissionBean); //递归再次检查
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reset even after an exception, so a later call is treated as a first attempt.
        isFirstAttempt = true;
        permissionBean.hasPermission = audioRecordManager.getSuccess();
    }

    /**
     * Registers and immediately unregisters an accelerometer listener; hasPermission is set true
     * once these calls return. There is no catch here, so an exception from the sensor calls
     * reaches filterPermissions' caller.
     */
    private static void checkSensorsPermission(PermissionBean permissionBean) {
        SensorManager sm = (SensorManager) sContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor defaultSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sm.registerListener(listener, defaultSensor, SensorManager.SENSOR_DELAY_GAME);
        sm.unregisterListener(listener, defaultSensor);
        permissionBean.hasPermission = true;
    }

    /**
     * 判断用户是否关闭日历读取权限
     */
    private static void checkCalanderPermission(PermissionBean permissionBean) {
        // A non-null cursor from the calendars provider counts as granted; a null cursor or an
        // exception leaves hasPermission unchanged.
        try {
            Uri calendarURL = Uri.parse("content://com.android.calendar/calendars");
            Cursor cursor = sContext.getContentResolver().query(calendarURL, null, null, null, null);
            if (null != cursor) {
                cursor.close();
                permissionBean.hasPermission = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断用户是否关闭通讯录读取权限
     */
    private static void checkReadContactsPermission(PermissionBean permissionBean) {
        // Under isVivo(), a phone-data cursor that is empty, or whose first row has an empty
        // number, is reported as denied; otherwise any non-null cursor counts as granted. A null
        // cursor or an exception leaves hasPermission unchanged.
        try {
            Cursor cursor = sContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if ((isNumberIndexInfoIsNull(cursor, cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))) && PermissionsPageManager.isVivo()) {
                    permissionBean.hasPermission = false;
                } else {
                    permissionBean.hasPermission = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop body runs at most once, so only the first row is inspected. An empty cursor returns
     * true; otherwise it moves to the first row and returns whether that column is empty, and
     * returns false if the move fails. Example: a call log whose first row has number "" gives
     * true, so checkReadCallLog reports denied. The cursor is left one row further on.
     */
    private static boolean isNumberIndexInfoIsNull(Cursor cursor, int phoneNumberIndex) {
        while (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                return TextUtils.isEmpty(cursor.getString(phoneNumberIndex));
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断用户是否关闭通讯录写入权限
     */
    private static void checkWriteContactsPermission(PermissionBean permissionBean) {
        // Inserts an empty raw contact, attaches a structured-name row with given name
        // "dupermission", finds it again by display name and deletes both rows; reaching the end
        // without an exception counts as granted. The same ContentValues is used empty for the
        // raw-contact insert and filled for the data insert.
        ContentValues values = new ContentValues();
        //获取联系人大对象
        ContentResolver resolver = sContext.getContentResolver();
        //插入空的原始联系人，获取其ID值
        try {
            Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // A null insert result makes parseId throw; the catch then leaves hasPermission
            // unchanged.
            long rawContactsId = ContentUris.parseId(uri);

            //设置姓名
            //设置内容类型
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            //设置联系人的ID
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId);
            //设置联系人名字
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "dupermission");
            //设置联系人的名字
            values.put(ContactsContract.Data.DATA1, "1");

            //向联系人数据Uri插入数据
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);

            Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
            ContentResolver resolver1 = sContext.getContentResolver();
            Cursor cursor = resolver1.query(rawContactUri, new String[]{BaseColumns._ID},
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[]{"dupermission"}, null);
            if (cursor != null) {
                int id = -1;
                if (cursor.moveToFirst()) {
                    // Only the first matching raw contact's id is used to delete its data rows.
                    id = cursor.getInt(0);
                    //删除联系人数据
                    resolver1.delete(rawContactUri, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[]{"dupermission"});
                    resolver1.delete(Uri.parse("content://com.android.contacts/data"), ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{id + ""});
                }
                cursor.close();
            }
            permissionBean.hasPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断定位权限
     * NETWORK_PROVIDER
     */
    private static void checkLocationsPermission(final PermissionBean permission) {
        // Registers a network-provider listener whose callbacks arrive after this method has
        // returned, so hasPermission may later change asynchronously: onProviderDisabled sets it
        // false, onStatusChanged sets it true. An exception from the registration, such as a
        // SecurityException when location access is refused, is printed and ignored.
        try {
            final LocationManager lm = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
            // 注册定位事件
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location arg0) {
                    // Every callback unregisters the listener, so only the first event to arrive
                    // can change the bean.
                    lm.removeUpdates(this);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    permission.hasPermission = false;
                    lm.removeUpdates(this);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    lm.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    lm.removeUpdates(this);
                    permission.hasPermission = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every path, so location permissions always go through the request flow on these
        // systems.
        permission.needRequest = true;
    }


    /**
     * 读取硬件相关信息权限，包括读取设备 IMEI 号码、MEID 号码、设备序列号、发出电话的号码和移动终端国际识别码
     */
    private static void checkReadPhoneStatePermission(PermissionBean permissionBean) {
        TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            permissionBean.hasPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取通话记录权限
     * 判断是否能正常读取数据库内容
     */
    private static void checkReadCallLog(PermissionBean permissionBean) {
        // Granted only when the query returns a cursor whose first row has a non-empty number, so
        // an empty call log is reported as denied. A null cursor or an exception leaves
        // hasPermission unchanged.
        try {
            ContentResolver cr = sContext.getContentResolver();
            Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                permissionBean.hasPermission = !isNumberIndexInfoIsNull(cursor, cursor.getColumnIndex(CallLog.Calls.NUMBER));
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入通话记录
     */
    private static void checkWriteCallLog(PermissionBean permissionBean) {
        // Inserts an incoming-call row with number "1", then deletes by number alone, so every row
        // whose number is "1" matches the delete. Reaching the end without an exception counts as
        // granted.
        try {
            ContentResolver cr = sContext.getContentResolver();
            Uri callUri = Uri.parse("content://call_log/calls");
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            values.put(CallLog.Calls.NUMBER, "1");
            values.put(CallLog.Calls.DATE, 20140808);
            values.put(CallLog.Calls.NEW, "0");
            cr.insert(callUri, values);
            cr.delete(callUri, CallLog.Calls.NUMBER + " = ?", new String[]{"1"});
            permissionBean.hasPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询发送失败的短信
     */
    private static void checkSMSPermission(PermissionBean permissionBean) {
        // Queries the failed-message view with the listed columns, newest first; a null cursor or
        // an exception returns early, otherwise the cursor is closed.
        Cursor cursor;
        try {
            Uri uri = Uri.parse("content://sms/failed");
            String[] projection = new String[]{"_id", "address", "person", "body", "date", "type"};
            cursor = sContext.getContentResolver().query(uri, projection, null, null, "date desc");//失败的
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        cursor.close();
    }


    /**
     * 检查是否能正常读取来验证是否成功
     */
    private static void checkReadSms(PermissionBean permissionBean) {
        // Uses the "date" column with isNumberIndexInfoIsNull: an empty SMS provider, or a first
        // row with an empty date, is reported as denied. A null cursor or an exception leaves
        // hasPermission unchanged.
        try {
            Cursor cursor = sContext.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null);
            if (cursor != null) {
                if (isNumberIndexInfoIsNull(cursor, cursor.getColumnIndex("date"))) {
                    permissionBean.hasPermission = false;
                } else {
                    permissionBean.hasPermission = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取权限
     */
    private static void checkReadPermission(PermissionBean permissionBean) {
        // File.listFiles returns null when the path is not a listable directory, so a missing
        // Pictures directory also reads as denied.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        permissionBean.hasPermission = dir.listFiles() != null;
    }

    /**
     * 写入权限
     */
    private static void checkWritePermission(PermissionBean permissionBean) {
        // If permission.apk is absent, whether createNewFile succeeds is the result and the new
        // file is deleted again; if it already exists, whether it can be deleted is the result.
        // Either way the file is gone afterwards when access is granted.
        File permissionFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "permission.apk");
        if (!permissionFile.exists()) {
            boolean hasWirtePermission = false;
            try {
                hasWirtePermission = permissionFile.createNewFile();
                if (hasWirtePermission) {
                    permissionFile.delete();//创建成功也要删除
                }
            } catch (IOException e) {
                e.printStackTrace();
                permissionBean.hasPermission = false;
            }
            // Also runs after an IOException, when hasWirtePermission is still false.
            permissionBean.hasPermission = hasWirtePermission;
        } else {
            permissionBean.hasPermission = permissionFile.delete();
        }
    }


    /**
     * 是否开启悬浮窗权限
     */
    public static boolean isHasOverlaysPermission(Context context) {
        // Below M overlays count as allowed; from M the answer comes from
        // Settings.canDrawOverlays.
        return (!PermissionsPageManager.isAndroidM() || Settings.canDrawOverlays(context));
    }

    /**
     * 是否开启安装
     *
     */
    public static boolean isHasInstallPermission(Context context) {
        // Below O installing counts as allowed; from O the package manager's
        // canRequestPackageInstalls decides.
        return (!PermissionsPageManager.isAndroidO() || context.getPackageManager().canRequestPackageInstalls());
    }

    /**
     * 判断是否被永久拒绝
     *
     * @return 是否被永久拒绝
     */
    public static boolean checkPermissionPermanentDenied(Activity activity, PermissionBean permissionBean) {
        // SYSTEM_ALERT_WINDOW never counts as permanently denied, nor do ANSWER_PHONE_CALLS and
        // READ_PHONE_NUMBERS below O, nor anything below M.
        boolean onestatus = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissionBean.permission);
        //悬浮窗权限不按永久拒绝处理
        if (onestatus) {
            return false;
        }
        //8.0以下不存在此权限，不会存在拒绝情况
        if (Manifest.permission.ANSWER_PHONE_CALLS.equals(permissionBean.permission) || Manifest.permission.READ_PHONE_NUMBERS.equals(permissionBean.permission)) {
            if (!PermissionsPageManager.isAndroidO()) {
                return false;
            }
        }
        // 6.0才用动态权限
        if (!PermissionsPageManager.isAndroidM()) {
            return false;
        }
        // 条件1：是否需要显示申请理由
        boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permissionBean.permission);
        // 条件2：权限是否被拒绝
        boolean granted = activity.checkSelfPermission(permissionBean.permission) == PackageManager.PERMISSION_DENIED;
        //被拒绝且不再显示申请理由，视为永久拒绝
        return !shouldShowRequestPermissionRationale && granted;
    }


    /**
     * 获取清单文件内申明的权限
     */
    private static List<String> getManifestPermissions() {
        try {
            // Reads the permissions requested by this app's own package; if the lookup throws
            // NameNotFoundException the method returns null.
            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            return Arrays.asList(requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 所有权限是否已开启
     */
    public static boolean allPermissionGranted(List<PermissionBean> permissions) {
        // An empty list returns true. Only hasPermission is read, so skipped beans count with
        // whatever value they carried in.
        for (PermissionBean permissionBean : permissions) {
            if (!permissionBean.hasPermission) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取已开启的权限
     */
    public static List<PermissionBean> getGrantedPermissions(List<PermissionBean> permissions) {
        // Returns a new list in input order holding the same bean objects, not copies.
        List<PermissionBean> grantedList = new ArrayList<>();
        for (PermissionBean permission : permissions) {
            if (permission.hasPermission) {
                grantedList.add(permission);
            }
        }
        return grantedList;
    }


    /**
     * 获取未开启的权限
     */
    public static List<PermissionBean> getDeniedPermissions(List<PermissionBean> permissions, boolean onlyNeedRequested) {
        List<PermissionBean> deniedList = new ArrayList<>();
        for (PermissionBean permission : permissions) {
            // With onlyNeedRequested true, beans whose needRequest is false are left out even when
            // hasPermission is false; with it false, every bean lacking permission is returned.
            if (onlyNeedRequested && !permission.needRequest) {
                continue;
            }
            if (!permission.hasPermission) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    /**
     * 判断Permissions中是否包含指定权限
     */
    public static boolean containsPermission(ArrayList<PermissionBean> permissions, String requestPermission) {
        for (PermissionBean permission : permissions) {
            // Exact string match on the permission name; returns at the first match.
            if (permission.permission.equals(requestPermission)) {
                return true;
            }
        }
        return false;
    }
}
