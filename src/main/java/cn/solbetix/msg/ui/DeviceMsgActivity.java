/*
 * Shows one device's alarm history from a local database and keeps it current with alarms fetched
 * from the server. subscribeUI picks a time window that starts either at a per-device stored time
 * or one day back. It fetches alarms for that window, normalizes their timestamps, stores them,
 * advances the stored time and reloads the list from the database. While the screen is resumed,
 * mRunnable asks the device component for a new-message count and calls getDeviceAlarm again when
 * the count is positive. Tapping an item marks it read and opens MessageInfoActivity, the delete
 * button clears the device's alarms, and finish marks every shown alarm as read.
 */
package cn.solbetix.msg.ui;

import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.msg.R;
import cn.solbetix.msg.adapter.AlarmListAdapter;
import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.local.Alarm;
import cn.solbetix.msg.viewmodel.MsgViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceMsgActivity extends BaseActivity
{
    public static final int DANSHEBEI = 201;

    /**
     * Offset in days for the fallback window start: with no stored time, fetching begins at the
     * same clock time one day earlier.
     */
    private static final int toOldDayCount = -1;

    private List<Alarm> mShowAlarmList = new ArrayList<>();

    private Device mSelectedDevice;
    private View mRlNullMsg;
    private AlarmListAdapter mAlarmListAdapter;
    /**
     * Window bounds as formatted strings, shared by subscribeUI and mRunnable; each one overwrites
     * both before it makes a request.
     */
    private String startTime, endTime;

    private MsgViewModel mMsgViewModel;
    private MsgRepository mMsgRepository;

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Does nothing on a tick while isBackground reports true.
            if (isBackground()) return;

            // The stored value is the parsed time of the first alarm from the last non-empty
            // fetch. Adding 1000 ms starts the window one second later. A sum of exactly 1000
            // means the key was absent (default 0), so the one-day fallback is used.
            long store_refresh_start_time = SPUtil.getLong(mSelectedDevice.II+"refresh_start_time",0L)+1000;
            if(store_refresh_start_time==1000){

                Calendar old_calendar = Calendar.getInstance();
                old_calendar.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                long old_start_time = old_calendar.getTimeInMillis();
                startTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(old_start_time),"");
            }else{
                startTime = TimeUtil.getStringFromLong(store_refresh_start_time);
            }

            long current_end_time = System.currentTimeMillis();
            endTime = TimeUtil.getStringFromLong(current_end_time);
            endTime = TimeZoneUtil.GetUTCStrFromGTMStr(endTime,"");
            // Asks the device component how many messages are new in the window; the callback
            // arrives on the main thread, so it can call the view model directly.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_new_count_by_imei")
                    .addParam("map_key_selected_device",mSelectedDevice)
                    .addParam("device_key_start_time",startTime)
                    .addParam("device_key_end_time",endTime)
                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    if (result.isSuccess()) {
                        Device tempDevice = result.getDataItem("map_key_selected_device");
                        // Ignores a result for any device other than the one shown, and starts a
                        // fetch only when newMsgCount is above zero.
                        if (mSelectedDevice!=null && tempDevice.II == mSelectedDevice.II){
                            if (tempDevice.newMsgCount > 0){
                                mMsgViewModel.getDeviceAlarm(startTime, endTime,mSelectedDevice.II);
                            }
                        }
                    } else {
                        LogUtil.e("ErrorMessage "+result.getErrorMessage());
                    }
                }
            });


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_msg);
        // The device extra must be present: subscribeUI and mRunnable read its II value without a
        // null check.
        mSelectedDevice = getIntent().getParcelableExtra("msg_key_selected_device");
        initView();
        addListener(R.id.rl_return, R.id.iv_head_right);
        subscribeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reStartPolling(mRunnable, 30000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling started with mRunnable in onResume, so the server is not queried while
        // the screen is paused.
        cancelPolling();
    }

    private void initView()
    {
        ImageView deleteIV = findViewById(R.id.iv_head_right);
        deleteIV.setVisibility(View.VISIBLE);
        deleteIV.setImageResource(R.mipmap.msg_icon_delete);
        TextView title = findViewById(R.id.tv_title);
        if (mSelectedDevice != null) title.setText(mSelectedDevice.TN);
        mRlNullMsg = findViewById(R.id.rl_null_msg);
        TextView nullMsgTV = findViewById(R.id.tv_msg_null);
        nullMsgTV.setText(R.string.msg_gaojing_null);

        ListView alarmLV = findViewById(R.id.lv_device_msg);
        mAlarmListAdapter = new AlarmListAdapter(this, DANSHEBEI);
        alarmLV.setAdapter(mAlarmListAdapter);
        mAlarmListAdapter.setOnItemClickListener(mOnItemClickListener);

    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.rl_return)
        {
            finish();
        } else if (id == R.id.iv_head_right)
        {
            cleanMsg();
        }
    }


    private void subscribeUI() {
        // One repository instance serves both the view model and the direct database calls made in
        // this class.
        mMsgRepository = new MsgRepository(getApplicationContext(),mUser);
        mMsgViewModel = ViewModelProviders
                .of(this, new MsgViewModel.Factory(mMsgRepository))
                .get(MsgViewModel.class);

        mMsgViewModel.isLoading().observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(@Nullable Boolean isLoading)
            {
                if (isLoading)
                {
                    mLoadingDialog.show();
                } else
                {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Shows the alarms already in the database before the network result below arrives.
        getDBData();

        // Same window rule as mRunnable: one second after the stored time, or one day back when
        // nothing is stored.
        long store_refresh_start_time = SPUtil.getLong(mSelectedDevice.II+"refresh_start_time",0L)+1000;
        if(store_refresh_start_time==1000){
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, toOldDayCount);
            long alarm_startTime = calendar.getTimeInMillis();
            startTime = TimeUtil.getStringFromLong(alarm_startTime);
            startTime = TimeZoneUtil.GetUTCStrFromGTMStr(startTime,"");
        }else{
            startTime = TimeUtil.getStringFromLong(store_refresh_start_time);
        }
        endTime = TimeUtil.getStringFromLong(System.currentTimeMillis());
        endTime = TimeZoneUtil.GetUTCStrFromGTMStr(endTime,"");
        mMsgViewModel.getDeviceAlarm(startTime, endTime,mSelectedDevice.II).observe(this, new Observer<List<Alarm>>()
        {
            @Override
            public void onChanged(@Nullable List<Alarm> alarms)
            {
                // Each AlarmTime is cut to 19 characters and its T replaced, turning
                // "yyyy-MM-ddTHH:mm:ss.fff" into "yyyy-MM-dd HH:mm:ss", the form convertTimeToLong
                // parses; every value must be at least 19 characters long.
                if(alarms.size()>0){
                    for(Alarm item:alarms){
                        item.AlarmTime= item.AlarmTime.substring(0,19).replace("T", " ");
                    }

                    // Alarms are saved before the start time is advanced, so the next window
                    // begins one second after the time of alarms.get(0).
                    mMsgRepository.insertAlarmsByIMEI(alarms,mSelectedDevice.II);
                    long store_time = convertTimeToLong(alarms.get(0).AlarmTime);
                    LogUtil.e(alarms.get(0).AlarmTime +" "+store_time);
                    // If parsing failed, 0 is stored; the next window read then gets 0 + 1000 =
                    // 1000 and falls back to one day back.
                    SPUtil.putLong(mSelectedDevice.II+"refresh_start_time",store_time);
                }

                // Reloads from the database after every emission, including an empty one.
                getDBData();
            }
        });


    }



    public void getDBData() {

        mMsgRepository.queryAlarmsByIMEI(mSelectedDevice.II).observe(this, new Observer<List<Alarm>>() {
            @Override
            public void onChanged(List<Alarm> alarms) {
                if (mRlNullMsg != null) {
                    mRlNullMsg.setVisibility(alarms.size() > 0 ? View.GONE : View.VISIBLE);
                }
                // An empty result only shows the placeholder; the adapter and mShowAlarmList keep
                // what they held before.
                if (alarms.size() > 0) {
                    mShowAlarmList.clear();
                    mShowAlarmList.addAll(alarms);
                    mAlarmListAdapter.setData(mShowAlarmList);
                }
            }
        });
    }

    /**
     * 清除第一层消息的所有信息
     */
    public void cleanMsg()
    {
        // Also stops a second clear: after a clear, mShowAlarmList still holds the old items, but
        // the placeholder is visible.
        if (mShowAlarmList.size() == 0 || mRlNullMsg.getVisibility() == View.VISIBLE)
        {
            ToastHelper.showToast(getString(R.string.msg_gaojing_null));
            return;
        }
        new DialogSimple(this).setTitle(R.string.msg_clearmessage1).setNegativeButton(null, new DialogSimple.OnClickListener()
        {
            @Override
            public void onClick()
            {
                // Declining only shows msg_permission_tip; nothing is deleted.
                ToastHelper.showToast(DeviceMsgActivity.this.getString(R.string.msg_permission_tip));
            }
        }).setPositiveButton(null, new DialogSimple.OnClickListener()
        {
            @Override
            public void onClick()
            {
                // Deletes a copy of the shown list. cancelAll removes every notification this app
                // has posted, not only this device's. mShowAlarmList itself is not emptied, which
                // is why cleanMsg also checks the placeholder.
                mMsgRepository.delectAll(new ArrayList<>(mShowAlarmList),mSelectedDevice.II);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                mAlarmListAdapter.setData(new ArrayList<Alarm>());
                mRlNullMsg.setVisibility(View.VISIBLE);
            }
        }).show();
    }

    AlarmListAdapter.OnItemClickListener mOnItemClickListener = new AlarmListAdapter.OnItemClickListener()
    {
        @Override
        public void onTrafficItemClick(int pos)
        {
        }

        @Override
        public void onItemClick(int pos)
        {
            // Reads from the adapter's data, which is the list last passed to setData.
            Alarm alarm = mAlarmListAdapter.getData().get(pos);
            if (!alarm.read)
            {
                alarm.read = true;
                mMsgRepository.updateAlarmReadByIMEI(alarm,mSelectedDevice.II);
                mAlarmListAdapter.notifyDataSetChanged();
            }
            // An empty is_map_available value lets the detail screen open; any non-empty value is
            // itself the message shown instead.
            String isMapAvailable = SPUtil.getString("is_map_available", "");
            if (TextUtils.isEmpty(isMapAvailable))
            {
                Intent intent = new Intent(DeviceMsgActivity.this, MessageInfoActivity.class);
                intent.putExtra("alarm_key", alarm);
                startActivity(intent);
            } else
            {
                ToastHelper.showToast(isMapAvailable);
            }
        }
    };


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Any exception, including one
     * from a null argument or bad text, gives 0L.
     */
    public static Long convertTimeToLong(String time) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception ParseException) {
            ParseException.printStackTrace();
        }
        return 0L;
    }


    /**
     * Marks every unread shown alarm as read in memory, then in the database in one batch; the
     * write is skipped when the repository was never created or nothing was unread.
     */
    public void setRead() {
        List<Alarm> toOldStatus = new ArrayList<>();
        for(Alarm item: mShowAlarmList){
            if(!item.read){
                item.read = true;
                toOldStatus.add(item);
            }
        }

        if(mMsgRepository!=null&&toOldStatus.size()>0){
            mMsgRepository.updateAlarmReadByIMEI(toOldStatus,mSelectedDevice.II);
            LogUtil.e("temp "+toOldStatus.size());
        }
    }

    @Override
    public void finish() {

        // Runs before closing, so leaving through the return button or any other finish call marks
        // all shown alarms read.
        setRead();
        super.finish();
    }

}
