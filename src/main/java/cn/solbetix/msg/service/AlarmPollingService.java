/*
 * Runs a background loop that asks the server every 30 seconds how many new alarms the signed-in
 * user has. It polls only while isBackground reports false. Each pass gets the user through the
 * component bus, builds a count request over a time window and sends it without waiting. A
 * positive count is saved per user, two components are told to refresh, and a notification and a
 * toast are shown. The loop flag, the one-shot notification flag and the one-shot toast flag are
 * instance state, so one run of the service notifies at most once.
 */
package cn.solbetix.msg.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.msg.R;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmPollingService extends IntentService {

    /**
     * Number of days added to today to get the default window start. With -1, a first poll covers
     * the last day.
     */
    private static final int toOldDayCount = -1;

    public AlarmPollingService() {
        super("AlarmPollingService");
    }

    /**
     * Cleared only by onDestroy. The loop checks it once per cycle, so the loop can keep going for
     * up to one full wait after destruction.
     */
    private boolean isRunning = true;
    /**
     * Limits the toast to one per service instance. It is read and written only inside runnables
     * posted through mHandler.
     */
    private boolean isNotice = true;
    private User mUser;
    /**
     * Created when the service is constructed, on the main thread, so posted runnables run on the
     * UI thread where toasts must be shown.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // This loop keeps the IntentService worker thread busy, so any further intents queued to
        // the service wait until the loop ends.
        while (isRunning) {
            // When the app is judged to be in the background the request is skipped, but the
            // 30-second wait below still runs.
            if (!isBackground()) {
                mUser = (User) CC.obtainBuilder("component_user")
                        .setActionName("user_get_user")
                        .build()
                        .call().getDataItem("user_key_user");
                // If there is no signed-in user, onHandleIntent returns, which stops polling until
                // the service is started again.
                if (mUser == null) {
                    return;
                }
                // Anonymous request that returns the raw JSON string. Parsing happens in the
                // subscriber below.
                StringRequest request = new StringRequest() {
                    @Override
                    public int getHttpMethod() {
                        return 1;
                    }

                    @Override
                    protected String getRequestDiscribe() {
                        return "6.3 查询告警数量";
                    }

                    @Override
                    public String getUrl() {
                        return "AlarmService/v1.0/Alarm/NewCountByUserId";
                    }
                };
                // 计算时间
                long refresh_start_time = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0L)
                        + 1 * 1000;
                String StartTime;
                // A stored value of 0 (never saved) becomes 1000 once the extra second is added,
                // so this test means there is no saved start. In that case the window starts one
                // day back, converted to UTC. Otherwise a saved 5000 ms gives a start of 6000 ms.
                if (refresh_start_time == 0 + 1 * 1000) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                    long time = c.getTimeInMillis();
                    String stringFromLong = TimeUtil.getStringFromLong(time);
                    StartTime = TimeZoneUtil.GetUTCStrFromGTMStr(stringFromLong, "");
                } else {
                    StartTime = TimeUtil.getStringFromLong(refresh_start_time);
                }
                // EndTime is the current time converted to UTC, so each window ends at the moment
                // of its pass.
                String EndTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(System.currentTimeMillis()), "");
                //参数设置
                Map<String, String> map = new HashMap<>();
                map.put("UserId", "" + mUser.UserId);
                map.put("StartTime", StartTime);
                map.put("EndTime", EndTime);
                request.addParams(map);
                // The user's token goes in a header, while the params map carries the user id and
                // the time window.
                request.addHeader("Token", mUser.Token);
                // Sent without waiting for the reply. A slow reply can arrive after the next pass
                // has begun, and its callbacks run on another thread.
                request
                        .request()
                        .subscribeOn(Schedulers.computation())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                BaseModel<Integer> baseModel = new Gson().fromJson(s,
                                        new TypeToken<BaseModel<Integer>>() {
                                        }.getType());
                                // Code 1 means success. A null Data or a count of zero or less
                                // leaves the stored count, the components and the notification
                                // untouched.
                                if (baseModel.Code == 1 && baseModel.Data != null) {
                                    int msg_count = baseModel.Data;
                                    if (msg_count > 0) {
                                        // The server count replaces, rather than adds to, the
                                        // per-user new_alarm_count key that the push receiver
                                        // increments.
                                        SPUtil.putInt(mUser.UserId + "new_alarm_count", msg_count);
                                        // These two calls carry no data. They ask the components
                                        // registered under these names to re-read the count and
                                        // refresh the message list.
                                        CC.obtainBuilder("component_dynamic_main_msg")
                                                .setActionName("dynamic_main_msg_receive_msg_count")
                                                .build()
                                                .call();
                                        CC.obtainBuilder("component_dynamic_msg_list")
                                                .setActionName("dynamic_msg_list_refresh_list")
                                                .build()
                                                .call();

                                        // 拼接消息内容
                                        String template = getResources().
                                                getString(R.string.have_duoshao_alert_msg);
                                        // Locale.ENGLISH keeps the number in ASCII digits. With a
                                        // count of 3, the template's placeholder is filled with 3.
                                        String content = String.format(Locale.ENGLISH, template, msg_count);
                                        // Called from the subscriber thread. Because of the
                                        // one-shot flag, later counts never update the
                                        // notification.
                                        showNotification(content, AlarmPollingService.this, "" + mUser.UserId);
                                        // Posted through mHandler because the toast must be shown
                                        // on the main thread.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isNotice) {
                                                    ToastHelper.showToast(getResources()
                                                            .getString(R.string.newmessage));
                                                    isNotice = false;
                                                }

                                            }
                                        });


                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(throwable.getMessage());
                            }
                        });
            }
            try {
                synchronized (this) {
                    // Waits with a 30,000 ms timeout. Nothing in this class calls notify, so each
                    // wait lasts the full 30 seconds unless the thread is interrupted, which is
                    // only printed before looping on.
                    this.wait(30 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot flag for showNotification, read and written from subscriber threads.
     */
    boolean isF = true;

    /**
     * 显示通知，只显示一次
     */
    private void showNotification(String content, Context context, String userId) {
        if (!isF)
            return;
        // The flag is cleared before the do-not-disturb check. If do-not-disturb is on at the
        // first call, this instance never shows a notification.
        isF = false;

        if (SPUtil.getBoolean(userId + "do_not_disturb", false))
            return;
        // When the user has saved no choice, sound and vibration default to on for non-agent users
        // and off for agents.
        boolean sound_toggle = SPUtil.getBoolean(userId + "sound_toggle",
                !UserUtil.isAgent(mUser));
        boolean vibration_switches = SPUtil.getBoolean(userId + "vibration_switches",
                !UserUtil.isAgent(mUser));
        long[] patter;
        // The pattern alternates off and on times starting with off: wait 400 ms, vibrate 100 ms,
        // pause 400 ms. The single {0} pattern produces no vibration.
        if (vibration_switches) {
            long[] pattern = {400, 100, 400};
            patter = pattern;
        } else {
            long[] pattern = {0};
            patter = pattern;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String id = context.getResources().getString(R.string.app_name);
        String name = context.getResources().getString(R.string.onlinemsg);
        // 创建通知Builde
        NotificationCompat.Builder builder = null;
        // API 26 and later need a channel. Older versions use the channel-less builder and rely on
        // the vibrate and lights values set on the notification itself.
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel id is the app name plus the vibration choice, so renaming the app creates
            // a new channel.
            String channelId = id + (vibration_switches ? "_vibrate" : "_silent");
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            // 开启通知指示灯
            mChannel.enableLights(true);
            // 指示灯颜色
            mChannel.setLightColor(Color.GREEN);
            // 在桌面图标上显示角标
            mChannel.setShowBadge(true);
            // 是否震动
            mChannel.enableVibration(vibration_switches);
            //设置震动方式
            mChannel.setVibrationPattern(patter);
            // 在通知管理器中创建该渠道
            notificationManager.deleteNotificationChannel(id);
            // Deleting the plain app-name channel and the opposite variant leaves only the channel
            // for the current choice. For example, with vibration on, "<app name>_silent" is
            // removed and "<app name>_vibrate" is created.
            notificationManager.deleteNotificationChannel(id + (vibration_switches ? "_silent" : "_vibrate"));
            // Channel settings are fixed once created, so each vibration choice has its own
            // channel and the channel for the other choice is deleted.
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // Tapping the notification opens the app's launcher activity, and auto-cancel removes the
        // notification after the tap.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(this.getPackageName());

        // 创建pendingIntent (Android 12 and later refuse one without a mutability flag)
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = builder
                .setTicker(context.getString(R.string.jiankong))
                .setContentTitle(name)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
                .setAutoCancel(true).setVibrate(patter)
                .setLights(Color.BLUE, 5000, 2000).build();

        if (sound_toggle) {
            // Adds the system's default sound only when the user's sound toggle is on.
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        // The fixed id 1 means any later notify with this id replaces the one shown.
        notificationManager.notify(1, notification);
    }


    @Override
    public void onDestroy() {
        // Ends the polling loop once its current wait finishes.
        isRunning = false;
        super.onDestroy();
    }


    /**
     * Returns true only when this app's process is listed with an importance other than
     * foreground. A missing entry, a null context or an exception while reading importance is
     * treated as not being in the background.
     */
    public boolean isBackground() {
        if (getApplicationContext() == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            // The match is on a process name equal to the package name, which is the app's main
            // process.
            if (appProcess.processName.equals(getApplicationContext().getPackageName())) {
                /*
                 BACKGROUND=400 EMPTY=500 FOREGROUND=100
                 GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */

                try {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        LogUtil.e("处于后台" + appProcess.processName);
                        return true;
                    } else {
                        LogUtil.e("处于前台" + appProcess.processName);
                        return false;
                    }
                } catch (Exception e) {
                    return false;

                }
            }


        }


        return false;

    }
}
