/*
 * Lets the user edit message alert preferences: sound and vibration switches and a do-not-disturb
 * time range. onCreate builds a view model and requests the alarm style, a "sound,vibrate" pair.
 * Each resume requests the alarm subscription. The replies fill the checkboxes, time labels and
 * the four hour and minute index fields, which the picker dialog and finish() both read and write.
 * Checkbox clicks update soundSet and vibrateSet and preview a vibration or ringtone. On leaving,
 * finish() compares the edited values with the loaded ones and offers to save; saving posts the
 * style and, only if that succeeds, the subscription, then closes.
 */
package cn.solbetix.msg.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.msg.R;
import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.remote.GetAlarmSettingRequest;
import cn.solbetix.msg.data.remote.GetAlarmStyleRequest;
import cn.solbetix.msg.data.remote.model.AlarmSettingModel;
import cn.solbetix.msg.data.remote.model.AlarmStyleModel;
import cn.solbetix.msg.utils.Tools;
import cn.solbetix.msg.viewmodel.MsgViewModel;
import cn.solbetix.msg.widget.PickerView;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 消息设置
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in subscribeUI during onCreate; onResume reads it, so it must be set before the
     * first resume.
     */
    private MsgViewModel mMsgViewModel;
    /**
     * Alarm style as returned by the server, null until the reply arrives. finish() treats null as
     * not loaded, and saveWarnStyle sends this object back with a new SettingValue.
     */
    private AlarmStyleModel mAlarmStyleModel;
    /**
     * Subscription model, null until the first reply. onResume's observer uses that null to tell
     * the first reply from later ones.
     */
    private AlarmSettingModel mAlarmSettingModel;
    private CheckBox mCbMiandarao;
    private CheckBox mCbSound;
    private CheckBox mCbVibrate;
    private RelativeLayout mRlStartTime;
    private RelativeLayout mRlEndTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private AlertDialog mTimeSelectDialog;
    private AudioManager mAudioManager;
    private String soundSet = "1";//默认开（1），关（0）
    private String vibrateSet = "1";//默认开（1），关（0）
    private Vibrator vibrator = null;
    /**
     * Positions in the hour (0-23) and minute (0-59) picker lists, which equal the values
     * themselves because item i is i zero-padded; the defaults give 22:00 to 08:00.
     */
    private int shourIndex = 22;
    private int sminIndex = 0;
    private int ehourIndex = 8;
    private int eminIndex = 0;
    /**
     * Do-not-disturb range as loaded, "HH:mm-HH:mm" or empty; finish() compares the rebuilt range
     * with it.
     */
    private String DoNotDisturbSettingValueS = "";
    /**
     * "sound,vibrate" pair as loaded, set to "1,1" when the server value is empty; finish()
     * compares it with soundSet + "," + vibrateSet.
     */
    private String svSettingValueS = "";
    /**
     * Kept across playAudio calls so that a second tap can stop a preview that is still playing.
     */
    private MediaPlayer mMediaPlayer=null;
    /**
     * Read only when no preview is playing; currentVol is put back when playback completes.
     */
    private int maxVol;
    private int currentVol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        initView();
        // subscribeUI runs after initView because its observers write into the cached views.
        addListener(R.id.rl_return, R.id.rl_open_alarm_setting, R.id.cb_miandarao, R.id.cb_sound, R.id.rl_start_time, R.id.rl_end_time, R.id.cb_vibrate);
        subscribeUI();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.msg_setting);
        mCbMiandarao = ((CheckBox) findViewById(R.id.cb_miandarao));
        mRlStartTime = ((RelativeLayout) findViewById(R.id.rl_start_time));
        mRlEndTime = ((RelativeLayout) findViewById(R.id.rl_end_time));
        mTvStartTime = ((TextView) findViewById(R.id.tv_start_time));
        mTvEndTime = ((TextView) findViewById(R.id.tv_end_time));
        mCbSound = ((CheckBox) findViewById(R.id.cb_sound));
        mCbVibrate = ((CheckBox) findViewById(R.id.cb_vibrate));
    }

    /**
     * Sends clicks on every listed id to onClick below; an id not found in the layout gives a null
     * view and a NullPointerException.
     */
    @Override
    public void addListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.rl_open_alarm_setting) {//开启报警设置
            // Taps before the subscription has loaded do nothing, since the next screen needs that
            // model.
            if (mAlarmSettingModel != null) {
                Intent intent = new Intent(this, AlarmSettingActivity.class);
                intent.putExtra("alarm_setting", mAlarmSettingModel);
                startActivity(intent);
            }
        } else if (id == R.id.cb_miandarao) {//免打扰
            // The CheckBox has already toggled when the click arrives, so this is the new state.
            // Only the rows are hidden; the indices are kept, so checking again shows the last
            // chosen times.
            boolean isChecked = ((CheckBox) v).isChecked();
            mRlStartTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mRlEndTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (id == R.id.rl_start_time) {//开始时间
            showTimeSelectDialog(true);
        } else if (id == R.id.rl_end_time) {//结束时间
            showTimeSelectDialog(false);
        } else if (id == R.id.cb_vibrate) {//震动
            boolean isChecked = ((CheckBox) v).isChecked();
            // Fetched on first use and reused afterwards.
            if (vibrator ==null){
                vibrator= (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            }
            if (isChecked) {
                vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);//停止、振动交替的时长，单位毫秒，不重复
            } else {
                vibrator.cancel();
            }
            // Recorded whether or not the device vibrates; finish() compares this string with the
            // loaded pair.
            vibrateSet = isChecked ? "1" : "0";
        } else if (id == R.id.cb_sound) {//声音
            boolean isChecked = ((CheckBox) v).isChecked();
            if (isChecked) {
                playAudio();
            }
            // Unchecking only records "0"; playAudio is called only when the box becomes checked.
            soundSet = isChecked ? "1" : "0";
        }
    }

    /**
     * 开启时间选择
     *
     * @param isStart true: 开始时间，false：结束时间
     */
    private void showTimeSelectDialog(final boolean isStart) {
        // A new dialog each time, stored in the field so the button listeners below can close it.
        mTimeSelectDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View view = View.inflate(this, R.layout.msg_dialog_time_select, null);
        PickerView pv_hour = ((PickerView) view.findViewById(R.id.pv_time_hour));
        PickerView pv_min = ((PickerView) view.findViewById(R.id.pv_time_min));
        //小时
        ArrayList<String> dataList = new ArrayList<>();
        // Labels "00" to "23", so a list position is also the hour.
        for (int i = 0; i < 24; i++) {
            dataList.add((i < 10 ? "0" : "") + i);
        }
        pv_hour.setDataList(dataList);
        // The finished position goes straight into the start or end hour field, chosen by isStart.
        pv_hour.setOnScrollChangedListener(new PickerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int position) {

            }

            @Override
            public void onScrollFinished(int position) {
                // Indices change as soon as scrolling stops; cancelling the dialog puts back the
                // ones it opened with.
                if (isStart) {
                    shourIndex = position;
                } else {
                    ehourIndex = position;
                }
            }
        });
        //分钟
        dataList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            dataList.add((i < 10 ? "0" : "") + i);
        }
        pv_min.setDataList(dataList);
        pv_min.setOnScrollChangedListener(new PickerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int position) {

            }

            @Override
            public void onScrollFinished(int position) {
                if (isStart) {
                    sminIndex = position;
                } else {
                    eminIndex = position;
                }
            }
        });

        // Snapshot of all four indices taken before the dialog opens. For example, open at 22:00,
        // scroll the hour to 23, then cancel: shourIndex goes back to 22.
        final int[] before = {shourIndex, sminIndex, ehourIndex, eminIndex};
        mTimeSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                shourIndex = before[0];
                sminIndex = before[1];
                ehourIndex = before[2];
                eminIndex = before[3];
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() so the cancel listener runs and restores the
                // snapshot; the confirm button dismisses and keeps the scrolled values.
                mTimeSelectDialog.cancel();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStart) {
                    // The indices already hold the scrolled values; confirm only formats them,
                    // e.g. 7 and 5 give "07:05".
                    String time = (shourIndex < 10 ? "0" : "") + shourIndex + ":" + (sminIndex < 10 ? "0" : "") + sminIndex;
                    mTvStartTime.setText(time);
                } else {
                    String time = (ehourIndex < 10 ? "0" : "") + ehourIndex + ":" + (eminIndex < 10 ? "0" : "") + eminIndex;
                    mTvEndTime.setText(time);
                }
                mTimeSelectDialog.dismiss();
            }
        });

        // Places both pickers at the current indices of the chosen end before showing, so the
        // dialog opens on the saved time.
        pv_hour.moveTo(isStart ? shourIndex : ehourIndex);
        pv_min.moveTo(isStart ? sminIndex : eminIndex);
        mTimeSelectDialog.setView(view);
        mTimeSelectDialog.show();
    }

    private void subscribeUI() {
        // Repository built from the application context and the current user.
        MsgRepository msgRepository = new MsgRepository(getApplicationContext(), mUser);
        // The factory supplies the repository. ViewModelProviders returns the same view model for
        // this activity while it is retained.
        mMsgViewModel = ViewModelProviders.of(this, new MsgViewModel.Factory(msgRepository)).get(MsgViewModel.class);
        AlarmStyleModel alarmStyleModel = new AlarmStyleModel();
        alarmStyleModel.UserId = String.valueOf(mUser.UserId);
        alarmStyleModel.DeviceId = Tools.getMyUUID(getApplicationContext());
        // The style request is identified by user id, this device's id from Tools, and the setting
        // code.
        alarmStyleModel.SettingCode = "AlarmRing";
        mMsgViewModel.getAlarmStyle(alarmStyleModel).observe(this, new Observer<AlarmStyleModel>() {
            @Override
            public void onChanged(@Nullable AlarmStyleModel alarmStyleModel) {
                mAlarmStyleModel = alarmStyleModel;
                //提取声音和震动开关情况
                svSettingValueS = alarmStyleModel.SettingValue;
                if (svSettingValueS == null || svSettingValueS.isEmpty()) {
                    svSettingValueS = "1,1";
                }
                // The pair always has two parts here, e.g. "1,0" gives sound on and vibrate off.
                String[] split = svSettingValueS.split(",");
                soundSet = split[0];
                vibrateSet = split[1];
                // setChecked does not fire click listeners, so loading plays no preview.
                mCbSound.setChecked(split[0].equals("1"));
                mCbVibrate.setChecked(split[1].equals("1"));
                // Local preferences keyed by user id, the same keys saveWarnStyle writes after a
                // successful save.
                SPUtil.putBoolean(mUser.UserId + "sound_toggle", split[0].equals("1"));
                SPUtil.putBoolean(mUser.UserId + "vibration_switches", split[1].equals("1"));
            }
        });
        mMsgViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Shows or hides the base class's loading dialog as requests start and end.
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the subscriptions on every resume, as the alarm settings screen may have changed
        // them. The observer is added once, and only the first reply fills the fields, so a later
        // one keeps the quiet hours that are being edited.
        LiveData<AlarmSettingModel> alarmSetting = mMsgViewModel.getAlarmSetting();
        // From the second resume on, this activity's own observer is already attached, so the
        // method stops here.
        if (alarmSetting.hasObservers()) {
            return;
        }
        alarmSetting.observe(this, new Observer<AlarmSettingModel>() {
            @Override
            public void onChanged(@Nullable AlarmSettingModel alarmSettingModel) {
                // Later replies still replace mAlarmSettingModel, so the alarm settings screen and
                // saveSetting use the newest copy.
                boolean loaded = mAlarmSettingModel != null;
                mAlarmSettingModel = alarmSettingModel;
                if (loaded) {
                    return;
                }
                //免打扰时间段
                DoNotDisturbSettingValueS = alarmSettingModel.NoDisturbTime;
                // Mirrored into local preferences, where the polling service reads it.
                SPUtil.putBoolean(mUser.UserId + "do_not_disturb", !DoNotDisturbSettingValueS.isEmpty());
                // An empty range means off: the checkbox, rows and indices keep their defaults.
                if (DoNotDisturbSettingValueS.isEmpty()) {
                    return;
                }
                mCbMiandarao.setChecked(true);
                mRlStartTime.setVisibility(View.VISIBLE);
                mRlEndTime.setVisibility(View.VISIBLE);
                // For "22:30-07:05", splitting on "-" and ":" gives indices 22, 30, 7 and 5, shown
                // as "22:30" and "07:05".
                String[] split = DoNotDisturbSettingValueS.split("-");
                String[] split1 = split[0].split(":");
                shourIndex = Integer.parseInt(split1[0]);
                sminIndex = Integer.parseInt(split1[1]);
                String[] split2 = split[1].split(":");
                ehourIndex = Integer.parseInt(split2[0]);
                eminIndex = Integer.parseInt(split2[1]);
                //设置时间
                String time = (shourIndex < 10 ? "0" : "") + shourIndex + ":" + (sminIndex < 10 ? "0" : "") + sminIndex;
                mTvStartTime.setText(time);
                time = (ehourIndex < 10 ? "0" : "") + ehourIndex + ":" + (eminIndex < 10 ? "0" : "") + eminIndex;
                mTvEndTime.setText(time);
            }
        });
    }

    /**
     * 以最大音量播放系统默认铃声
     */
    private void playAudio() {
        // A second tap while a preview plays stops and resets it. The volume fields are then not
        // read again, so currentVol keeps the level from before the first preview.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);//设置声音流
            mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
            maxVol=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
            currentVol=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量，播放结束后恢复
        }
        // Raises the music stream to its maximum for the preview; the completion listener lowers
        // it again.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 4);

        // MediaPlayer.create returns null when it cannot prepare the URI, hence the null checks
        // below.
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);// 默认铃声
        if (defaultUri != null) {
            mMediaPlayer = MediaPlayer.create(this, defaultUri);
        }

        if (mMediaPlayer != null) {
            // When the ringtone ends, the player is reset and the stream goes back to currentVol.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.reset();
                    if (mAudioManager != null) {
                        // 恢复原音量
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 4);
                    }
                }
            });
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * 告警设置
     */
    String DoNotDisturbSettingValue = "";
    /**
     * settingValue is not read in this class; gson serialises both request bodies.
     */
    String settingValue = "";
    Gson gson = new Gson();

    @Override
    public void finish() {
        // Rebuilds the do-not-disturb range as "HH:mm-HH:mm" from the four indices, e.g. 22,0,8,0
        // gives "22:00-08:00". When the box is unchecked the field keeps its previous value, which
        // starts as "", so an unchecked box only compares equal to a server value that was empty.
        // Saving is offered only once both settings have arrived, as it sends them back.
        if (mCbMiandarao.isChecked()) {
            DoNotDisturbSettingValue = (shourIndex < 10 ? "0" + shourIndex : shourIndex)
                    + ":" + (sminIndex < 10 ? "0" + sminIndex : sminIndex)
                    + "-" + (ehourIndex < 10 ? "0" + ehourIndex : ehourIndex)
                    + ":" + (eminIndex < 10 ? "0" + eminIndex : eminIndex);
        }
        //修改了内容，提示保存
        if (mAlarmStyleModel != null && mAlarmSettingModel != null
                && (!DoNotDisturbSettingValue.equals(DoNotDisturbSettingValueS) || !svSettingValueS.equals(soundSet + "," + vibrateSet))) {
            // Shown when both models have loaded and either value differs, e.g. loaded "1,1" with
            // sound unchecked gives "0,1". The screen closes only when both saves succeed.
            new DialogSimple(this)
                    .setTitle(R.string.save_set_tip)
                    .setNegativeButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            // super.finish() closes without the check; calling finish() here would
                            // show the prompt again.
                            MessageSettingActivity.super.finish();
                        }
                    })
                    .setPositiveButton(R.string.save, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            saveWarnStyle();
                        }
                    }).show();
            // Keeps the activity open while the prompt is up.
            return;
        }
        super.finish();
    }

    /**
     * Saving is a chain: this request posts the style, and only on code 1 does it store the
     * switches and call saveSetting. Another code shows the server message and the screen stays
     * open; a thrown error is only logged.
     */
    private void saveWarnStyle() {
        //保存报警声音、震动
        GetAlarmStyleRequest getAlarmStyle = new GetAlarmStyleRequest() {
            // The request class is reused with its URL overridden to the set endpoint.
            @Override
            public String getUrl() {
                return "UserService/v1.0/UserDeviceSetting/Set";
            }
        };
        // Writes the new "sound,vibrate" pair, such as "1,0", into the model fetched at start;
        // finish() offers saving only once it has arrived.
        mAlarmStyleModel.SettingValue = soundSet+","+vibrateSet;
        String s = gson.toJson(mAlarmStyleModel);
        getAlarmStyle.addJsonParam(s);
        // The network call runs off the main thread; results come back on the main thread because
        // they touch preferences, toasts and the activity.
        getAlarmStyle.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<AlarmStyleModel>>() {
                    @Override
                    public void accept(BaseModel<AlarmStyleModel> model) throws Exception {
                        if (model.Code == 1) {
                            SPUtil.putBoolean(mUser.UserId + "sound_toggle", soundSet.equals("1"));
                            SPUtil.putBoolean(mUser.UserId + "vibration_switches", vibrateSet.equals("1"));
                            saveSetting();
                        } else {
                            ToastHelper.showToast(getResources().getString(R.string.toast_operation_failure) + ", " + model.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    private void saveSetting() {
        GetAlarmSettingRequest getAlarmSettingRequest = new GetAlarmSettingRequest() {
            @Override
            public String getUrl() {
                return "AlarmService/v1.0/Alarm/SetAlarmSubscription";
            }
        };
        // The subscription model comes from onResume; finish() offers saving only once it has
        // arrived.
        mAlarmSettingModel.UserId = "" + mUser.UserId;
        // The range finish() built; it stays "" unless the box was checked.
        mAlarmSettingModel.NoDisturbTime = DoNotDisturbSettingValue;
        String s = gson.toJson(mAlarmSettingModel);
        getAlarmSettingRequest.addJsonParam(s);
        // Same threading as saveWarnStyle: off the main thread for the call, main thread for the
        // result.
        getAlarmSettingRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel>() {
            @Override
            public void accept(BaseModel model) throws Exception {
                if (model.Code == 1) {
                    // Same preference that onResume writes from the loaded range.
                    SPUtil.putBoolean(mUser.UserId + "do_not_disturb", !DoNotDisturbSettingValue.isEmpty());
                    ToastHelper.showToast(getResources().getString(R.string.toast_operation_success));
                    // Bypasses the change check in finish(), which would otherwise prompt again.
                    MessageSettingActivity.super.finish();
                } else {
                    ToastHelper.showToast(getResources().getString(R.string.toast_operation_failure) + ", " + model.Message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable.getMessage());
            }
        });
    }

    @Override
    protected boolean enableSliding() {
        // Returns false to the base class's sliding hook.
        return false;
    }
}
