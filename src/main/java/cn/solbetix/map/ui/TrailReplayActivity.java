/*
 * Replays a device's recorded track on a map. The launching intent supplies the device and mode,
 * and a TrackRequestModel is built from a chosen time range or trip count plus a location-type
 * filter, then sent to TrailReplayViewModel. When the LiveData delivers a TrackModel with more
 * than two points, initAnim computes cumulative mileage, draws a speed-coloured line, places
 * start, end, stop and alarm markers and starts a marker animation. The play button,
 * previous/next, seek bar, speed toggle and the map's NewAnimListener all read and write the
 * shared playIndex, isPause and animSpeed, and each restart goes through initNewAnim at the
 * current index. initView must run before addListener and subscribeUI, because both use views and
 * request fields it sets up.
 */
package cn.solbetix.map.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.base.utils.persian.PersianCalendarDate;
import cn.solbetix.map.R;
import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.request.TrackRequestModel;
import cn.solbetix.map.viewmodel.TrailReplayViewModel;
import cn.solbetix.map.widget.InfoWindowCreater;
import cn.solbetix.map.widget.datepicker.GregorianDatePicker;
import cn.solbetix.map.widget.datepicker.PersianDatePicker;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.NewAnimListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMarkerClickListener;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 轨迹回放
 */
public class TrailReplayActivity extends BaseActivity {
    /**
     * Query-selection panel: hidden once track data arrives and shown again on reset or when a
     * query returns no usable track.
     */
    private View mIncludeTrailReplaySelect;
    private FrameLayout mMapContainer;
    private SeekBar mSeekBar;
    private TextView mSpeed;
    private TextView mTvPlaybackPlayerControlAndShowTitle;
    private TextView mTvPlaybackPlayerControlAndShowTime;
    private TextView mTvPlaybackPlayerControlAndShowSpeed;
    private TextView mTvPlaybackPlayerControlAndShowNavigation;
    private TextView mTvPlaybackPlayerControlAndShowCheckAddr;
    private TextView mTvPlaybackRealJourney;
    private TextView mTvPlaybackTotalJourney;
    private TextView mTvPlaybackStartTime;
    private TextView mTvPlaybackEndTime;
    private IMapView mIMapView;

    /**
     * Toggled on each map-type click; the checkbox is given the value from before the flip.
     */
    private boolean mapTypeNormal = true;
    private CheckBox mCbMapType;
    /**
     * One LocationData per track point, in the same order as mTrackList, so one index addresses
     * both; the animation, seek bar maximum and map bounds all use it.
     */
    private List<LocationData> mPoints = new ArrayList<>();
    private List<TrackModel.DataBean.AlarmListBean> mAlarmList = new ArrayList<>();
    private List<TrackModel.DataBean.TrackListBean> mTrackList = new ArrayList<>();
    /**
     * Value handed to initNewAnim; changeSpeed cycles it 500 → 1000 → 1500 → 500 and labels these
     * 1x, 2x and 3x.
     */
    int animSpeed = 500;
    /**
     * Starts true so the playPause call at the end of initAnim starts playback rather than
     * stopping it.
     */
    boolean isPause = true;
    /**
     * Index of the current point in mPoints and mTrackList, written by animation progress,
     * seek-bar drags and previous/next.
     */
    int playIndex = 0;

    private TextView mTvBatteryPrecentP;
    private ImageView mIvBatteryIconP;
    private RadioGroup mRadioGroup;
    private TextView mTvFilterType;
    /**
     * One request object reused for every query; the radio group, filter dialog, trail modes and
     * confirm each overwrite parts of it.
     */
    private TrackRequestModel mTrackRequestModel = new TrackRequestModel();
    private long IMEI;
    /**
     * Stays 0 when no Device extra is passed, so the industry-specific branch in initView only
     * applies to a supplied Device.
     */
    private int IndustryCode;
    private Device mDevice;
    private String mTerName;
    private TrailReplayViewModel mViewModel;
    /**
     * Chooses the moving-marker image and the hasRadian flag in initAnim.
     */
    private String Icon;
    private int  batteryCount;
    private ImageView  mIvPlaybackPlaySpeed;
    private LinearLayout mLlSpeedDesc;
    private RelativeLayout mRlSpeedDesc;
    private ImageView mIvSpeedDesc;
    private View mVSpeedDescBg;

    /**
     * Non-zero values are handled in subscribeUI, where most of them preselect a range and query
     * at once.
     */
    private int mTrailMode;
    /**
     * Comma-separated start and end pair, read only by trail mode 10188.
     */
    private String trailReplayTime;
    /**
     * Builds the Gregorian start and end pickers, bounded from the fixed lower limit to the
     * current time. Each picker writes its result into the matching time TextView, which confirm
     * reads later; an empty result is ignored, so the field keeps its previous text.
     */
    private void initDatePicker() {
        mStartDatePicker = new GregorianDatePicker(this, new GregorianDatePicker
                .ResultHandler() {
            @Override
            public void handle(String arg) {
                if (!TextUtils.isEmpty(arg)) {
                    mTvPlaybackStartTime.setText(arg);
                }
            }
        },"2016-01-01 00:00",TimeUtil.getNowTime());

        mStartDatePicker.showSpecificTime(true);
        mStartDatePicker.setIsLoop(true);


        mEndDatePicker = new GregorianDatePicker(this, new GregorianDatePicker
                .ResultHandler() {
            @Override
            public void handle(String arg) {
                if (!TextUtils.isEmpty(arg)) {
                    mTvPlaybackEndTime.setText(arg);
                }
            }
        },"2016-01-01 00:00",TimeUtil.getNowTime());


        mEndDatePicker.showSpecificTime(true);
        mEndDatePicker.setIsLoop(true);
    }
    /**
     * Persian-calendar counterpart of initDatePicker: the upper bound is the current time
     * converted to the Persian calendar, and confirm converts the chosen text back to civil dates
     * before querying.
     */
    private void initPersianDatePicker() {
        mPersianDatePickerStart = new PersianDatePicker(this, new PersianDatePicker
                .ResultHandler() {
            @Override
            public void handle(String arg) {
                if (!TextUtils.isEmpty(arg)) {
                    mTvPlaybackStartTime.setText(arg);
                }
                LogUtil.e(arg);
            }
        },"1395-01-01 00:00", PersianCalendarDate.getPersianCalendarWithTime(TimeUtil.getStringDate()));

        mPersianDatePickerStart.showSpecificTime(true);
        mPersianDatePickerStart.setIsLoop(true);


        mPersianDatePickerEnd = new PersianDatePicker(this, new PersianDatePicker
                .ResultHandler() {
            @Override
            public void handle(String arg) {
                if (!TextUtils.isEmpty(arg)) {
                    mTvPlaybackEndTime.setText(arg);
                }
                LogUtil.e(arg);
            }
        },"1395-01-01 00:00", PersianCalendarDate.getPersianCalendarWithTime(TimeUtil.getStringDate()));


        mPersianDatePickerEnd.showSpecificTime(true);
        mPersianDatePickerEnd.setIsLoop(true);
    }

    /**
     * Only the pair that matches isPersian is created in onCreate; onDestroy null-checks all four.
     */
    private GregorianDatePicker mStartDatePicker;
    private GregorianDatePicker mEndDatePicker;
    private PersianDatePicker mPersianDatePickerStart;
    private PersianDatePicker mPersianDatePickerEnd;
    private AlertDialog mTimeSelectDialog;

    private RelativeLayout mRlPlaybackTime;
    /**
     * Controls the bottom control sheet; its peek height is set after layout in initView, and its
     * state changes zoom the map.
     */
    private BottomSheetBehavior<LinearLayout> mBottomSheetBehavior;

    private TextView mTvRouteStartTime;
    private TextView mTvRouteEndTime;
    private TextView mIvRouteStartAddr;
    private TextView mIvRouteEndAddr;
    private TextView mTvRouteMileage;
    private TextView mTvRouteDuration;
    private TextView mTvRouteSpeed;

    /**
     * Reversed in initAnim before markers are numbered; positive marker ids then index this
     * reversed order, which the marker click handler depends on.
     */
    private List<TrackModel.DataBean.TravelListBean> mTravelList = new ArrayList<>();
    /**
     * Built lazily on the first UI refresh; six images indexed by powerRateIndex.
     */
    private int[] batteryRes;
    private ImageView mPlayPause;
    /**
     * Ids returned by the map for the drawn line and the start and end markers, kept so the next
     * result can remove them before drawing again.
     */
    private String mLineId;
    private String mStartMarkerId;
    private String mEndMarkerId;
    private int powerRateIndex;

    /**
     * Read once per instance; it decides the picker type, the calendar of every time shown and the
     * forced left-to-right playback controls.
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail_replay);

        Intent intent = getIntent();
        // A Device extra takes precedence; without it the IMEI and Icon come from plain extras and
        // IndustryCode stays 0.
        mDevice = intent.getParcelableExtra("map_key_selected_device");

        if (mDevice == null) {
            IMEI = intent.getLongExtra("IMEI",0);
            mTrackRequestModel.IMEI = IMEI;
            Icon = intent.getStringExtra("Icon");
        } else {
            IMEI = mDevice.II;
            mTrackRequestModel.IMEI = mDevice.II;
            IndustryCode = mDevice.IC;
            Icon = mDevice.Icon;
        }
        mTrailMode = intent.getIntExtra("map_key_trail_model",0);
        trailReplayTime = intent.getStringExtra("map_key_trail_model_time");
        mTerName = intent.getStringExtra("terName");
        // With a terminal name the caller supplies fixed start and end times. The reset button is
        // hidden, and the head-right button gets the close icon and leads to go2MainPage. The
        // query itself is issued from onMapLoaded.
        if (mTerName != null) {
            findViewById(R.id.ll_playback_play_reset).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_head_right)).setImageResource(R.mipmap.icon_off_large);
            mTrackRequestModel.StartTime = intent.getStringExtra("start_time");
            mTrackRequestModel.EndTime = intent.getStringExtra("end_time");
            mTrackRequestModel.IMEI = IMEI;
        } else {
            // Without a terminal name, the head-right button opens RouteActivity and is hidden for
            // users who are not agents.
            if (!UserUtil.isAgent(mUser)) findViewById(R.id.iv_head_right).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_head_right)).setImageResource(R.mipmap.icon_distance);
        }


        // Map type is fixed for the lifetime of the request object.
        mTrackRequestModel.MapType = MultilingualUtil.getMapType();
        // Must precede addListener, because the override attaches the seek-bar listener to
        // mSeekBar, which initView assigns.
        initView();

        addListener(R.id.ll_playback_play_speed, R.id.rl_zoomin, R.id.rl_zoomout, R.id.iv_next_button, R.id.rl_map_type, R.id.rl_return, R.id.iv_set_screen_center, R.id.tv_playback_start_time,
                R.id.tv_playback_end_time, R.id.iv_play_button, R.id.tv_playback_player_control_and_show_check_addr, R.id.ll_playback_play_reset,
                R.id.btn_playback_cancel, R.id.btn_playback_confirm, R.id.iv_head_right, R.id.tv_filter_type,R.id.rl_speed_desc,R.id.tv_set_trail_color,R.id.iv_head_agent,R.id.iv_previous_button);

        initMapView();

        // May call confirm straight away for automatic trail modes; the range helpers it uses fill
        // the time TextViews first, and confirm reads those.
        subscribeUI();
        // Only the picker pair matching the calendar in use is built.
        if (isPersian){
            initPersianDatePicker();
        }else{
            initDatePicker();
        }

    }




    /**
     * Binds the views, wires the range radio group, sets the default query type and location
     * filter, and sizes the bottom sheet and speed legend once their layout is known.
     */
    private void initView() {
        findViewById(R.id.iv_set_screen_center).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_lukuang).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.guiji_huifang_text);
        ImageView  ivHeadRight = (ImageView) findViewById(R.id.iv_head_right);
        ivHeadRight.setVisibility(View.VISIBLE);
        mIncludeTrailReplaySelect = findViewById(R.id.include_trail_replay_select);
        findViewById(R.id.rl_lukuang).setVisibility(View.GONE);
        findViewById(R.id.device_location).setVisibility(View.INVISIBLE);
        mMapContainer = (FrameLayout) findViewById(R.id.rl_map_container);
        mSeekBar = (SeekBar) findViewById(R.id.sb_play_progress);
        mSpeed = (TextView) findViewById(R.id.tv_playback_play_speed);
        mIvPlaybackPlaySpeed = (ImageView) findViewById(R.id.iv_playback_play_speed);

        mPlayPause = (ImageView) findViewById(R.id.iv_play_button);
        mCbMapType = (CheckBox) findViewById(R.id.cb_map_type);
        mRlSpeedDesc = (RelativeLayout) findViewById(R.id.rl_speed_desc);
        mLlSpeedDesc = (LinearLayout) findViewById(R.id.ll_speed_desc);
        mIvSpeedDesc = (ImageView) findViewById(R.id.iv_speed_desc);
        mVSpeedDescBg = findViewById(R.id.v_speed_desc_bg);

        // Under right-to-left layout the control row and seek bar stay left-to-right, so progress
        // runs the same way; the legend arrow and its background are turned 180 degrees to mirror
        // the slide.
        if (isPersian){
            findViewById(R.id.rl_control).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            findViewById(R.id.ll_seekbar).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mIvSpeedDesc.setRotation(180f);
            mVSpeedDescBg.setRotation(180f);
        }

        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_playback);
        mRlPlaybackTime = (RelativeLayout) findViewById(R.id.rl_playback_time);
        mTvPlaybackStartTime = (TextView) findViewById(R.id.tv_playback_start_time);
        mTvPlaybackEndTime = (TextView) findViewById(R.id.tv_playback_end_time);
        // A choice only rewrites request fields and time texts; nothing is queried until confirm.
        // Recent-trip choices use QueryType 1 with a trip count and hide the time row. Every other
        // choice uses QueryType 2 and shows a window taken from the time TextViews.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton_recently_1route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 1;
                } else if (checkedId == R.id.radiobutton_recently_3route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 3;
                } else if (checkedId == R.id.radiobutton_24_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    hoursOf24Route();
                } else if (checkedId == R.id.radiobutton_48_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    hoursOf48Route();
                } else if (checkedId == R.id.radiobutton_current_week_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    thisWeekRoute();
                } else if (checkedId == R.id.radiobutton_last_week_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    lastWeekRoute();
                } else if (checkedId == R.id.radiobutton_custom_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    String time = TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm");
                    String time2 = TimeUtil.getNowTime();
                    if (isPersian){
                        mTvPlaybackStartTime.setText(TimeUtil.civilDateToPersianDate(time));
                        mTvPlaybackEndTime.setText(TimeUtil.civilDateToPersianDate(time2));
                    }else {
                        mTvPlaybackStartTime.setText(time);
                        mTvPlaybackEndTime.setText(time2);
                    }
                }
            }
        });

        // For industry codes 5, 6 and 17 the recent-trip choices and head-right button are hidden
        // and the 24-hour range is checked. check fires the listener, so hoursOf24Route fills both
        // time fields.
        if (IndustryCode == 5 || IndustryCode == 6||IndustryCode==17) {
            ivHeadRight.setVisibility(View.GONE);
            findViewById(R.id.radiobutton_recently_1route).setVisibility(View.GONE);
            findViewById(R.id.radiobutton_recently_3route).setVisibility(View.GONE);
            findViewById(R.id.v_trail_line).setVisibility(View.GONE);
            mRadioGroup.check(R.id.radiobutton_24_route);
            mTrackRequestModel.QueryType = 2;
        } else {
            // The head-right button shows when a terminal name was given or the user is an agent.
            ivHeadRight.setVisibility(mTerName == null && !UserUtil.isAgent(mUser) ? View.GONE : View.VISIBLE);
            // check fires the listener, which sets QueryType 1 with one trip; the lines below then
            // set the final values depending on whether a Device was passed.
            mRadioGroup.check(R.id.radiobutton_recently_1route);
            if (mDevice != null) {
                mTrackRequestModel.QueryType = 1;
                mTrackRequestModel.TravelTimes = 1;
            } else {
                mTrackRequestModel.QueryType = 2;
                mTrackRequestModel.TravelTimes = 1;
            }
        }
        mTvFilterType = (TextView) findViewById(R.id.tv_filter_type);
        mTvFilterType.setText(getString(R.string.map_text_filter_type1));
        // Three slots, one per location kind: index 0, 1 and 2 hold 1, 2 and 3 when that kind is
        // included, or 0 when it is excluded. By default only kind 1 is on, which matches the
        // label set above.
        mTrackRequestModel.LocateType = new int[3];
        mTrackRequestModel.LocateType[0] = 1;
        mTvBatteryPrecentP = (TextView) findViewById(R.id.tv_battery_precent_p);
        mIvBatteryIconP = (ImageView) findViewById(R.id.iv_battery_icon_p);
        mBottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.ll_bottom_control));
        final LinearLayout include_trail_replay_control = (LinearLayout) findViewById(R.id.include_trail_replay_control);
        final LinearLayout ll_speed_desc = (LinearLayout) findViewById(R.id.item_route);
        ll_speed_desc.setBackgroundColor(Color.TRANSPARENT);
        mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetCallback);
        // Height is only known after layout, so the peek height is set in a posted runnable: the
        // control block's height plus 20dp.
        include_trail_replay_control.post(new Runnable() {
            @Override
            public void run() {
                mBottomSheetBehavior.setPeekHeight(include_trail_replay_control.getHeight() + ScreenUtil.dip2px(getApplicationContext(), 20f));
            }
        });

        mTvRouteStartTime = (TextView) findViewById(R.id.tv_route_start_time);
        mTvRouteEndTime = (TextView) findViewById(R.id.tv_route_end_time);
        mIvRouteStartAddr = (TextView) findViewById(R.id.tv_route_start_addr);
        mIvRouteEndAddr = (TextView) findViewById(R.id.tv_route_end_addr);
        mTvRouteMileage = (TextView) findViewById(R.id.tv_route_mileage);
        mTvRouteDuration = (TextView) findViewById(R.id.tv_route_duration);
        mTvRouteSpeed = (TextView) findViewById(R.id.tv_route_speed);
        // Records the starting sheet state so mBottomSheetCallback can tell a
        // collapsed-to-expanded change from other transitions.
        tempState = mBottomSheetBehavior.getState();
        ImageView ivHeadAgent = (ImageView) findViewById(R.id.iv_head_agent);
        ivHeadAgent.setVisibility(View.GONE);
        ivHeadAgent.setImageResource(R.mipmap.icon_share);
        findViewById(R.id.tv_set_trail_color).setVisibility(View.GONE);
        // After layout the legend background takes the measured size of the legend it sits behind.
        mVSpeedDescBg.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVSpeedDescBg.getLayoutParams();
                layoutParams.height = mLlSpeedDesc.getHeight();
                layoutParams.width = mLlSpeedDesc.getWidth();
                mVSpeedDescBg.setLayoutParams(layoutParams);
            }
        });


    }

    /**
     * Adds the seek-bar listener next to the click listeners that the base class registers for the
     * given ids.
     */
    @Override
    public void addListener(int... ids) {
        super.addListener(ids);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * The load listener passed here later runs onMapLoaded, which centres the map and, in
     * terminal-name mode, issues the query.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        View mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, lp);
    }

    /**
     * Creates the ViewModel with a MapRepository, observes track results and the loading flag, and
     * then applies the trail mode from the intent.
     */
    private void subscribeUI() {
        mViewModel = ViewModelProviders.of(this, new TrailReplayViewModel.Factory(new MapRepository()))
                .get(TrailReplayViewModel.class);

        mViewModel.getTrailList().observe(this, new Observer<TrackModel>() {
            @Override
            public void onChanged(TrackModel trackModel) {
                // A result with no Data or at most two track points counts as no track. If the
                // failed query came from the filter dialog, the filter label is rebuilt from
                // LocateType and the dialog reopens; otherwise the selection panel is shown.
                if (trackModel.Data == null || trackModel.Data.TrackList.size() <= 2) {
                    ToastHelper.showToast(getString(R.string.map_not_trail));
                    if (selectType) {
                        selectType = false;
                        String filterType = "";
                        boolean hasNull = false;
                        // Example: LocateType {1,0,3} builds "type1+type3+". The 0 sets hasNull,
                        // so the trailing "+" is cut. {1,2,3} has no 0 and shows the all-types
                        // label instead.
                        for (Integer locateType : mTrackRequestModel.LocateType) {
                            // 0 marks a kind that is filtered out.
                            if (locateType == 0) {
                                hasNull = true;
                            } else {
                                switch (locateType) {
                                    case 1:
                                        filterType += getString(R.string.map_text_filter_type1) + "+";
                                        break;
                                    case 2:
                                        filterType += getString(R.string.map_text_filter_type2) + "+";
                                        break;
                                    case 3:
                                        filterType += getString(R.string.map_text_filter_type3) + "+";
                                        break;
                                }
                            }
                        }
                        if (hasNull) {
                            filterType = filterType.substring(0, filterType.length() - 1);
                        } else {
                            filterType = getString(R.string.map_filter_type_all);
                        }
                        mTvFilterType.setText(filterType);
                        showTypeSelect();
                        return;
                    } else {
                        mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                initAnim(trackModel);
            }
        });
        // The loading flag drives the loading dialog: shown while true, dismissed when false.
        mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Modes 10181–10186 hide the panel, check a range and query at once through confirm. 10187
        // checks three trips but leaves the panel open. 10188 queries the explicit range from
        // trailReplayTime directly, without confirm's date check or UTC conversion. Other values
        // do nothing.
        if (mTrailMode > 0){
            switch (mTrailMode){
                case 10181:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_recently_1route);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 1;
                    confirm();
                    break;
                case 10182:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_recently_3route);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 3;
                    confirm();
                    break;
                case 10183:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_24_route);
                    hoursOf24Route();
                    confirm();
                    break;
                case 10184:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_48_route);
                    hoursOf48Route();
                    confirm();
                    break;
                case 10185:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_current_week_route);
                    thisWeekRoute();
                    confirm();
                    break;
                case 10186:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_last_week_route);
                    lastWeekRoute();
                    confirm();
                    break;
                case 10187:
                    mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    mRadioGroup.check(R.id.radiobutton_recently_3route);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 3;
                    break;
                case 10188:
                    // Without a time string nothing is queried, and the method returns here.
                    if (trailReplayTime == null){
                        return;
                    }
                    LogUtil.e("trailReplayTime "+trailReplayTime);

                    // Element 0 is taken as the start time and element 1 as the end time.
                    String[] time = trailReplayTime.split(",");
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    findViewById(R.id.ll_playback_play_reset).setVisibility(View.GONE);
                    findViewById(R.id.iv_head_right).setVisibility(View.GONE);
                    mTrackRequestModel.StartTime = time[0];
                    mTrackRequestModel.EndTime = time[1];
                    mTrackRequestModel.QueryType = 2;
                    mViewModel.queryTrail(mTrackRequestModel);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets a time-range query from one day ago to now, writing Persian text when isPersian;
     * confirm converts it back to civil time before sending.
     */
    private void hoursOf24Route() {
        mTrackRequestModel.QueryType = 2;
        String str = TimeUtil.getSeveralDaysAgoTime(1);
        String str2 = TimeUtil.getNowTime();
        if (isPersian){
            mTvPlaybackStartTime.setText(TimeUtil.civilDateToPersianDate(str));
            mTvPlaybackEndTime.setText(TimeUtil.civilDateToPersianDate(str2));
        }else {
            mTvPlaybackStartTime.setText(str);
            mTvPlaybackEndTime.setText(str2);
        }
    }

    /**
     * Same as hoursOf24Route, but the window starts two days ago.
     */
    private void hoursOf48Route() {
        mTrackRequestModel.QueryType = 2;
        String str = TimeUtil.getSeveralDaysAgoTime(2);
        String str2 = TimeUtil.getNowTime();
        if (isPersian){
            mTvPlaybackStartTime.setText(TimeUtil.civilDateToPersianDate(str));
            mTvPlaybackEndTime.setText(TimeUtil.civilDateToPersianDate(str2));
        }else {
            mTvPlaybackStartTime.setText(str);
            mTvPlaybackEndTime.setText(str2);
        }
    }

    /**
     * Window from the start of the current week to now; the Persian branch uses the Persian week
     * start.
     */
    private void thisWeekRoute() {
        mTrackRequestModel.QueryType = 2;
        String str2 = TimeUtil.getNowTime();
        if (isPersian){
            String str =TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeekPersian(), "yyyy-MM-dd HH:mm");
            mTvPlaybackStartTime.setText(TimeUtil.civilDateToPersianDate(str));
            mTvPlaybackEndTime.setText(TimeUtil.civilDateToPersianDate(str2));
        }else {
            String str=TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm");
            mTvPlaybackStartTime.setText(str);
            mTvPlaybackEndTime.setText(str2);
        }

    }

    /**
     * Window covering the previous week, from its start to its end, so unlike the other ranges it
     * does not end now.
     */
    private void lastWeekRoute() {
        mTrackRequestModel.QueryType = 2;
        if (isPersian){
            String str = TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfLastWeekPersian(), "yyyy-MM-dd HH:mm");
            String str2 = TimeUtil.getStringFromDate(TimeUtil.getEndDayOfLastWeekPersian(), "yyyy-MM-dd HH:mm");
            mTvPlaybackStartTime.setText(TimeUtil.civilDateToPersianDate(str));
            mTvPlaybackEndTime.setText(TimeUtil.civilDateToPersianDate(str2));
        }else {
            String str = TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfLastWeek(), "yyyy-MM-dd HH:mm");
            String str2 = TimeUtil.getStringFromDate(TimeUtil.getEndDayOfLastWeek(), "yyyy-MM-dd HH:mm");

            mTvPlaybackStartTime.setText(str);
            mTvPlaybackEndTime.setText(str2);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.iv_previous_button) {
            goAhead(false);
        } else if (id == R.id.iv_next_button) {
            goAhead(true);
        } else if (id == R.id.iv_play_button) {
            playPause();
        } else if (id == R.id.rl_map_type) {
            // Example: mapTypeNormal true → checkbox checked, flag becomes false, and the map gets
            // false.
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);

        } else if (id == R.id.ll_playback_play_speed) {
            changeSpeed();
        } else if (id == R.id.iv_set_screen_center) {
            // Fits the whole track in view with 300dp padding, animated, and only when points
            // exist.
            if (mPoints != null && mPoints.size() > 0) {
                int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
                mIMapView.setMapBounds(mPoints, padding, padding, true);
            }
        } else if (id == R.id.btn_playback_cancel) {
            // With a loaded track, cancel just closes the panel; with none there is nothing to
            // show, so the screen closes.
            if (mTrackList != null && mTrackList.size() != 0) {
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else if (id == R.id.btn_playback_confirm) {
            confirm();
        } else if (id == R.id.tv_playback_start_time) {
            // Checking custom fires the listener first. If custom was not already selected, this
            // resets both fields to the week start and now before the picker reads the text.
            mRadioGroup.check(R.id.radiobutton_custom_route);
            String time = mTvPlaybackStartTime.getText().toString();
            if (isPersian){
                mPersianDatePickerStart.show(time);
            }else{
                mStartDatePicker.show(time);
            }
        } else if (id == R.id.tv_playback_end_time) {
            mRadioGroup.check(R.id.radiobutton_custom_route);
            String time = mTvPlaybackEndTime.getText().toString();
            if (isPersian){
                mPersianDatePickerEnd.show(time);
            }else{
                mEndDatePicker.show(time);
            }
        }  // reset
        else if (id == R.id.ll_playback_play_reset) {
            // Playback is stopped before the selection panel reopens, so the marker does not keep
            // moving behind it.
            if (!isPause) {
                playPause();
            }
            mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_playback_player_control_and_show_check_addr) {
            // Tapping the address line while playing pauses, and playPause then looks up the
            // address of the current point.
            if (!isPause) {
                if (mTrackList.size() > 0) {
                    playPause();
                }
            }
        } else if (id == R.id.iv_head_right) {
            // In terminal-name mode the button leaves for the main page; otherwise it opens
            // RouteActivity with the same device.
            if (mTerName != null) {
                go2MainPage();
            } else {
                Intent intent = new Intent(TrailReplayActivity.this, RouteActivity.class);
                intent.putExtra("map_key_selected_device",mDevice);
                startActivity(intent);
            }
        } else if (id == R.id.tv_filter_type) {
            // Playback is paused before the filter dialog opens.
            if (!isPause) {
                playPause();
            }
            showTypeSelect();
        } else if (id == R.id.rl_speed_desc) {
            // Ignores taps while a slide is still running, so offsets cannot stack.
            if (isAnimPlayState) return;
            float to=0;
            // Left-to-right while shown, or right-to-left while hidden, slides by minus the width;
            // the other two cases slide by plus the width. Example: width 200, shown,
            // left-to-right → xBy(-200).
            if (isShowSpeedDesc&&!isPersian||!isShowSpeedDesc&&isPersian){
                to = -mLlSpeedDesc.getWidth();
            }else{
                to = (mLlSpeedDesc.getWidth());

            }

            mRlSpeedDesc.animate().xBy(to).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimPlayState = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimPlayState = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(500);

            // The icon is picked from the state before the flip below.
            mIvSpeedDesc.setImageResource(isShowSpeedDesc ? R.mipmap.icon_speed_open : R.mipmap.icon_speed_pick_up);
            isShowSpeedDesc = !isShowSpeedDesc;

        } else if (id == R.id.tv_set_trail_color) {
            startActivity(new Intent(this,ColorSelectActivity.class));
        }
    }

    /**
     * Opens a dialog whose three checkboxes mirror LocateType. Confirm writes each slot back,
     * rejects a selection with nothing checked, marks selectType so an empty result reopens the
     * dialog, and queries through confirm.
     */
    private void showTypeSelect() {
        mTimeSelectDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View inflate = View.inflate(this, R.layout.dialog_filter_type, null);
        final CheckBox tvFilterWeixing = (CheckBox) inflate.findViewById(R.id.tv_filter_type_weixing);
        final CheckBox tvFilterJizhan = (CheckBox) inflate.findViewById(R.id.tv_filter_type_jizhan);
        final CheckBox tvFilterWifi = (CheckBox) inflate.findViewById(R.id.tv_filter_type_wifi);
        for (int i : mTrackRequestModel.LocateType) {
            switch (i) {
                case 1:
                    tvFilterWeixing.setChecked(true);
                    break;
                case 2:
                    tvFilterJizhan.setChecked(true);
                    break;
                case 3:
                    tvFilterWifi.setChecked(true);
                    break;
            }
        }
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeSelectDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean all = true;
                String filterType = "";
                if (tvFilterWeixing.isChecked()) {
                    mTrackRequestModel.LocateType[0] = 1;
                    filterType += getString(R.string.map_text_filter_type1) + "+";
                } else {
                    mTrackRequestModel.LocateType[0] = 0;
                    all = false;
                }
                if (tvFilterJizhan.isChecked()) {
                    mTrackRequestModel.LocateType[1] = 2;
                    filterType += getString(R.string.map_text_filter_type2) + "+";
                } else {
                    mTrackRequestModel.LocateType[1] = 0;
                    all = false;
                }
                if (tvFilterWifi.isChecked()) {
                    mTrackRequestModel.LocateType[2] = 3;
                    filterType += getString(R.string.map_text_filter_type3) + "+";
                } else {
                    mTrackRequestModel.LocateType[2] = 0;
                    all = false;
                }
                // Nothing checked leaves the label empty, so a toast is shown and the dialog stays
                // open.
                if (filterType.isEmpty()) {
                    ToastHelper.showToast(getString(R.string.map_filter_type_not_null));
                    return;
                }
                if (all){
                    filterType = getString(R.string.map_filter_type_all);
                }else{
                    filterType = filterType.substring(0, filterType.length() - 1);
                }
                // Must be set before confirm, so the result observer knows an empty track came
                // from a filter change.
                selectType = true;
                confirm();
                mTvFilterType.setText(filterType);
                mTimeSelectDialog.dismiss();
            }
        });
        mTimeSelectDialog.setView(inflate);
        mTimeSelectDialog.show();
    }

    /**
     * Time of the last accepted confirm call, used to drop repeat calls.
     */
    private long pressTime = 0;

    // 确认查询轨迹数据
    private void confirm() {
        // A call within 500 ms of the last accepted one is dropped. Example: an automatic-mode
        // confirm followed quickly by a button press sends only one query.
        if (System.currentTimeMillis() - pressTime < 500) {
            return;
        }
        pressTime = System.currentTimeMillis();
        // Only time-range queries carry start and end; recent-trip queries (QueryType 1) are sent
        // with TravelTimes alone.
        if (mTrackRequestModel.QueryType == 2) {
            String startTime;
            String endTime ;
            if (isPersian){
                 startTime =TimeUtil.persianDateToCivilDate(mTvPlaybackStartTime.getText().toString());
                 endTime =TimeUtil.persianDateToCivilDate(mTvPlaybackEndTime.getText().toString());
            }else {
                 startTime= mTvPlaybackStartTime.getText().toString();
                 endTime = mTvPlaybackEndTime.getText().toString();
            }
            // A true result means the range was rejected and already reported. Normal use stops
            // here, but in terminal-name mode the query still goes out.
            if (dateCheck(startTime, endTime)){
                if (mTerName == null){
                    return;
                }
            }
            // Local "yyyy-MM-dd HH:mm" texts are converted to UTC in the same pattern before they
            // are sent.
            mTrackRequestModel.StartTime = TimeZoneUtil.GetUTCStrFromGTMStr(startTime, "yyyy-MM-dd HH:mm");
            mTrackRequestModel.EndTime = TimeZoneUtil.GetUTCStrFromGTMStr(endTime, "yyyy-MM-dd HH:mm");

        }
        mViewModel.queryTrail(mTrackRequestModel);
    }

    /**
     * Returns true with a toast when start is after end, or when start is earlier than the time
     * from get90DaysAgoTime. It returns false otherwise, including when either text fails to
     * parse: the exception is printed and the range passes.
     */
    private boolean dateCheck(String startTime, String endTime) {
        SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Date begin;
        Date end;
        try {
            begin = f.parse(startTime);
            end = f.parse(endTime);
            if (begin.getTime() > end.getTime()){
                ToastHelper.showToast(getString(R.string.starttime_not_greater_endtime));
                return true;
            }else {
                long ninetyDaysAgoTime = f.parse(TimeUtil.get90DaysAgoTime()).getTime();
                long aLong = begin.getTime();
                if (ninetyDaysAgoTime > aLong){
                    ToastHelper.showToast(getString(R.string.beyond_the_limit_of_time));
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 初始化轨迹数据
     *
     * @param trackModel
     */
    private void initAnim(final TrackModel trackModel) {
        // Replaces all three lists with the new result, clears any open info window and rewinds
        // playback to index 0.
        mAlarmList = trackModel.Data.AlarmList;
        mTrackList = trackModel.Data.TrackList;
        mTravelList = trackModel.Data.TravelList;

        mIMapView.hideInfoWindow();
        playIndex = 0;
        mIncludeTrailReplaySelect.setVisibility(View.GONE);
        mPoints.clear();
        // 初始化所有数据
        List<Integer> colors = new ArrayList<>();
        // Within one TID, TM behaves as a running total, so Mileage grows by its difference from
        // the previous point. A TM of 0 copies the previous values, so the total is not reset. A
        // new TID adds its own TM on top. Example TMs 0, 1.2, 0, 2.0 (same TID), then 0.5 (new
        // TID) give Mileage 0, 1.2, 1.2, 2.0, 2.5.
        for (int i = 0; i < mTrackList.size(); i++) {
            // 第一个点里程为它自带的TM
            if (i == 0) {
                mTrackList.get(0).Mileage = mTrackList.get(0).TM;
            } else if (mTrackList.get(i).TID == mTrackList.get(i - 1).TID) {
                if (mTrackList.get(i).TM == 0) {
                    mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage;
                    mTrackList.get(i).TM = mTrackList.get(i - 1).TM;
                } else {
                    mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM - mTrackList.get(i - 1).TM;

                }
            } else {
                //如果是新的轨迹段,那么里程就等于前面段的里程加上他自己的里程
                mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM;
            }

            LocationData data = new LocationData(mTrackList.get(i).LA, mTrackList.get(i).LO);

            mPoints.add(data);
            // 如果不是最后一点,添加对应颜色到数组
            if (i != mTrackList.size() - 1) {
                if (mTrackList.get(i + 1).SP <= 30) {
                    Color.parseColor("#6402be02");
                    colors.add(Color.parseColor("#02be02"));

                } else if (mTrackList.get(i + 1).SP <= 60) {
                    Color.parseColor("#64409fff");
                    colors.add(Color.parseColor("#409fff"));
                } else if (mTrackList.get(i + 1).SP <= 90) {
                    Color.parseColor("#64ff8000");
                    colors.add(Color.parseColor("#ff8000"));
                } else {
                    Color.parseColor("#64ea0101");
                    colors.add(Color.parseColor("#ea0101"));
                }
            }
        }


        List<MarkerItem> markeres = new ArrayList<>();
        // Stop numbering restarts at 1, and the previous line and start/end markers are removed by
        // their stored ids before new ones are drawn.
        stopNo = 1;
        infoWindowPoints.clear();
        if (mStartMarkerId!=null){
            mIMapView.removeMarker(mStartMarkerId);
            mIMapView.removeMarker(mEndMarkerId);
            mIMapView.removeLine(mLineId);

        }
        mStartMarkerId = mIMapView.addMarker(mPoints.get(0),R.mipmap.icon_start,0);
        mEndMarkerId = mIMapView.addMarker(mPoints.get(mPoints.size()-1),R.mipmap.icon_end,0);
        // After reversal, marker id i (1-based) maps to mTravelList.get(i-1). Only entries with IT
        // == 0 become numbered stop markers, numbered consecutively, so the numbers can skip ids.
        Collections.reverse(mTravelList);
        for (int i = 1; i < mTravelList.size()+1; i++) {

            TrackModel.DataBean.TravelListBean travel = mTravelList.get(i-1);
            if (travel.IT == 0){
                View inflate = View.inflate(this, R.layout.view_stop_point, null);
                TextView tvStopNo = (TextView) inflate.findViewById(R.id.tv_stop_no);
                travel.pno = stopNo;
                tvStopNo.setText(String.valueOf(stopNo++));
                LocationData data = new LocationData(travel.SLA, travel.SLO);
                markeres.add(new MarkerItem(data, inflate, i));
                infoWindowPoints.add((long) i);
            }

        }


        // Alarm markers get ids -1, -2, …, and id -i maps to mAlarmList.get(i-1). The sign lets
        // the click handler tell alarms from stops.
        for (int i = 1; i < mAlarmList.size()+1; i++) {
            ImageView alarmMarkerView = (ImageView) View.inflate(this, R.layout.view_amap_image, null);
            alarmMarkerView.setImageResource(R.mipmap.icon_replay_alarm);
            TrackModel.DataBean.AlarmListBean alarm = mAlarmList.get(i - 1);
            LocationData data = new LocationData(alarm.LA, alarm.LO);
            markeres.add(new MarkerItem(data, alarmMarkerView, -i));
            infoWindowPoints.add((long) -i);

        }


        // Seek-bar positions match point indices, 0 to the last index.
        mSeekBar.setMax(mPoints.size() - 1);

        mLineId = mIMapView.drawLine(mPoints, colors, ScreenUtil.dip2px(this, 5));
        mIMapView.addMoreMarker(markeres, 2, mOnMarkerClickListener);


        if (mPoints != null && mPoints.size() > 0) {
            int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
            mIMapView.setMapBounds(mPoints, padding, padding, false);
        }

        // The icon string selects the moving-marker image. The people-type icons also set
        // hasRadian false, and that value goes to every later initNewAnim; other icons leave it as
        // it was.
        switch (Icon) {
            case "student":
            case "card":
            case "youngpeople":
            case "oldman":
            case "people":
            case "police":
            case "baby":
            case "thief":
                hasRadian = false;
                resId = R.mipmap.icon_people_move;
                break;
            case "car":
            case "machineshoptruck":
            case "policecar":
            case "policeCarCD":
                resId = R.mipmap.icon_car_move;
                break;
            case "electricbicycle":
            case "motorcycle":
            case "policemotorcycle":
                resId = R.mipmap.icon_ev_move;
                break;
            case "bus":
                resId = R.mipmap.icon_bus_move;
                break;
            case "truck":
                resId = R.mipmap.icon_truck_move;
                break;
            default:
                resId = R.mipmap.icon_other_move;
                break;
        }

        // LT uses a "T" separator, replaced by a space before the UTC-to-local conversion.
        String startTime = TimeZoneUtil.GetGMTStrFromUTCStr(mTrackList.get(0).LT.replace("T"," "), "");
        String endTime = TimeZoneUtil.GetGMTStrFromUTCStr(mTrackList.get(mTrackList.size() - 1).LT.replace("T"," "), "");

        if (isPersian){
             startTime = TimeUtil.civilDateToPersianDate(startTime);
            endTime = TimeUtil.civilDateToPersianDate(endTime);
        }

        mTvRouteStartTime.setText(startTime);
        // When the first ten characters (the date part) of both times match, the end time keeps
        // only the rest, so a same-day trip shows its date once.
        if (endTime.substring(0 ,10).endsWith(startTime.substring(0, 10))){
            endTime = endTime.substring(10);
        }
        mTvRouteEndTime.setText(endTime);

        // Start and end addresses are looked up by "lat,lng,course" through a component call;
        // results arrive on the main thread, the call is cancelled when the activity is destroyed,
        // and a failed lookup leaves the text unchanged.
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng").addParam("device_key_latlog", mTrackList.get(0).LA + "," + mTrackList.get(0).LO + "," + mTrackList.get(0).CA).cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mIvRouteStartAddr.setText("\u200f" + address);
                }
            }
        });

        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng").addParam("device_key_latlog", mTrackList.get(mTrackList.size() - 1).LA + "," + mTrackList.get(mTrackList.size() - 1).LO + "," + mTrackList.get(mTrackList.size() - 1).CA).cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mIvRouteEndAddr.setText(address);
                }
            }
        });

        // Duration arrives in seconds and is shown as hours and minutes; average speed and total
        // mileage are shown with one decimal place.
        mTvRouteDuration.setText(getTime(trackModel.Data.Duration));
        mTvRouteSpeed.setText(NumberUtil.format(1, trackModel.Data.AvgSpeed) + getString(R.string.playback_item_speed_unit));
        mTvRouteMileage.setText(NumberUtil.format(1, trackModel.Data.TotalMileage) + getString(R.string.playback_item_mileage_unit));


        // isPause is expected to be true here, and playIndex is 0, so playPause rebuilds the
        // animation on the new points and starts it.
        playPause();
    }
    /**
     * Seconds are dropped and hours are not capped. Example: 3725 → h = 1, m = (3725 − 3600) / 60
     * = 2 → "01:02".
     */
    private String getTime(int second) {
        int h = second / 3600;
        int m = (second - h * 3600) / 60;
        return (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m);
    }

    /**
     * 更新底部UI
     */
    private void refreshControllerUI(boolean typing) {
        // Refreshes the bottom panel for playIndex; typing is true while the seek bar is being
        // dragged.
        if (mTrackList.size() == 0 || playIndex >= mTrackList.size()) {
            return;
        }
        // 更新信息
        TrackModel.DataBean.TrackListBean data = mTrackList.get(playIndex);

        // The panel views are looked up once, on the first refresh.
        if (mTvPlaybackPlayerControlAndShowTitle == null) {
            mTvPlaybackPlayerControlAndShowTitle = (TextView) findViewById(R.id.tv_playback_player_control_and_show_title);
            mTvPlaybackPlayerControlAndShowTime = (TextView) findViewById(R.id.tv_playback_player_control_and_show_time);
            mTvPlaybackPlayerControlAndShowSpeed = (TextView) findViewById(R.id.tv_playback_player_control_and_show_speed);
            mTvPlaybackPlayerControlAndShowNavigation = (TextView) findViewById(R.id.tv_playback_player_control_and_show_navigation);
            mTvPlaybackPlayerControlAndShowCheckAddr = (TextView) findViewById(R.id.tv_playback_player_control_and_show_check_addr);
            mTvPlaybackRealJourney = (TextView) findViewById(R.id.tv_playback_real_journey);
            mTvPlaybackTotalJourney = (TextView) findViewById(R.id.tv_playback_total_journey);
        }
        mTvPlaybackPlayerControlAndShowTitle.setText(mTerName != null ? mTerName : (mDevice != null ? mDevice.TN : ""));
        // An LT shorter than 19 characters is shown as a single space instead of being converted.
        String time = data.LT.length() >= 19 ? TimeZoneUtil.GetGMTStrFromUTCStr(data.LT.replace("T", " "), "") : " ";
        if (isPersian&&!TextUtils.isEmpty(time)){
            // Paused and not dragging uses civilDateToPersianDate; playing or dragging uses
            // civilToPersianDate.
            if (isPause&&!typing){
                time = TimeUtil.civilDateToPersianDate(time);
            }else{
                time = TimeUtil.civilToPersianDate(time);
            }
        }
        mTvPlaybackPlayerControlAndShowTime.setText(time);
        mTvPlaybackPlayerControlAndShowSpeed.setText(NumberUtil.format(1, data.SP) + "km/h");
        String lotType = "";
        // LOT 4 and 8 each pick their own label; any other value uses the default location label.
        switch (data.LOT) {
            case 4:
                lotType = getString(R.string.locate_type_jizhan);
                break;
            case 8:
                lotType = getString(R.string.locate_type_wifi);
                break;
            default:
                lotType = getString(R.string.locate_type_weixing);
                break;
        }
        mTvPlaybackPlayerControlAndShowNavigation.setText(lotType);
        mTvPlaybackRealJourney.setText(NumberUtil.format(1, data.Mileage) + "km");
        // Total is the last point's cumulative Mileage, so it stays fixed during playback.
        mTvPlaybackTotalJourney.setText(NumberUtil.format(1, mTrackList.get(mTrackList.size() - 1).Mileage) + "km");
        // While playing or dragging, the address line shows the prompt text again; an actual
        // address is only written by refreshAddress.
        if (!isPause || typing) {
            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(R.color.playback_player_and_show_tv_check_address_color));
            mTvPlaybackPlayerControlAndShowCheckAddr.setText(R.string.playback_player_and_show_check_address);
        }
        mTvBatteryPrecentP.setText(data.PR + "%");
        if (batteryRes == null) {
            batteryRes = new int[]{R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100};
        }
        batteryCount = data.PR;
        // Bands: 0 → 0, 1–20 → 1, 21–50 → 2, 51–70 → 3, 71–90 → 4, above 90 → 5. Example: PR 65 →
        // index 3.
        if (batteryCount == 0) {
            powerRateIndex = 0;
        } else if (batteryCount <= 20) {
            powerRateIndex = 1;
        } else if (batteryCount <= 50) {
            powerRateIndex = 2;
        } else if (batteryCount <= 70) {
            powerRateIndex = 3;
        } else if (batteryCount <= 90) {
            powerRateIndex = 4;
        } else {
            powerRateIndex = 5;
        }
        mIvBatteryIconP.setVisibility(View.VISIBLE);
        mIvBatteryIconP.setImageResource(batteryRes[powerRateIndex]);
    }

    /**
     * Looks up the address of the point at playIndex asynchronously and shows it in black in the
     * address line; a failed lookup leaves the text unchanged.
     */
    private void refreshAddress() {
        if (mTrackList.size() == 0) {
            return;
        }
        TrackModel.DataBean.TrackListBean data = mTrackList.get(playIndex);
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng").addParam("device_key_latlog", data.LA + "," + data.LO + "," + data.CA).cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(Color.BLACK);
                    mTvPlaybackPlayerControlAndShowCheckAddr.setText(address);
                }
            }
        });
    }


    /**
     * 修改播放速度
     */
    public void changeSpeed() {
        // Ignored while the seek bar is being dragged. The new speed rebuilds the animation from
        // the current playIndex; when playing, the old animation is stopped first and the new one
        // started straight away.
        if (isTD) return;
        if (animSpeed == 500) {
            animSpeed = 1000;
            mSpeed.setText(R.string.playback_player_and_show_speed_2x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed2x);
        } else if (animSpeed == 1000) {
            animSpeed = 1500;
            mSpeed.setText(R.string.playback_player_and_show_speed_3x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed3x);
        } else if (animSpeed == 1500) {
            animSpeed = 500;
            mSpeed.setText(R.string.playback_player_and_show_speed_1x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed1x);
        }
        if (isPause) {
            mIMapView.initNewAnim(mPoints, resId, 0, animSpeed, mNewAnimListener, playIndex, hasRadian);
        } else {
            mIMapView.stopNewAnim(true);
            mIMapView.initNewAnim(mPoints, resId, 0, animSpeed, mNewAnimListener, playIndex, hasRadian);
            mIMapView.startNewAnim();
        }
    }

    // 暂停 开始动画
    public void playPause() {
        // When paused at the first or last point, the animation is rebuilt from index 0, so play
        // restarts from the beginning; at any other index it resumes. Pausing stops the animation
        // and looks up the address of the current point.
        LogUtil.e("isPause " + isPause);

        if (isPause) {
            if (playIndex == mPoints.size() - 1 || playIndex == 0) {
                mIMapView.initNewAnim(mPoints, resId, 0, animSpeed, mNewAnimListener, 0, hasRadian);
            }
            mIMapView.startNewAnim();
        } else {
            mIMapView.stopNewAnim(false);
            refreshAddress();
        }
        isPause = !isPause;
        updatePlayState();

    }


    // 上一个 下一个
    public void goAhead(boolean next) {
        // Needs at least two points. Stepping first pauses playback, then moves one point within 0
        // to the last index without wrapping, rebuilds the animation there, and syncs the map,
        // panel, seek bar and address.
        if (mPoints != null && mPoints.size() > 1) {
            if (!isPause) {
                mIMapView.stopNewAnim(true);
                isPause = !isPause;
                // 控制UI
                updatePlayState();
            }
            if (next) {
                if (playIndex < mPoints.size() - 1) {
                    playIndex++;
                }
            }
            if (!next) {
                if (playIndex > 0) {
                    playIndex--;
                }
            }
            mIMapView.initNewAnim(mPoints, resId, 0, animSpeed, mNewAnimListener, playIndex, hasRadian);
            mIMapView.setProgress(playIndex);
            refreshControllerUI(false);
            mSeekBar.setProgress(playIndex);
            refreshAddress();
        }
    }

    /**
     * The play button background follows isPause.
     */
    private void updatePlayState() {
        mPlayPause.setBackgroundResource(isPause ? R.mipmap.btn_play_pause : R.mipmap.btn_play_on);
    }

    /**
     * Remembers whether onPause stopped a running replay, so onResume starts it again.
     */
    boolean animPlayState;

    @Override
    protected void onResume() {
        super.onResume();
        // The map view gets the lifecycle call before playback resumes.
        mIMapView.onResume();
        if (animPlayState) {
            playPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
        // A running replay is paused through playPause so the icon and address stay consistent.
        if (!isPause) {
            playPause();
            animPlayState = true;
        } else {
            animPlayState = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The animation is stopped before the map view is removed and destroyed; each picker that
        // was created is destroyed as well.
        if (mIMapView != null) {
            mIMapView.stopNewAnim(true);
            mMapContainer.removeAllViews();
            mIMapView.onDestroy();
        }
        if (mStartDatePicker!=null){
            mStartDatePicker.onDestroy();
        }
        if (mEndDatePicker!=null){
            mEndDatePicker.onDestroy();
        }
        if (mPersianDatePickerStart!=null){
            mPersianDatePickerStart.onDestroy();
        }
        if (mPersianDatePickerEnd!=null){
            mPersianDatePickerEnd.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * After the map loads, the loading background is cleared and the map is centred on the
     * device's stored position when a Device was passed. In terminal-name mode the panel and
     * filter are hidden, and after 100 ms the caller's start and end are queried as given, without
     * confirm's checks.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {

            mMapContainer.setBackground(null);
            if (mDevice!=null)
            mIMapView.setCenter(new LocationData(mDevice.LA,mDevice.LO));
            if (mTerName != null) {
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mTvFilterType.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTrackRequestModel.QueryType = 2;
                        mViewModel.queryTrail(mTrackRequestModel);
                    }
                },100);
            }
        }
    };


    /**
     * Passed to every initNewAnim call; initAnim sets it false for the people-type icons.
     */
    private boolean hasRadian = true;
    private int resId;
    /**
     * Receives animation callbacks and moves UI work into runOnUiThread. temp holds the last index
     * drawn, so repeated progress values for the same point refresh the panel only once.
     */
    private NewAnimListener mNewAnimListener = new NewAnimListener() {
        int temp = 0;

        @Override
        public void progress(final int progress) {
            playIndex = progress;
            mSeekBar.setProgress(progress);
            if (temp != progress) {
                temp = progress;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshControllerUI(false);
                    }
                });
            }
        }

        @Override
        public void animationEnd() {
            // When the animation finishes, playIndex is at the last point, so the next playPause
            // rebuilds from index 0.
            isPause = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAddress();
                    updatePlayState();
                }
            });
        }
    };

    /**
     * True while the user drags the seek bar; changeSpeed does nothing then.
     */
    boolean isTD = false;
    /**
     * 拖动底部SeekBar监听
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls from the animation are ignored here, which keeps
            // progress updates from feeding back into the map.
            if (!fromUser) {
                return;
            }
            playIndex = progress;
            mIMapView.setProgress(playIndex);
            refreshControllerUI(true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The animation is stopped as soon as a drag begins, so the map follows the finger
            // alone.
            isTD = true;
            mIMapView.stopNewAnim(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTD = false;
            // The animation is rebuilt at the dragged index. If it was paused, only the address is
            // refreshed. If it was playing, playback resumes unless the drag ended on the last
            // point; then it stays paused and playIndex is set to 0, so the next play starts over.
            mIMapView.initNewAnim(mPoints, resId, 0, animSpeed, mNewAnimListener, playIndex, hasRadian);

            if (isPause) {
                refreshAddress();
            } else {
                isPause = true;
                if (playIndex != mPoints.size() - 1) {
                    playPause();
                } else {
                    updatePlayState();
                    refreshAddress();
                    playIndex = 0;
                }

            }
        }
    };

    /**
     * Ids of all stop and alarm markers, passed with each showInfoWindow call.
     */
    private List<Long> infoWindowPoints = new ArrayList<>();
    /**
     * 点击标记监听
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(long id) {
            // Only ids 1..travel count and -1..-alarm count are handled; 0 and anything out of
            // range are ignored.
            if (id>=mTravelList.size()+1||id<=-mAlarmList.size()-1||id==0){
                return;
            }

            // Tapping the marker whose window is already open closes it; any other tap opens a
            // window for the tapped marker.
            if (mIMapView.isInfoWindowShow()
                    &&lastP!=null && lastP == id) {
                mIMapView.hideInfoWindow();
                lastP = null;
            } else {
                lastP = id;
                View infoWindow;
                LocationData data ;
                int  angle;
                final InfoWindowCreater createrr = new InfoWindowCreater(TrailReplayActivity.this);
                // A positive id reads mTravelList.get(id-1) and a negative one
                // mAlarmList.get(|id|-1). Example: id -2 → mAlarmList.get(1).
                if (id > 0) {
                    TrackModel.DataBean.TravelListBean travel = mTravelList.get((int) (id-1));

                    data = new LocationData(travel.SLA, travel.SLO);
                    angle =travel.SA;
                    infoWindow = createrr.create(TrailReplayActivity.this,travel,stopNo);
                } else {
                    TrackModel.DataBean.AlarmListBean alarm = mAlarmList.get((int) (Math.abs(id) - 1));
                    data = new LocationData(alarm.LA, alarm.LO);
                    angle = alarm.CA;
                    infoWindow = createrr.create(alarm);
                }

                final View infoWindowView = infoWindow;
                final LocationData locationData = data;
                // The window is shown at once, then shown again with the address once the
                // asynchronous lookup succeeds.
                mIMapView.showInfoWindow(infoWindow, data, infoWindowPoints);
                CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng").addParam("device_key_latlog", data.Latitude + "," + data.Longitude + "," + angle).cancelOnDestroyWith(TrailReplayActivity.this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String address = result.getDataItem("device_key_device_address");
                            createrr.refreshAddress(address);
                            mIMapView.showInfoWindow(infoWindowView, locationData, infoWindowPoints);
                        }
                    }
                });
            }
        }

    };

    /**
     * Id of the marker whose info window was opened last; null after that window is closed by a
     * second tap.
     */
    private Long lastP;
    /**
     * Expanding from collapsed zooms out one step and collapsing from expanded zooms in one step,
     * so the map zoom follows how much the sheet covers. tempState is updated only in these two
     * settled states.
     */
    BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:

                    if (tempState == BottomSheetBehavior.STATE_COLLAPSED) {
                        mIMapView.zoomIn(false);
                    }

                    tempState = mBottomSheetBehavior.getState();

                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (tempState == BottomSheetBehavior.STATE_EXPANDED) {
                        mIMapView.zoomIn(true);
                    }

                    tempState = mBottomSheetBehavior.getState();
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };
    /**
     * Last settled sheet state, first read in initView.
     */
    int tempState;
    /**
     * Next stop number; after initAnim it holds the stop count plus one and is passed to
     * InfoWindowCreater.create.
     */
    int stopNo;
    /**
     * Starts true because the speed legend is shown at first; flipped on each legend tap.
     */
    private boolean isShowSpeedDesc = true;
    /**
     * True while the legend slide animation runs.
     */
    private boolean isAnimPlayState = false;
    /**
     * Set by the filter dialog's confirm and cleared by the result observer when the filtered
     * query returns no track.
     */
    private boolean selectType = false;
}
