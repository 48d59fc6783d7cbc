/*
 * Shows the user's tracked devices as markers on a map, lets one of them be selected, and keeps
 * that device's position, menu, fence, address and unread count fresh by polling. Requests go out
 * through the CC component bus. Pushed updates arrive as actions on two dynamic components, which
 * are registered only between onResume and onPause, and each update changes mDeviceList or
 * mSelectedDevice before drawMoreDevice redraws and component_dynamic_main is told. What is shown
 * and centred depends on the selection in mSelectedDevice plus the flags isShowAll, isDeviceF and
 * autoSetCenter, which marker clicks, map clicks and the locate button all change. Markers are
 * only drawn after the map reports it has loaded.
 */
package cn.solbetix.map.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.MRegionModel;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.map.R;
import cn.solbetix.mapbase.IGeolocation;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.LocateListener;
import cn.solbetix.mapbase.listener.OnMapClickListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMapStatusChangeListener;
import cn.solbetix.mapbase.listener.OnMapTouchListener;
import cn.solbetix.mapbase.listener.OnMarkerClickListener;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that owns the map view and handles clicks for every overlay button wired up in
 * onCreateView.
 */
public class MainMapFragment extends BaseFragment implements View.OnClickListener {
    private CheckBox mTrafficEnableShow;
    private CheckBox mapTypShow;
    private View mRootView;
    private ImageView mIvShowTrailReplay;
    private IMapView          mIMapView;
    /**
     * Traffic layer state; each traffic click flips it and copies it into mTrafficEnableShow.
     */
    private boolean           trafficEnable   = false;
    /**
     * True while the normal map type is shown; starts true, so the first map-type click switches
     * away from it.
     */
    private boolean           mapTypeNormal   = true;
    /**
     * True when the camera should fit all devices rather than follow one; marker clicks set it
     * false and the locate button flips it.
     */
    private boolean           isShowAll       = true;
    private boolean           isMapLoaded     = false;
    /**
     * One-shot flag for the first show-all pass in drawMoreDevice, which may auto-select a device;
     * it is cleared there and set again by dynamic_main_map_restart_loop.
     */
    private boolean           isDeviceF       = true;
    /**
     * One-shot flag so the map centres on the user's own location only once, and only while no
     * devices are listed.
     */
    private boolean           isLatlogF       = true;
    /**
     * Whether a redraw recentres on the selected device; any touch on the map clears it so the
     * user's panning is kept.
     */
    private boolean           autoSetCenter   = true;
    /**
     * Last zoom reported by the map, still 0 before the first status change; it sets the fence
     * fill alpha and the lower bound of 18 used when centring.
     */
    private float             zoomLevel       = 0;
    private FrameLayout       mMapContainer;
    private RelativeLayout    mDeviceRefresh;
    private ImageView         mDeviceIconRefresh;
    /**
     * Current selection, always one of the objects held in mDeviceList when set by a marker click;
     * null means no device is focused.
     */
    private Device            mSelectedDevice;
    /**
     * Devices with a non-zero position, rebuilt by resolveDeviceList; the same list object is
     * passed on to component_dynamic_main.
     */
    private List<Device>      mDeviceList     = new ArrayList<>();
    private IGeolocation      mIGeolocation;
    private LocationData      mLocationData;
    /**
     * Polling interval in milliseconds; it is static and public, so the agent value set in
     * onCreateView stays for the rest of the process.
     */
    public static long TIME_MAIN_PAGE_REFRESH_SPACE = 15000L;
    /**
     * Map id of the separately drawn marker for the selected device, or null when none is on the
     * map.
     */
    private String            mMarkerID;
    /**
     * Map ids of the fence circle and of the line from the fence centre to the device; deleteFence
     * clears both together.
     */
    private String            mFenceCircleId;
    private String            mFenceLineId;
    /**
     * Filled in drawMoreDevice from the stored key of the same name, falling back to the first
     * listed device.
     */
    long last_selected_IMEI;/*最后选中的设备IMEI*/
    private RelativeLayout    mLlTrailReplayMenu;
    private TextView          mTvTrailReplayOnce;
    private TextView          mTvTrailReplayThrice;
    private View              mVTrailReplayOnce;
    private View              mVTrailReplayThrice;
    /**
     * Layout params of the trail menu, fetched again on every open so the height can be changed to
     * suit the selected device.
     */
    private ViewGroup.LayoutParams mLlTrailReplayMenuPayoutParams;

    /**
     * Time window for the unread-count request, filled just before that request in
     * getSelectedDeviceDigital.
     */
    private String startTime, endTime;

    private static final int toOldDayCount = -1;//查询新消息默认起始天数 -1 表示前一天，0表示当天


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mRootView is nulled in onDestroyView, so a new view is inflated and all views, the map
        // and listeners are set up again whenever the fragment's view is created.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = (CheckBox) mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = (CheckBox) mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = (FrameLayout) mRootView.findViewById(R.id.rl_map_container);
            mDeviceRefresh = (RelativeLayout) mRootView.findViewById(R.id.device_refresh);
            mDeviceIconRefresh = (ImageView) mRootView.findViewById(R.id.device_icon_refresh);
            mIvShowTrailReplay = (ImageView) mRootView.findViewById(R.id.iv_show_trail_replay);
            mLlTrailReplayMenu = (RelativeLayout) mRootView.findViewById(R.id.ll_trail_replay_menu);
            mTvTrailReplayOnce = (TextView) mRootView.findViewById(R.id.tv_trail_replay_once);
            mVTrailReplayOnce = mRootView.findViewById(R.id.v_trail_replay_once);
            mTvTrailReplayThrice = (TextView) mRootView.findViewById(R.id.tv_trail_replay_thrice);
            mVTrailReplayThrice = mRootView.findViewById(R.id.v_trail_replay_thrice);

            // Flips the menu background for right-to-left layouts so its shape faces the other
            // way.
            if(MultilingualUtil.rtlLayout()){
                mRootView.findViewById(R.id.v_trail_replay_menu_bg).setRotation(180);
            }

            //根据用户类型，改变刷新时间
            if(UserUtil.isAgent(mUser)){
                // Agents poll every 20 s rather than 15 s; each poll then asks for a timeout of 15
                // s instead of 10 s.
                TIME_MAIN_PAGE_REFRESH_SPACE = 20000L;
            }

            // Location is requested before the map is built; the map can load without a location,
            // and mLocateListener applies one later.
            checkLocationPermission();
            initMapView();
            // Every id here must exist in fragment_map, or findViewById returns null and the
            // listener call throws.
            addListener(
                    R.id.rl_zoomin,
                    R.id.rl_zoomout,
                    R.id.device_location,
                    R.id.rl_map_type,
                    R.id.device_refresh,
                    R.id.iv_show_trail_replay,
                    R.id.tv_trail_replay_once,
                    R.id.tv_trail_replay_thrice,
                    R.id.tv_trail_replay_48,
                    R.id.tv_trail_replay_24,
                    R.id.tv_trail_replay_current_week,
                    R.id.tv_trail_replay_last_week,
                    R.id.tv_trail_replay_more,
                    R.id.rl_lukuang);

        }
        return mRootView;
    }

    /**
     * When the GPS provider is on, asks for fine location through the permission helper and starts
     * locating once it is granted; when it is off, shows a dialog whose positive button opens the
     * system location settings, and locating is not started on that path.
     */
    private void checkLocationPermission() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsIsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsIsOpen) {
            DuPermission.with(getContext())
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .showDialog(true)
                    .modifyDialogMsg(String.format(Locale.ENGLISH, getString(R.string.map_access_fine_location), getString(R.string.app_name)))
                    .request(new PermissionCallback() {
                        // A denial does nothing, so the map works without the user's own position.
                        @Override
                        public void noPermissions(List<PermissionBean> denied, List<PermissionBean> permanentlyDenied) {

                        }

                        @Override
                        public void hasPermission() {
                            LogUtil.e("初始化定位");
                            initLocation();
                        }
                    });
        } else {
            new DialogSimple(getContext())
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(i);
                        }
                    })
                    .show();
        }
    }

    /**
     * Starts locating when the first result is anything other than -1 (denied); an empty result
     * array, as when the request is cancelled, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!(grantResults.length == 0)) {
            if (grantResults[0] != -1) {
                initLocation();
            }
        }
    }

    /* 定时轮询 */
    Runnable mRunnable = new Runnable() {
        // Each poll refreshes the selected device if there is one, otherwise the whole device
        // list.
        @Override
        public void run() {
            if (mSelectedDevice != null) {
                // The timeout passed is the interval in seconds minus 5: 15000 ms gives 10, or 15
                // for agents at 20000 ms.
                getSelectedDeviceDigital(TIME_MAIN_PAGE_REFRESH_SPACE / 1000 - 5);
            } else {
                getCollectionDeviceList(TIME_MAIN_PAGE_REFRESH_SPACE / 1000 - 5);
            }
        }
    };

    /**
     * Refreshes everything shown for the selected device: its digital data and bottom menu, its
     * fence, and its unread message count. It returns at once when isBackground reports true. The
     * caller must ensure mSelectedDevice is non-null; a timeUnit of 0 comes from the manual
     * refresh button.
     */
    private void getSelectedDeviceDigital(long timeUnit) {
        if (isBackground()) {
            return;
        }
        // Both calls use the same device and timeout, and their results are not read here.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .addParam("persistent_timeout", timeUnit)
                .cancelOnDestroyWith(this)
                .build()
                .call();
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_bottommenu_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .addParam("persistent_timeout", timeUnit)
                .cancelOnDestroyWith(this)
                .build()
                .call();
        // A fence already stored on the device is just redrawn; otherwise it is fetched once and
        // kept on the device, so later polls skip the fetch.
        if (mSelectedDevice.deviceFence != null) {
            refreshFence();
            CC.obtainBuilder("component_dynamic_main")
                    .setActionName("dynamic_main_receive_selected_device")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else {
            CC.obtainBuilder("component_fence")
                    .setActionName("fence_get_fence_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("user_key_user", mUser)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            // The selection may have been cleared or changed while the request was
                            // in flight.
                            if (mSelectedDevice == null) return;
                            if (result.isSuccess()) {
                                Device device = (Device) result.getDataItem("map_key_selected_device");
                                // Drops a reply for a device that is no longer selected, so one
                                // device's fence is never attached to another.
                                if (device.II != mSelectedDevice.II) return;
                                mSelectedDevice.deviceFence = device.deviceFence;
                                refreshFence();
                                CC.obtainBuilder("component_dynamic_main")
                                        .setActionName("dynamic_main_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            } else {
                                LogUtil.e(result.getErrorMessage());
                            }
                        }
                    });
        }
        //更新 未读消息计数 -----start
        long defT=0;
        // A start time is stored per device under its II plus "refresh_start_time"; adding one
        // second starts the window just after it. When nothing is stored the default 0 gives
        // exactly 1000, which selects the fallback below.
        long refreshStartTime = SPUtil.getLong(mSelectedDevice.II + "refresh_start_time", defT) + 1000L;
        // Fallback window starts toOldDayCount days back from now, converted to UTC; with -1 a
        // poll at noon asks from noon the day before.
        if(refreshStartTime == 1000L){
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, toOldDayCount);//前一天
            startTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(cal.getTimeInMillis()), "");
        }else {
            startTime = TimeUtil.getStringFromLong(refreshStartTime);
        }
        // The end of the window is now, also converted to UTC.
        endTime = TimeUtil.getStringFromLong(System.currentTimeMillis());
        endTime = TimeZoneUtil.GetUTCStrFromGTMStr(endTime, "");
        // The unread count is not requested when the account type is 1.
        if(mUser.AccountType != 1) {
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_new_count_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("device_key_start_time", startTime)
                    .addParam("device_key_end_time", endTime)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Device device = (Device) result.getDataItem("map_key_selected_device");
                                // Applies the count only while the same device is still selected.
                                if (mSelectedDevice != null && device.II == mSelectedDevice.II) {
                                    mSelectedDevice.newMsgCount = device.newMsgCount;
                                    CC.obtainBuilder("component_dynamic_main")
                                            .setActionName("dynamic_main_receive_selected_device")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build()
                                            .call();
                                }
                            } else {
                                LogUtil.e(result.getErrorMessage());
                            }
                        }
                    });
        }
        //更新 未读消息计数 -----end

    }

    /**
     * Receives device pushes while the fragment is resumed: a new device list, a device's menu, or
     * a live location for the selected device. Each action sends its success result before onCall
     * returns false.
     */
    private IDynamicComponent mDynamicComponent2 = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_device";
        }

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                // Replaces mDeviceList and forwards the filtered list; a null list is ignored.
                case "dynamic_device_receive_terlist":
                    List<Device> devices = (List<Device>) cc.getParamItem("device_key_device_list");
                    if (devices != null) {
                        resolveDeviceList(devices);
                        CC.obtainBuilder("component_dynamic_main")
                                .setActionName("dynamic_main_receive_device_list")
                                .addParam("dynamic_main_key_device_list", mDeviceList)
                                .build()
                                .call();
                    }
                    break;
                // Copies only the menu, and only onto the matching selected device, but
                // component_dynamic_main is notified in every case, even with a null selection.
                case "dynamic_device_receive_appfun":
                    Device resDevice = (Device) cc.getParamItem("device_key_device_digital");
                    if (mSelectedDevice != null && mSelectedDevice.II == resDevice.II) {
                        mSelectedDevice.menu = resDevice.menu;
                    }
                    CC.obtainBuilder("component_dynamic_main")
                            .setActionName("dynamic_main_receive_selected_device")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                // For the selected device only: marks the time, copies the new data in, asks for
                // its address and redraws the markers.
                case "dynamic_device_receive_livelocation":
                    Device res = (Device) cc.getParamItem("device_key_device_digital");
                    if (mSelectedDevice != null && mSelectedDevice.II == res.II) {
                        // Recording this lets a refresh-button press within 5 s just recentre
                        // instead of fetching again.
                        lastTime = System.currentTimeMillis();
                        mSelectedDevice.copyDevice(res);
                        getAddress();
                        drawMoreDevice();
                    }
                    CC.obtainBuilder("component_dynamic_main")
                            .setActionName("dynamic_main_receive_selected_device")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                default:
                    break;
            }
            // The call is completed here for every action, unknown ones included.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };
    /**
     * Takes commands from other components to restart the map's polling loop or to select a given
     * device.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_main_map";
        }

        @Override
        public boolean onCall(CC cc) {
            boolean isDeviceAdded;
            switch (cc.getActionName()) {
                // Clears the fence and returns to the default show-all state before polling
                // restarts.
                case "dynamic_main_map_restart_loop":
                    deleteFence();
                    isShowAll = true;
                    isDeviceF = true;
                    Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");
                    // With a device given, its fence is copied onto the current selection and the
                    // view stays on that device; this branch expects mSelectedDevice to be set.
                    if (selectedDevice != null) {
                        mSelectedDevice.deviceFence = selectedDevice.deviceFence;
                        isShowAll = false;
                        isDeviceF=true;
                    } else {
                        // Without a device, the selection is dropped and the markers are redrawn
                        // for all devices.
                        mSelectedDevice = null;
                        drawMoreDevice();
                    }
                    reStartPolling(mRunnable,TIME_MAIN_PAGE_REFRESH_SPACE);
                    break;
                // Makes sure the given device is in mDeviceList, matched by II so it is never
                // added twice, then selects it as if its marker had been tapped.
                case "dynamic_main_map_refresh_selected_device":
                    isDeviceAdded=false;
                    Device AddDevice = (Device) cc.getParamItem("map_key_selected_device");
                    for (Device device:mDeviceList) {
                        if (device.II==AddDevice.II){
                            isDeviceAdded=true;
                            break;
                        }
                    }
                    if (!isDeviceAdded){mDeviceList.add(AddDevice);}
                    // Going through the marker listener also centres on the device, shows its
                    // buttons, notifies the main component and restarts polling.
                    mOnMarkerClickListener.onMarkerClick(AddDevice.II);

                    break;
                default:
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };
    /**
     * Any touch on the map stops automatic recentring until a marker click or refresh turns it
     * back on.
     */
    private OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {
        @Override
        public void onTouch() {
            autoSetCenter = false;
        }
    };
    /**
     * A tap on empty map hides the per-device buttons and menu and tells component_dynamic_main
     * that nothing is selected. It does nothing when no device is selected.
     */
    private OnMapClickListener mOnMapClickListener = new OnMapClickListener() {
        @Override
        public void OnMapClick() {
            if (mSelectedDevice == null) {
                return;
            }
            mIvShowTrailReplay.setVisibility(View.GONE);
            mDeviceRefresh.setVisibility(View.GONE);
            mLlTrailReplayMenu.setVisibility(View.GONE);
            // In show-all mode the selection is dropped entirely; otherwise the device object is
            // kept but marked unselected, so the locate button can still act on it.
            if (isShowAll) {
                mSelectedDevice = null;
                autoSetCenter = false;
            } else {
                mSelectedDevice.isSelected = false;
                autoSetCenter = true;
            }
            deleteFence();
            drawMoreDevice();
            CC.obtainBuilder("component_dynamic_main")
                    .setActionName("dynamic_main_action_device")
                    .addParam("map_key_selected_device", null)
                    .build()
                    .call();
        }
    };
    /**
     * Zoom changes redraw the fence so its fill alpha follows the zoom level.
     */
    private OnMapStatusChangeListener mOnMapStatusChangeListener = new OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChange(float zoom) {
            zoomLevel = zoom;
            refreshFence();
        }

        @Override
        public void onMapStatusChangeFinish(float zoom) {

        }

        @Override
        public void onMapStatusChangeFinish(LocationData locationData) {

        }
    };
    /**
     * Time of the last fetch for the selected device, set by the refresh button and by
     * live-location pushes; it drives the 5 s check in onClick.
     */
    private long  lastTime  = 0;
    private int   count     = 1;
    /**
     * Guards refreshAnim so a new spin cannot start while one is still running.
     */
    private boolean animEnd = true;

    /**
     * Spins the refresh icon once per click and logs a statistics event; clicks during a spin skip
     * both.
     */
    private void refreshAnim() {
        if (!animEnd) {
            return;
        }
        animEnd = false;
        UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKHomeRefreshClickEvent", "首页刷新按钮点击");
        // The rotation target is absolute, so it must grow by 360 each time: the first click turns
        // to 360, the second to 720. Without that, later spins would not move.
        mDeviceIconRefresh.animate().rotation(count++ * 360).setDuration(1700).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();

    }

    /**
     * 选择地图加载监听
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        // Markers can only be drawn once the map reports loaded; until then resolveDeviceList
        // schedules no redraw, so the first draw happens here.
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            isMapLoaded = true;
            mIMapView.setMyLocation(mLocationData);
            drawMoreDevice();
        }
    };
    /**
     * 初始化定位监听
     */
    LocateListener mLocateListener = new LocateListener() {
        // Keeps the latest fix and shows it as the user's position once the map has loaded.
        @Override
        public void receiveLocationData(LocationData locationData) {
            mLocationData = locationData;
            if (isMapLoaded) mIMapView.setMyLocation(mLocationData);
            // Centres on the user only once, and only when there are no devices to show instead.
            if (isLatlogF && mDeviceList.size() == 0 && isMapLoaded) {
                isLatlogF = false;
                mIMapView.setCenter(mLocationData);
            }
        }
    };


    /**
     * Created with the fragment, so it is tied to the looper of the thread that builds the
     * fragment, and it runs the delayed redraw from resolveDeviceList there.
     */
    private Handler mHandler = new Handler();
    /**
     * marker的监听事件
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        // Selects the device with the given II from mDeviceList, then shows its buttons, turns
        // recentring on, leaves show-all mode, redraws, notifies the main component and restarts
        // polling.
        @Override
        public void onMarkerClick(long imei) {
            // Only devices in mDeviceList can be selected; if no device matches, mSelectedDevice
            // keeps its previous value.
            for (Device device : mDeviceList) {
                if (device.II == imei) {
                    mSelectedDevice = device;
                    mSelectedDevice.isSelected = true;
                    break;
                }
            }
            // The II check makes sure the device was really found, not just left over from an
            // earlier selection.
            if (mSelectedDevice != null && mSelectedDevice.II == imei) {
                LogUtil.e(mSelectedDevice.TN + " device.LO " + mSelectedDevice.LO + " device.LA " + mSelectedDevice.LA);
                mDeviceRefresh.setVisibility(View.VISIBLE);
                mIvShowTrailReplay.setVisibility(View.VISIBLE);
                autoSetCenter = true;
                deleteFence();
                mLlTrailReplayMenu.setVisibility(View.GONE);
                isShowAll = false;
                drawMoreDevice();
                CC.obtainBuilder("component_dynamic_main")
                        .setActionName("dynamic_main_action_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
                // Polling restarts so the next tick refreshes the newly selected device.
                reStartPolling(mRunnable,TIME_MAIN_PAGE_REFRESH_SPACE);

            }
        }
    };
    /**
     * Each device-type icon array is indexed by device.RS in device2MarkerItem: RS 1 uses index 0,
     * RS 2 and 4 use index 1, RS 3 uses index 2, and any other value uses index 3.
     */
    private int[] mElectrombileIconIds = new int[]{
            R.mipmap.user_main_new_run,
            R.mipmap.user_main_new_stop,
            R.mipmap.user_main_new_offline,
            R.mipmap.user_main_new_unuse,
    };
    private int[] mCarIconIds = new int[]{
            R.mipmap.icon_car_move,
            R.mipmap.icon_car_stop,
            R.mipmap.icon_car_offline,
            R.mipmap.icon_car_unused,
    };
    private int[] mTruckIconIds = new int[]{
            R.mipmap.icon_truck_move,
            R.mipmap.icon_truck_stop,
            R.mipmap.icon_truck_offline,
            R.mipmap.icon_truck_unused,
    };
    private int[] mBusIconIds = new int[]{
            R.mipmap.icon_bus_move,
            R.mipmap.icon_bus_stop,
            R.mipmap.icon_bus_offline,
            R.mipmap.icon_bus_unused,
    };
    private int[] mManIconIds = new int[]{
            R.mipmap.icon_people_move,
            R.mipmap.icon_people_stop,
            R.mipmap.icon_people_offline,
            R.mipmap.icon_people_unused,
    };
    private int[] mOtherIconIds = new int[]{
            R.mipmap.icon_other_move,
            R.mipmap.icon_other_stop,
            R.mipmap.icon_other_offline,
            R.mipmap.icon_other_unused,
    };
    /**
     * Marker background arrays have only three entries; RS values outside 1 to 4 reuse index 2.
     */
    private int[] mPopupIconIds = new int[]{
            R.mipmap.baidumap_icon_paopao_moving,
            R.mipmap.baidumap_icon_paopao_stop,
            R.mipmap.baidumap_icon_paopao_offline,
    };
    private int[] mPopupIconPressedIds = new int[]{
            R.mipmap.baidumap_icon_paopao_moving_checked,
            R.mipmap.baidumap_icon_paopao_stop_checked,
            R.mipmap.baidumap_icon_paopao_offline_checked,
    };
    /**
     * Per-device caches keyed by II that let changeDevice2MarkItem reuse marker views whose LT has
     * not moved forward.
     */
    LruCache<Long, Device> mDeviceLruCache = new LruCache<>(100);
    LruCache<Long, MarkerItem> mMarkerItemLruCache = new LruCache<>(100);
    /**
     * Draws markers for every listed device except the selected one, which changeDevice2MarkItem
     * draws itself. On the first show-all pass it also fits the camera and, for non-agents, may
     * select a device. It does nothing when mDeviceList is empty.
     */
    public void drawMoreDevice() {
        if (mDeviceList.size() == 0) {
            return;
        }

        List<MarkerItem> markerItemList = changeDevice2MarkItem(mDeviceList);

        // More than ten markers use the map's gather variant; ten or fewer are added one by one.
        if (markerItemList.size() > 10) {
            mIMapView.addMoreMarkerGather(markerItemList, mOnMarkerClickListener);
        } else {
            mIMapView.addMoreMarker(markerItemList, 2, mOnMarkerClickListener,true);
        }
        // Runs once per reset of isDeviceF, which happens at start and on
        // dynamic_main_map_restart_loop.
        if (isShowAll && isDeviceF) {
            showAllDevices();
            /*不是经销商时，打开记住的最后一次点击的设备，再居中所有设备*/
            if(!UserUtil.isAgent(mUser)) {
                // Restores the last selected device if it is still in the list; otherwise the
                // first device is used.
                last_selected_IMEI = SPUtil.getLong("last_selected_IMEI", 0L);
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (mDeviceList.get(i).II == last_selected_IMEI) {
                        isDeviceF = false;
                        break;
                    }
                }/*设备IMEI，没有对应的数据时，则获取第一个设备IMEI*/
                if (isDeviceF) {
                    last_selected_IMEI = mDeviceList.get(0).II;
                    isDeviceF = false;
                }
                // The selection is only applied when the map is loaded; otherwise
                // last_selected_IMEI is kept but nothing is selected.
                if (isMapLoaded) {
                    mOnMarkerClickListener.onMarkerClick(last_selected_IMEI);
                }
            }
            // Cleared for agents too, so the whole block runs once per reset.
            isDeviceF = false;
        }
    }

    /**
     * Builds marker items for the devices that are not selected. On the way it draws the selected
     * device as its own marker, centres on it if autoSetCenter is on, and redraws its fence. When
     * not in show-all mode, the returned list is empty, so only the selected device stays on the
     * map.
     */
    public List<MarkerItem> changeDevice2MarkItem(List<Device> deviceList) {
        List<MarkerItem> markerItemList = new ArrayList<>();
        // Marker views need a Context, so an empty list is returned while the fragment is
        // detached.
        if (!isAdded()) {
            return markerItemList;
        }
        // LT values are parsed in this fixed format; a text in any other format goes to the
        // ParseException branch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (Device device : deviceList) {
            // Non-selected devices are compared with the cache to decide whether their marker
            // needs rebuilding.
            if (mSelectedDevice == null || device.II != mSelectedDevice.II) {
                MarkerItem markerItem = null;
                // Both caches are keyed by II and hold at most 100 entries; an LT that fails to
                // parse rebuilds the marker as changed, so that device is still drawn.
                Device cachedDevice = mDeviceLruCache.get(device.II);
                if (cachedDevice == null) {
                    markerItem = device2MarkerItem(device);
                    mMarkerItemLruCache.put(device.II, markerItem);
                    mDeviceLruCache.put(device.II, device);
                } else if (TextUtils.isEmpty(device.LT)) {
                    markerItem = device2MarkerItem(device);
                    markerItem.needChange = true;
                    mMarkerItemLruCache.put(device.II, markerItem);
                } else {
                    try {
                        // Only a strictly later LT rebuilds the marker; an equal or earlier one
                        // reuses the cached item with needChange false.
                        if (sdf.parse(device.LT).after(sdf.parse(cachedDevice.LT))) {
                            markerItem = device2MarkerItem(device);
                            markerItem.needChange = true;
                            mMarkerItemLruCache.put(device.II, markerItem);
                        } else {
                            markerItem = mMarkerItemLruCache.get(device.II);
                            markerItem.needChange = false;
                        }
                    } catch (ParseException e) {
                        LogUtil.e(e.getMessage());
                        markerItem = device2MarkerItem(device);
                        markerItem.needChange = true;
                        mMarkerItemLruCache.put(device.II, markerItem);
                        mDeviceLruCache.put(device.II, device);
                    }
                }
                if (markerItem != null) {
                    markerItemList.add(markerItem);
                } else {
                    LogUtil.e("获取图标资源出错");
                }
            } else {
                // The selected device always gets a fresh view, placed at level 3 above the other
                // markers at level 2; the old selected marker is removed first so only one exists.
                MarkerItem markerItem = device2MarkerItem(mSelectedDevice);
                if (mMarkerID != null) mIMapView.removeMarker(mMarkerID);
                mMarkerID = mIMapView.addMarker(markerItem,
                                             3,
                                             new OnMarkerClickListener() {
                                                 @Override
                                                 public void onMarkerClick(long id) {
                                                     //处理选中设备
                                                     if (mSelectedDevice != null) {
                                                         mOnMarkerClickListener.onMarkerClick(mSelectedDevice.II);
                                                     }
                                                 }
                                             });
                // Centres on the device at the current zoom, but at least 18; a zoom of 15 becomes
                // 18 and a zoom of 19 stays 19.
                if (autoSetCenter) {
                    mIMapView.setCenter(markerItem.locationData, false, zoomLevel < 18 ? 18 : zoomLevel);
                }
                refreshFence();
                // In single-device mode both caches are cleared and the markers built so far are
                // dropped, so the next show-all pass rebuilds every marker.
                if (!isShowAll) {
                    mDeviceLruCache.evictAll();
                    mMarkerItemLruCache.evictAll();
                    markerItemList.clear();
                    break;
                }
            }
        }
        // Removes the separate marker once nothing is selected, so a deselected device is not
        // drawn twice.
        if (mSelectedDevice == null && mMarkerID != null) {
            mIMapView.removeMarker(mMarkerID);
            mMarkerID = null;
        }
        return markerItemList;
    }

    /**
     * Inflates a marker view with an icon picked from the device's Icon type and RS state, the
     * device name, and the pressed background and white text when it is the selected device.
     * Example: Icon "truck", RS 2, not selected gives mTruckIconIds[1], mPopupIconIds[1] and text
     * colour #3385FF.
     */
    private MarkerItem device2MarkerItem(Device device) {
        View view = View.inflate(getContext(), R.layout.baidu_more_device, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.rl_content);
        TextView textView = (TextView) view.findViewById(R.id.tv_body);
        ImageView ivDeviceIcon = (ImageView) view.findViewById(R.id.iv_device_icon);
        int[] imageIdRes;
        // Person-type icons are never rotated; every other type, including unknown ones, is turned
        // by the device's DI.
        switch (device.Icon) {
            case "youngpeople":
            case "student":
            case "people":
            case "police":
            case "oldman":
            case "baby":
            case "card":
            case "thief":
                imageIdRes = mManIconIds;
                break;
            case "car":
            case "policecar":
            case "machineshoptruck":
            case "policeCarCD":
                ivDeviceIcon.setRotation(device.DI);
                imageIdRes = mCarIconIds;
                break;
            case "motorcycle":
            case "electricbicycle":
            case "policemotorcycle":
                ivDeviceIcon.setRotation(device.DI);
                imageIdRes = mElectrombileIconIds;
                break;
            case "truck":
                ivDeviceIcon.setRotation(device.DI);
                imageIdRes = mTruckIconIds;
                break;
            case "bus":
                ivDeviceIcon.setRotation(device.DI);
                imageIdRes = mBusIconIds;
                break;
            default:
                ivDeviceIcon.setRotation(device.DI);
                imageIdRes = mOtherIconIds;
        }
        int imageRes = 0, bgRes = 0, textColor = 0;
        // The pressed look needs the device to match the selection by II and also to be flagged
        // selected, so a deselected device still in mSelectedDevice looks normal.
        boolean isSelect = mSelectedDevice != null && device.II == mSelectedDevice.II && mSelectedDevice.isSelected;
        String colorStr = "#999999";
        // RS 3 and unknown values keep the grey text default.
        switch (device.RS) {
            case 1:
                imageRes = imageIdRes[0];
                bgRes = isSelect ? mPopupIconPressedIds[0] : mPopupIconIds[0];
                colorStr = "#01B60A";
                break;
            case 2:
                imageRes = imageIdRes[1];
                bgRes = isSelect ? mPopupIconPressedIds[1] : mPopupIconIds[1];
                colorStr = "#3385FF";
                break;
            case 3:
                imageRes = imageIdRes[2];
                bgRes = isSelect ? mPopupIconPressedIds[2] : mPopupIconIds[2];
                break;
            case 4:
                imageRes = imageIdRes[1];
                bgRes = isSelect ? mPopupIconPressedIds[1] : mPopupIconIds[1];
                colorStr = "#3385FF";
                break;
            default:
                imageRes = imageIdRes[3];
                bgRes = isSelect ? mPopupIconPressedIds[2] : mPopupIconIds[2];
        }
        // The selected marker always uses white text whatever its state.
        textColor = isSelect ? Color.WHITE : Color.parseColor(colorStr);
        ivDeviceIcon.setImageResource(imageRes);
        rlContainer.setBackgroundResource(bgRes);
        textView.setTextColor(textColor);
        textView.setText(device.TN);
        // LocationData takes latitude first, then longitude.
        LocationData locationData = new LocationData(device.LA, device.LO);
        return new MarkerItem(locationData, view, device.II);
    }

    /**
     * Components are registered and polling restarts only while the fragment is resumed; the map
     * view is resumed with it.
     */
    @Override
    public void onResume() {
        CC.registerComponent(mDynamicComponent2);
        super.onResume();
        CC.registerComponent(mDynamicComponent);
        mIMapView.onResume();
        reStartPolling(mRunnable,TIME_MAIN_PAGE_REFRESH_SPACE);
    }

    /**
     * Mirrors onResume: pushes stop being received and polling is cancelled while paused.
     */
    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent2);
        super.onPause();
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
        cancelPolling();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) {
            UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKDeviceLocationButtonClickEvent", "定位按钮点击");
            // The locate button toggles between fitting everything and focusing, and what it
            // focuses on depends on whether a device is selected and how many devices there are.
            isShowAll = !isShowAll;
            if (mSelectedDevice != null && mSelectedDevice.isSelected) { //有选中的

                // With one device, show-all centres on it at zoom 18 and keeps following; the
                // other state fits the user's position and the device with 260 dp padding and
                // stops following.
                if (mDeviceList.size() <= 1) {//只有一个设备
                    if (isShowAll) {
                        LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                        mIMapView.setCenter(locationData, false, 18.0f);
                        autoSetCenter=true;
                    } else {
                        List<LocationData> locationDataList = new ArrayList<>();
                        if (mLocationData != null) {
                            locationDataList.add(mLocationData);
                        }
                        if (mSelectedDevice != null) {
                            locationDataList.add(new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));
                        }
                        int padding = ScreenUtil.dip2px(getContext(), 260);
                        mIMapView.setMapBounds(locationDataList, padding, padding, true);
                        autoSetCenter=false;
                    }
                } else {//多个设备回归到正常显示所有点
                    // With several devices the markers are redrawn; the camera only refits here if
                    // isDeviceF is still set.
                    autoSetCenter = true;
                    drawMoreDevice();
                }
            } else { //未选中设备
                // No focused device: a leftover deselected device is dropped and polling restarts
                // for the whole list.
                autoSetCenter = false;  //查看所有设备，不居中指定设备
                if (mSelectedDevice != null) {
                    mSelectedDevice = null;
                    drawMoreDevice();
                    reStartPolling(mRunnable,TIME_MAIN_PAGE_REFRESH_SPACE);
                }
                // Show-all fits every device plus the user with 240 dp padding; otherwise the
                // devices and the user are fitted around the user's position, which needs a known
                // location and at least one device.
                if (isShowAll) {//查看所有设备
                    showAllDevices();
                } else {
                    if (mLocationData != null) {
                        if (mDeviceList.size() == 0) {
                            return;
                        }
                        List<LocationData> locationDataList = new ArrayList<>();
                        for (Device device : mDeviceList) {
                            locationDataList.add(new LocationData(device.LA, device.LO));
                        }
                        if (mLocationData != null) locationDataList.add(mLocationData);
                        mIMapView.setMapBoundsAndCenter(locationDataList, mLocationData, 300, true);
                    }
                }
            }
        } else if (id == R.id.rl_lukuang) {
            // The checkbox mirrors the traffic state after it is flipped.
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // The checkbox gets the old value before the flip, so it ends up checked while the
            // non-normal map type is shown: the first click checks it and turns the normal type
            // off.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.device_refresh) {
            // Manual refresh needs a selection and always turns recentring back on.
            if (mSelectedDevice == null) {
                return;
            }
            refreshAnim();
            autoSetCenter = true;
            // Within 5 s of the last fetch only the camera recentres at zoom 18; after that a
            // fetch with timeout 0 starts and resets the clock.
            if (System.currentTimeMillis() - lastTime < 5000) {
                LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                mIMapView.setCenter(locationData, false, 18.0f);
            } else {
                lastTime = System.currentTimeMillis();
                getSelectedDeviceDigital(0);
            }
        } else if (id == R.id.iv_show_trail_replay) {
            if (mSelectedDevice == null) {
                return;
            }
            //判断所选设备IC状态，显示对应功能菜单
            if(mSelectedDevice.IC == 5 || mSelectedDevice.IC == 6 || mSelectedDevice.IC == 17 ){
                // For IC 5, 6 or 17 the menu is 220 dp tall and the once and thrice entries with
                // their dividers are hidden; any other IC gives a 300 dp menu with them shown.
                mLlTrailReplayMenuPayoutParams = mLlTrailReplayMenu.getLayoutParams();
                mLlTrailReplayMenuPayoutParams.height = ScreenUtil.dip2px(getContext(), 220);
                mLlTrailReplayMenu.setLayoutParams(mLlTrailReplayMenuPayoutParams);
                mTvTrailReplayOnce.setVisibility(View.GONE);
                mTvTrailReplayThrice.setVisibility(View.GONE);
                mVTrailReplayOnce.setVisibility(View.GONE);
                mVTrailReplayThrice.setVisibility(View.GONE);
            } else {
                mLlTrailReplayMenuPayoutParams = mLlTrailReplayMenu.getLayoutParams();
                mLlTrailReplayMenuPayoutParams.height = ScreenUtil.dip2px(getContext(), 300);
                mLlTrailReplayMenu.setLayoutParams(mLlTrailReplayMenuPayoutParams);
                mTvTrailReplayOnce.setVisibility(View.VISIBLE);
                mTvTrailReplayThrice.setVisibility(View.VISIBLE);
                mVTrailReplayOnce.setVisibility(View.VISIBLE);
                mVTrailReplayThrice.setVisibility(View.VISIBLE);
            }
            // The same button opens and closes the menu.
            mLlTrailReplayMenu.setVisibility(mLlTrailReplayMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_trail_replay_once) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            // Each trail entry closes the menu and opens TrailReplayActivity with the selected
            // device and its own map_key_trail_model code.
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10181);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_thrice) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10182);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_24) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10183);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_48) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10184);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_current_week) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10185);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_last_week) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10186);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_more) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10187);
            startActivity(intent);
        }
    }

    /**
     * Fits the camera to every device plus the user's last known position with 240 dp padding. It
     * returns early when there are no devices or the activity is gone or finishing.
     */
    private void showAllDevices() {
        if (mDeviceList.size() == 0) {
            return;
        }
        List<LocationData> locationDataList = new ArrayList<>();
        for (Device device : mDeviceList) {
            locationDataList.add(new LocationData(device.LA, device.LO));
        }

        if (mLocationData != null) locationDataList.add(mLocationData);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int padding = ScreenUtil.dip2px(getContext(), 240);
        mIMapView.setMapBounds(locationDataList, padding, padding, true);
    }

    /**
     * Makes this fragment the click listener for each id in the root view.
     */
    private void addListener(int... ids) {
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Creates the map from the application context, puts its view into the container and attaches
     * the touch, click and status listeners; the load listener is passed at creation.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup ll = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(ll, layoutParams);
        mIMapView.setOnMapTouchListener(mOnMapTouchListener);
        mIMapView.setOnMapClickListener(mOnMapClickListener);
        mIMapView.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
    }

    /**
     * Sets up the location client and then starts updates into mLocateListener; it can run from
     * both the permission callback and onRequestPermissionsResult.
     */
    private void initLocation() {
        mIGeolocation = MapFactory.getGeolocationModule(getContext().getApplicationContext());
        //1.初始化定位工具
        mIGeolocation.initLocationClient();
        //2.发起定位
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * Asks for the user's device list with the given timeout; its result is not read here, and
     * nothing is sent when isBackground reports true.
     */
    private void getCollectionDeviceList(long timeout) {
        if (isBackground()) {
            return;
        }
        CC.obtainBuilder("component_device")
                .setActionName("device_get_collect_device_list_by_user")
                .addParam("user_key_user", mUser)
                .addParam("persistent_timeout", timeout)
                .cancelOnDestroyWith(this)
                .build()
                .call();
    }

    /**
     * Replaces mDeviceList with the devices whose position is not exactly (0, 0). An empty
     * incoming list leaves the current list as it is.
     */
    private void resolveDeviceList(List<Device> deviceList) {
        if (deviceList.size() < 1) {
            return;
        }
        mDeviceList.clear();
        for (Device device : deviceList) {
            // A device at 0,0 on both axes is treated as having no position and is never drawn or
            // fitted.
            if (device.LO == 0 && device.LA == 0) {
                continue;
            }
            mDeviceList.add(device);
        }
        // The redraw waits 201 ms and is only scheduled once the map has loaded; before that,
        // onMapLoaded draws.
        if (isMapLoaded) {
            /*稍作延迟后，再进行画点*/
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawMoreDevice();
                }
            }, 201);
        }
    }

    /**
     * Looks up the address for the selected device's position and passes it to the main component;
     * mSelectedDevice must be non-null when this is called.
     */
    public void getAddress() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        // The reply is applied to whatever device is selected when it arrives.
                        if (result.isSuccess() && mSelectedDevice != null) {
                            String address = (String) result.getDataItem("device_key_device_address");
                            mSelectedDevice.address = address;
                            CC.obtainBuilder("component_dynamic_main")
                                    .setActionName("dynamic_main_receive_selected_device")
                                    .addParam("map_key_selected_device", mSelectedDevice)
                                    .build()
                                    .call();
                        }
                    }
                });
    }

    /**
     * 绘制报警围栏
     */
    public void refreshFence() {
        // The fence shows only for a selected device with a fence whose FenceId is positive; in
        // every other case any drawn fence is removed.
        if (mSelectedDevice == null || !mSelectedDevice.isSelected || mSelectedDevice.deviceFence == null || mSelectedDevice.deviceFence.FenceId <= 0) {
            deleteFence();
            return;
        }
        int fillA;
        // The fill is fainter when zoomed in past 17 (alpha 10) than at 17 or less (alpha 30).
        if (zoomLevel > 17) {
            fillA = 10;
        } else {
            fillA = 30;
        }
        MRegionModel mRegionModel = mSelectedDevice.deviceFence.MRegionS;

        double cenX = mRegionModel.Center[0];
        double cenY = mRegionModel.Center[1];
        int radium = mRegionModel.SR;
        // Center[1] goes in the latitude slot and Center[0] in the longitude slot.
        LocationData center = new LocationData(cenY, cenX);
        // The circle is drawn once and then moved and recoloured on later calls, so at most one
        // exists.
        if (mFenceCircleId == null) {
            mFenceCircleId = mIMapView.drawCircle(center,
                                                  radium,
                                                  Color.argb(fillA, 255, 0, 0));
        } else {
            mIMapView.moveCircle(mFenceCircleId,
                                 center,
                                 Color.argb(fillA, 255, 0, 0));
        }
        LocationData deviceLocation = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
        double distance = mIMapView.getDistance(deviceLocation, center);
        // Within 300 of the centre, as measured by getDistance, the method returns before the line
        // is drawn or moved.
        if (distance < 300) {
            return;
        }
        List<LocationData> locationDataList = new ArrayList<>();
        locationDataList.add(center);
        locationDataList.add(deviceLocation);
        // Like the circle, the line is drawn once and then only moved.
        if (mFenceLineId == null) {
            mFenceLineId = mIMapView.drawLine(locationDataList,
                                              Color.RED,
                                              4);
        } else {
            mIMapView.moveLine(mFenceLineId,
                               locationDataList);
        }
    }


    /**
     * Removal depends on the circle id; the line is removed and both ids are cleared in the same
     * step.
     */
    private void deleteFence() {
        if (mFenceCircleId != null) {
            mIMapView.removeCircle(mFenceCircleId);
            mIMapView.removeLine(mFenceLineId);
            mFenceCircleId = null;
            mFenceLineId = null;
        }
    }

    /**
     * Detaches the map view and nulls the root so the next onCreateView builds everything again,
     * then stops location updates and destroys the map.
     */
    @Override
    public void onDestroyView() {
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        //销毁地图View
        mIMapView.onDestroy();
        super.onDestroyView();
    }
}
