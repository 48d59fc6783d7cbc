/*
 * Plays the live video of the device passed in the launching intent, shows its name and online
 * status, and lets the user switch camera channel, mute, take a screenshot and set volume and
 * screen brightness. onCreate binds the views and, only when a device was supplied, subscribeUI
 * installs the controller's right-menu handler and starts three requests: base info (name and
 * camera count), online status and live address. Each request runs on a computation thread and
 * handles its result on the main thread; errors are only logged. The channel and isMute fields are
 * shared between the controller menu and the on-screen buttons, which toggle them the same way.
 * The controller exists only after subscribeUI has run.
 */
package cn.solbetix.videoplayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.videoplayer.core.Clarity;
import cn.solbetix.videoplayer.core.NiceVideoPlayer;
import cn.solbetix.videoplayer.core.NiceVideoPlayerManager;
import cn.solbetix.videoplayer.core.TxVideoPlayerController;
import cn.solbetix.videoplayer.data.Getdevicebaseinfo;
import cn.solbetix.videoplayer.data.Getdeviceliveaddr;
import cn.solbetix.videoplayer.data.Getdeviceonlinestatus;
import cn.solbetix.videoplayer.data.model.GetdevicebaseinfoModel;
import cn.solbetix.videoplayer.data.model.GetdeviceliveaddrModel;
import cn.solbetix.videoplayer.data.model.GetdeviceonlinestatusModel;
import cn.solbetix.videoplayer.data.model.NetBaseModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends BaseActivity {
    /**
     * Sent as the "appkey" parameter with every request this screen makes.
     */
    private static final String VIDEO_APP_KEY = "YOUR_VIDEO_APP_KEY";
    private NiceVideoPlayer mNiceVideoPlayer;
    private Device mSelectedDevice;
    /**
     * Set from the base-info response. It stays 0 until then, so the "== 1" check lets a camera
     * switch through before that response arrives.
     */
    private int cameraCount;
    private RelativeLayout mRlPlayerContainer;
    private TextView mTvDeviceName, mTvDeviceStatu, mTvPlayerSound;
    /**
     * Built on the first settings tap by showSheetDialog and reused on later taps.
     */
    BottomSheetDialog bottomSheetDialog;
    SeekBar sb_player_brightness_set1, sb_player_volume_set1;
    private TxVideoPlayerController mTxVideoPlayerController;
    /**
     * Holds the frame captured while the storage permission is being requested, so
     * onRequestPermissionsResult can save it afterwards.
     */
    private Bitmap mScreenShot;
    /**
     * Camera channel sent to getdeviceliveaddr, toggled between "0" and "1" by both switch paths.
     */
    String channel = "0";
    /**
     * Unmuting restores the controller's maximum volume, not the level in use before muting.
     */
    boolean isMute = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // May be null. Then subscribeUI is skipped and mTxVideoPlayerController is never created,
        // although the buttons registered below still lead to onClick.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");

        initView();
        // onClick branches on these same ids.
        addListener(R.id.rl_return, R.id.tv_player_set, R.id.tv_player_sound, R.id.tv_player_cut_screen, R.id.tv_player_switch_camera);

        if (mSelectedDevice != null) {
            subscribeUI();
        }
    }

    //按钮和 播放view
    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.videoplayer_text_record));

        Typeface.createFromAsset(getAssets(), "fonts/DINCond-Light.otf");

        mTvDeviceName = findViewById(R.id.tv_device_name);
        mTvDeviceStatu = findViewById(R.id.tv_device_statu);
        mTvPlayerSound = findViewById(R.id.tv_player_sound);
        mRlPlayerContainer = findViewById(R.id.rl_player_container);

        mNiceVideoPlayer = findViewById(R.id.nice_video_player);
        mNiceVideoPlayer.setPlayerType(333);
    }

    private void subscribeUI() {

        // Created here but attached to the player only once base info succeeds.
        mTxVideoPlayerController = new TxVideoPlayerController(this);
        mTxVideoPlayerController.setOnRightMenuClickListener(new TxVideoPlayerController.OnRightMenuClickListener() {
            @Override
            public boolean onRightMenuClick(int id) {
                // Menu id 1 switches camera, 2 takes a screenshot and 4 toggles mute. Every id
                // except 4 returns false.
                switch (id) {
                    case 1:
                        if (cameraCount == 1) {
                            //设备只有一个摄像头
                            ToastHelper.showToast(getString(R.string.videoplayer_text_not_switch_camera));
                        } else {
                            // "0" becomes "1" and "1" becomes "0"; any other value would become
                            // "1". A new live address is then fetched for the new channel.
                            channel = channel.equals("1") ? "0" : "1";
                            getLiveAddr();
                        }
                        break;
                    case 2:
                        // Without the storage permission, the shot is kept and saved once it is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Captured before the permission dialog opens, so the saved image is
                            // the frame shown at the moment of the tap.
                            mScreenShot = mTxVideoPlayerController.getScreenShot();
                            // Request code 121 must match the check in onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                            break;
                        }
                        // Reached below API 23 or when the permission is already held. Scenario 1
                        // yields the file name 1.jpg, so each screenshot replaces the previous
                        // one.
                        saveBitmap(mTxVideoPlayerController.getScreenShot(), 1);
                        break;
                    case 4:
                        if (isMute) {
                            isMute = false;
                            mTxVideoPlayerController.setVolume(mTxVideoPlayerController.getMaxVolume());
                            mTvPlayerSound.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_player_turnon, 0, 0, 0);

                        } else {
                            isMute = true;
                            mTxVideoPlayerController.setVolume(0);
                            mTvPlayerSound.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_player_turnoff, 0, 0, 0);
                        }
                        // Returns true when the sound is now muted and false when it was just
                        // unmuted.
                        return isMute;

                }
                return false;
            }
        });
        Getdevicebaseinfo getdevicebaseinfo = new Getdevicebaseinfo();
        /*
        *   接口：/getdevicebaseinfo
            使用场景：获取设备设备基本信息
        * */
        getdevicebaseinfo.addParams("device_id", String.valueOf(mSelectedDevice.II));
        getdevicebaseinfo.addParams("appkey", VIDEO_APP_KEY);
        // The request runs on a computation thread, and the callback is moved to the main thread
        // because it updates views.
        getdevicebaseinfo.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetBaseModel<GetdevicebaseinfoModel>>() {
            @Override
            public void accept(NetBaseModel<GetdevicebaseinfoModel> baseModelNetBaseModel) throws Exception {
                // A successful response with an empty device name is ignored entirely, so
                // cameraCount stays unset and the controller is not attached.
                if (baseModelNetBaseModel.error == 0 && !TextUtils.isEmpty(baseModelNetBaseModel.result.device_name)) {
                    String device_name = baseModelNetBaseModel.result.device_name;
                    cameraCount = baseModelNetBaseModel.result.camera_count;
                    mTxVideoPlayerController.setTitle(device_name);
                    // This is the only place the controller is attached to the player.
                    mNiceVideoPlayer.setController(mTxVideoPlayerController);
                    mTvDeviceName.setText(device_name);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable.getMessage());
            }
        });

        Getdeviceonlinestatus getdeviceonlinestatus = new Getdeviceonlinestatus();
        /*
        *   接口：/getdeviceonlinestatus
            使用场景：获取设备设备在线状态
        * */
        getdeviceonlinestatus.addParams("device_id", String.valueOf(mSelectedDevice.II));
        getdeviceonlinestatus.addParams("appkey", VIDEO_APP_KEY);
        getdeviceonlinestatus.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetBaseModel<GetdeviceonlinestatusModel>>() {
            @Override
            public void accept(NetBaseModel<GetdeviceonlinestatusModel> baseModelNetBaseModel) throws Exception {
                if (baseModelNetBaseModel.error == 0) {
                    // Only isonline == 1 counts as online; any other value is shown as offline.
                    mTvDeviceStatu.setText(baseModelNetBaseModel.result.isonline == 1 ? getString(R.string.videoplayer_text_online) : getString(R.string.videoplayer_text_offline));
                    if (baseModelNetBaseModel.result.isonline == 1) {
                        mTvDeviceStatu.setTextColor(Color.parseColor("#0FB702"));
                        // mRlPlayerContainer is hidden while the device is online and shown while
                        // it is offline.
                        mRlPlayerContainer.setVisibility(View.GONE);
                    } else {
                        mTvDeviceStatu.setTextColor(Color.parseColor("#B3B3B3"));
                        mRlPlayerContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable.getMessage());
            }
        });


        // Issued alongside the two requests above, and responses may arrive in any order. The
        // clarity list can therefore reach the controller before the controller is attached to the
        // player.
        getLiveAddr();
    }

    /**
     * Asks for the stream address of the current channel. It runs when the screen starts and again
     * on every camera switch.
     */
    private void getLiveAddr() {
        Getdeviceliveaddr getdeviceliveaddr = new Getdeviceliveaddr();
        /*
         * 	接口：/getdeviceliveaddr
            使用场景：获取设备的直播链接地址
        * */
        getdeviceliveaddr.addParams("device_id", String.valueOf(mSelectedDevice.II));
        getdeviceliveaddr.addParams("channel", channel);
        // prechannel is always "0", whichever channel is requested.
        getdeviceliveaddr.addParams("prechannel", "0");

        getdeviceliveaddr.addParams("appkey", VIDEO_APP_KEY);
        getdeviceliveaddr.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetBaseModel<GetdeviceliveaddrModel>>() {
            @Override
            public void accept(NetBaseModel<GetdeviceliveaddrModel> baseModelNetBaseModel) throws Exception {
                if (baseModelNetBaseModel.error == 0) {
                    /*
                     *   标清270P 高清480P 超清720P 蓝光1080P
                     * */
                    String live_addr = baseModelNetBaseModel.result.live_addr;
                    // All four entries carry the same live_addr, so choosing another clarity
                    // changes only the label, not the stream.
                    List<Clarity> clarities = new ArrayList<>();
                    clarities.add(new Clarity("标清", "270P", live_addr));
                    clarities.add(new Clarity("高清", "480P", live_addr));
                    clarities.add(new Clarity("超清", "720P", live_addr));
                    clarities.add(new Clarity("蓝光", "1080P", live_addr));
                    // Index 0 selects the 270P entry, and onClarityChanged(0) then applies that
                    // selection.
                    mTxVideoPlayerController.setClarity(clarities, 0);
                    mTxVideoPlayerController.onClarityChanged(0);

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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_player_switch_camera) {
            if (cameraCount == 1) {
                //设备只有一个摄像头
                ToastHelper.showToast(getString(R.string.videoplayer_text_not_switch_camera));
            } else {
                // Same toggle as menu item 1, e.g. "0" becomes "1".
                channel = channel.equals("1") ? "0" : "1";
                getLiveAddr();
            }
        } else if (id == R.id.tv_player_sound) {
            if (isMute) {
                isMute = false;
                mTxVideoPlayerController.setVolume(mTxVideoPlayerController.getMaxVolume());
                mTvPlayerSound.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_player_turnon, 0, 0, 0);

            } else {
                isMute = true;
                mTxVideoPlayerController.setVolume(0);
                mTvPlayerSound.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_player_turnoff, 0, 0, 0);
            }
        } else if (id == R.id.tv_player_set) {
            // The dialog and its seek bars exist only after showSheetDialog, so it must run before
            // the seek bars are touched below.
            if (bottomSheetDialog == null) {
                showSheetDialog();
            }
            sb_player_volume_set1.setProgress(mTxVideoPlayerController.getVolume());
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // A window brightness of -1 means the window follows the system setting, so the system
            // value (0–255) is read instead. Otherwise the window's 0–1 fraction is scaled, e.g.
            // 0.5 × 255 gives 127.
            int brightness = (int) (params.screenBrightness == -1.0f ? getSystemBrightness() : params.screenBrightness * 255);
            sb_player_brightness_set1.setProgress(brightness);

            LogUtil.e(params.screenBrightness + " volume " + mTxVideoPlayerController.getVolume() + " getSystemBrightness " + getSystemBrightness());
            bottomSheetDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The save happens only for request 121 with the first permission granted. If the
        // permission is denied, the captured frame stays in mScreenShot and is not written.
        if (requestCode == 121 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveBitmap(mScreenShot, 1);
        }
    }

    /**
     * Returns the system screen brightness, or 0 if the setting cannot be found.
     */
    private int getSystemBrightness() {
        int value = 0;
        try {
            value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to /sdcard/pic/<scenarios>.jpg; for example,
     * scenarios 1 gives /sdcard/pic/1.jpg.
     */
    public static void saveBitmap(Bitmap b, int scenarios) {
        String directory = "/sdcard/pic/";
        String sta = android.os.Environment.getExternalStorageState();
        //如果sdcard存在
        if (sta.equals(android.os.Environment.MEDIA_MOUNTED)) {
            String path1 = directory + scenarios + ".jpg";
            File file = new File(path1);
            try {
                // Parent folders and the file are created only on the first save. Later saves
                // overwrite the same path.
                if (!file.exists()) {
                    // 先创建文件的上级目录，然后再创建文件
                    file.getParentFile().mkdirs();
                    // 创建文件
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("saveBitmap: 2return " + e.getMessage());
                // Returning here skips the success log, so that log appears only after a complete
                // write.
                return;
            }
            LogUtil.e("saveBitmap: " + file.getAbsolutePath());
        } else {
            LogUtil.e("saveBitmap: 1return");
        }

    }

    private void showSheetDialog() {
        View view = View.inflate(this, R.layout.dialog_bottomsheet, null);
        sb_player_volume_set1 = view.findViewById(R.id.sb_player_volume_set1);
        // The volume bar's range equals the controller's range, so its progress can be passed
        // straight to setVolume.
        sb_player_volume_set1.setMax(mTxVideoPlayerController.getMaxVolume());
        sb_player_brightness_set1 = view.findViewById(R.id.sb_player_brightness_set1);
        // 255 matches the brightness scale used in onClick and in the listener below.
        sb_player_brightness_set1.setMax(255);
        initSeekBar(sb_player_brightness_set1);
        initSeekBar(sb_player_volume_set1);

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        // The back key does not dismiss the sheet, but a touch outside it does.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        sb_player_volume_set1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                //当拖动停止
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                //当拖动开始
            }

            public void onProgressChanged(SeekBar s, int progress, boolean input) {
                //当进度条的值改变时
                mTxVideoPlayerController.setVolume(progress);
            }
        });
        sb_player_brightness_set1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                //当拖动停止
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                //当拖动开始
            }

            public void onProgressChanged(SeekBar s, int progress, boolean input) {
                //当进度条的值改变时
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Maps the 0–255 bar onto the window's 0–1 fraction, e.g. 255 gives full
                // brightness and 0 gives 0.0.
                params.screenBrightness = progress / 255f;
                getWindow().setAttributes(params);
            }
        });
    }

    private void initSeekBar(SeekBar seekBar) {
        // The thumb and the track get the same tint.
        seekBar.getThumb().setColorFilter(Color.parseColor("#1E90FF"), PorterDuff.Mode.SRC_ATOP);
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#1E90FF"), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player every time the activity stops, including when it goes to the
        // background.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first. If it reports that it handled the press,
        // the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
