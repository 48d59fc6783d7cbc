/*
 * Drives the main map screen: it polls a component for the selected device's latest state, draws
 * that device as a marker, fills the status widgets from its fields, and routes taps to other
 * screens or components. Polling runs mRunnable at 11,000 ms intervals between onResume and
 * onPause. Each tick asks component_device for data, and the answer comes back through the dynamic
 * component named component_dynamic_device. That component replaces mSelectedDevice and then calls
 * drawDevice, getDeviceOtherInfo and showDeviceInfo in that order. Phone location and map-load
 * state are tracked separately and combined through autoCenter, isLatlogF and isMapLoaded to
 * decide when the camera moves; a second dynamic component refreshes the alert badge, and power
 * on/off orders are signed and posted as JSON.
 */
package cn.solbetix.shouhu.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.Md5Util;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NetworkUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.mapbase.IGeolocation;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.LocateListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMapTouchListener;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.mapbase.model.MarkerItem;
import cn.solbetix.shouhu.R;
import cn.solbetix.shouhu.adapter.DeviceSignAdapter;
import cn.solbetix.shouhu.adapter.DevicesAvatorAdapter;
import cn.solbetix.shouhu.data.local.DeviceSign;
import cn.solbetix.shouhu.data.local.PowerOnOffObject;
import cn.solbetix.shouhu.utils.Transformer;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mUser, mLoadingDialog, addListener, reStartPolling, cancelPolling and isBackground are not
 * declared here and come from BaseActivity. The methods below use them without null checks.
 */
public class ShouHuMainActivity extends BaseActivity {

    private Drawable drawableEnd;
    private static final int toOldDayCount = -1;

    /**
     * Time of the last sendCommond dispatch, in epoch milliseconds. It is static, so the 5-second
     * throttle is shared by every instance of this activity in the process. It starts at 0, so the
     * first call in a process always passes the check.
     */
    private static long mLastClickTime;

    private TextView mTvDeviceTitleName;
    private TextView mTvCurrentMode;
    private TextView tv_dialog_i_known;
    private TextView mTvCurrentNoSignal;

    private LinearLayout mLlMainBottom;
    private LinearLayout mLlCall;
    private RelativeLayout mRlMonitor;
    private RelativeLayout mRlSmallChat;

    private RecyclerView mRecyclerViewSign;
    private DeviceSignAdapter mDeviceSignAdapter;

    private ImageView mIvLocTypeImg;

    private TextView map2d, satellite, street_view;
    /**
     * Id returned by the map for the current device marker. device2MarkerItem removes the marker
     * with this id before adding a new one, so at most one device marker is kept on the map.
     */
    private String mMarkerID;
    /**
     * Read from the ZH_EDITION application meta-data in onCreate. onCreate asks component_update
     * for an automatic update check only when this is true.
     */
    private boolean mZHEdition;

    /**
     * Built lazily on the first initDialog4 call and reused for every later power prompt.
     */
    private Dialog mPowerDialog;
    private TextView tv_power_tips;
    private TextView tv_power_tips_hint;
    private TextView tv_power_cancel;
    private TextView tv_power_confirm;
    private LinearLayout mLlPowerButton;
    private ImageView mIvPowerButton;

    private String animId;

    private IMapView mIMapView;
    private IGeolocation mIGeolocation;

    private FrameLayout mMapContainer;
    private TextView mTvLocRefreshTime;
    private String mTempLocRefreshTime;
    private ImageView mIvSignalStrength;
    private ImageView mIvBattaryLever;
    private TextView mTvLocType;
    private TextView mTvBattaryLeverPercent;
    private TextView mTVWearStatus;
    private TextView mTvAddress;
    private DevicesAvatorAdapter mDevicesAvatorAdapter;
    /**
     * Shown and hidden by the iv_trail_replay toggle. It is also hidden by any map touch or after
     * picking one of the replay entries.
     */
    private RelativeLayout mLlTrailReplayMenu;
    /**
     * Created once by initBottomMapTypeSelect during initView, so onClick can show it without a
     * null check.
     */
    private BottomSheetDialog bottomSheetDialog;
    private TextView mTvAlertCount;

    private Device mSelectedDevice;
    private DrawerLayout mDrawerLayoutUserMain;
    private View view_sign;

    /**
     * Set only by mMapLoadListener. The locate listener and the device-location button skip camera
     * calls until this is true.
     */
    private boolean isMapLoaded = false;
    /**
     * True until the phone location has centered the map once. It is cleared only when a fix
     * arrives after the map has loaded and while no device is selected, so an early fix that
     * arrives before the map loads does not use up the one-time centering.
     */
    private boolean isLatlogF = true;
    private GalleryLayoutManager mGalleryLayoutManager;

    /**
     * Decides whether drawDevice recenters on the device on each poll. A map touch or the
     * phone-location button turns it off, and the device-location button turns it back on.
     */
    private boolean autoCenter = true;
    /**
     * Backing list shared with mDeviceSignAdapter. showDeviceInfo clears and refills it in place
     * and then notifies the adapter, so this list object must never be replaced.
     */
    List<DeviceSign> signList = new ArrayList<>();
    /**
     * Lets showDeviceInfo call sendCommond at most once per activity instance: the first time the
     * mode value is 1 or 105.
     */
    private boolean orderOnce = true;
    private PowerOnOffObject mPowerOnOffObject;
    /**
     * Built on the first tap of the no-signal label and reused afterwards.
     */
    private Dialog clickFromTopDialog;

    /**
     * Any map touch stops automatic recentering on later polls and hides the trail replay menu.
     */
    private OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {
        @Override
        public void onTouch() {
            autoCenter = false;
            mLlTrailReplayMenu.setVisibility(View.GONE);
        }
    };

    /**
     * Runs when the map finishes loading. It drops the container's placeholder background, marks
     * the map as ready, and applies whichever phone location has already been stored.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            isMapLoaded = true;
            mIMapView.setMyLocation(mLocationData);
        }
    };

    /**
     * Receives phone fixes from the geolocation module started in initLocation. Each fix is stored
     * first, so onMapLoaded can apply it later. The fix is drawn right away only if the map has
     * already loaded.
     */
    LocateListener mLocateListener = new LocateListener() {

        @Override
        public void receiveLocationData(LocationData locationData) {
            mLocationData = locationData;
            if (isMapLoaded)
                mIMapView.setMyLocation(mLocationData);
            // Centers on the phone only while no device has been received. Once mSelectedDevice is
            // set, drawDevice and the device-location button control the camera.
            if (isLatlogF && mSelectedDevice == null) {
                if (isMapLoaded) {
                    isLatlogF = false;
                    mIMapView.setCenter(mLocationData);
                }
            }

        }
    };
    private LocationData mLocationData;
    /**
     * Sent as the only entry of Iccids in both power on and power off orders.
     */
    private int IC = -1;
    /**
     * Holds at most one device. The live-location handler clears it and adds the received device
     * before handing it to the avatar adapter.
     */
    ArrayList<Device> mDeviceArrayList = new ArrayList<>();

    /**
     * Poll body. It is passed to reStartPolling with 11 * 1000L ms from onCreate, autoLogin,
     * refreshLoginUser and onResume, and stopped by cancelPolling in onPause.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The offline banner is updated on every tick, even in the background. Tapping the
            // banner opens the system settings screen.
            if (!NetworkUtil.checkNetwork(getApplicationContext())) {
                findViewById(R.id.ll_no_network).
                        setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_no_network).
                        setVisibility(View.GONE);
            }

            // The device request goes out only while the activity is in the foreground. Before any
            // device is known, it sends a Device built from mUser.UserAccount parsed as a long.
            // That account must therefore be numeric at this point, or parseLong throws
            // NumberFormatException. The loading dialog shown here is dismissed by the
            // live-location handler in mDynamicComponent.
            if (!isBackground()) {
                mLoadingDialog.show();
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("persistent_timeout", 10L)
                        .addParam("map_key_selected_device",
                                mSelectedDevice == null ? new Device(Long.parseLong(mUser.UserAccount)) : mSelectedDevice)
                        .cancelOnDestroyWith(ShouHuMainActivity.this)
                        .build().call();
            }
        }
    };

    /**
     * Order matters here. initView must run before initMapView, because the map view is added to
     * mMapContainer. It must also run before login and polling, because poll results write into
     * the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_hu_main);
        initView();
        // Registers the clickable view ids. Each id has a matching branch in onClick, which
        // dispatches on the same ids.
        addListener(
                //缩放
                R.id.shouhu_ll_zoomout, R.id.shouhu_ll_zoomin,
                //地图切换
                R.id.iv_map_type,
                //轨迹回放
                R.id.iv_trail_replay, R.id.tv_trail_replay_6, R.id.tv_trail_replay_12,
                R.id.tv_trail_replay_48, R.id.tv_trail_replay_0,
                //个人定位
                R.id.iv_phone_loc,
                //drawerLayout
                R.id.ll_drawer_start, R.id.ll_side_bar_hide, R.id.ll_side_bar_more,
                R.id.iv_device_loc,
                R.id.ll_side_bar_device_info,
                R.id.ll_side_bar_member_anagerment,
                R.id.ll_side_bar_device_traffic_card,
                R.id.ll_side_bar_device_operate,
                R.id.ll_side_bar_safety_area,
                R.id.ll_side_bar_msg_set,
                //消息
                R.id.rl_msg_end,
                //拨号
                R.id.ll_call,
                //监听
                R.id.rl_monitor,
                //chat
                R.id.rl_small_chat,
                //点击无信号
                R.id.tv_current_no_signal,
                //power on and off
                R.id.ll_power_button,
                R.id.tv_current_mode, R.id.ll_no_network
                , R.id.iv_map_nav);

        // is_auto_login defaults to true, so an intent without that extra goes through autoLogin,
        // which starts polling only after login succeeds. A manual login starts polling straight
        // away.
        if (getIntent().getBooleanExtra("is_auto_login", true)) {
            LogUtil.e("自动登录");
            autoLogin();
        } else {
            LogUtil.e("手动登陆");
            reStartPolling(mRunnable, 11 * 1000L);
        }
        checkLocationPermission();
        initMapView();
        // Starts the message service, then registers MsgDC so the badge updates it triggers reach
        // this activity. finish unregisters MsgDC.
        CC.obtainBuilder("component_msg")
                .setActionName("msg_start_msg_service")
                .build().call();
        CC.registerComponent(mDynamicComponentMsg);
        mZHEdition = false;
        // A missing package throws NameNotFoundException. That exception is only logged, and
        // mZHEdition stays false.
        try {
            mZHEdition = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mZHEdition) {
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .addParam("update_key_auto_check", true)
                    .setContext(this).build().call();
        }
        // Applied last, after every view and component has been set up.
        setHeadStyle(2);
    }

    private void initView() {
        mMapContainer = findViewById(R.id.fl_map_container);
        mTvLocRefreshTime = findViewById(R.id.tv_loc_refresh_time);
        mIvLocTypeImg = findViewById(R.id.iv_loc_type_img);
        mIvPowerButton = findViewById(R.id.iv_power_button);
        mIvSignalStrength = findViewById(R.id.iv_signal_strength);
        mIvBattaryLever = findViewById(R.id.iv_battary_lever);
        mTvLocType = findViewById(R.id.tv_loc_type);
        mTvBattaryLeverPercent = findViewById(R.id.tv_battary_lever_percent);
        mTvAddress = findViewById(R.id.tv_address);
        mTVWearStatus = findViewById(R.id.tv_loc_ws);
        mLlPowerButton = findViewById(R.id.ll_power_button);
        mLlSideBarMemberAnagerment = findViewById(R.id.ll_side_bar_member_anagerment);
        mLlMainBottom = findViewById(R.id.ll_main_bottom);
        mLlCall = findViewById(R.id.ll_call);
        mRlMonitor = findViewById(R.id.rl_monitor);
        mRlSmallChat = findViewById(R.id.rl_small_chat);
        mRlSmallChat.setVisibility(View.GONE);
        mDrawerLayoutUserMain = findViewById(R.id.drawer_layout_user_main);
        // Locking the drawer closed disables swipe gestures only. ll_drawer_start can still open
        // it from code in onClick.
        mDrawerLayoutUserMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Horizontal gallery of device avatars. setCallbackInFling(true) together with the
        // Transformer applies the scale effect while the list is flung. Tapping an avatar only
        // closes the drawer.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        //画廊布局
        mGalleryLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
        mGalleryLayoutManager.attach(recyclerView);
        //设置滑动缩放形变
        mGalleryLayoutManager.setCallbackInFling(true);
        mGalleryLayoutManager.setItemTransformer(new Transformer());
        mDevicesAvatorAdapter = new DevicesAvatorAdapter(this);
        recyclerView.setAdapter(mDevicesAvatorAdapter);
        mDevicesAvatorAdapter.setOnItemClickLitener(new DevicesAvatorAdapter.OnItemViewClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            }
        });
        mLlTrailReplayMenu = findViewById(R.id.ll_trail_replay_menu);
        initBottomMapTypeSelect();
        mTvAlertCount = findViewById(R.id.tv_alert_count);
        mTvDeviceTitleName = findViewById(R.id.tv_device_title_name);
        mTvCurrentMode = findViewById(R.id.tv_current_mode);
        mTvCurrentNoSignal = findViewById(R.id.tv_current_no_signal);
        mRecyclerViewSign = findViewById(R.id.rv_device_list_sign);
        view_sign = findViewById(R.id.view_sign);
        // Three-column grid with vertical scrolling disabled, so the six sign cells lay out as two
        // fixed rows inside the page.
        GridLayoutManager layoutManager = new GridLayoutManager(getBaseContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerViewSign.setLayoutManager(layoutManager);
        mDeviceSignAdapter = new DeviceSignAdapter(this, signList);
        mDeviceSignAdapter.setOnItemClickListener(new DeviceSignAdapter.OnItemClickListener() {
            @Override
            public void OnClick(DeviceSign position) {
                Intent intent = new Intent(ShouHuMainActivity.this, PhysicalSignActivity.class);
                intent.putExtra("FieldName", position.FieldName);
                intent.putExtra("TerName", mSelectedDevice.TN);
                intent.putExtra("IMEI", mSelectedDevice.II);
                startActivity(intent);
            }
        });
        mRecyclerViewSign.setAdapter(mDeviceSignAdapter);
    }

    /**
     * Logs in through component_user without showing a login screen; the result arrives on the
     * main thread. On failure, a dialog reports the error; once it is dismissed by any means, it
     * opens the login screen and finishes this activity. On success, polling starts.
     */
    private void autoLogin() {
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface_return")
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (!result.isSuccess()) {
                    new DialogSimple(ShouHuMainActivity.this).setMessage(R.string.user_check_error)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CC.obtainBuilder("component_user")
                                            .setActionName("user_open_login")
                                            .build().call();
                                    finish();
                                }
                            }).show();
                } else {
                    reStartPolling(mRunnable, 11 * 1000L);
                }
            }
        });
    }

    /**
     * Dynamic component named component_dynamic_main_msg, registered in onCreate and unregistered
     * in finish. shouldActionRunOnMainThread returns true for every action, so onCall can touch
     * views directly. Only dynamic_main_msg_receive_msg_count does any work, but every action
     * still gets a success result.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {
        @Override
        public boolean onCall(CC cc) {

            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_main_msg_receive_msg_count":
                    // The count is read from SPUtil under the key UserId + "new_alarm_count", so
                    // it is per user, and the sender of this action must have written that key
                    // first. Examples: 0 hides the badge, 7 shows " 7 ", and 150 shows " 99+ ".
                    int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + newAlarmCount);
                    if (mTvAlertCount != null) {
                        mTvAlertCount.setVisibility(newAlarmCount > 0 ? View.VISIBLE : View.GONE);
                        mTvAlertCount.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                    }
            }
            // Returning false marks the call as already answered by the sendCCResult above.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            return true;
        }

        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }
    }

    private MsgDC mDynamicComponentMsg = new MsgDC();

    /**
     * Registered in onResume and unregistered in onPause, so answers to polls are handled only
     * while this activity is in front.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                // Answer to the poll started in mRunnable. The received Device replaces
                // mSelectedDevice outright. The three calls then run in order: drawDevice moves
                // the camera and the marker, getDeviceOtherInfo starts the async address lookup,
                // and showDeviceInfo refreshes the status widgets.
                case "dynamic_device_receive_livelocation":
                    mLoadingDialog.dismiss();
                    mDeviceArrayList.clear();
                    Device deviceDigital = (Device) cc.getParamItem("device_key_device_digital");
                    mSelectedDevice = deviceDigital;
                    mDeviceArrayList.add(mSelectedDevice);
                    mDevicesAvatorAdapter.setData(mDeviceArrayList);
                    drawDevice();
                    getDeviceOtherInfo();
                    showDeviceInfo();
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

    /**
     * Single handler for every id passed to addListener in onCreate. Almost every device action
     * returns early when mSelectedDevice is null, so those taps do nothing until the first poll
     * answer arrives.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // shouhu_ll_zoomout calls zoomIn(false) and shouhu_ll_zoomin calls zoomIn(true). The
        // boolean passed, not the id name, decides which way the map zooms.
        if (id == R.id.shouhu_ll_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.shouhu_ll_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.iv_map_type) {
            bottomSheetDialog.show();
        } else if (id == R.id.iv_phone_loc) {
            // Centering on the phone turns autoCenter off, so the next poll does not pull the
            // camera back to the device.
            if (mLocationData == null) {
                return;
            }
            autoCenter = false;
            mIMapView.setCenter(mLocationData);
        } else if (id == R.id.iv_device_loc) {
            //回到终端点
            if (mSelectedDevice == null || mSelectedDevice.LA == 0 && mSelectedDevice.LO == 0) {
                return;
            }
            sendCommond();
            autoCenter = true;
            if (isMapLoaded)
                mIMapView.setCenter(new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));
        } else if (id == R.id.iv_map_nav) {
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_trace")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else if (id == R.id.ll_drawer_start) {
            mDrawerLayoutUserMain.openDrawer(Gravity.START);
        } else if (id == R.id.ll_side_bar_hide) {
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
        } else if (id == R.id.ll_side_bar_more) {
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            Intent intent = new Intent(this, BlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 1);
            startActivity(intent);
        } else if (id == R.id.iv_trail_replay) {
            //轨迹回放菜单
            if (mSelectedDevice == null) {
                return;
            }
            // Toggles the replay menu. The four entries below differ only in replay_time (6, 12,
            // 48 or 0), which each passes to ReplayActivity along with the device.
            mLlTrailReplayMenu.setVisibility(mLlTrailReplayMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_trail_replay_6) {
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent1 = new Intent(this, ReplayActivity.class);
            intent1.putExtra("map_key_selected_device", mSelectedDevice);
            intent1.putExtra("replay_time", 6);
            startActivity(intent1);
        } else if (id == R.id.tv_trail_replay_12) {
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent1 = new Intent(this, ReplayActivity.class);
            intent1.putExtra("map_key_selected_device", mSelectedDevice);
            intent1.putExtra("replay_time", 12);
            startActivity(intent1);
        } else if (id == R.id.tv_trail_replay_48) {
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent1 = new Intent(this, ReplayActivity.class);
            intent1.putExtra("map_key_selected_device", mSelectedDevice);
            intent1.putExtra("replay_time", 48);
            startActivity(intent1);
        } else if (id == R.id.tv_trail_replay_0) {
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent1 = new Intent(this, ReplayActivity.class);
            intent1.putExtra("map_key_selected_device", mSelectedDevice);
            intent1.putExtra("replay_time", 0);
            startActivity(intent1);
        } else if (id == R.id.ll_side_bar_device_info) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_device")
                    .setActionName("device_open_device_info_shouhu")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else if (id == R.id.ll_side_bar_member_anagerment) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_open_member_manager")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else if (id == R.id.ll_side_bar_device_traffic_card) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            mLoadingDialog.show();
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            // The loading dialog shown above is dismissed whether or not the
                            // lookup succeeded.
                            if (mLoadingDialog.isShow()) {
                                mLoadingDialog.dismiss();
                            }
                            Device deviceDigital = (Device) result.getDataItem("map_key_selected_device");
                            // Only a successful lookup that returns a non-empty IID opens the card
                            // page; every other outcome shows the toast instead.
                            if (result.isSuccess() && deviceDigital != null && !TextUtils.isEmpty(deviceDigital.IID)) {
                                String iccidurl = "";
                                // The app name plus "APP" and the account are URL-encoded as UTF-8
                                // so that spaces or symbols survive in the query string. IID is
                                // appended unencoded, and the language code comes from
                                // MultilingualUtil.
                                try {
                                    iccidurl = "https://h5.sim-portal.example/index.html?iccid=" +
                                            deviceDigital.IID + "&source=" +
                                            URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8") + "&scene=1" + "&apptype=1&payer="
                                            + URLEncoder.encode(mUser.UserAccount, "utf-8")
                                            + "&lang=" + MultilingualUtil.getURLLanguage();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    LogUtil.e(e.getMessage());
                                }
                                LogUtil.e("deviceDigital.IID " + deviceDigital.IID + " " + iccidurl);
                                CC.obtainBuilder("component_web")
                                        .setActionName("web_show_liuliangka")
                                        .addParam("web_key_url", iccidurl)
                                        .build().call();
                            } else {
                                ToastHelper.showToast(getString(R.string.toast_iccid_is_null));
                            }
                        }
                    });

        } else if (id == R.id.ll_side_bar_device_operate) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            // The command page address is built from NetRequest.sBaseUrl. Its query passes the
            // device II, the current User.sToken, the language and origin=2.
            String url = NetRequest.sBaseUrl + "static/cmd/cmd.html";
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url")
                    .addParam("web_key_url", url + "?imeis=" + mSelectedDevice.II + "&token=" + User.sToken + "&lang=" + MultilingualUtil.getURLLanguage() + "&origin=2")
                    .addParam("web_key_title", getString(R.string.order_text))
                    .build().call();

        } else if (id == R.id.ll_side_bar_safety_area) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_fence")
                    .setActionName("fence_open_fence_list")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else if (id == R.id.rl_msg_end) {
            if (mSelectedDevice == null) {
                return;
            }
            Intent intent = new Intent(this, BlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 2);
            startActivity(intent);
        } else if (id == R.id.ll_side_bar_msg_set) {
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_msg")
                    .setActionName("msg_open_device_msg_set")
                    .build().call();

        } else if (id == R.id.ll_call) {
            if (mSelectedDevice == null) {
                return;
            }
            //拨打电话
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_make_call")
                    .setContext(this)
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else if (id == R.id.rl_monitor) {
            if (mSelectedDevice == null) {
                return;
            }
            //监听
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_monitor")
                    .setContext(this)
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else if (id == R.id.rl_small_chat) {
            if (mSelectedDevice == null) {
                return;
            }
            //小秘聊天
            CC.obtainBuilder("component_record")
                    .setActionName("recode_open_recode")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else if (id == R.id.tv_current_no_signal) {
            // The dialog is built once and then reused. The 301 dp width is converted by
            // ScreenUtil and reapplied after every show, and the dismiss listener is set again
            // each time.
            if (clickFromTopDialog == null) {
                clickFromTopDialog = new Dialog(this, R.style.dialog_tip);
                View clickFromTopView = LayoutInflater.from(ShouHuMainActivity.this).inflate(R.layout.dialog_tip5, null);
                tv_dialog_i_known = clickFromTopView.findViewById(R.id.tv_dialog_i_known);
                clickFromTopDialog.setCanceledOnTouchOutside(true);
                clickFromTopDialog.setContentView(clickFromTopView);
                Window mWindow = clickFromTopDialog.getWindow();
                mWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yuanjiao_dialog));
            }
            clickFromTopDialog.show();
            Window mWindow = clickFromTopDialog.getWindow();
            android.view.WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = ScreenUtil.dip2px(ShouHuMainActivity.this, 301);
            mWindow.setAttributes(params);
            tv_dialog_i_known.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFromTopDialog.dismiss();
                }
            });
        } else if (id == R.id.ll_power_button) {
            // The power toggle first refetches the device. The dialog opens only when the fetch
            // succeeds and TMB is empty. A non-empty TMB shows a toast, and a failed fetch shows
            // nothing.
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Device deviceDigital = (Device) result.getDataItem("map_key_selected_device");
                                if (TextUtils.isEmpty(deviceDigital.TMB)) {
                                    initDialog4();
                                } else {
                                    //无法获取到iccid
                                    ToastHelper.showToast(getString(R.string.toast_get_iccid_failed));
                                }

                            }
                            mLlPowerButton.setEnabled(true);
                        }
                    });
            // The button is disabled while the lookup is pending and is re-enabled in the callback
            // whatever the outcome, so repeated taps cannot stack up requests.
            mLlPowerButton.setEnabled(false);
        } else if (id == R.id.tv_current_mode) {
            // the mode label has no click action
        } else if (id == R.id.ll_no_network) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    private LinearLayout mLlSideBarMemberAnagerment;

    /**
     * Shows the power confirmation dialog, creating it on first use. Both the texts and the
     * confirm action depend on mIvPowerButton.isSelected(): selected offers power off, unselected
     * offers power on. Both listeners are set on every call, replacing the ones from earlier
     * calls.
     */
    public void initDialog4() {
        if (mPowerDialog == null) {
            mPowerDialog = new Dialog(this, R.style.dialog_tip);
            View weatherDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_tip8, null);
            tv_power_tips = weatherDialogView.findViewById(R.id.tv_power_tips);
            tv_power_tips_hint = weatherDialogView.findViewById(R.id.tv_power_tips_hint);
            tv_power_cancel = weatherDialogView.findViewById(R.id.tv_power_cancel);
            tv_power_confirm = weatherDialogView.findViewById(R.id.tv_power_confirm);
            mPowerDialog.setCanceledOnTouchOutside(true);
            mPowerDialog.setContentView(weatherDialogView);
            Window mWindow = mPowerDialog.getWindow();
            mWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yuanjiao_dialog));
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = ScreenUtil.dip2px(this, 301);
            mWindow.setAttributes(params);
        }
        if (mIvPowerButton.isSelected()) {
            tv_power_tips.setText(getString(R.string.dialog_text_power_off));
            tv_power_tips_hint.setText(getString(R.string.dialog_text_power_off_hint));
        } else {
            tv_power_tips.setText(getString(R.string.dialog_text_power_on));
            tv_power_tips_hint.setText(getString(R.string.dialog_text_power_on_hint));
        }
        mPowerDialog.show();
        tv_power_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPowerDialog.dismiss();
            }
        });

        tv_power_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the same PowerOnOffObject and differ only in Content, whose
                // last digit is 0 in the selected branch and 1 in the other. Sign is the MD5 of
                // the fields joined in a fixed order: AppId, Client, Content, Nonce, Sender, then
                // Key. Iccids is not part of the signed text. Changing a field without rebuilding
                // this string changes the signature.
                mPowerDialog.dismiss();
                if (mIvPowerButton.isSelected()) {
                    //当前是点亮的 执行关机逻辑   0
                    mPowerOnOffObject = new PowerOnOffObject();
                    mPowerOnOffObject.AppId = "YOUR_APP_ID";
                    // Each order gets a fresh four-digit nonce from getFourRandom.
                    mPowerOnOffObject.Nonce = getFourRandom();
                    mPowerOnOffObject.Client = getString(R.string.app_name) + "APP";
                    mPowerOnOffObject.Iccids = new int[]{IC};
                    mPowerOnOffObject.Content = "at+wpar=OnLine,0#";
                    mPowerOnOffObject.Sender = mUser.UserAccount;
                    mPowerOnOffObject.Sign = Md5Util.encode("AppId=" + mPowerOnOffObject.AppId + "&Client=" + mPowerOnOffObject.Client
                            + "&Content=" + mPowerOnOffObject.Content + "&Nonce=" + mPowerOnOffObject.Nonce + "&Sender="
                            + mPowerOnOffObject.Sender + "&Key=YOUR_SIGN_KEY");
                    sendPowerOnOffOrder();
                } else {
                    //当前是熄灭的 执行开启逻辑   1
                    mPowerOnOffObject = new PowerOnOffObject();
                    mPowerOnOffObject.AppId = "YOUR_APP_ID";
                    mPowerOnOffObject.Nonce = getFourRandom();
                    mPowerOnOffObject.Client = getString(R.string.app_name) + "APP";
                    mPowerOnOffObject.Iccids = new int[]{IC};
                    mPowerOnOffObject.Content = "at+wpar=OnLine,1#";
                    mPowerOnOffObject.Sender = mUser.UserAccount;
                    mPowerOnOffObject.Sign = Md5Util.encode("AppId=" + mPowerOnOffObject.AppId + "&Client=" + mPowerOnOffObject.Client
                            + "&Content=" + mPowerOnOffObject.Content + "&Nonce=" + mPowerOnOffObject.Nonce + "&Sender=" + mPowerOnOffObject.Sender + "&Key=YOUR_SIGN_KEY");
                    sendPowerOnOffOrder();
                }
            }
        });
    }

    /**
     * 发送 power on off 命令
     */
    private void sendPowerOnOffOrder() {
        // Anonymous StringRequest whose getCompleteUrl returns a fixed gateway address. The
        // request body is mPowerOnOffObject serialized to JSON by Gson.
        StringRequest request = new StringRequest() {

            @Override
            public String getCompleteUrl() {
                return "http://sms.gateway.example/api/msg/sendbyiccid";
            }

            @Override
            protected String getRequestDiscribe() {
                return "待删除";
            }

            @Override
            public String getUrl() {
                return "";
            }
        };
        request.addJsonParam(new Gson().toJson(mPowerOnOffObject));
        // Runs on the computation scheduler and delivers results to the main thread. Both the
        // reply and any error are only logged, so neither the power button state nor the dialog is
        // updated from the response.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogUtil.e(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    /**
     * 获取一个四位长度的随机数
     */
    public String getFourRandom() {
        Random random = new SecureRandom();
        // Example: nextInt returns 7, so the text is "7" with length 1. The loop runs for i = 1..3
        // and produces "0007". A draw of 4821 is already four characters and needs no padding.
        String fourRandom = random.nextInt(10000) + "";
        int randLength = fourRandom.length();
        if (randLength < 4) {
            for (int i = 1; i <= 4 - randLength; i++)
                fourRandom = "0" + fourRandom;
        }
        return fourRandom;
    }

    /**
     * The map view comes from MapFactory and is created with mMapLoadListener, then added to
     * mMapContainer filling its width and height. mMapContainer must already have been looked up
     * by initView.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        mIMapView.setOnMapTouchListener(mOnMapTouchListener);
    }


    /**
     * Starts phone positioning with mLocateListener. It is reached only from the
     * permission-granted callback, and positioning is stopped in finish and in onDestroy.
     */
    private void initLocation() {
        mIGeolocation = MapFactory.getGeolocationModule(getApplicationContext());
        mIGeolocation.initLocationClient();
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * With the GPS provider enabled, this asks for fine location, using a rationale message
     * formatted with the app name. With GPS disabled, it only shows a dialog that opens the
     * location settings, and initLocation is not called on that path.
     */
    private void checkLocationPermission() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isEnable) {
            DuPermission.with(this)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .showDialog(true)
                    .modifyDialogMsg(String.format(Locale.ENGLISH,
                            getString(R.string.map_access_fine_location),
                            getString(R.string.app_name)))
                    .request(new PermissionCallback() {
                        @Override
                        public void hasPermission() {
                            LogUtil.e("初始化定位");
                            initLocation();
                        }

                        @Override
                        public void noPermissions(List<PermissionBean> noRequestPermissions,
                                                  List<PermissionBean> noGrantPermissions) {
                            LogUtil.e("没有权限");
                        }
                    });
        } else {
            new DialogSimple(this)
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .show();
        }

    }

    /**
     * Restarts polling after the login user changes, so the next tick uses the new mUser.
     */
    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        reStartPolling(mRunnable, 11 * 1000L);
    }

    /**
     * Pairs with onPause: the device component is registered and polling restarted here, and both
     * are undone there.
     */
    @Override
    public void onResume() {
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIMapView.onResume();
        reStartPolling(mRunnable, 11 * 1000L);
        // After one second, re-reads the per-user alert count with the same formatting as MsgDC.
        // For example, 100 shows " 99+ " and 0 hides the badge.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                LogUtil.e("接收告警数量 newAlarmCount=" + newAlarmCount);
                if (mTvAlertCount != null) {
                    mTvAlertCount.setVisibility(newAlarmCount > 0 ? View.VISIBLE : View.GONE);
                    mTvAlertCount.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                }
            }
        }, 1000);

    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
        cancelPolling();
    }

    /**
     * Sends LA, LO and CA joined by commas; LA 22.5, LO 113.9 and CA 90 become "22.5,113.9,90".
     * The callback checks mSelectedDevice again because it runs later. A failed lookup or an empty
     * address keeps the previous address text.
     */
    private void getDeviceOtherInfo() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    if (mSelectedDevice == null) return;
                    String address = (String) result.getDataItem("device_key_device_address");
                    if (!TextUtils.isEmpty(address)) {
                        mTvAddress.setText(address);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no device is selected. With autoCenter on, it centers on LA and LO at zoom
     * 18, then refreshes the avatar list and rebuilds the marker.
     */
    private void drawDevice() {
        if (mSelectedDevice != null) {
            LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
            if (autoCenter) {
                mIMapView.setCenter(locationData, 18.0F);
            }
            mDevicesAvatorAdapter.notifyDataSetChanged();
            device2MarkerItem();

        }
    }

    /**
     * Thirteen frame resources that count down from circle007 to circle001 and back up to
     * circle007.
     */
    private int[] icons = {R.mipmap.circle007, R.mipmap.circle006, R.mipmap.circle005, R.mipmap.circle004, R.mipmap.circle003, R.mipmap.circle002, R.mipmap.circle001, R.mipmap.circle002, R.mipmap.circle003, R.mipmap.circle004, R.mipmap.circle005, R.mipmap.circle006, R.mipmap.circle007};

    /**
     * Indexed 0..5 by the signal level computed in showDeviceInfo.
     */
    private int[] gsmRes = {R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100,};

    /**
     * Indexed 0..5 by the battery level computed in showDeviceInfo.
     */
    private int[] batteryRes = {R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100,};

    /**
     * Refreshes every status widget from mSelectedDevice. The first part picks the location type,
     * signal, battery and the visible buttons. The later parts set the mode label and rebuild the
     * health sign grid.
     */
    private void showDeviceInfo() {

        if (mSelectedDevice != null) {
            mTvDeviceTitleName.setText(mSelectedDevice.TN);
            if (!TextUtils.isEmpty(mSelectedDevice.LCT)) {
                mTvLocRefreshTime.setText(TimeUtil.getShowTime(this, mSelectedDevice.LCT));
            }
            if (!TextUtils.isEmpty(mSelectedDevice.LCT)) {
                if (mSelectedDevice.LCT.equals(mTempLocRefreshTime)) {

                }
            }
            // Keeps this LCT so the next call has the previous refresh time to compare against.
            mTempLocRefreshTime = mSelectedDevice.LCT;
            int tempLocType = mSelectedDevice.LOT;
            int imgRes = R.mipmap.icon_type_other;
            // LOT values 1, 2, 3, 16 and 32 share the GPS icon and text. 4 uses the base-station
            // pair, and 8 and 12 use the Wi-Fi pair. Any other value falls back to the unknown
            // icon and text.
            switch (tempLocType) {
                case 1:
                case 2:
                case 3:
                    imgRes = R.mipmap.icon_type_gps;
                    mTvLocType.setText(R.string.wei_xin_station);
                    break;
                case 4:
                    imgRes = R.mipmap.icon_type_jizan;
                    mTvLocType.setText(R.string.base_station);
                    break;
                case 8:
                case 12:
                    imgRes = R.mipmap.icon_type_wifi;
                    mTvLocType.setText(R.string.wifi_text);
                    break;
                case 16:
                case 32:
                    imgRes = R.mipmap.icon_type_gps;
                    mTvLocType.setText(R.string.wei_xin_station);
                    break;
                default:
                    imgRes = R.mipmap.icon_type_other;
                    mTvLocType.setText(R.string.weizhi);
            }
            mIvLocTypeImg.setImageResource(imgRes);

            // GSM is bucketed into a gsmRes index. 0 stays 0; otherwise the index is GSM / 7 + 1,
            // capped at 5 from 31 up. Examples: GSM 6 gives 0 + 1 = 1, GSM 14 gives 2 + 1 = 3, GSM
            // 30 gives 4 + 1 = 5, and GSM 31 or more gives 5. Any non-negative GSM therefore stays
            // within the 0..5 index range.
            int tempSingalStrength = mSelectedDevice.GSM / 7;
            if (mSelectedDevice.GSM != 0) {
                tempSingalStrength = mSelectedDevice.GSM >= 31 ? 5 : tempSingalStrength + 1;
            }
            mIvSignalStrength.setImageResource(gsmRes[tempSingalStrength]);
            // PR is bucketed into a batteryRes index: 0 gives 0, 1 to 20 gives 1, 21 to 50 gives
            // 2, 51 to 70 gives 3, 71 to 90 gives 4, and above 90 gives 5. For example, PR 65
            // picks batteryRes[3]. The percent text always shows the raw PR.
            int tempBatteryLever = 0;
            if (mSelectedDevice.PR == 0) {
                tempBatteryLever = 0;
            } else if (mSelectedDevice.PR <= 20) {
                tempBatteryLever = 1;
            } else if (mSelectedDevice.PR <= 50) {
                tempBatteryLever = 2;
            } else if (mSelectedDevice.PR <= 70) {
                tempBatteryLever = 3;
            } else if (mSelectedDevice.PR <= 90) {
                tempBatteryLever = 4;
            } else {
                tempBatteryLever = 5;
            }
            mIvBattaryLever.setImageResource(batteryRes[tempBatteryLever]);
            mTvBattaryLeverPercent.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
            mTvBattaryLeverPercent.setText(mSelectedDevice.PR + "%");
            // Visibility by IC. 6 and 17 show member management, the bottom bar, call and monitor.
            // 5 shows the same and also hides the chat entry. For any other IC, member management
            // is hidden; the bottom bar is shown without call and monitor when IR is non-zero, or
            // hidden entirely when IR is 0.
            if (mSelectedDevice.IC == 6 || mSelectedDevice.IC == 17) {
                mLlSideBarMemberAnagerment.setVisibility(View.VISIBLE);
                mLlMainBottom.setVisibility(View.VISIBLE);
                mLlCall.setVisibility(View.VISIBLE);
                mRlMonitor.setVisibility(View.VISIBLE);
            } else if (mSelectedDevice.IC == 5) {
                mLlSideBarMemberAnagerment.setVisibility(View.VISIBLE);
                mLlMainBottom.setVisibility(View.VISIBLE);
                mLlCall.setVisibility(View.VISIBLE);
                mRlMonitor.setVisibility(View.VISIBLE);
                mRlSmallChat.setVisibility(View.GONE);
            } else {
                if (mSelectedDevice.IR != 0) {
                    mLlSideBarMemberAnagerment.setVisibility(View.GONE);
                    mLlMainBottom.setVisibility(View.VISIBLE);
                    mLlCall.setVisibility(View.GONE);
                    mRlMonitor.setVisibility(View.GONE);
                } else {
                    mLlSideBarMemberAnagerment.setVisibility(View.GONE);
                    mLlMainBottom.setVisibility(View.GONE);
                }
            }

            // A TTC matching the s29 or n50 type strings overrides the call and monitor choice
            // made above. T169 shows the power button in the selected state, which mode 107 below
            // clears again.
            if (getString(R.string.text_device_type_s29).equals(mSelectedDevice.TTC) || getString(R.string.text_device_type_n50).equals(mSelectedDevice.TTC)) {
                mLlCall.setVisibility(View.GONE);
                mRlMonitor.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("T169", mSelectedDevice.TTC)) {
                //显示power on/off button 图标
                mLlPowerButton.setVisibility(View.VISIBLE);
                mLlPowerButton.setSelected(true);
            }
        } else {
            mTvLocRefreshTime.setText("");
            mTvLocType.setText("");
            mIvSignalStrength.setImageResource(R.mipmap.gsm0);
            mIvBattaryLever.setImageResource(R.mipmap.battery0);
        }
        // RS 3 swaps the mode label for the tappable no-signal label.
        if (mSelectedDevice.RS == 3) {
            //显示暂无信号
            mTvCurrentNoSignal.setVisibility(View.VISIBLE);
            mTvCurrentMode.setVisibility(View.GONE);
        } else {

            mTvCurrentNoSignal.setVisibility(View.GONE);
            mTvCurrentMode.setVisibility(View.VISIBLE);
        }
        // The drop-down drawable is loaded and given its bounds only once. The label's compound
        // drawables are cleared on every call, and its padding is reset to 8 dp horizontal by 3 dp
        // vertical.
        if (drawableEnd == null) {
            drawableEnd = ContextCompat.getDrawable(ShouHuMainActivity.this, R.mipmap.icon_down_shouhu);
            drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
        }
        mTvCurrentMode.setCompoundDrawables(null, null, null, null);
        mTvCurrentMode.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3),
                ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3));
        // MV is turned into a string and matched against these cases. An MV with no matching case
        // leaves the label's previous text in place.
        switch (mSelectedDevice.MV + "") {

            case "103":
                mTvCurrentMode.setText(R.string.model_attend_class_mode);
                break;
            case "104":
                mTvCurrentMode.setText("");
                break;
            case "105":
                mTvCurrentMode.setText(R.string.model_power_saving_mode);
                // Only modes 105 and 1 trigger sendCommond, and orderOnce limits that to the first
                // such refresh. The 5-second throttle inside sendCommond still applies on top of
                // this.
                if (orderOnce) {
                    sendCommond();
                    orderOnce = false;
                }
                break;
            case "106":
                mTvCurrentMode.setText(R.string.model_intelligent_positioning_mode);
                break;
            case "107":
                mTvCurrentMode.setCompoundDrawables(null, null, null, null);
                mTvCurrentMode.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3),
                        ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3));
                mTvCurrentMode.setText(R.string.model_offline_mode_text);
                if (TextUtils.equals("T169", mSelectedDevice.TTC)) {
                    mLlPowerButton.setSelected(false);
                }
                break;
            case "108":
                mTvCurrentMode.setText(R.string.model_latent_mode);
                break;
            case "109":
                mTvCurrentMode.setText(R.string.model_inner_sclool_mode);
                break;
            case "10":
                mTvCurrentMode.setText(R.string.shouhu_model_loc_mode);
                break;
            case "1":
                mTvCurrentMode.setText(R.string.model_normal_mode);
                if (orderOnce) {
                    sendCommond();
                    orderOnce = false;
                }
                break;

            case "2":
                mTvCurrentMode.setText(R.string.model_tracking_mode);
                break;
            case "3":
                mTvCurrentMode.setText(R.string.model_flying_sleep_mode);

                break;

            case "5":
                mTvCurrentMode.setText(R.string.shouhu_model_charging_mode);

                break;
            case "6":
                mTvCurrentMode.setText(R.string.shouhu_model_offline_mode);

                break;
            case "7":
                mTvCurrentMode.setText(R.string.shouhu_model_power_low_mode);

                break;
            case "8":
                mTvCurrentMode.setText(R.string.shouhu_model_ground_mode);

                break;
            case "9":
                mTvCurrentMode.setText(R.string.shouhu_model_guardian_mode);
                break;
            case "4":
                mTvCurrentMode.setText(R.string.text_fly_mode_tips);
                break;

        }
        LogUtil.e("mSelectedDevice.IC==" + mSelectedDevice.IC);
        // IC 17 fills the health grid. signList is rebuilt with six cells in the order
        // temperature, heart rate, blood pressure, oxygen, breathing rate and cough, and then the
        // adapter is notified. For any other IC the grid and divider are hidden and the wear
        // status is made invisible.
        if (mSelectedDevice.IC == 17) {
            signList.clear();
            mRecyclerViewSign.setVisibility(View.VISIBLE);
            view_sign.setVisibility(View.VISIBLE);
            mTVWearStatus.setVisibility(View.VISIBLE);
            // RS 3 shows offline whatever WS holds. Otherwise WS 2 means charging, 1 means worn,
            // and any other value means not worn, each with its own color.
            if (mSelectedDevice.RS == 3) {  //离线
                mTVWearStatus.setText(R.string.shouhu_sign_text_offline);
                mTVWearStatus.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
            } else {
                if (mSelectedDevice.WS == 2) {
                    mTVWearStatus.setText(R.string.shouhu_sign_text_charging);
                    mTVWearStatus.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
                } else if (mSelectedDevice.WS == 1) {
                    mTVWearStatus.setText(R.string.shouhu_sign_text_wear);
                    mTVWearStatus.setTextColor(getResources().getColor(R.color.main_incharging));
                } else {
                    mTVWearStatus.setText(R.string.shouhu_sign_text_not_wear);
                    mTVWearStatus.setTextColor(getResources().getColor(R.color.text_sign_alarm));
                }
            }
            //体温 BT  低于 37.3 正常
            DeviceSign deviceSign = new DeviceSign();
            // The alarm color applies from 37.3 up; for example, 37.2 is normal and 37.3 raises
            // the alarm. A BT of 0 is shown as "--" and, being below 37.3, keeps the normal color.
            if (mSelectedDevice.BT < 37.3) {
                deviceSign.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }

            deviceSign.Value = mSelectedDevice.BT == 0 ? "--" : mSelectedDevice.BT + "";
            deviceSign.Descrip = getString(R.string.shouhu_sign_text_tp) + "(℃)";
            deviceSign.ImgeId = R.mipmap.icon_tp;
            deviceSign.FieldName = "BT";

            //心率 HR  正常范围：60-100
            DeviceSign deviceSign1 = new DeviceSign();
            // Normal when HR is 0 (shown as "--") or strictly between 60 and 100. HR of exactly 60
            // or 100 gets the alarm color, while 72 does not. The displayed value is truncated to
            // an int.
            if (mSelectedDevice.HR == 0 || (mSelectedDevice.HR > 60 && mSelectedDevice.HR < 100)) {
                deviceSign1.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign1.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            deviceSign1.Value = mSelectedDevice.HR == 0 ? "--" : (int) (mSelectedDevice.HR) + "";
            deviceSign1.Descrip = getString(R.string.shouhu_sign_text_bpm) + "(bpm)";
            deviceSign1.ImgeId = R.mipmap.icon_bpm;
            deviceSign1.FieldName = "HR";

            //血压
            DeviceSign deviceSign2 = new DeviceSign();
            // BP must hold two integers separated by "/", since split and Integer.valueOf run
            // without further checks. "120/80" gives SBP 120 and DBP 80, which is normal, while
            // "150/80" or "120/55" gets the alarm color.
            if (!TextUtils.isEmpty(mSelectedDevice.BP)) {
                String[] bp = mSelectedDevice.BP.split("/");
                int SBP = Integer.valueOf(bp[0]);
                int DBP = Integer.valueOf(bp[1]);
                //正常范围 SBP <= 140 DBP >= 60
                if (SBP > 140 || DBP < 60) {
                    deviceSign2.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
                } else {
                    deviceSign2.color = ContextCompat.getColor(this, R.color.text_sign_color);
                }
            } else {
                deviceSign2.color = ContextCompat.getColor(this, R.color.text_sign_color);
            }
            deviceSign2.Value = mSelectedDevice.BP == null ? "--" : mSelectedDevice.BP;
            deviceSign2.Descrip = getString(R.string.shouhu_sign_text_mmhg) + "(mmhg)";
            deviceSign2.ImgeId = R.mipmap.icon_mmhg;
            deviceSign2.FieldName = "BP";

            //血氧 BO
            DeviceSign deviceSign3 = new DeviceSign();
            //正常范围 >= 95
            if (mSelectedDevice.BO == 0 || mSelectedDevice.BO >= 95) {
                deviceSign3.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign3.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            deviceSign3.Value = mSelectedDevice.BO == 0 ? "--" : (int) mSelectedDevice.BO + "";
            deviceSign3.Descrip = getString(R.string.shouhu_sign_text_oxy) + "(%)";
            deviceSign3.ImgeId = R.mipmap.icon_oxy;
            deviceSign3.FieldName = "BO";

            //呼吸频率  RR
            DeviceSign deviceSign4 = new DeviceSign();
            // Normal when RR is 0 or within 12..24 inclusive; 11 and 25 get the alarm color.
            if (mSelectedDevice.RR == 0 || (mSelectedDevice.RR >= 12 && mSelectedDevice.RR <= 24)) {
                deviceSign4.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign4.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            deviceSign4.Value = mSelectedDevice.RR == 0 ? "--" : (int) mSelectedDevice.RR + "";
            deviceSign4.Descrip = getString(R.string.shouhu_sign_text_cpm) + "(cpm)";
            deviceSign4.ImgeId = R.mipmap.icon_cpm;
            deviceSign4.FieldName = "RR";

            //咳嗽 CO
            DeviceSign deviceSign5 = new DeviceSign();
            // The cough count has no alarm threshold, so it always uses the normal color.
            deviceSign5.color = ContextCompat.getColor(this, R.color.text_sign_color);
            deviceSign5.Value = mSelectedDevice.CO == 0 ? "--" : mSelectedDevice.CO + "";
            deviceSign5.Descrip = getString(R.string.shouhu_sign_text_cough) + "(" + getString(R.string.shouhu_sign_times_unit) + ")";
            deviceSign5.ImgeId = R.mipmap.icon_cough;
            deviceSign5.FieldName = "CO";
            // Insertion order sets the grid order, three cells per row.
            signList.add(deviceSign);
            signList.add(deviceSign1);
            signList.add(deviceSign2);
            signList.add(deviceSign3);
            signList.add(deviceSign4);
            signList.add(deviceSign5);
            mDeviceSignAdapter.notifyDataSetChanged();
        } else {
            mTVWearStatus.setVisibility(View.INVISIBLE);
            mRecyclerViewSign.setVisibility(View.GONE);
            view_sign.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the device marker from an inflated avatar view placed at LA and LO and keyed by II.
     * Without HPU, the default avatar is used and the marker is replaced at once. With HPU, the
     * image loads asynchronously and the marker is replaced only in the load callback, so the old
     * marker stays until then.
     */
    private void device2MarkerItem() {
        View avatorAndWorkMode = View.inflate(this, R.layout.view_for_avator_and_work_mode, null);
        avatorAndWorkMode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvWordMode = avatorAndWorkMode.findViewById(R.id.tv_avator_work_mode);
        ImageView ivAvator = avatorAndWorkMode.findViewById(R.id.iv_avator_avator);
        LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);

        if (TextUtils.isEmpty(mSelectedDevice.HPU)) {
            ivAvator.setImageResource(R.mipmap.icon_touxiang001);
            MarkerItem markerItem = new MarkerItem(locationData, avatorAndWorkMode, mSelectedDevice.II);
            if (mMarkerID != null) {
                mIMapView.removeMarker(mMarkerID);
            }
            mMarkerID = mIMapView.addMarker(markerItem, 3, null);
        } else {
            ImageLoader.get().loadIntoCircleCallBack(this, mSelectedDevice.HPU, ivAvator, new ImageLoader.ResultListener() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    MarkerItem markerItem = new MarkerItem(locationData, avatorAndWorkMode, mSelectedDevice.II);
                    if (mMarkerID != null) {
                        mIMapView.removeMarker(mMarkerID);
                    }
                    mMarkerID = mIMapView.addMarker(markerItem, 3, null);
                }
            });
        }
        // Work-mode label: hidden for IC 5 and 6, run text for RS 1, stop text for RS 2, and
        // hidden otherwise.
        if (mSelectedDevice.IC == 5 || mSelectedDevice.IC == 6) {
            tvWordMode.setVisibility(View.GONE);
        } else if (mSelectedDevice.RS == 1) {
            tvWordMode.setVisibility(View.VISIBLE);
            tvWordMode.setText(R.string.text_run);
        } else if (mSelectedDevice.RS == 2) {
            tvWordMode.setVisibility(View.VISIBLE);
            tvWordMode.setText(R.string.text_stop);
        } else {
            tvWordMode.setVisibility(View.GONE);
        }

    }


    /**
     * Creates the map type sheet once, with 2D selected by default. 2D calls setMapType(true) and
     * satellite calls setMapType(false). Street view opens StreetViewActivity only when a device
     * is selected and MultilingualUtil.getMapType() returns 1.
     */
    private void initBottomMapTypeSelect() {
        if (bottomSheetDialog == null) {
            View view = View.inflate(this, R.layout.dialog_map_type_select, null);
            map2d = view.findViewById(R.id.tv_bottom_dialog_2d);
            satellite = view.findViewById(R.id.tv_bottom_dialog_satellite);
            street_view = view.findViewById(R.id.tv_bottom_dialog_street_view);
            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(view);
            mapTypeSelectStatus(1);
            view.findViewById(R.id.iv_bottom_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
            map2d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    mapTypeSelectStatus(1);
                    mIMapView.setMapType(true);

                }
            });
            satellite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    mapTypeSelectStatus(2);
                    mIMapView.setMapType(false);
                }
            });
            street_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    mapTypeSelectStatus(3);
                    if (mSelectedDevice == null) return;
                    //街景视图
                    if (MultilingualUtil.getMapType() == 1) {
                        Intent intent = new Intent(ShouHuMainActivity.this, StreetViewActivity.class);
                        intent.putExtra("map_key_selected_device", mSelectedDevice);
                        startActivity(intent);
                    }

                }
            });

        }
    }

    /**
     * 1 selects 2D and 2 selects satellite. Any other flag, such as the 3 sent by street view,
     * leaves the current selection unchanged.
     */
    public void mapTypeSelectStatus(int flag) {
        if (flag == 1) {
            map2d.setSelected(true);
            satellite.setSelected(false);
        } else if (flag == 2) {
            map2d.setSelected(false);
            satellite.setSelected(true);
        }
    }

    /**
     * Sends one command to the selected device through component_order, at most once every 5
     * seconds. Because mLastClickTime is static, the limit holds across all instances. Example:
     * after a send at t, a call at t + 3000 ms returns early and one at t + 6000 ms goes out. The
     * command code is 32004 for IC 17 and 1050 otherwise, and results are only logged. Callers
     * must ensure mSelectedDevice is non-null.
     */
    private void sendCommond() {
        long now = System.currentTimeMillis();
        // Math.abs also blocks a call when the clock reads earlier than mLastClickTime by less
        // than 5 seconds.
        if (Math.abs(now - mLastClickTime) < 5 * 1000L) {
            return;
        }
        // The time is recorded before the request is built, so a failure below still blocks
        // retries for the next 5 seconds.
        mLastClickTime = now;
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("");
            String cmd = mSelectedDevice.IC == 17 ? "32004" : "1050";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("IMEI", mSelectedDevice.II);
            jsonObject.put("CmdCode", cmd);
            jsonObject.put("SendQualityLevel", 2);
            jsonObject.put("ParamVals", jsonArray);
            CC.obtainBuilder("component_order").
                    setActionName("order_send_command").
                    addParam("order_key_command_json", jsonObject.toString()).
                    build().
                    callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Integer commandResult = (Integer) result.getDataItem("order_key_send_result");
                                LogUtil.e("点名下发结果 " + commandResult);
                                // result codes 0-2 need no further handling here
                                switch (commandResult) {
                                    case 0:
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        break;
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
     * Stops positioning, destroys the map and unregisters MsgDC when the activity finishes.
     * onDestroy repeats the positioning and map teardown.
     */
    @Override
    public void finish() {
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        CC.unregisterComponent(mDynamicComponentMsg);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        _exit();
    }

    private long mExitTime = 0;

    /**
     * Exiting needs two back presses within 2000 ms. The first shows a toast and records the time.
     * A second press inside that window runs the normal back action and sets exit, so onDestroy
     * ends the process. Example: presses at 0 and 1500 ms exit, while at 0 and 2500 ms the second
     * only shows the toast again.
     */
    private void _exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            exit = true;
        }
    }

    private boolean exit = false;

    /**
     * Removes the map view from its container and clears the reference before the map itself is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        mMapContainer.removeAllViews();
        mMapContainer = null;
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }

        mIMapView.onDestroy();
        super.onDestroy();
        // When exit was set by a confirmed double back press, the flag is reset and the process is
        // killed after super.onDestroy has run.
        if (exit) {
            exit = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Opts this screen out of sliding by returning false.
     */
    @Override
    protected boolean enableSliding() {
        return false;
    }
}
