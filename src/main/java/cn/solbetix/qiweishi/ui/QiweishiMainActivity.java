/*
 * Main screen for one tracked device: it shows the device as a map marker, along with status
 * readings, address, run state and fortification state, and it sends device commands and changes
 * the device's profile image. mRunnable is handed to the base class's reStartPolling with 15 *
 * 1000 after a login succeeds, in onResume, and after an image change, and cancelPolling stops it
 * in onPause. Each run requests the device through the "component_device" call and the readings
 * through QiweishiModel.GetTerStatus. The device record comes back through mDynamicComponent,
 * which stores mSelectedDevice and then calls drawDevice and refreshUI. mSelectedDevice stays null
 * until the first delivery, so most actions return early until then.
 */
package cn.solbetix.qiweishi.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.FileUpload;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.Tools;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.imagepicker.ImagePicker;
import cn.solbetix.imagepicker.bean.ImageItem;
import cn.solbetix.imagepicker.ui.ImageGridActivity;
import cn.solbetix.imagepicker.view.CropImageView;
import cn.solbetix.imagepicker.widget.SelectDialog;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.OnMapClickListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMapTouchListener;
import cn.solbetix.mapbase.listener.OnMarkerClickListener;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.mapbase.model.MarkerItem;
import cn.solbetix.qiweishi.R;
import cn.solbetix.qiweishi.data.QiweishiRepository;
import cn.solbetix.qiweishi.data.remote.model.GetTerStatusModel;
import cn.solbetix.qiweishi.utils.GlideImageLoader;
import cn.solbetix.qiweishi.viewmodel.QiweishiModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click arrives in onClick, which branches on the view id; the ids are the ones passed to
 * addListener in onCreate.
 */
public class QiweishiMainActivity extends BaseActivity implements View.OnClickListener {

    private static final int toOldDayCount = -1;
    /**
     * Sent with startActivityForResult when opening ImageGridActivity, and checked again in
     * onActivityResult together with result code 1004.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Checked in onActivityResult together with result code 1005 before "extra_image_items" is
     * read.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    private QiweishiModel mQiweishiModel;
    private DrawerLayout mDrawer;
    private ImageView mIvUserMainRefresh;
    private ImageView mIvUserMainNewIndicatingArrow;
    private FrameLayout mMapContainer;
    private IMapView mIMapView;
    private ImageView mIvUserMainNewDefaultImage;
    private TextView mTvUserMainNewEnvironmentTemperatureData;
    private TextView mTvUserMainNewOuterElectricTensionData;
    private TextView mTvUserMainNewForecastElectricQuantityData;
    private TextView mTvUserMainNewForecastEnduranceData;
    private TextView mTvUserMainNewLocationType;
    private TextView mTvUserMainNewRefreshTime;
    private TextView mTvUserMainNewRunType;
    /**
     * Created lazily in refreshUI with its bounds already set, then reused on every refresh for
     * the fortified state.
     */
    private Drawable user_main_new_already_shefang;
    private TextView mTvUserMainNewNotFortify;
    private LinearLayout mLlBottomFourButtonAndArrow;
    private LinearLayout mLlBottomFourButton;
    private TextView mTvUserMainDeviceAddr;
    private TextView mUserMainUserName;
    private TextView mTvAlertCount;
    /**
     * Replaced with a whole new object on each delivery to mDynamicComponent; the address callback
     * in refreshUI writes its result into whatever object is current when that callback runs.
     */
    private Device mSelectedDevice;
    private Animation mOperatingAnim;
    /**
     * The drawable for the non-fortified state; it is built and bounded once, like
     * user_main_new_already_shefang.
     */
    private Drawable user_main_new_not_chefang;
    /**
     * Read from the application meta-data key "ZH_EDITION"; when true, onCreate also triggers the
     * update-check call.
     */
    private boolean mZHEdition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);

        // initView must run before initMapView because it assigns mMapContainer, which initMapView
        // adds the map view to.
        initView();
        addListener(R.id.ll_side_bar_device_traffic_card, R.id.ll_side_bar_msg_set, R.id.ll_side_bar_more,
                R.id.ll_user_main_user_icon, R.id.ll_user_main_msg,
                R.id.ll_user_main_new_indicating_arrow, R.id.ll_user_main_refresh,
                R.id.tv_user_main_new_more,
                R.id.tv_user_main_new_last_day, R.id.tv_user_main_new_last_times,
                R.id.tv_user_main_one_key_fence,
                R.id.ll_user_main_name,
                R.id.tv_user_main_cacel_fortification,
                R.id.tv_user_main_keyless_start,
                R.id.iv_user_main_new_default_image,
                R.id.ll_battary_info,
                R.id.tv_user_main_smart_car_fount
        );
        initDrawer();

        initMapView();

        // The extra defaults to true, so a start without "is_auto_login" takes the auto-login
        // path, and polling begins only once that login succeeds.
        if (getIntent().getBooleanExtra("is_auto_login", true)) {
            LogUtil.e("自动登录");
            autoLogin();
        } else {
            LogUtil.e("手动登陆");
            // A manual login has already finished before this screen opens, so polling starts
            // straight away.
            reStartPolling(mRunnable, 15 * 1000);
        }

        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service").build().call();
        // MsgDC stays registered until finish. mDynamicComponent, by contrast, is registered only
        // between onResume and onPause.
        CC.registerComponent(mDynamicComponentMsg);

        checkPermission();

        initImagePicker();

        mZHEdition = false;
        try {
            // Bundle.getBoolean returns false when the key is missing, so an app without the flag
            // behaves as the non-ZH edition.
            mZHEdition = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (mZHEdition) {
            CC.obtainBuilder("component_update").setActionName("update_check_and_update").
                    addParam("update_key_auto_check", true).setContext(this).
                    build().call();
        }
        setHeadStyle(3);

        // mRunnable dereferences both mQiweishiModel and mGetTerCountObserver, and this call is
        // what assigns both of them.
        subscribeUI();
    }

    private void subscribeUI() {
        // ViewModelProviders ties the model to this activity, so a configuration change reuses the
        // same QiweishiModel rather than building a new one.
        mQiweishiModel = ViewModelProviders.of(this, new QiweishiModel.Factory(new QiweishiRepository()))
                .get(QiweishiModel.class);

        // The loading flag drives the activity-wide mLoadingDialog, showing it on true and
        // dismissing it on false.
        mQiweishiModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // This observer is built once here and passed to every GetTerStatus call in mRunnable.
        // Only a model with Code 1 updates the four readings; any other code leaves the text that
        // was shown before.
        mGetTerCountObserver = new Observer<BaseModel<GetTerStatusModel>>() {
            @Override
            public void onChanged(@Nullable BaseModel<GetTerStatusModel> model) {
                if (model.Code == 1) {
                    mTvUserMainNewEnvironmentTemperatureData.setText(formatValue(model.Data.Temp));
                    // OutVoltage goes through String.valueOf first because formatValue accepts
                    // only a String.
                    mTvUserMainNewOuterElectricTensionData.setText(formatValue(String.valueOf(model.Data.OutVoltage)));
                    mTvUserMainNewForecastElectricQuantityData.setText(formatValue(model.Data.RemainOilPer));
                    mTvUserMainNewForecastEnduranceData.setText(formatValue(model.Data.EnduranceMileage));
                }
            }
        };

    }

    /**
     * Parses the text as a Double and formats it with NumberUtil.format(1, value). Missing,
     * unparsable and zero values all show "--": null gives "--" through the NullPointerException,
     * "abc" gives "--", and "0.0" gives "--".
     */
    private String formatValue(String data) {
        Double value;
        try {
            value = Double.valueOf(data);
        } catch (NumberFormatException | NullPointerException e) {
            return "--";
        }
        // The comparison unboxes the Double, so both 0.0 and -0.0 count as zero here.
        if (value == 0) {
            return "--";
        } else {
            return String.valueOf(NumberUtil.format(1, value));
        }
    }

    /**
     * Performs the login with no interface and handles the result on the main thread. On failure
     * it shows a dialog, and dismissing that dialog opens the login screen and finishes this
     * activity. On success it starts polling.
     */
    private void autoLogin() {
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return")
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (!result.isSuccess()) {

                    new DialogSimple(QiweishiMainActivity.this).setMessage(R.string.user_check_error).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                            finish();
                        }
                    }).show();
                } else {
                    reStartPolling(mRunnable, 15 * 1000);
                }
            }
        });
    }

    private void initImagePicker() {
        // Configures the instance that ImageGridActivity is later opened with from the avatar
        // dialog. It is limited to one image in single mode with a circular crop, and
        // onActivityResult relies on that limit by reading only the first result.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        imagePicker.setFocusWidth(400);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(400);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(500);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);//保存文件的高度。单位像素
        imagePicker.setMultiMode(false);
    }

    /**
     * When GPS is off and the "gps_service" flag is unset, this shows a dialog that opens the
     * location settings. It saves the flag right after showing the dialog, whatever the user
     * chooses, so the dialog appears at most once. In every other case, from Android M on, it asks
     * for fine location with request code 1. Example: GPS off and flag false gives the dialog; on
     * the next launch, GPS off and flag true gives the permission request.
     */
    private void checkPermission() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean gps_service = SPUtil.getBoolean("gps_service", false);

        if (!gps && !gps_service) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.
                                    ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).show();

            // The flag is written when the dialog is shown, not when the user confirms it.
            SPUtil.putBoolean("gps_service", true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    private void initView() {
        mTvAlertCount = findViewById(R.id.tv_alert_count);

        mUserMainUserName = findViewById(R.id.user_main_user_name);
        mTvUserMainNewEnvironmentTemperatureData = findViewById(R.id.tv_user_main_new_environment_temperature_data);

        mTvUserMainNewOuterElectricTensionData = findViewById(R.id.tv_user_main_new_outer_electric_tension_data);

        mTvUserMainNewForecastElectricQuantityData = findViewById(R.id.tv_user_main_new_forecast_electric_quantity_data);

        mTvUserMainNewForecastEnduranceData = findViewById(R.id.tv_user_main_new_forecast_endurance_data);

        mTvUserMainNewNotFortify = findViewById(R.id.tv_user_main_new_not_fortify);

        mIvUserMainNewDefaultImage = findViewById(R.id.iv_user_main_new_default_image);

        mLlBottomFourButtonAndArrow = findViewById(R.id.ll_bottom_four_button_and_arrow);
        mLlBottomFourButton = findViewById(R.id.ll_bottom_four_button);

        mIvUserMainNewIndicatingArrow = findViewById(R.id.iv_user_main_new_indicating_arrow);
        // The cast assumes the arrow image's drawable is an AnimationDrawable. The arrow starts
        // animating as soon as the view is set up.
        AnimationDrawable animationDrawable = (AnimationDrawable) mIvUserMainNewIndicatingArrow.getDrawable();
        animationDrawable.start();

        mTvUserMainNewRefreshTime = findViewById(R.id.tv_user_main_new_refresh_time);

        mTvUserMainNewLocationType = findViewById(R.id.tv_user_main_new_location_type);

        mTvUserMainDeviceAddr = findViewById(R.id.tv_user_main_device_addr);

        mTvUserMainNewRunType = findViewById(R.id.tv_user_main_new_run_type);


        mIvUserMainRefresh = findViewById(R.id.iv_user_main_refresh);
        // The rotation is loaded once and given a linear interpolator so it turns at a steady
        // speed. onClick starts it on each refresh tap.
        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mOperatingAnim.setInterpolator(lin);


        mMapContainer = findViewById(R.id.fl_container_map);
    }


    private void initMapView() {
        // The map instance is created with the application context, while the view itself is
        // created with this activity.
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);

        // The map view is sized to fill its whole container.
        mMapContainer.addView(mapView, params);

        mIMapView.setOnMapTouchListener(mOnMapTouchListener);
        mIMapView.setOnMapClickListener(mOnMapClickListener);
    }


    /**
     * Any touch on the map turns off auto-centring, so later position updates move the marker
     * without re-centring the map. A refresh tap turns auto-centring back on.
     */
    private OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {
        @Override
        public void onTouch() {
            autoCenter = false;
        }
    };

    /**
     * Opens QiweishiBlankActivity with fragment type 3, the same target as a marker click, and
     * does nothing until a device is known.
     */
    private OnMapClickListener mOnMapClickListener = new OnMapClickListener() {
        @Override
        public void OnMapClick() {
            if (mSelectedDevice == null) return;

            Intent intent = new Intent(QiweishiMainActivity.this, QiweishiBlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 3);
            startActivity(intent);
        }
    };

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {

        }
    };

    /**
     * A dynamic component named "component_dynamic_main_msg". It takes the new-alarm count from
     * SPUtil and uses it to update the badge.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {

        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }

        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();

            switch (actionName) {
                case "dynamic_main_msg_receive_msg_count":
                    // The count is stored per user, under the UserId followed by
                    // "new_alarm_count", and defaults to 0.
                    int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + newAlarmCount);
                    if (mTvAlertCount != null) {
                        // The badge is hidden when the count is 0 or negative. Above 99 it shows a
                        // cap: 150 becomes " 99+ " and 5 becomes " 5 ".
                        mTvAlertCount.setVisibility(newAlarmCount > 0 ? View.VISIBLE : View.GONE);

                        mTvAlertCount.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                    }
                    break;
            }
            // A success result is sent for every action, including unknown ones, before onCall
            // returns.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String action, CC cc) {
            // Returns true for every action, which asks for onCall to run on the main thread that
            // the badge view updates require.
            return true;
        }
    }

    private MsgDC mDynamicComponentMsg = new MsgDC();

    /**
     * A dynamic component named "component_dynamic_device". For the live-location action it
     * replaces mSelectedDevice with the "device_key_device_digital" parameter, and then calls
     * drawDevice before refreshUI.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();

            switch (actionName) {
                case "dynamic_device_receive_livelocation":
                    mSelectedDevice = (Device) cc.getParamItem("device_key_device_digital");

                    drawDevice();
                    refreshUI();
                    break;
            }

            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_device";
        }
    };

    @Override
    public void onResume() {
        // Registered before super.onResume and unregistered first in onPause, so device deliveries
        // reach this screen only while it is resumed.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIMapView.onResume();
        reStartPolling(mRunnable, 15 * 1000);

        // After one second this reads the stored alarm count again with the same rule MsgDC uses.
        // The badge then reflects any count saved while the screen was not resumed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run(){
                int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                LogUtil.e("接收告警数量 " + "newAlarmCount=" + newAlarmCount);

                if (mTvAlertCount != null) {
                    mTvAlertCount.setVisibility(newAlarmCount > 0 ? View.VISIBLE : View.GONE);

                    mTvAlertCount.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                }
            };
        }, 1000);
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
        // Stops polling while the screen is paused, and the component registration above is undone
        // in the same step.
        cancelPolling();
    }


    /**
     * Holds null until the first marker is added; after that, every position update moves that
     * same marker.
     */
    private String mMarkerId;


    /**
     * Does nothing while mSelectedDevice is null. Otherwise it places the device at LA/LO, centres
     * the map at zoom 18 only while autoCenter holds, and picks the icon from RS: 1 gives run, 2
     * stop, 3 offline, and anything else unuse. Example: RS 2 selects the stop icon.
     */
    private void drawDevice() {
        if (mSelectedDevice != null) {
            LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);

            if (autoCenter) {
                mIMapView.setCenter(locationData, 18);
            }

            int icon;
            switch (mSelectedDevice.RS) {
                case 1:
                    icon = R.mipmap.qiweishi_user_main_new_run;
                    break;
                case 2:
                    icon = R.mipmap.qiweishi_user_main_new_stop;
                    break;
                case 3:
                    icon = R.mipmap.qiweishi_user_main_new_offline;
                    break;
                default:
                    icon = R.mipmap.qiweishi_user_main_new_unuse;
                    break;
            }


            MarkerItem item = new MarkerItem(locationData, icon, mSelectedDevice.II);

            // The marker is added only once, together with a click listener that opens the same
            // screen as a map click. Later updates reuse mMarkerId through moveMarker.
            if (mMarkerId == null) {
                mMarkerId = mIMapView.addMarker(item, 0, new OnMarkerClickListener() {
                    @Override
                    public void onMarkerClick(long id) {
                        if (mSelectedDevice == null) return;

                        Intent intent = new Intent(QiweishiMainActivity.this, QiweishiBlankActivity.class);
                        intent.putExtra("user_key_main_fragment_type", 3);
                        startActivity(intent);
                    }
                });
            } else {
                mIMapView.moveMarker(mMarkerId, item);
            }
        }
    }

    /**
     * Fills every text field from mSelectedDevice and starts an asynchronous address lookup. It
     * reads mSelectedDevice without a null check, so it is only reached after a device has been
     * delivered.
     */
    private void refreshUI() {
        int locationIcon = 0;
        String locationStr = "";
        // LOT values 1, 2, 3, 16 and 32 show icon_gps with locate_type_weixing. LOT 4 shows
        // icon_jizan with locate_type_jizhan, and 8 or 12 show icon_wifi with locate_type_wifi.
        // Any other value shows icon_loc_other. Example: LOT 12 gives the wifi icon and text.
        switch (mSelectedDevice.LOT) {
            case 1:
                locationIcon = R.mipmap.icon_gps;
                locationStr = getString(R.string.locate_type_weixing);
                break;
            case 2:
                locationIcon = R.mipmap.icon_gps;
                locationStr = getString(R.string.locate_type_weixing);
                break;
            case 3:
                locationIcon = R.mipmap.icon_gps;
                locationStr = getString(R.string.locate_type_weixing);
                break;
            case 4:
                locationIcon = R.mipmap.icon_jizan;
                locationStr = getString(R.string.locate_type_jizhan);
                break;
            case 8:
            case 12:
                locationIcon = R.mipmap.icon_wifi;
                locationStr = getString(R.string.locate_type_wifi);
                break;
            case 16:
            case 32:
                locationIcon = R.mipmap.icon_gps;
                locationStr = getString(R.string.locate_type_weixing);
                break;
            default:
                locationIcon = R.mipmap.icon_loc_other;
                locationStr = getString(R.string.locate_type_others);
                break;
        }


        if (locationIcon > 0) {
            // With the intrinsic-bounds variant the drawable needs no setBounds call, unlike the
            // fortification drawables further down.
            mTvUserMainNewLocationType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(locationIcon), null, null, null);
        }
        mTvUserMainNewLocationType.setText(locationStr);

        mTvUserMainNewRefreshTime.setText(TimeUtil.getShowTime(getApplicationContext(), mSelectedDevice.LT));

        // RS 1 colours the run text #01B60A and RS 2 colours it #3385FF. RS 3 and every other
        // value use #999999. The text itself is RSD.
        String runColor = "#999999";
        switch (mSelectedDevice.RS) {
            case 1:
                runColor = "#01B60A";
                break;
            case 2:
                runColor = "#3385FF";
                break;
            case 3:
            default:
                runColor = "#999999";
                break;
        }
        mTvUserMainNewRunType.setText(mSelectedDevice.RSD);
        mTvUserMainNewRunType.setTextColor(Color.parseColor(runColor));

        // The lookup sends "LA,LO,CA" as a single comma-joined string and is cancelled when this
        // activity is destroyed. Only a successful result updates the address; a failure leaves
        // the previous address text on screen.
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng").
                addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA).
                cancelOnDestroyWith(this).build().
                callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String address = (String) result.
                                    getDataItem("device_key_device_address");
                            mSelectedDevice.address = address;
                            mTvUserMainDeviceAddr.setText(mSelectedDevice.address);
                        }
                    }
                });


        mUserMainUserName.setText(mSelectedDevice.TN);

        // Without ExtraData the four readings are reset to "--". Otherwise they keep whatever the
        // GetTerStatus observer last wrote.
        if (mSelectedDevice.ExtraData == null) {
            mTvUserMainNewEnvironmentTemperatureData.setText("--");
            mTvUserMainNewOuterElectricTensionData.setText("--");
            mTvUserMainNewForecastElectricQuantityData.setText("--");
            mTvUserMainNewForecastEnduranceData.setText("--");
        }

        LogUtil.e("mSelectedDevice.HPU " + mSelectedDevice.HPU);
        // HPU is loaded as a circular image only when it starts with "http". A null or empty
        // value, or any other value, shows the default car logo.
        if (mSelectedDevice.HPU != null && mSelectedDevice.HPU.startsWith("http")) {
            ImageLoader.get().loadIntoCircle(QiweishiMainActivity.this, mSelectedDevice.HPU, mIvUserMainNewDefaultImage);
        } else {
            mIvUserMainNewDefaultImage.setImageResource(R.mipmap.user_main_new_car_logo);
        }

        // setCompoundDrawables uses a drawable's existing bounds, so the bounds are set once here
        // from the minimum size before first use.
        if (user_main_new_already_shefang == null) {
            user_main_new_already_shefang = getResources().getDrawable(R.mipmap.user_main_new_already_shefang);
            user_main_new_already_shefang.setBounds(0, 0, user_main_new_already_shefang.getMinimumWidth(), user_main_new_already_shefang.getMinimumHeight());
        }

        if (user_main_new_not_chefang == null) {
            user_main_new_not_chefang = getResources().getDrawable(R.mipmap.user_main_new_not_chefang);
            user_main_new_not_chefang.setBounds(0, 0, user_main_new_not_chefang.getMinimumWidth(), user_main_new_not_chefang.getMinimumHeight());
        }

        // GS is compared as the string "1", and "1".equals(null) is false, so a missing GS shows
        // the non-fortified state.
        if ("1".equals(mSelectedDevice.GS)) {
            mTvUserMainNewNotFortify.setText(R.string.user_main_remote_already_fortification);
            mTvUserMainNewNotFortify.setCompoundDrawables(null, user_main_new_already_shefang, null, null);
        } else {
            mTvUserMainNewNotFortify.setText(R.string.user_main_new_not_fortification);
            mTvUserMainNewNotFortify.setCompoundDrawables(null, user_main_new_not_chefang, null, null);
        }
    }

    /**
     * 是否自动中心
     */
    private boolean autoCenter = true;

    /**
     * Records whether the bottom button panel has been shifted, so each arrow tap reverses the
     * previous shift.
     */
    private boolean isCloseFourButtonArea = false;
    /**
     * The time of the last refresh request; starting at 0 means the first refresh tap always sends
     * a request.
     */
    private long lastTime = 0;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Closes the drawer and fetches the device info. It then builds a web URL from the
        // returned IID, the URL-encoded app name followed by "APP", the URL-encoded account and
        // the language, and opens that URL through "component_web".
        if (vId == R.id.ll_side_bar_device_traffic_card) {
            if (mSelectedDevice == null) return;

            mDrawer.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_device").setActionName("device_get_device_info_by_imei").
                    addParam("map_key_selected_device", mSelectedDevice).cancelOnDestroyWith(this).build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {

                            if (result.isSuccess()) {
                                Device deviceDigital = (Device) result.getDataItem("map_key_selected_device");
                                String webUrl = "";
                                try {
                                    webUrl = "https://h5.sim.example/index.html?iccid=" + deviceDigital.IID
                                            + "&source=" + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8")
                                            + "&scene=1&apptype=1&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8")
                                            + "&lang=" + MultilingualUtil.getURLLanguage();

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    LogUtil.e(e.getMessage());
                                }

                                LogUtil.e("deviceDigital.IID " + deviceDigital.IID + " " + webUrl);
                                CC.obtainBuilder("component_web").setActionName("web_show_liuliangka")
                                        .addParam("web_key_url", webUrl)
                                        .build().call();
                            }
                        }
                    });

        } else if (vId == R.id.ll_side_bar_msg_set) {
            mDrawer.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_msg").setActionName("msg_open_device_msg_set").
                    build().call();
        } else if (vId == R.id.ll_side_bar_more) {
            // The side-bar "more" entry opens QiweishiBlankActivity with fragment type 1. The
            // message entry uses type 2, and map or marker clicks use type 3.
            mDrawer.closeDrawer(Gravity.START);
            Intent intent = new Intent(this, QiweishiBlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 1);
            startActivity(intent);
        } else if (vId == R.id.ll_user_main_user_icon) {
            mDrawer.openDrawer(Gravity.START);
        } else if (vId == R.id.ll_user_main_msg) {
            mDrawer.closeDrawer(Gravity.START);
            Intent intent = new Intent(this, QiweishiBlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 2);
            startActivity(intent);
        } else if (vId == R.id.ll_user_main_new_indicating_arrow) {
            // measure(0, 0) passes an unspecified spec for both dimensions, giving the panel's
            // natural height even while it is off screen.
            mLlBottomFourButton.measure(0, 0);
            int height = mLlBottomFourButton.getMeasuredHeight();

            // yBy moves the view relative to its current position. The first tap moves the
            // container by -height and turns the arrow 180 degrees; the next tap moves it back by
            // +height.
            if (isCloseFourButtonArea) {
                isCloseFourButtonArea = false;
                mIvUserMainNewIndicatingArrow.setRotation(0);
                mLlBottomFourButtonAndArrow.animate().yBy(height);
            } else {
                isCloseFourButtonArea = true;
                mIvUserMainNewIndicatingArrow.setRotation(180);
                mLlBottomFourButtonAndArrow.animate().yBy(-height);
            }
        } else if (vId == R.id.ll_user_main_refresh) {
            if (mSelectedDevice == null) return;

            // A refresh re-enables auto-centring and spins the icon. Within 5 seconds of the last
            // request it only re-centres the map at zoom 18 and sends nothing. Example: taps at 0
            // s and 6 s each send a request, while a tap at 3 s only re-centres.
            autoCenter = true;
            mIvUserMainRefresh.startAnimation(mOperatingAnim);
            if (System.currentTimeMillis() - lastTime < 5 * 1000) {
                LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                mIMapView.setCenter(locationData, false, 18);
                return;
            }
            // lastTime is updated only when a request is actually sent, so taps that only
            // re-centre do not extend the 5-second window.
            lastTime = System.currentTimeMillis();
            CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                    .addParam("persistent_timeout", 10L)
                    .addParam("map_key_selected_device", mSelectedDevice == null ? new Device(Long.parseLong(mUser.UserAccount)) : mSelectedDevice).
                    cancelOnDestroyWith(this).build().call();

        } else if (vId == R.id.tv_user_main_new_more) {
            if (mSelectedDevice == null) return;

            // The three trail-replay buttons differ only in the map_key_trail_model value they
            // pass: 10187, 10182 or 10181.
            CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                    .addParam("map_key_selected_device", mSelectedDevice).addParam("map_key_trail_model", 10187).build().call();
        } else if (vId == R.id.tv_user_main_new_last_day) {
            if (mSelectedDevice == null) return;

            CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                    .addParam("map_key_selected_device", mSelectedDevice).addParam("map_key_trail_model", 10182).build().call();
        } else if (vId == R.id.tv_user_main_new_last_times) {
            if (mSelectedDevice == null) return;

            CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                    .addParam("map_key_selected_device", mSelectedDevice).addParam("map_key_trail_model", 10181).build().call();
        } else if (vId == R.id.tv_user_main_one_key_fence) {

            if (mSelectedDevice == null) return;

            // Both fortification buttons send command code "1061"; only the single parameter
            // differs, 0 here and 1 for the cancel button.
            sendCommond("1061", 0);
        } else if (vId == R.id.tv_user_main_cacel_fortification) {
            if (mSelectedDevice == null) return;

            sendCommond("1061", 1);
        } else if (vId == R.id.tv_user_main_keyless_start) {
            if (mSelectedDevice == null) return;

            // This command is allowed only when TTC equals "T126". A null or different TTC shows
            // the unsupported toast and sends nothing.
            if (mSelectedDevice.TTC == null || !mSelectedDevice.TTC.equals("T126")) {
                ToastHelper.showToast(getString(R.string.user_main_current_device_unsurport_this_order));
                return;
            }
            sendCommond("1105", 0);
        } else if (vId == R.id.tv_user_main_smart_car_fount) {
            if (mSelectedDevice == null) return;

            if (mSelectedDevice.TTC == null || !mSelectedDevice.TTC.equals("T126")) {
                ToastHelper.showToast(getString(R.string.user_main_current_device_unsurport_this_order));
                return;
            }
            sendCommond("1047", 0);
        } else if (vId == R.id.iv_user_main_new_default_image) {
            if (mSelectedDevice == null) return;


            // The option order must match the positions checked in onItemClick: 0 takes a photo, 1
            // picks from the album, and 2 restores the default image.
            List<String> percentList = new ArrayList<>();
            percentList.add(getString(R.string.device_dialog_take_photo));
            percentList.add(getString(R.string.device_dialog_select_from_album));
            percentList.add(getString(R.string.device_dialog_default));
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            Intent intentTake = new Intent(QiweishiMainActivity.this, ImageGridActivity.class);
                            // This extra makes ImageGridActivity open the camera directly; the
                            // result comes back through onActivityResult under
                            // REQUEST_CODE_SELECT.
                            intentTake.putExtra("TAKE", true); // 是否是直接打开相机
                            startActivityForResult(intentTake, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            Intent intent = new Intent(QiweishiMainActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;

                        case 2:
                            // The local image is reset to the default logo before the server call,
                            // so the screen changes even if the delete request later fails.
                            mIvUserMainNewDefaultImage.
                                    setImageResource(R.mipmap.user_main_new_car_logo);

                            StringRequest defaultRequest = new StringRequest() {
                                @Override
                                protected String getRequestDiscribe() {
                                    return "4.14 删除设备头像";
                                }

                                @Override
                                public String getUrl() {
                                    return "TerService/v1.0/Ter/DeleteHead";
                                }
                            };
                            defaultRequest.addParams("IMEI", String.valueOf(mSelectedDevice.II));
                            mLoadingDialog.show();

                            // The request runs on the computation scheduler and its result is
                            // handled on the main thread. Any response that parses to a non-null
                            // BaseModel restarts polling whatever its Code; an error only
                            // dismisses the dialog and logs.
                            defaultRequest.request().
                                    subscribeOn(Schedulers.computation()).
                                    observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String s) throws Exception {
                                            mLoadingDialog.dismiss();
                                            BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                                            if (baseModel != null) {
                                                reStartPolling(mRunnable, 15 * 1000);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            mLoadingDialog.dismiss();
                                            LogUtil.e(throwable.getMessage());
                                        }
                                    });
                            break;
                    }


                }


            }, percentList);
        } else if (vId == R.id.ll_battary_info) {

        }

    }

    /**
     * Shows the dialog only while this activity is not finishing, but returns it in either case.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Holds the picker result only between reading it in onActivityResult and handing it to
     * upload; it is cleared afterwards so a later unrelated result cannot upload it again.
     */
    ArrayList<ImageItem> images = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1004 paired with REQUEST_CODE_SELECT reads "extra_result_items". Result code
        // 1005 paired with REQUEST_CODE_PREVIEW reads "extra_image_items". Any other combination
        // leaves images null.
        if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            }
        }

        if (images != null) {
            // Only the first image is used, matching the picker's limit of one, and it is shown
            // locally before the upload begins.
            ImageLoader.get().loadIntoCircle(QiweishiMainActivity.this, images.get(0).path, mIvUserMainNewDefaultImage);
            upload();
            // This has to come after upload(), because upload builds its parameters from
            // images.get(0) before returning.
            images = null;
        }
    }

    /**
     * Posts the chosen image's path along with the IMEI, language, device id and token to
     * "TerService/v1.0/Ter/UploadHead". The success callback parses the response first and then
     * switches to the UI thread; both callbacks switch before touching the dialog, since nothing
     * here assumes they run on the main thread.
     */
    private void upload() {
        Map<String, String> params = new HashMap<>();

        params.put("IMEI", "" + mSelectedDevice.II);
        params.put("Lang", MultilingualUtil.getURLLanguage());
        params.put("Mac", Tools.getMyUUID(this));
        params.put("Token", User.sToken);

        params.put("ImagUrl", images.get(0).path);
        params.put("quality", "low");

        FileUpload headPcUpload = FileUpload.get("TerService/v1.0/Ter/UploadHead");
        mLoadingDialog.show();
        headPcUpload.upload(params, new FileUpload.OnUploadListener() {
            @Override
            public void onUploadSuccess(String s) {
                final BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        if (baseModel != null) {
                            reStartPolling(mRunnable, 15 * 1000);
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void uploadProgress(int i) {
            }
        });
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run is skipped while isBackground() reports true. Before any device has
            // arrived, both requests fall back to a Device or ID built from the account parsed as
            // a long.
            if (!isBackground()) {

                CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                        .addParam("persistent_timeout", 10L)
                        .addParam("map_key_selected_device", mSelectedDevice == null ? new Device(Long.parseLong(mUser.UserAccount)) : mSelectedDevice).
                        cancelOnDestroyWith(QiweishiMainActivity.this).build().call();

                // Each run observes the LiveData returned by GetTerStatus with the shared
                // mGetTerCountObserver, tied to this activity's lifecycle.
                mQiweishiModel.GetTerStatus(mSelectedDevice == null ? Long.parseLong(mUser.UserAccount) : mSelectedDevice.II)
                        .observe(QiweishiMainActivity.this, mGetTerCountObserver);
            }
        }
    };

    private Observer mGetTerCountObserver;

    /**
     * Builds JSON of the form {"IMEI": II, "CmdCode": cmdCode, "SendQualityLevel": 2, "ParamVals":
     * [param]}. For example, sendCommond("1061", 1) sends ParamVals [1]. Only a send result of 3
     * shows the success toast, and every exception is printed and swallowed.
     */
    private void sendCommond(String cmdCode, int param) {
        try {
            JSONArray array = new JSONArray();
            array.put(param);
            JSONObject json = new JSONObject();
            json.put("IMEI", mSelectedDevice.II);
            json.put("CmdCode", cmdCode);
            json.put("SendQualityLevel", 2);
            json.put("ParamVals", array);

            CC.obtainBuilder("component_order").setActionName("order_send_command")
                    .addParam("order_key_command_json", json.toString()).
                    build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    if (result.isSuccess()) {
                        Integer result1 = (Integer) result.getDataItem("order_key_send_result");

                        LogUtil.e("点名下发结果 " + result1);

                        if (result1 == 3) {
                            ToastHelper.showToast(getString(R.string.qiweishi_order_send_success));
                        }
                    }
                }
            });

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化并设置DrawLayout
     */
    private void initDrawer() {
        mDrawer = findViewById(R.id.drawer_layout);
        // The toggle is created without a toolbar and only synchronised with the drawer state; the
        // drawer itself is opened and closed from onClick.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    @Override
    public void finish() {
        // The map view is removed and the map destroyed here, in finish rather than onDestroy.
        // After this mMapContainer is null, and MsgDC is unregistered at the same time.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mIMapView.onDestroy();
        CC.unregisterComponent(mDynamicComponentMsg);
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first; only with the drawer closed does it go on to the exit
        // check.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else {
            _exit();
        }
    }

    private long mExitTime = 0;

    /**
     * Back pressed twice within 2 seconds sends a home intent instead of finishing, so the
     * activity stays alive. Example: a press at 0 s shows the toast, a press at 1.5 s goes home,
     * and a press at 3 s shows the toast again.
     */
    private void _exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(getString(R.string.out_confirm));
            mExitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted when the activity is destroyed.
        manager.cancelAll();


        super.onDestroy();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
