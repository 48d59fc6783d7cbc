/*
 * Shows a map screen that plots a route from the phone to one selected device, shows the distance,
 * address and status, and hands navigation to an in-app navigation component or an external map
 * app. onCreate reads the device from the intent, builds the views, asks for storage and location
 * permission (location starts only if granted), creates the map and the navigation picker, and
 * starts a 30-second refresh loop. Refreshed device data comes back through a dynamically
 * registered component, which exists only between onResume and onPause. It updates the device,
 * redraws the route and moves the in-app navigation end point. The first route waits for both the
 * map load callback and a first location fix, whichever comes last. The label text in
 * mTextNavSelect serves as the record of which navigation option is chosen, and several methods
 * compare against it.
 */
package cn.solbetix.map.ui;

import android.Manifest;
import android.animation.Animator;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.map.R;
import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.model.GoogleRouteDirectionLineModel;
import cn.solbetix.map.uitls.GPS;
import cn.solbetix.map.uitls.GPSConverterUtils;
import cn.solbetix.map.viewmodel.GoogleRouteDirectionViewModel;
import cn.solbetix.mapbase.IGeolocation;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.LocateListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.RoutePlanListener;
import cn.solbetix.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * onClick dispatches on view id for the ids passed to addListener in onCreate.
 */
public class TraceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mTextNavSelect's displayed text is compared by string equality against navigation label
     * resources, so editing those labels changes which branch runs.
     */
    private TextView mDeviceAddress, mDeviceDistance, mDeviceStatus, mTextNavSelect;
    private CheckBox mTrafficEnableShow, mapTypShow;
    private View mVWhiteBoard;
    private FrameLayout mMapContainer;
    private FloatingActionButton mFabDeviceNav, mFabDeviceCar, mFabDeviceBus, mFabDeviceWalk;
    private RelativeLayout mRlCar, mRlBus, mRlWalk;
    private LinearLayout mMapTraceType;
    private IMapView mIMapView;
    /**
     * trafficEnable and mapTypeNormal mirror the map's current traffic layer and map type.
     * isMapLoaded is set only by mMapLoadListener and gates showPhoneLocation in the location
     * listener.
     */
    private boolean trafficEnable = false, mapTypeNormal = true, isMapLoaded = false;
    /**
     * True while the car/bus/walk menu above the navigation button is open.
     */
    private boolean typeVisibility = false;
    private IGeolocation mIGeolocation;
    /**
     * mLocationData is the latest phone fix and stays null until the first one. locationDataDevice
     * is set only when a device refresh arrives.
     */
    private LocationData mLocationData, locationDataDevice;
    /**
     * Straight-line phone-to-device distance in metres. It is zero until the first fix, and the
     * navigation button ignores clicks while it is not positive.
     */
    private double mStraightLength;
    private Device mSelectedDevice;
    /**
     * Read from the ZH_EDITION manifest meta-data. Together with mapType, it decides whether the
     * built-in navigation option is offered.
     */
    private boolean mZHEdition;
    /**
     * For 1 and 2 the map view's own route planner draws routes; for 4 routes come from
     * googleViewModel.
     */
    private int mapType;
    /**
     * Created only when mapType is 4.
     */
    private GoogleRouteDirectionViewModel googleViewModel;

    /**
     * 每30秒刷新一次当前所选设备
     */
    Handler mHandler = new Handler();
    /**
     * Reposts itself every 30 s until onDestroy removes it. The loop keeps ticking in the
     * background but skips the request, so refreshing resumes on its own after the screen returns.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // 保持在前台时才刷新设备数字信息
            if (!isBackground()) {
                // The call's result is not read here; new device data arrives later through
                // mDynamicComponent.
                CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .cancelOnDestroyWith(TraceActivity.this) // activity结束时自动取消调用
                        .build().call();
            }
            // 如果刷新成功，通过{@link #mDynamicComponent}收回数字信息，如果刷新失败，下次继续
            mHandler.postDelayed(this, 30000L);
        }
    };

    /**
     * Registered under the name returned by getName while the activity is resumed, so pushed
     * device updates reach this screen only when it is in the foreground.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            // Actions other than the live-location one fall through to the success reply without
            // doing anything.
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_device_receive_livelocation": {// 更新设备数字信息
                    Device device = (Device) cc.getParamItem("device_key_device_digital");
                    // Updates for other devices are acknowledged but ignored; only a matching II
                    // is applied.
                    if (mSelectedDevice.II == device.II) {
                        // Copying into the existing object means jumpToMapApp, the navigation
                        // button and the location listener all read the new LA/LO from
                        // mSelectedDevice.
                        mSelectedDevice.copyDevice(device);
                        locationDataDevice = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                        // 用手机为起点绘制线路
                        if (mLocationData != null) {
                            // Every refresh redraws the route. For 4 a new LiveData is requested
                            // and observed each time, and googleRouteObserver handles each result.
                            switch (mapType){
                                case 1:
                                case 2:
                                    mIMapView.serachPlan(R.mipmap.icon_start, R.mipmap.icon_end, mLocationData, locationDataDevice, "");
                                    break;
                                case 4:
                                    LiveData<GoogleRouteDirectionLineModel> googleRouteDirectionLine = googleViewModel.getGoogleRouteDirectionLine(mLocationData, locationDataDevice, getString(R.string.googlemap_key));
                                    googleRouteDirectionLine.observe(TraceActivity.this, googleRouteObserver);
                                    break;
                            }
                        }
                        // The status arrives as the literal text "null" when the device has none,
                        // and the status line is then hidden.
                        if (TextUtils.equals(device.RSD, "null")) {
                            mDeviceStatus.setVisibility(View.GONE);
                        } else {
                            mDeviceStatus.setVisibility(View.VISIBLE);
                            mDeviceStatus.setText(getString(R.string.device_status_text) + device.RSD);
                        }
                        // When built-in navigation is selected, a moving device also moves the
                        // active navigation's destination.
                        String s = mTextNavSelect.getText().toString();
                        if (s.equals(getString(R.string.nav_use_native_daohang))) {
                            //如果是应用内实时导航，则传入经纬度，目的是设置实时导航终点
                            String start = mSelectedDevice.LA + "," + mSelectedDevice.LO;
                            CC.obtainBuilder("component_trace_ytmb").setActionName("trace_reset_end_point")
                                    .addParam("trace_key_latlng", start).build().call();
                        }
                    }
                    break;
                }
            }
            // The reply is sent here, inside this call, which is why onCall returns false.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_device";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);

        // Without a device the activity finishes before any view or map setup.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");
        if (mSelectedDevice == null) {
            finish();
            return;
        }
        // Stays false if the meta-data lookup throws.
        mZHEdition = false;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mZHEdition = appInfo.metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Read before initView, which uses mapType to fill and preselect the navigation list.
        mapType = MultilingualUtil.getMapType();
        initView();
        // When permission is granted the callback starts location updates; if it is denied, the
        // activity finishes. initMapView runs right after the request is made, so the map is built
        // while the dialog may still be showing.
        addListener(R.id.rl_return, R.id.fab_device_nav, R.id.tv_nav_type_select, R.id.rl_zoomin, R.id.rl_zoomout,
                R.id.device_location, R.id.rl_map_type, R.id.rl_car, R.id.rl_bus, R.id.rl_walk, R.id.fab_device_nav,
                R.id.rl_lukuang);
        //判断存储和定位权限是否已经获取
        DuPermission.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                .showDialog(true)
                .modifyDialogMsg(String.format(Locale.ENGLISH, getString(R.string.map_write_external_storage), getString(R.string.app_name)),
                        String.format(Locale.ENGLISH, getString(R.string.map_access_fine_location), getString(R.string.app_name)))
                .request(new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        initLocation();
                    }

                    @Override
                    public void noPermissions(List<PermissionBean> deniedList, List<PermissionBean> neverAskList) {
                        finish();
                    }
                });
        // initMapView needs mMapContainer from initView, and initDaohang needs mListNav filled by
        // initView, so this order must hold.
        initMapView();
        initDaohang();
        // Runs the first refresh immediately; later runs follow every 30 s.
        mHandler.post(mRunnable);
    }

    @Override
    public void onResume() {
        // Paired with the unregister in onPause so pushed updates are handled only while resumed.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        // The map view receives the activity lifecycle calls itself.
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
    }

    /**
     * Sends "LA,LO,CA" of the selected device and shows the returned address in double quotes. On
     * failure the address line is left unchanged. The call is cancelled if the activity is
     * destroyed first.
     */
    private void getDeviceAddress() {
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = (String) result.getDataItem("device_key_device_address");
                    mDeviceAddress.setText(getSpannableStringBuilder(Color.BLACK, getString(R.string.address_text)
                            , "\"" + address + "\""));
                }
            }
        });
    }

    /**
     * Binds views and fills mListNav, then picks the initial navigation label from the saved
     * choice or from mapType.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.nav_title);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        mDeviceAddress = (TextView) findViewById(R.id.tv_device_address);
        mDeviceDistance = (TextView) findViewById(R.id.tv_distance);
        mDeviceStatus = (TextView) findViewById(R.id.tv_device_status);
        mTextNavSelect = (TextView) findViewById(R.id.tv_nav_type_select);
        //mListNav初始化，显示导航
        mListNav.add(getString(R.string.nav_use_baidu_daohang));
        mListNav.add(getString(R.string.nav_use_gaode_daohang));
        mListNav.add(getString(R.string.nav_use_google_daohang));
        if (MultilingualUtil.isSupportBuiltinNavigation(mZHEdition, mapType)) {
            mListNav.add(getString(R.string.nav_use_native_daohang));
        }
        // -1 means no saved choice.
        int traceType = SPUtil.getInt("trace_type_int", -1);
        // && binds before ||. A saved 3 is dropped when built-in navigation is not supported: for
        // example, with three entries a saved 3 becomes -1 and the default below applies.
        if (traceType == 3 && !MultilingualUtil.isSupportBuiltinNavigation(mZHEdition, mapType) || traceType > mListNav.size()) {
            traceType = -1;
        } else if (traceType != -1) {
            // A restored label is the bare list entry, without the map_text_nav suffix.
            mTextNavSelect.setText(mListNav.get(traceType));
        }
        // The default depends on mapType: for 1 it is built-in navigation when supported,
        // otherwise the first option; 2 and 4 get their own label plus the suffix. Any other value
        // keeps the layout's text.
        if (traceType == -1) {
            switch (mapType) {
                case 1:
                    if (MultilingualUtil.isSupportBuiltinNavigation(mZHEdition, mapType)) {
                        mTextNavSelect.setText(R.string.nav_use_native_daohang);
                    } else {
                        mTextNavSelect.setText(R.string.nav_use_baidu_daohang);
                    }
                    break;
                case 2:
                    mTextNavSelect.setText(getString(R.string.nav_use_gaode_daohang) + getString(R.string.map_text_nav));
                    break;
                case 4:
                    mTextNavSelect.setText(getString(R.string.nav_use_google_daohang) + getString(R.string.map_text_nav));
                    break;
            }
        }

        mTrafficEnableShow = (CheckBox) findViewById(R.id.cb_lukuang);
        mapTypShow = (CheckBox) findViewById(R.id.cb_map_type);
        mMapContainer = (FrameLayout) findViewById(R.id.rl_map_container);
        mVWhiteBoard = findViewById(R.id.v_white_board);
        mMapTraceType = (LinearLayout) findViewById(R.id.map_trace_type);
        mRlCar = (RelativeLayout) findViewById(R.id.rl_car);
        mRlBus = (RelativeLayout) findViewById(R.id.rl_bus);
        mRlWalk = (RelativeLayout) findViewById(R.id.rl_walk);
        mFabDeviceNav = (FloatingActionButton) findViewById(R.id.fab_device_nav);
        mFabDeviceCar = (FloatingActionButton) findViewById(R.id.fab_device_car);
        mFabDeviceBus = (FloatingActionButton) findViewById(R.id.fab_device_bus);
        mFabDeviceWalk = (FloatingActionButton) findViewById(R.id.fab_device_walk);
    }

    /**
     * Creates the map view inside mMapContainer and prepares route planning for the current
     * mapType, then loads the device address.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        // mMapLoadListener fires once the map is ready and may draw the first route.
        View mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        // The loading dialog shown here is dismissed by the route result, by googleRouteObserver,
        // or by the 5-second timeout below.
        switch (mapType){
            case 2:
            case 1:
                mLoadingDialog.show();
                // 0xFF0000FF is the route line colour in ARGB, opaque blue.
                mIMapView.initRoutePlanSerach(R.mipmap.icon_start, R.mipmap.icon_end, 0xFF0000FF, new RoutePlanListener() {
                    //distance 单位米
                    @Override
                    public void routePlanResult(boolean isSuccess, double distance) {
                        mLoadingDialog.dismiss();
                        // planResult is not cleared anywhere in this class, so after one failed
                        // plan the navigation button ignores clicks for the rest of this screen.
                        if (!isSuccess) {
                            planResult = true;
                            ToastHelper.showToast(getString(R.string.nav_route_plan_failed));
                        } else {
                            // Metres become kilometres with one decimal, rounded half up: 12345 m
                            // gives 12.3, and 40 m gives 0.0, which hides the distance line.
                            BigDecimal bigDecimal = new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP);
                            tatalDistance = String.valueOf(bigDecimal);
                            String str = getString(R.string.nav_junin) + tatalDistance + getString(R.string.nav_kilemeter2);
                            LogUtil.e("BigDecimal--2-  " + bigDecimal.doubleValue());
                            if (bigDecimal.doubleValue() == 0) {
                                mDeviceDistance.setVisibility(View.GONE);
                            } else {
                                mDeviceDistance.setVisibility(View.VISIBLE);
                                mDeviceDistance.setText(str);
                            }
                        }
                    }
                });
                break;
            case 4:
                //使用google地图
                mLoadingDialog.show();
                googleViewModel = ViewModelProviders.of(this, new GoogleRouteDirectionViewModel.Factory(new MapRepository()))
                        .get(GoogleRouteDirectionViewModel.class);
                break;
        }

        getDeviceAddress();

        // Safety timeout: 5 s after setup the loading dialog is closed if it is still up. Posting
        // on a view runs it on the main thread.
        mDeviceAddress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog.isShow()) {
                    mLoadingDialog.dismiss();
                }
            }
        }, 5 * 1000);
    }

    /**
     * Handles clicks for the registered ids; each branch acts only on the map, the picker or the
     * navigation menu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_nav_type_select) {
            // The navigation picker opens only on API 21 and above.
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            // The picker cannot open while a route is still loading.
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (mPopWindow != null && mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            } else {
                showPopWindow();
            }
        } else if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) {
            // Before the first fix there is nothing to centre on, so the click does nothing.
            if (mLocationData != null) {
                mIMapView.setCenter(new LocationData(mLocationData.Latitude, mLocationData.Longitude));
            }
        } else if (id == R.id.rl_lukuang) {
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // The checkbox gets the value from before the flip. Starting from true, it becomes
            // checked and the map is set to non-normal with setMapType(false).
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.rl_car) {
            // Each transport choice launches the selected external app and then collapses the
            // menu.
            jumpToMapApp("car");
            hideFABMenu();
        } else if (id == R.id.rl_bus) {
            jumpToMapApp("bus");
            hideFABMenu();
        } else if (id == R.id.rl_walk) {
            jumpToMapApp("walk");
            hideFABMenu();
        } else if (id == R.id.fab_device_nav) {

            // Any open picker is closed first, even when the click is then ignored.
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }
            // 手机未定位到时直线距离为0
            if (mStraightLength <= 0 || mLoadingDialog.isShow() || planResult) {
                return;
            }
            String s = mTextNavSelect.getText().toString();
            // Built-in navigation is started directly with
            // "phoneLat,phoneLon;deviceLat,deviceLon", for example "30.1,120.2;30.5,120.7". The
            // guard above ensures mLocationData is set, because mStraightLength stays 0 until a
            // fix.
            if (s.equals(getString(R.string.nav_use_native_daohang))) {
                //如果是应用内实时导航，则传入起始终点经纬度
                String start = mLocationData.Latitude + "," + mLocationData.Longitude;
                String end = mSelectedDevice.LA + "," + mSelectedDevice.LO;
                String latlng = start + ";" + end;
                CC.obtainBuilder("component_trace_ytmb").setActionName("trace_route_plan")
                        .addParam("trace_key_latlng", latlng).build().call();
                UmengStatisticUtil.setUmengOnEvent(this, "VKAppNavEvent", "使用应用内导航");
            } else {
                // Any other selection toggles the car/bus/walk menu instead.
                typeVisibility = !typeVisibility;
                mMapTraceType.setVisibility(typeVisibility ? View.VISIBLE : View.GONE);
                mVWhiteBoard.setVisibility(typeVisibility ? View.VISIBLE : View.GONE);
                if (typeVisibility) {
                    // Staggered reveal: walk at once, bus after 100 ms and car after 200 ms. Each
                    // option fades in with scale_up while its button turns with rotate_up.
                    mRlWalk.post(new Runnable() {
                        @Override
                        public void run() {
                            mRlWalk.setVisibility(View.VISIBLE);
                            mRlWalk.startAnimation(AnimationUtils.loadAnimation(TraceActivity.this, R.anim.scale_up));

                        }
                    });
                    mFabDeviceWalk.post(new Runnable() {
                        @Override
                        public void run() {
                            mFabDeviceWalk.startAnimation(AnimationUtils.loadAnimation(TraceActivity.this, R.anim.rotate_up));

                        }
                    });

                    mRlBus.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRlBus.setVisibility(View.VISIBLE);
                            mRlBus.startAnimation(AnimationUtils.loadAnimation(TraceActivity.this, R.anim.scale_up));

                        }
                    }, 100);
                    mFabDeviceBus.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFabDeviceBus.startAnimation(AnimationUtils.loadAnimation(TraceActivity.this, R.anim.rotate_up));
                        }
                    }, 100);

                    mRlCar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRlCar.setVisibility(View.VISIBLE);
                            mRlCar.startAnimation(AnimationUtils.loadAnimation(TraceActivity.this, R.anim.scale_up));
                        }
                    }, 200);
                    mFabDeviceCar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFabDeviceCar.startAnimation(AnimationUtils.loadAnimation(TraceActivity.this, R.anim.rotate_up));

                        }
                    }, 200);

                    // The main button becomes a close icon turned 90°; hideFABMenu turns it back
                    // to 0 and restores the icon.
                    mFabDeviceNav.setImageResource(R.mipmap.icon_close);
                    mFabDeviceNav.animate().rotation(90).start();
                } else {
                    hideFABMenu();
                }
            }
        }
    }

    /**
     * The options are made INVISIBLE so they keep their layout slots for the next reveal, while
     * the container and overlay are removed with GONE.
     */
    private void hideFABMenu() {
        mRlWalk.setVisibility(View.INVISIBLE);
        mRlBus.setVisibility(View.INVISIBLE);
        mRlCar.setVisibility(View.INVISIBLE);
        // The listener stays on this view's animator, so it also fires after the opening rotation
        // to 90. The typeVisibility check keeps the close icon when the menu is open, including
        // when it is reopened mid-rotation.
        mFabDeviceNav.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!typeVisibility) {
                    mFabDeviceNav.setImageResource(R.mipmap.icon_nav_pic);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).rotation(0).start();
        mVWhiteBoard.setVisibility(View.GONE);
        mMapTraceType.setVisibility(View.GONE);
        // Reset here as well, so choosing car, bus or walk leaves the menu in the closed state.
        typeVisibility = false;
    }

    /**
     * 初始化定位并开始定位
     */
    private void initLocation() {
        // Runs only after permission is granted; otherwise mIGeolocation stays null, which is why
        // onDestroy checks it.
        mIGeolocation = MapFactory.getGeolocationModule(getApplicationContext());
        mIGeolocation.initLocationClient();
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * Ensures the map is centred on the phone and the first route is requested only once.
     */
    boolean isFirstLocate = true;

    /**
     * Runs on every fix: stores it, may draw the first route, and recomputes the straight-line
     * distance.
     */
    LocateListener mLocateListener = new LocateListener() {
        @Override
        public void receiveLocationData(LocationData location) {
            LogUtil.e("location 定位结果：纬 " + location.Latitude + "，经 " + location.Longitude);
            mLocationData = location;
            // If the map is not ready yet, onMapLoaded calls showPhoneLocation later with the
            // stored fix.
            if (isMapLoaded) {
                showPhoneLocation();
            }
            //计算直线距离
            mStraightLength = mIMapView.getDistance(mLocationData, new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));

            // Rounded to one decimal in km the same way as the route result; a value that rounds
            // to 0.0 hides the distance line.
            BigDecimal bigDecimal = new BigDecimal(mStraightLength / 1000).setScale(1, BigDecimal.ROUND_HALF_UP);
            straightDistance = String.valueOf(bigDecimal);
            String str = getString(R.string.nav_junin) + tatalDistance + getString(R.string.nav_kilemeter2);
            if (bigDecimal.doubleValue() == 0) {
                mDeviceDistance.setVisibility(View.GONE);
            } else {
                mDeviceDistance.setVisibility(View.VISIBLE);
                mDeviceDistance.setText(str);
            }
        }
    };

    /**
     * Called from both the location listener (once the map is loaded) and the map load callback,
     * so whichever comes second finds both ready. The null check covers the map loading before any
     * fix.
     */
    private void showPhoneLocation() {
        if (mLocationData == null) {
            return;
        }
        if (isFirstLocate) {
            isFirstLocate = false;
            // Centres on the phone at zoom 15 before requesting the route.
            mIMapView.setCenter(mLocationData, 15f);
            //画手机到设备轨迹线路
            if (mSelectedDevice != null) {
                LocationData device = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                switch (mapType){
                    case 2:
                    case 1:
                        mIMapView.serachPlan(R.mipmap.icon_start, R.mipmap.icon_end, mLocationData, device, "");
                        break;
                    case 4:
                        LiveData<GoogleRouteDirectionLineModel> googleRouteDirectionLine = googleViewModel.getGoogleRouteDirectionLine(mLocationData, device, getString(R.string.googlemap_key));
                        googleRouteDirectionLine.observe(TraceActivity.this, googleRouteObserver);
                        break;
                }
            }
        }

    }

    /**
     * Receives each Google route result: it shows its distance and draws its encoded overview
     * polyline.
     */
    Observer<GoogleRouteDirectionLineModel> googleRouteObserver = new Observer<GoogleRouteDirectionLineModel>() {
        @Override
        public void onChanged(GoogleRouteDirectionLineModel googleRouteDirectionLineModel) {
            mLoadingDialog.dismiss();
            // distance is in metres; 2500 gives 2.5 km, and anything under 50 m rounds to 0.0 and
            // hides the line.
            BigDecimal bigDecimal = new BigDecimal(googleRouteDirectionLineModel.distance / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP);
            tatalDistance = String.valueOf(bigDecimal);
            String str = getString(R.string.nav_junin) + tatalDistance + getString(R.string.nav_kilemeter2);
            LogUtil.e("BigDecimal--1-  " + bigDecimal.doubleValue());
            if (bigDecimal.doubleValue() == 0) {
                mDeviceDistance.setVisibility(View.GONE);
            } else {
                mDeviceDistance.setVisibility(View.VISIBLE);
                mDeviceDistance.setText(str);
            }
            // The polyline string goes in the last argument, where the built-in planner calls pass
            // an empty string.
            mIMapView.serachPlan(R.mipmap.icon_start, R.mipmap.icon_end, mLocationData, locationDataDevice, googleRouteDirectionLineModel.overview_polyline);
        }
    };

    @Override
    public void onDestroy() {
        // Removed first so no refresh request is made after destruction.
        mHandler.removeCallbacks(mRunnable);
        // onCreate finishes early without a selected device, so the map may never have been created.
        if (mIMapView == null) {
            super.onDestroy();
            return;
        }
        // The map view is detached from the container before the map itself is destroyed.
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.serachPlanDestory();
        super.onDestroy();
    }

    /**
     * Clears the container's placeholder background once the map draws, then attempts the first
     * route.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            isMapLoaded = true;
            showPhoneLocation();
        }
    };
    /**
     * tatalDistance holds the route distance in km with one decimal, and is empty until a route
     * result arrives.
     */
    private String tatalDistance = "", straightDistance = "";
    ListView mPopLV;
    /**
     * Built lazily by showPopWindow and reused for every later opening.
     */
    PopupWindow mPopWindow;
    DisplayMetrics displayMetrics;
    // 路线规划失败标志位
    private boolean planResult = false;
    /**
     * Builds the picker list over mListNav, so initView must have filled that list first. A click
     * saves the position as trace_type_int for the next visit and shows the label with the
     * map_text_nav suffix, added only if missing.
     */
    private void initDaohang() {
        mPopLV = new ListView(getApplicationContext());
        mPopLV.setDivider(ContextCompat.getDrawable(getApplicationContext(), R.color.main_dark_gray));
        mPopLV.setDividerHeight(1);
        mPopLV.setEnabled(true);
        mPopLV.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.item_navigation_pop, mListNav));
        //条目点击监听
        mPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The saved value is the position in mListNav, which initView validates on the
                // next start.
                SPUtil.putInt("trace_type_int", i);
                String s = mListNav.get(i);
                mTextNavSelect.setText(s.contains(getString(R.string.map_text_nav)) ? s : s + getString(R.string.map_text_nav));
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Field initializers run before onCreate, so this list exists when initView adds to it.
     */
    List<String> mListNav = new ArrayList<>();

    /**
     * Shows the navigation picker 140 dp wide, placed just above the navigation label.
     */
    private void showPopWindow() {
        if (mPopWindow == null) {
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
            }
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int popWidthWithPx = ScreenUtil.dip2px(getApplicationContext(), 140);
            mPopWindow = new PopupWindow(mPopLV, popWidthWithPx, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.rectangle1));
        }
        // 获取导航选择文本的屏幕坐标
        int[] pos = new int[2];
        mTextNavSelect.getLocationOnScreen(pos);
        // The popup is raised by 40 dp per entry plus 20 dp, plus entries + 1 pixels. With 4
        // entries at 3x density, dip2px(180) = 540, so y = label top − 545.
        mPopWindow.showAtLocation(mTextNavSelect, Gravity.NO_GRAVITY, pos[0]
                , pos[1] - ScreenUtil.dip2px(getApplicationContext(), mListNav.size() * 40 + 20) - mListNav.size() - 1);
    }

    /**
     * 判断某APP是否安装
     *
     * @param packageName 包名
     * @return true:安装
     */
    public boolean isAppInstalled(String packageName) {
        // Collects the package name of every installed package and checks whether the requested
        // name is among them.
        PackageManager packageManager = getPackageManager();

        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();

        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String tn = pInfo.get(i).packageName;
                pName.add(tn);
            }
        }

        return pName.contains(packageName);
    }

    /**
     * 调用第三方应用
     *
     * @param type 出行方式
     */
    private void jumpToMapApp(String type) {
        // The suffix is removed so that labels shown with or without it both match the bare option
        // names below. If no option matches, nothing is launched.
        String type_name = mTextNavSelect.getText().toString().replace(getString(R.string.map_text_nav), "");

        if (type_name.equals(getString(R.string.nav_use_baidu_daohang))) {
            // A missing app produces a toast naming the option and nothing else.
            boolean baidumap = isAppInstalled("com.baidu.BaiduMap");
            if (!baidumap) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_baidu_daohang));
                return;
            }
            GPS gps = new GPS(mSelectedDevice.LA, mSelectedDevice.LO);
            //不是百度的（高德、谷歌，GCJ-02），需要转百度gps
            if(mapType != 1){
                gps = GPSConverterUtils.gcj02_To_Bd09(mSelectedDevice.LA, mSelectedDevice.LO);

            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKBaiduNavEvent", "使用百度导航");

            Intent intent = new Intent();
            // The destination is "lat,lon". Car and any unknown type use driving mode, while bus
            // uses transit and walk uses walking.
            String destin = gps.getLat() + "," + gps.getLon();
            switch (type) {
                case "car":
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + destin + "&mode=driving&src=" + getPackageName()));
                    break;
                case "bus":
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + destin + "&mode=transit&sy=0&index=0&target=1&src=" + getPackageName()));
                    break;
                case "walk":
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + destin + "&mode=walking&src=" + getPackageName()));
                    break;
                default:
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + destin + "&mode=driving&src=" + getPackageName()));
                    break;
            }
            startActivity(intent);
        } else if (type_name.equals(getString(R.string.nav_use_gaode_daohang))) {
            // Amap gets an explicit package and ACTION_VIEW. The t parameter is 0 for car and
            // unknown types, 1 for bus and 2 for walk.
            boolean autonavi = isAppInstalled("com.autonavi.minimap");
            if (!autonavi) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_gaode_daohang));
                return;
            }
            GPS gps = new GPS(mSelectedDevice.LA, mSelectedDevice.LO);
            // Here the conversion runs the other way and only for mapType 1; other types pass
            // coordinates unchanged.
            if(mapType == 1){
                gps = GPSConverterUtils.bd09_To_Gcj02(mSelectedDevice.LA, mSelectedDevice.LO);
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKGaodeNavEvent", "使用高德导航");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            switch (type) {
                case "car":
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=0&sourceApplication=" + getPackageName()));
                    break;
                case "bus":
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=1&sourceApplication=" + getPackageName()));
                    break;
                case "walk":
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=2&sourceApplication=" + getPackageName()));
                    break;
                default:
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=0&sourceApplication=" + getPackageName()));
                    break;
            }
            startActivity(intent);
        } else if (type_name.equals(getString(R.string.nav_use_tencent_daohang))) {
            boolean tencent = isAppInstalled("com.tencent.map");
            if (!tencent) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_tencent_daohang));
                return;
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKTencentNavEvent", "使用腾讯导航");
            Intent intent = new Intent();

            // Tencent receives the raw device coordinates with no conversion for any mapType.
            String destin = mSelectedDevice.LA + "," + mSelectedDevice.LO;

            switch (type) {
                case "car":
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=终点&tocoord=" + destin));
                    break;
                case "bus":
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=bus&fromcoord=CurrentLocation&to=终点&tocoord=" + destin));
                    break;
                case "walk":
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=walk&fromcoord=CurrentLocation&to=终点&tocoord=" + destin));
                    break;
                default:
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=终点&tocoord=" + destin));
                    break;
            }
            startActivity(intent);
        } else if (type_name.equals(getString(R.string.nav_use_google_daohang))) {
            //判断GOOGLE导航是否安装
            boolean google = isAppInstalled("com.google.android.apps.maps");
            if (!google) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_google_daohang));
                return;
            }
            GPS gps = new GPS(mSelectedDevice.LA, mSelectedDevice.LO);
            if(mapType == 1){
                gps = GPSConverterUtils.bd09_To_Gcj02(mSelectedDevice.LA, mSelectedDevice.LO);
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKGoolgeNavEvent", "使用google导航");
            String destin = gps.getLat() + "," + gps.getLon();
            Uri uri = null;
            // Car, bus and any unknown type all use mode=d; only walk uses mode=w.
            switch (type) {
                case "car":
                    uri = Uri.parse("google.navigation:q="+ destin +"&mode=d");
                    break;
                case "bus":
                    uri = Uri.parse("google.navigation:q="+ destin +"&mode=d");
                    break;
                case "walk":
                    uri = Uri.parse("google.navigation:q="+ destin +"&mode=w");
                    break;
                default:
                    uri = Uri.parse("google.navigation:q="+ destin +"&mode=d");
                    break;
            }
            //google地图
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Setting the package makes only the Google Maps app handle the navigation intent.
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }
    }
}
