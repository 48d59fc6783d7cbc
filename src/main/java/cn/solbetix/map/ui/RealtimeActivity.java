/*
 * Shows one device on a map and follows it live. The device comes from the launch intent and is
 * centred once the map loads. While the activity is in the foreground, a dynamically registered CC
 * component receives live-location calls; each fix is appended to a list that drives marker
 * placement, move animations and the street view position. A polling task restarted in onResume
 * asks the device component for an address and for the device record. Clicks toggle traffic, map
 * type, the panorama view and two detail-panel layouts, and lifecycle callbacks are forwarded to
 * the map and panorama modules.
 */
package cn.solbetix.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.map.R;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.IPanorama;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.AnimationListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时追踪界面
 */
public class RealtimeActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mMapContainer;
    private CheckBox mTrafficEnableShow;
    /**
     * Traffic layer state, starting off; flipped on each rl_lukuang click and mirrored into
     * mTrafficEnableShow.
     */
    private boolean trafficEnable = false;
    private CheckBox mCbMapType;
    /**
     * Value passed to setMapType, starting true and flipped on each rl_map_type click.
     */
    private boolean mapTypeNormal = true;
    private FrameLayout mPanoramaContainer;
    private CheckBox mPanoramaShow;
    /**
     * True while mPanoramaView is attached to mPanoramaContainer; it decides whether a panorama
     * click adds or removes the view.
     */
    private boolean panoramaIsVisible = false;
    private View mLlDetail1;
    /**
     * Setting this stub to VISIBLE inflates it on first use, so refushDetail only looks up its
     * child views after checking that it is visible.
     */
    private ViewStub mLlDetail2;
    private RelativeLayout mRlTopContainer;
    private IMapView mIMapView;
    private IPanorama mIPanorama;
    private Device mDeviceDigital;
    /**
     * Marker ids from the map module: mAnimId is the standing device marker from addMarker, and
     * mAnimIdRun comes from jumpToPoint after an animation; each is reset to null once removed so
     * it is not removed twice.
     */
    private String mAnimId, mAnimIdRun;
    private View mLlDetail, mPanoramaView;
    /**
     * Every live fix for the selected device, in arrival order. The first fix places the start
     * marker, the last two drive each move animation, and the last one is checked for street view
     * coverage.
     */
    private List<LocationData> mLocationDataList = new ArrayList<>();

    /**
     * When the map is ready, the container background is cleared and the map is centred on the
     * intent device at zoom 15, if one was passed.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            if (mDeviceDigital != null) {
                LocationData locationData = new LocationData(mDeviceDigital.LA, mDeviceDigital.LO);
                mIMapView.setCenter(locationData, false, 15);
            }
            // Fills the detail panel straight away; this does nothing unless the stub panel is
            // already visible.
            refushDetail();
        }
    };

    /**
     * Skipped entirely while isBackground() is true. The address request sends the device's LA, LO
     * and CA joined by commas, for example LA 22.5 and LO 113.9 become "22.5,113.9," followed by
     * CA.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBackground()) {
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_address_by_latlng")
                        .addParam("device_key_latlog", mDeviceDigital.LA + "," + mDeviceDigital.LO + "," + mDeviceDigital.CA)
                        .cancelOnDestroyWith(RealtimeActivity.this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                // The result arrives on the main thread, so views can be updated
                                // here; a failed lookup leaves the previous address in place.
                                if (result.isSuccess()) {
                                    mAddress = result.getDataItem("device_key_device_address");
                                    refushDetail();
                                }
                            }
                        });

                // Synchronous call whose result is not read here; the selected device is handed to
                // device_get_device_digital_by_terid.
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("map_key_selected_device", mDeviceDigital)
                        .cancelOnDestroyWith(RealtimeActivity.this)
                        .build()
                        .call();
            }
        }
    };
    /**
     * Stays null until the first successful address lookup, and while it is null refushDetail
     * leaves the address text untouched.
     */
    private String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);
        // Read before the map is created, so that onMapLoaded and the click handlers can use it.
        mDeviceDigital = getIntent().getParcelableExtra("map_key_selected_device");
        initView();
        // These ids are exactly the ones that onClick handles.
        addListener(R.id.rl_zoomin, R.id.device_location, R.id.rl_lukuang, R.id.rl_map_type,
                R.id.rl_panorama, R.id.ll_detail, R.id.rl_return, R.id.cb_focus_street_view,
                R.id.rl_zoomout);
        initMapView();
        // Runs after the map setup; savedInstanceState is handed to the panorama view so it can
        // restore its state.
        initPanorama(savedInstanceState);
    }

    private void initView() {
        // The dialog stays up until the first live fix arrives, because drawRealtimeTrajectory
        // dismisses it when the list size becomes 1.
        mLoadingDialog.show();
        findViewById(R.id.rl_panorama).setVisibility(View.VISIBLE);
        // The street view button is hidden when getMapType returns 2 and shown for any other
        // value.
        if (MultilingualUtil.getMapType() == 2) {//此地图类型下不显示街景按钮
            findViewById(R.id.rl_panorama).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_panorama).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.zhuizhong);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);

        mMapContainer = findViewById(R.id.rl_map_container);
        mTrafficEnableShow = findViewById(R.id.cb_lukuang);
        mCbMapType = findViewById(R.id.cb_map_type);
        mPanoramaContainer = findViewById(R.id.rl_panorama_container);
        mPanoramaShow = findViewById(R.id.cb_panorama);
        mLlDetail1 = findViewById(R.id.ll_detail1);
        mLlDetail2 = findViewById(R.id.viewstub_detail);
        mRlTopContainer = findViewById(R.id.rl_top_container);
        mLlDetail = findViewById(R.id.ll_detail);
    }

    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        // The map view gets the activity and the load listener, then fills mMapContainer.
        View mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, param);
    }

    private void initPanorama(Bundle savedInstanceState) {
        mIPanorama = MapFactory.getPanoramaModule(getApplicationContext());
        mIPanorama.initBmapManager(getApplicationContext());

        // Created here but not attached; the rl_panorama click adds it to mPanoramaContainer or
        // removes it.
        mPanoramaView = mIPanorama.creactPanoramaView(getApplicationContext(), savedInstanceState);
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means live-location calls only reach this
        // screen between resume and pause.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIMapView.onResume();
        mIPanorama.onResume();
        // Polling is restarted on every resume and cancelled in onPause, so no address requests
        // run while paused.
        reStartPolling(mRunnable, 10 * 1000);
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
        mIPanorama.onPause();
        cancelPolling();
    }

    /**
     * Returns early unless the stub panel is visible, so calls made while the compact panel is
     * shown have no effect.
     */
    private void refushDetail() {
        if (mLlDetail2.getVisibility() != View.VISIBLE)
            return;

        TextView name = findViewById(R.id.device_name);
        TextView status = findViewById(R.id.device_status);
        TextView speed = findViewById(R.id.device_speed);
        TextView navigation = findViewById(R.id.device_navigation);
        TextView time = findViewById(R.id.device_time);
        TextView address = findViewById(R.id.device_address);

        // Falls back to the numeric II when TN is null or empty.
        if (mDeviceDigital.TN != null && !mDeviceDigital.TN.isEmpty()) {
            name.setText(mDeviceDigital.TN);
        } else {
            name.setText("" + mDeviceDigital.II);
        }
        // 设备状态
        String rsd = mDeviceDigital.RSD;
        // Any RS outside 1 to 4 keeps the default colour, and RS 2 and 4 share the same colour.
        String color = "#999999";
        switch (mDeviceDigital.RS) {
            case 1:
                color = "#01B60A";
                break;
            case 2:
                color = "#3385FF";
                break;
            case 3:
                color = "#999999";
                break;
            case 4:
                color = "#3385FF";
                break;
        }
        // The status text is only set when RSD is not null. "running" and "ready" are matched
        // ignoring case and replaced with English words; any other value is shown unchanged.
        if (rsd != null) {
            if (rsd.equalsIgnoreCase("running")) {
                rsd = "Moving";
            } else if (rsd.equalsIgnoreCase("ready")) {
                rsd = "Static";
            }
            status.setText(getSpannableStringBuilder(Color.parseColor(color),
                    getResources().getString(R.string.device_status_text), rsd));
        }
        // Speed is passed through NumberUtil.format with a first argument of 1, and "km/h" is
        // appended.
        speed.setText(NumberUtil.format(1, mDeviceDigital.SP) + "km/h");
        String locaType;
        // LOT values 1, 2, 3, 16 and 32 all show locate_type_weixing, 4 shows locate_type_jizhan,
        // 8 and 12 show locate_type_wifi, and any other value shows locate_type_unknown.
        switch (mDeviceDigital.LOT) {
            case 1:
            case 2:
            case 3: {
                locaType = getString(R.string.locate_type_weixing);
                break;
            }
            case 4: {
                locaType = getString(R.string.locate_type_jizhan);
                break;
            }
            case 8:
            case 12: {
                locaType = getString(R.string.locate_type_wifi);
                break;
            }
            case 16:
            case 32: {
                locaType = getString(R.string.locate_type_weixing);
                break;
            }
            default: {
                locaType = getString(R.string.locate_type_unknown);
            }
        }
        navigation.setText(locaType);
        String localDayTime = mDeviceDigital.LT;
        // Under an RTL layout, the LT string is converted with civilDateToPersianDate before it is
        // shown.
        if (MultilingualUtil.rtlLayout())
            localDayTime = TimeUtil.civilDateToPersianDate(localDayTime);

        time.setText(localDayTime);
        if (mAddress == null) {
            return;
        }
        address.setText(getSpannableStringBuilder(Color.BLACK,
                getString(R.string.address_text), mAddress));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // zoomIn(true) zooms in, and the rl_zoomout branch calls zoomIn(false).
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) {
            // Recentres on the latest coordinates held in mDeviceDigital, which live fixes keep
            // updated through copyDevice.
            LocationData locationData = new LocationData(mDeviceDigital.LA, mDeviceDigital.LO);
            mIMapView.setCenter(locationData);
        } else if (id == R.id.rl_lukuang) {
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // The checkbox takes the value from before the flip. Starting from true, the first
            // click checks the box and passes false to setMapType.
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.rl_panorama) {
            // Street view needs at least one live fix; the last fix is checked for panorama
            // coverage before opening, while closing is always allowed.
            if (mLocationDataList.size() > 0) {
                if (panoramaIsVisible || mIPanorama.hasStreetPano(mLocationDataList.get(mLocationDataList.size() - 1))) {
                    panoramaIsVisible = !panoramaIsVisible;
                    if (panoramaIsVisible) {
                        // The analytics event is only sent when the panorama is opened.
                        mPanoramaContainer.addView(mPanoramaView);
                        UmengStatisticUtil.setUmengOnEvent(this, "VKPanoButtonClick", "街景按钮点击");//自定义事件
                    } else {
                        mPanoramaContainer.removeView(mPanoramaView);
                    }
                    // The top map area is hidden while the panorama fills the screen and shown
                    // again when it is closed.
                    mRlTopContainer.setVisibility(panoramaIsVisible ? View.GONE : View.VISIBLE);
                    mPanoramaShow.setChecked(panoramaIsVisible);
                } else {
                    ToastHelper.showToast(getString(R.string.realtime_text_no_streetview));
                }
            } else {
                ToastHelper.showToast(getString(R.string.realtime_text_no_streetview));
            }
        } else if (id == R.id.ll_detail) {
            // Toggles between the compact mLlDetail1 and the stub panel; the panel is refreshed
            // once it becomes visible. If mLlDetail1 is INVISIBLE, nothing changes.
            switch (mLlDetail1.getVisibility()) {
                case View.GONE:
                    mLlDetail1.setVisibility(View.VISIBLE);
                    mLlDetail2.setVisibility(View.GONE);
                    break;
                case View.VISIBLE:
                    mLlDetail1.setVisibility(View.GONE);
                    mLlDetail2.setVisibility(View.VISIBLE);
                    refushDetail();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.cb_focus_street_view) {
            // With details shown, the top container is 150 dp tall; with details hidden, it
            // matches its parent. The params are set back so the new height takes effect.
            ViewGroup.LayoutParams layoutParams = mRlTopContainer.getLayoutParams();
            switch (mLlDetail.getVisibility()) {
                case View.GONE:
                    layoutParams.height = ScreenUtil.dip2px(getApplicationContext(), 150);
                    mLlDetail.setVisibility(View.VISIBLE);
                    break;
                case View.VISIBLE:
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLlDetail.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            mRlTopContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Handles only the dynamic_device_receive_livelocation action under the name
     * component_dynamic_device. A success result is sent for every call, whether or not the action
     * matched.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_device_receive_livelocation":
                    Device data = (Device) cc.getParamItem("device_key_device_digital");
                    // Updates for other devices are ignored, matched by II.
                    if (data.II == mDeviceDigital.II) {
                        LocationData locationData = new LocationData(data.LA, data.LO);
                        mLocationDataList.add(locationData);
                        mIPanorama.setPanorama(locationData);
                        // Copied after the fix is stored, so that drawRealtimeTrajectory sees the
                        // new RS, DI and Icon.
                        mDeviceDigital.copyDevice(data);
                        drawRealtimeTrajectory();
                    }
                    break;
                default:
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
     * False while a move animation runs. Fixes arriving meanwhile are still stored but not
     * animated, and the next animation uses the last two fixes in the list.
     */
    boolean isAnimEnd = true;
    /**
     * Each family array is ordered moving, stopped, offline, unused, and drawRealtimeTrajectory
     * indexes it by RS.
     */
    private int[] electrombileIconIds = new int[]{R.mipmap.user_main_new_run,R.mipmap.user_main_new_stop,R.mipmap.user_main_new_offline,R.mipmap.user_main_new_unuse};
    private int[] CarIconIds = new int[]{R.mipmap.icon_car_move,R.mipmap.icon_car_stop,R.mipmap.icon_car_offline,R.mipmap.icon_car_unused};
    private int[] TruckIconIds = new int[]{R.mipmap.icon_truck_move,R.mipmap.icon_truck_stop,R.mipmap.icon_truck_offline,R.mipmap.icon_truck_unused};
    private int[] BusIconIds = new int[]{R.mipmap.icon_bus_move,R.mipmap.icon_bus_stop,R.mipmap.icon_bus_offline,R.mipmap.icon_bus_unused};
    private int[] ManIconIds = new int[]{R.mipmap.icon_people_move,R.mipmap.icon_people_stop,R.mipmap.icon_people_offline,R.mipmap.icon_people_unused};
    private int[] OtherIconIds = new int[]{R.mipmap.icon_other_move,R.mipmap.icon_other_stop,R.mipmap.icon_other_offline,R.mipmap.icon_other_unused};
    private boolean isRunRotation;
    /**
     * RS seen on the previous draw, starting at 1; a change forces the standing marker to be
     * replaced.
     */
    int tempStatus = 1;

    /**
     * Chooses the icon family from Icon and the state icon from RS. On the first fix it places the
     * start and device markers; on later fixes it either swaps the standing marker or animates
     * from the previous fix to the new one.
     */
    public void drawRealtimeTrajectory() {
        int iconid;
        int[] tempIconids;
        switch (mDeviceDigital.Icon) {
            case "machineshoptruck"://工程车
            case "car"://汽车
            case "policecar"://警车
            case "policeCarCD"://cd警车
                tempIconids = CarIconIds;
                break;
            case "electricbicycle"://电瓶车
            case "motorcycle"://摩托车
            case "policemotorcycle"://警用摩托车
                tempIconids = electrombileIconIds;
                break;
            case "truck"://货车
                tempIconids = TruckIconIds;
                break;
            case "bus"://巴士
                tempIconids = BusIconIds;
                break;
            case "student"://学生
            case "youngpeople"://成年人
            case "baby"://婴儿
            case "card"://card
            case "oldman"://老年人
            case "people"://成人
            case "police"://警察
            case "thief"://贼
                tempIconids = ManIconIds;
                break;
            default://其他
                tempIconids = OtherIconIds;
                break;
        }
        // Reference comparison, so only the ManIconIds family turns rotation off.
        if (ManIconIds == tempIconids) {//人物图标不旋转
            isRunRotation = false;
        } else {
            isRunRotation = true;
        }
        LogUtil.e("mDeviceDigital.RS==" + mDeviceDigital.RS);
        boolean isRefreshIcon = false;
        // For example, if RS changes from 1 to 2, isRefreshIcon becomes true and tempStatus
        // becomes 2.
        if (tempStatus != mDeviceDigital.RS) {
            isRefreshIcon = true;
            tempStatus = mDeviceDigital.RS;
        }
        // RS 4 reuses the stopped icon, and any RS outside 1 to 4 uses the unused icon.
        switch (mDeviceDigital.RS) {
            case 1:
                iconid = tempIconids[0];//运动
                break;
            case 2:
                iconid = tempIconids[1];//静止
                break;
            case 3:
                iconid = tempIconids[2];//离线
                break;
            case 4:
                iconid = tempIconids[1];
                break;
            default:
                iconid = tempIconids[3];//未使用
                break;
        }
        // First fix: the loading dialog closes, a start marker and the device marker are placed
        // (the device marker is rotated by -DI unless it is a person icon), and the map centres at
        // zoom 18.
        if (mLocationDataList.size() == 1) {
            mLoadingDialog.dismiss();
            mIMapView.addMarker(mLocationDataList.get(0), R.mipmap.icon_start, 0);
            if (isRunRotation) {
                mAnimId = mIMapView.addMarker(mLocationDataList.get(0), iconid, -mDeviceDigital.DI, 2);
            } else {
                mAnimId = mIMapView.addMarker(mLocationDataList.get(0), iconid, 0, 2);
            }
            mIMapView.setCenter(mLocationDataList.get(0), false, 18);
        } else if (mLocationDataList.size() > 1 && isAnimEnd) {
            LocationData moveStart = mLocationDataList.get(mLocationDataList.size() - 2);
            LocationData moveEnd = mLocationDataList.get(mLocationDataList.size() - 1);
            // If the two latest fixes have identical coordinates, nothing is animated; the marker
            // is only rebuilt when RS changed, and both the standing marker and the run marker are
            // cleared first.
            if (moveStart.Latitude == moveEnd.Latitude && moveStart.Longitude == moveEnd.Longitude) {
                if (isRefreshIcon) {//修改图标
                    if (null != mAnimId) {
                        mIMapView.removeMarker(mAnimId);
                        mAnimId = null;
                    }
                    if (null != mAnimIdRun) {
                        mIMapView.cleanMarker(mAnimIdRun);
                        mAnimIdRun = null;
                    }
                    if (isRunRotation) {
                        mAnimId = mIMapView.addMarker(moveEnd, iconid, -mDeviceDigital.DI, 2);
                    } else {
                        mAnimId = mIMapView.addMarker(moveEnd, iconid, 0, 2);
                    }
                }
                return;
            }
            // The view is fitted to both points, using 300 dp converted to pixels for the two size
            // arguments.
            int zoomMin = ScreenUtil.dip2px(getApplicationContext(), 300);
            List<LocationData> locationDataList = new ArrayList<>();
            locationDataList.add(moveStart);
            locationDataList.add(moveEnd);
            mIMapView.setMapBounds(locationDataList, zoomMin, zoomMin, true);
            // Set before the animation starts so that overlapping fixes are skipped. The standing
            // marker is removed because the animation draws the moving icon.
            isAnimEnd = false;
            if (null != mAnimId) {
                mIMapView.removeMarker(mAnimId);
                mAnimId = null;
            }
            mIMapView.initAnimation(moveStart, moveEnd, iconid, -mDeviceDigital.DI, new AnimationListener() {
                @Override
                public void animationEnd() {
                    // Once the animation finishes, the full fix list is drawn up to its last
                    // index, using the same colour, width and rotation flag as the animation. The
                    // returned id is kept for later cleanup, and new animations are allowed again.
                    mAnimIdRun = mIMapView.jumpToPoint(mLocationDataList, mLocationDataList.size() - 1, 0xff0000ff, 9, isRunRotation);
                    isAnimEnd = true;
                }
            }, 100, 0xff0000ff, 9, isRunRotation);
            mIMapView.startAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // The animation is stopped before the map views are removed and the map module is
        // destroyed. The panorama container is emptied before the panorama module is destroyed.
        mIMapView.stopAnimation();
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        mPanoramaContainer.removeAllViews();
        mIPanorama.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the panorama module add its own state to the same bundle that initPanorama later
        // receives.
        mIPanorama.onSaveInstanceState(outState);
    }
}
