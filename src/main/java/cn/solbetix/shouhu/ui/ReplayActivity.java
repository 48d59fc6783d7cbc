/*
 * Shows a device's recorded track for a chosen time range on a map and plays it back as an
 * animation. The track is fetched either for the last 6, 12 or 48 hours or for a whole day picked
 * in a month calendar. resolveDay builds that calendar, and confirm builds the request and sends
 * it through the map component. Each successful fetch goes to initAnim, which makes the mileage
 * cumulative, draws the line and markers, and starts playback. The play button, step buttons, seek
 * bar, animation listener and lifecycle callbacks all read and update playIndex and isPause, and
 * refresh the info panel and address as they go.
 */
package cn.solbetix.shouhu.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.NewAnimListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMarkerClickListener;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.mapbase.model.MarkerItem;
import cn.solbetix.shouhu.R;
import cn.solbetix.shouhu.adapter.PlaybackRouteCalendarAdapter;
import cn.solbetix.shouhu.data.ShouHuRepository;
import cn.solbetix.shouhu.data.remote.request.DateModel;
import cn.solbetix.shouhu.data.remote.request.TrackRequestModel;
import cn.solbetix.shouhu.viewmodel.DateViewModel;
import cn.solbetix.shouhu.widget.InfoWindowCreater;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ReplayActivity extends BaseActivity {

    /**
     * Year, month and day the user last picked, with a 1-based month. confirm uses them for a
     * whole-day query, and resolveDay highlights that day in the calendar.
     */
    private int showYear;
    private int showMonth;
    private int showDay;
    /**
     * Set once in initData. resolveDay refuses months after this one and marks later days of this
     * month as unavailable.
     */
    private int year; //当前年份
    private int month; //当前月份
    private int day; //当日;
    //上一次点击的停车点
    private Long lastP;
    /**
     * Hours of history to replay: 6, 12 or 48 for a recent window, or 0 for the whole day in
     * showYear/showMonth/showDay. It is read first from the intent, then set by the range buttons
     * and by calendar taps.
     */
    private int mReplayTime;

    /**
     * Id returned by drawLine, kept so initAnim can remove this line before it draws the next
     * track.
     */
    private String mLineId;

    /**
     * 显示的日历数据集
     */
    private List<DateModel> mDateModelList; //有行程数据的所有日期
    /**
     * Cells shown by the calendar adapter. The adapter was given this same list, so resolveDay
     * clears and refills it in place rather than replacing it.
     */
    private ArrayList<DateModel> listDataShow = new ArrayList<>();   //所有数据

    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    private LinearLayout mIncludeCalendarContral;
    /**
     * 回放控制
     */
    private SeekBar mSeekBar;
    private ImageView mPlayPause;
    private ImageView mShouhuIvPreviousButton;
    private ImageView mShouhuIvNextButton;
    /**
     * View passed to initNewAnim as the moving marker. It carries the device avatar.
     */
    private View mInflate;
    /**
     * true while playback is stopped. playPause flips it, and the animation-end and seek bar
     * handlers set it back to true.
     */
    boolean isPause = true; //暂停状态
    /**
     * Index into both mPoints and mTrackList of the point that the playback and the info panel
     * currently show.
     */
    int playIndex = 0;
    /**
     * header
     */
    private TextView mTvTitle;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;
    private TextView mTvYearAndMonth;

    private TextView mTvFilterType;
    private FrameLayout mMapContainer;
    private IMapView mIMapView;
    private View mIncludeCalendarContral1;

    //请求数据
    private TrackRequestModel mTrackRequestModel = new TrackRequestModel();
    private Device mDevice;
    /**
     * Year and 1-based month that the calendar currently displays. resolveDay moves them by at
     * most one month per call.
     */
    private int celYear;
    private int celMonth;
    /**
     * Running number for stop markers in initAnim. Afterwards it holds one more than the last stop
     * number, and the click handler passes it to the info window creator.
     */
    int stopNo;
    /**
     * Track points in response order. The line, the animation and the seek bar range are all built
     * from this list, and its indexes match mTrackList.
     */
    private List<LocationData> mPoints = new ArrayList<>();
    private List<TrackModel.DataBean.AlarmListBean> mAlarmList = new ArrayList<>();
    private List<TrackModel.DataBean.TrackListBean> mTrackList = new ArrayList<>();
    private List<TrackModel.DataBean.TravelListBean> mTravelList = new ArrayList<>();
    private View mShouhuBtnWithin6hours;
    private View mShouhuBtnWithin12hours;
    private View mShouhuBtnWithin2day;
    private TextView mTvPlaybackPlayerControlAndShowCheckAddr;
    private TextView mTvPlaybackPlayerControlAndShowTitle;
    private TextView mTvPlaybackPlayerControlAndShowTime;
    private TextView mTvPlaybackPlayerControlAndShowNavigation;
    private TextView mTvPlaybackRealJourney;
    private TextView mTvPlaybackTotalJourney;
    private View mIncludePlaybackPlayerControl;
    /**
     * Earliest selectable day, 90 days before today, set in initData. resolveDay refuses months
     * before it and marks earlier days of its month as unavailable.
     */
    private int mActiveYear;
    private int mActiveDay;
    private int mActiveMonth;

    // 起点、终点marker的id
    private String mStartMarkerId;
    private String mEndMarkerId;
    /**
     * Kept as a field so the cancel and confirm handlers inside showTypeSelect can dismiss it.
     */
    private AlertDialog mTimeSelectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        // initView must run before initMapView, which adds the map to the mMapContainer found
        // there. subscribeUI comes last because it reads mDevice from initData and may call
        // confirm, which uses the views.
        initData();
        initView();
        addListener(R.id.rl_return, R.id.shouhu_iv_arrow_left, R.id.shouhu_iv_arrow_right, R.id.rl_zoomout,
                R.id.rl_zoomin, R.id.shouhu_iv_previous_button, R.id.shouhu_iv_next_button, R.id.shouhu_iv_play_button,
                R.id.shouhu_iv_set_screen_center, R.id.shouhu_btn_within_6hours, R.id.shouhu_btn_within_12hours,
                R.id.shouhu_btn_within_2day, R.id.shouhu_tv_filter_type,
                R.id.tv_playback_player_control_and_show_check_addr, R.id.ll_click_area, R.id.iv_head_right);
        initMapView();
        // This view is later given to initNewAnim as the moving marker. The avatar is loaded into
        // it only when the device has a non-empty HPU.
        mInflate = View.inflate(this, R.layout.view_for_avator_and_work_mode, null);
        ImageView ivAvator = (ImageView) mInflate.findViewById(R.id.iv_avator_avator);
        mInflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mDevice != null && !TextUtils.isEmpty(mDevice.HPU)) {
            ImageLoader.get().loadIntoCircleCallBack(this, mDevice.HPU, ivAvator, new ImageLoader.ResultListener() {
                @Override
                public void onResourceReady(Bitmap resource) {

                }
            });
        }
        subscribeUI();
    }


    private void initData() {
        Intent intent = getIntent();
        mDevice = (Device) intent.getParcelableExtra("map_key_selected_device");
        // A value of 0 means no range was passed, and the user must pick a day from the calendar.
        mReplayTime = intent.getIntExtra("replay_time", 0);
        Calendar instance = Calendar.getInstance();
        //初始化时间
        showYear = year = celYear = instance.get(Calendar.YEAR);
        showMonth = month = celMonth = instance.get(Calendar.MONTH) + 1;
        showDay = day = instance.get(Calendar.DAY_OF_MONTH);

        // Calendar is lenient, so a day number below 1 counts back into earlier months and the
        // result lies exactly 90 days before today. For example, on day 10 the field becomes -80,
        // which resolves to 80 days before day 0, the previous month's last day.
        instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) - 90);
        mActiveMonth = instance.get(Calendar.MONTH) + 1;
        mActiveYear = instance.get(Calendar.YEAR);
        mActiveDay = instance.get(Calendar.DAY_OF_MONTH);
    }

    private void initView() {
        //header
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        //包裹前后改月标和日历的LoLa
        mIncludeCalendarContral = (LinearLayout) findViewById(R.id.include_calendar_contral);
        mIvArrowLeft = (ImageView) findViewById(R.id.shouhu_iv_arrow_left);
        mIvArrowRight = (ImageView) findViewById(R.id.shouhu_iv_arrow_right);
        mTvYearAndMonth = (TextView) findViewById(R.id.tv_year_and_month);
        RecyclerView rvCalendar;
        rvCalendar = (RecyclerView) findViewById(R.id.rv_calendar);
        // Vertical grid. resolveDay adds blank cells before the 1st so that each date lands in its
        // weekday column.
        rvCalendar.setLayoutManager(new GridLayoutManager(this, 7, 1, false)); // 7列，一个星期

        mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(this, listDataShow);
        mPlaybackRouteCalendarAdapter.setOnItemClickLitener(mOnAdapterItemClickLisener);
        rvCalendar.setAdapter(mPlaybackRouteCalendarAdapter);

        mMapContainer = (FrameLayout) findViewById(R.id.rl_parent);
        mIncludeCalendarContral1 = findViewById(R.id.include_calendar_contral);

        //底部滑竿
        mSeekBar = (SeekBar) findViewById(R.id.sb_play_progress);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        //底部播放按钮
        mPlayPause = (ImageView) findViewById(R.id.shouhu_iv_play_button);
        //底部上一个按钮
        mShouhuIvPreviousButton = (ImageView) findViewById(R.id.shouhu_iv_previous_button);
        //底部下一个按钮
        mShouhuIvNextButton = (ImageView) findViewById(R.id.shouhu_iv_next_button);
        mTvFilterType = (TextView) findViewById(R.id.shouhu_tv_filter_type);
        // This starting label matches the starting LocateType values 1 and 3 set just below.
        mTvFilterType.setText(getString(R.string.map_text_filter_type1) + "+" + getString(R.string.map_text_filter_type3));

        // showTypeSelect checks its boxes by value, not by slot, so the dialog first opens with
        // the first and third boxes checked. Its confirm handler then rewrites all three slots.
        mTrackRequestModel.LocateType = new int[3];
        mTrackRequestModel.LocateType[0] = 1;
        mTrackRequestModel.LocateType[1] = 3;

        //控制按钮容器
        mIncludePlaybackPlayerControl = findViewById(R.id.include_playback_player_control);

        //日期容器
        mShouhuBtnWithin6hours = findViewById(R.id.shouhu_btn_within_6hours);
        mShouhuBtnWithin12hours = findViewById(R.id.shouhu_btn_within_12hours);
        mShouhuBtnWithin2day = findViewById(R.id.shouhu_btn_within_2day);
    }

    private void subscribeUI() {
        // mDevice must have come from the intent. IMEI, map type and QueryType 2 stay fixed for
        // every later request; confirm changes only the times, and the filter dialog changes only
        // the location types.
        mTrackRequestModel.IMEI = mDevice.II;
        mTrackRequestModel.MapType = MultilingualUtil.getMapType();
        mTrackRequestModel.QueryType = 2;
        DateViewModel dateViewModel = ViewModelProviders
                .of(this, new DateViewModel.Factory(new ShouHuRepository()))
                .get(DateViewModel.class);

        dateViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {

            }
        });
        //获取行驶数据的日期
        dateViewModel.getDate(mTrackRequestModel.IMEI + "").
                observe(this, new Observer<BaseModel<List<DateModel>>>() {
                    @Override
                    public void onChanged(BaseModel<List<DateModel>> model) {
                        // Only Code 1 is handled. The calendar is rebuilt for the month already
                        // shown, so the days with track data get their route mark.
                        if (model.Code == 1) { //调用成功
                            //配置本留行日期数据
                            mDateModelList = model.Data;
                            //配置日历数据
                            resolveDay(0);
                        }

                    }
                });
        // With a range from the intent the track is fetched at once. Otherwise the calendar is
        // drawn and opened so the user can pick a day; this first draw has no route marks until
        // the dates observer fires.
        if (mReplayTime != 0) {
            confirm();
        } else {
            resolveDay(0);
            mIncludeCalendarContral1.setVisibility(View.VISIBLE);
        }
    }

    private void confirm() {

        // Selects the range button that matches mReplayTime and sets the title. For 0 the title
        // keeps the date set by the calendar tap, and any other value matches no case and leaves
        // the buttons as they are.
        switch (mReplayTime) {
            case 6:
                mShouhuBtnWithin6hours.setSelected(true);
                mShouhuBtnWithin12hours.setSelected(false);
                mShouhuBtnWithin2day.setSelected(false);
                mTvTitle.setText(R.string.text_winthin_6hours);
                break;
            case 12:
                mShouhuBtnWithin6hours.setSelected(false);
                mShouhuBtnWithin12hours.setSelected(true);
                mShouhuBtnWithin2day.setSelected(false);
                mTvTitle.setText(R.string.text_winthin_12hours);
                break;
            case 48:
                mShouhuBtnWithin6hours.setSelected(false);
                mShouhuBtnWithin12hours.setSelected(false);
                mShouhuBtnWithin2day.setSelected(true);
                mTvTitle.setText(R.string.text_winthin_2day);
                break;
            case 0:
                mShouhuBtnWithin6hours.setSelected(false);
                mShouhuBtnWithin12hours.setSelected(false);
                mShouhuBtnWithin2day.setSelected(false);
                break;
        }
        // For 0 the query spans the picked day from 00:00:00 to 23:59:59, and month and day are
        // written without zero padding.
        if (mReplayTime == 0) {
            mTrackRequestModel.StartTime = showYear + "-" + showMonth + "-" + showDay + " 00:00:00";
            mTrackRequestModel.EndTime = showYear + "-" + showMonth + "-" + showDay + " 23:59:59";

        } else {
            // A recent window always ends now, so the picked-day fields go back to today. The
            // range runs from mReplayTime hours ago to the current time; for example, 48 reaches
            // exactly two days back.
            showYear = year;
            showMonth = month;
            showDay = day;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -mReplayTime);
            String start = sdf.format(calendar.getTime());
            Calendar calendar1 = Calendar.getInstance();
            String end = sdf.format(calendar1.getTime());

            mTrackRequestModel.StartTime = start;
            mTrackRequestModel.EndTime = end;
        }
        // Both bounds are built in device local time and passed through
        // TimeZoneUtil.GetUTCStrFromGTMStr with the same pattern before the model is serialized.
        mTrackRequestModel.StartTime = TimeZoneUtil.GetUTCStrFromGTMStr(mTrackRequestModel.StartTime,
                "yyyy-MM-dd HH:mm:ss");
        mTrackRequestModel.EndTime = TimeZoneUtil.GetUTCStrFromGTMStr(mTrackRequestModel.EndTime,
                "yyyy-MM-dd HH:mm:ss");



        // The dialog stays up until the callback runs. onClick checks it so that range, filter and
        // calendar taps are ignored while a request is running.
        mLoadingDialog.show();
        // QueryType is always 2 here, set in subscribeUI, so the cache flag is true. The whole
        // request model goes to the map component as JSON.
        CC.obtainBuilder("component_map").setActionName("map_get_track_list")
                .addParam("map_key_get_track_list_json_cache", mTrackRequestModel.QueryType == 2 ? true : false)
                .addParam("map_key_get_track_list_json", new Gson().toJson(mTrackRequestModel))
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        if (result.isSuccess()) {
                            // The previous track's animation is cleared before the new result is
                            // handled.
                            mIMapView.cleanNewAnim();
                            TrackModel dataItem = (TrackModel) result.getDataItem("map_key_get_track_list_model");
                            // A route needs at least two points. With fewer, the controls are
                            // disabled, the track list is emptied, and refreshControllerUI blanks
                            // the panel.
                            if (dataItem.Data == null || dataItem.Data.TrackList.size() <= 1) {
                                ToastHelper.showToast(getString(R.string.map_not_trail));
                                //底部下一个按钮
                                mShouhuIvNextButton.setEnabled(false);
                                //底部上一个按钮
                                mShouhuIvPreviousButton.setEnabled(false);
                                mPlayPause.setEnabled(false);
                                mSeekBar.setProgress(0);
                                mSeekBar.setEnabled(false);
                                mTrackList.clear();
                                refreshControllerUI(false);
                            } else {
                                //底部下一个按钮
                                mShouhuIvNextButton.setEnabled(true);
                                //底部上一个按钮
                                mShouhuIvPreviousButton.setEnabled(true);
                                mPlayPause.setEnabled(true);
                                mSeekBar.setEnabled(true);
                                //地图底部留出控制栏的边距
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapContainer.getLayoutParams();
                                // Leaves 160dp at the bottom of the map for the control bar that
                                // is made visible next.
                                layoutParams.bottomMargin = ScreenUtil.dip2px(ReplayActivity.this, 160);
                                //显示播放按钮容器
                                mIncludePlaybackPlayerControl.setVisibility(View.VISIBLE);
                                // The three lists are replaced by the response's lists, and
                                // initAnim then draws them and starts playback.
                                mAlarmList = dataItem.Data.AlarmList;
                                mTrackList = dataItem.Data.TrackList;
                                mTravelList = dataItem.Data.TravelList;
                                initAnim();
                            }
                        }

                    }
                });
    }

    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        // The map view fills mMapContainer, and mMapLoadListener centres it on the device once the
        // map has loaded.
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, layoutParams);
        //日历
        ImageView ivHeadRight = (ImageView) findViewById(R.id.iv_head_right);
        ivHeadRight.setImageResource(R.mipmap.shouhu_icon_calendar);
        ivHeadRight.setVisibility(View.VISIBLE);
    }

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            // Once the map has drawn, the container background is removed and the map is centred
            // on the device's stored LA and LO, before any track exists.
            mMapContainer.setBackground(null);
            //初始化位置
            mIMapView.setCenter(new LocationData(mDevice.LA, mDevice.LO));

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Ignored while a request runs. The calendar is rebuilt for its current month before
            // the panel's visibility is toggled.
            if (mLoadingDialog.isShow()) {
                return;
            }
            resolveDay(0);
            mIncludeCalendarContral1.setVisibility(mIncludeCalendarContral1.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (id == R.id.shouhu_iv_arrow_left) {
            resolveDay(-1);
        } else if (id == R.id.shouhu_iv_arrow_right) {
            resolveDay(1);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.shouhu_iv_previous_button) {
            goAhead(false);
        } else if (id == R.id.shouhu_iv_next_button) {
            goAhead(true);
        } else if (id == R.id.shouhu_iv_play_button) {
            playPause();
        } else if (id == R.id.shouhu_iv_set_screen_center) {
            // Fits the whole track on screen with a 300dp margin. It does nothing before any track
            // has been loaded.
            if (mPoints != null && mPoints.size() > 0) {
                int margin = ScreenUtil.dip2px(getApplicationContext(), 300);
                mIMapView.setMapBounds(mPoints, margin, margin, true);
            }
        } else if (id == R.id.shouhu_btn_within_6hours) {
            // Each range button ignores taps during a request and pauses a running playback so the
            // old animation stops. It then refetches with its own hour count.
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            mReplayTime = 6;
            confirm();
        } else if (id == R.id.shouhu_btn_within_12hours) {
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            mReplayTime = 12;
            confirm();

        } else if (id == R.id.shouhu_btn_within_2day) {
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            mReplayTime = 48;
            confirm();

        } else if (id == R.id.shouhu_tv_filter_type) {
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            showTypeSelect();
        } else if (id == R.id.tv_playback_player_control_and_show_check_addr) {
            // Tapping the address line during playback pauses it, and pausing fetches the address
            // for the current point.
            if (!isPause) {
                playPause();
            }
        } else if (id == R.id.ll_click_area) {
            // Tapping this area hides the calendar.
            mIncludeCalendarContral1.setVisibility(View.GONE);
        }
    }


    /**
     * item数据已准备好，最后改变data值，调用UI刷新方法
     *
     * @param code 0=恢复原本日历   -1=上一月      1=下一月
     */
    private void resolveDay(int code) {
        // Moves one month from celMonth/celYear and wraps across years. From January with code -1
        // the target is month 12 of the previous year; from December with code 1 it is month 1 of
        // the next year.
        int calendarType = celMonth + code;  //目标月份
        int calendarTypeYear = celYear;
        if (calendarType <= 0) {
            calendarTypeYear -= 1;
            calendarType = 12;
        }
        if (calendarType > 12) {
            calendarTypeYear += 1;
            calendarType = 1;
        }
        // Both arrows are reset to enabled before the limits are checked.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);

        // At or before the earliest month the left arrow is greyed; strictly before it, the move
        // is refused and nothing changes, so the earliest month itself stays reachable. The right
        // side follows the same pattern with today's month.
        if ((calendarTypeYear == mActiveYear && calendarType <= mActiveMonth) || calendarTypeYear < mActiveYear) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }

        if ((calendarTypeYear == mActiveYear && calendarType < mActiveMonth) || calendarTypeYear < mActiveYear) {
            return;
        }

        if ((calendarTypeYear == year && calendarType >= month) || calendarTypeYear > year) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }

        if ((calendarTypeYear == year && calendarType > month) || calendarTypeYear > year) {
            return;
        }
        // celMonth and celYear change only from this point on, so a refused move leaves the
        // calendar on its previous month.
        Calendar mCalendar = Calendar.getInstance();
        celMonth = calendarType;
        celYear = calendarTypeYear;
        listDataShow.clear();
        mCalendar.set(celYear, celMonth - 1, 1);
        List<DateModel> listDataShowTmp = new ArrayList<>();
        // DAY_OF_WEEK is 1 for Sunday, so a month that starts on Wednesday (4) gets three blank
        // cells of dateType 0, and each row starts on Sunday.
        int dayScope = mCalendar.get(Calendar.DAY_OF_WEEK) - 1; //本月一号前的天数
        for (int i = 0; i < dayScope; i++) {
            DateModel dateModel = new DateModel();
            dateModel.dateType = 0;
            listDataShowTmp.add(dateModel);
        }
        int maxData = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); //本月天数
        //填充本月可以显示的天数
        for (int j = 1; j <= maxData; j++) {
            DateModel dateModel = new DateModel();
            // The date text is zero-padded; for example, month 3 and day 7 become 03 and 07. The
            // adapter click handler later parses this text back into numbers.
            String monthString = celMonth < 10 ? "0" + celMonth : celMonth + "";
            String dayString = j < 10 ? "0" + j : j + "";

            dateModel.date = celYear + "-" + monthString + "-" + dayString;
            dateModel.Year = celYear;
            dateModel.Month = celMonth;
            dateModel.Day = j;
            // Days before the limit in the earliest month, and days after today in the current
            // month, are marked dateType 1. The route and highlight marks are then skipped for them.
            if ((mActiveMonth == celMonth && j < mActiveDay) ||
                    (month == celMonth && j > day)) {
                dateModel.dateType = 1;
            } else { //显示本月可用的天数
                // A day gets hasRoute when any date in the server list matches its year, month and
                // day. Before that list arrives, no day is marked.
                if (mDateModelList != null && mDateModelList.size() > 0) {
                    for (DateModel dateModel1 : mDateModelList) {
                        if (dateModel1.Year == celYear && dateModel1.Month == celMonth && dateModel1.Day == j) {
                            dateModel.hasRoute = true;
                        }
                    }
                }

                // isToday marks the day picked in showMonth/showDay, not the real current date.
                if (celMonth == showMonth && j == showDay) {
                    dateModel.isToday = true;
                }
            }

            listDataShowTmp.add(dateModel);


        }
        //赋值操作
        listDataShow.addAll(listDataShowTmp);
        mTvYearAndMonth.setText(celYear + "-" + (celMonth < 10 ? "0" + celMonth :
                celMonth));
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }

    PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener mOnAdapterItemClickLisener = new PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener() {
        @Override
        public void onAdapterItemClick(View view, int position) {
            int today1 = position;


            // Splitting the padded date text gives the year, month and day, and parseInt drops the
            // leading zeros.
            String resultArray[] = listDataShow.get(today1).date.split("-");
            showYear = Integer.parseInt(resultArray[0]);
            showMonth = Integer.parseInt(resultArray[1]);
            showDay = Integer.parseInt(resultArray[2]);
            mTvTitle.setText(showYear + "." + (showMonth < 10 ? ("0" + showMonth) : showMonth) + "." + (showDay < 10 ? ("0" + showDay) : showDay));
            mIncludeCalendarContral.setVisibility(View.GONE);
            // isToday is cleared on every cell and set only on the tapped one, so exactly one day
            // is highlighted.
            for (DateModel dateModel : listDataShow) {
                dateModel.isToday = false;
            }
            listDataShow.get(today1).isToday = true;
            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
            // Range 0 tells confirm to query the whole picked day.
            mReplayTime = 0;
            confirm();
        }
    };
    private NewAnimListener mNewAnimListener = new NewAnimListener() {
        // Last progress value for which the panel was refreshed, so repeated reports of the same
        // index do not rebuild the text.
        int temp = 0;

        @Override
        public void progress(int progress) {
            // playIndex and the seek bar follow every report, while the panel refresh is posted to
            // the UI thread.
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
            // When the animation finishes, playback counts as paused. The address of the current
            // point is fetched, and the button shows the play icon.
            isPause = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAddress();
                    updataPlayState();

                }
            });

        }
    };
    /**
     * Indexes of markers that have info windows: positive i for travel entry i-1 and negative -i
     * for alarm entry i-1. initAnim fills this list, and it is passed to showInfoWindow.
     */
    private List<Long> infoWindowPoints = new ArrayList<>();
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(long index) {
            LogUtil.e("停车告警点 " + index);
            // Indexes outside both lists are ignored; for example, with 3 travel and 2 alarm
            // entries only -2 to 3 pass. Index 0 belongs to the plain track spot markers, which
            // open nothing.
            if (index >= mTravelList.size() + 1 || index <= -mAlarmList.size() - 1) {
                return;
            }
            if (index == 0) {
                return;
            }
            // Tapping the marker whose window is already open closes that window instead of
            // reopening it.
            if (mIMapView.isInfoWindowShow()) {
                if (lastP != null && lastP == index) {
                    mIMapView.hideInfoWindow();
                    lastP = null;
                    return;
                }
            }
            lastP = index;

            final InfoWindowCreater infoWindowCreater = new InfoWindowCreater(ReplayActivity.this);

            final LocationData locationData;
            final View infoWindowView;
            int CA;
            // A negative index -i reads alarm entry i-1, and a positive i reads travel entry i-1
            // of the list reversed in initAnim. This matches how the markers were numbered there.
            if (index <= 0) {
                TrackModel.DataBean.AlarmListBean alarmListBean = mAlarmList.get((int) Math.abs(index) - 1);
                locationData = new LocationData(alarmListBean.LA, alarmListBean.LO);
                CA = alarmListBean.CA;
                infoWindowView = infoWindowCreater.create(alarmListBean);
            } else {
                TrackModel.DataBean.TravelListBean travelListBean = mTravelList.get((int) (index - 1));
                locationData = new LocationData(travelListBean.SLA, travelListBean.SLO);

                CA = travelListBean.SA;
                infoWindowView = infoWindowCreater.create(ReplayActivity.this, travelListBean, stopNo);
            }
            // The window is shown at once, then shown again after the address lookup fills in its
            // text.
            mIMapView.showInfoWindow(infoWindowView, locationData, infoWindowPoints);


            // The lookup key is latitude, longitude and the CA or SA value, separated by commas.
            // The call is cancelled if the activity is destroyed first.
            CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", locationData.Latitude + "," + locationData.Longitude + "," + CA)
                    .cancelOnDestroyWith(ReplayActivity.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                String dataItem = (String) result.getDataItem("device_key_device_address");
                                infoWindowCreater.refreshAddress(dataItem);
                                mIMapView.showInfoWindow(infoWindowView, locationData, infoWindowPoints);

                            }

                        }
                    });

        }
    };
    boolean isTD = false;
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move the map. setProgress calls made by the animation listener and
            // the step buttons are skipped here.
            if (fromUser) {
                playIndex = progress;
                mIMapView.setProgress(playIndex);
                refreshControllerUI(true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The animation stays stopped for the whole drag and is rebuilt at the drop point in
            // onStopTrackingTouch.
            isTD = true;
            mIMapView.stopNewAnim(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTD = false;
            // Rebuilds the animation at the dropped index without starting it.
            initNewAnim();
            if (isPause) {
                refreshAddress();
            } else { //运行时拖动
                // Forcing isPause to true lets playPause flip it back and start the rebuilt
                // animation. That animation is kept unless the drop is at index 0, which playPause
                // rebuilds from the start anyway.
                isPause = true;
                if (playIndex != mPoints.size() - 1) {
                    playPause();
                } else { //播放时拖到最后
                    // When the drag ends on the last point, playback stays paused and playIndex
                    // returns to 0, so the next play starts over.
                    updataPlayState();
                    refreshAddress();
                    playIndex = 0;
                }
            }
        }
    };

    private void showTypeSelect() {
        mTimeSelectDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View inflate = View.inflate(this, R.layout.dialog_filter_type, null);

        final CheckBox tv_filter_type_weixing = (CheckBox) inflate.findViewById(R.id.tv_filter_type_weixing);
        final CheckBox tv_filter_type_jizhan = (CheckBox) inflate.findViewById(R.id.tv_filter_type_jizhan);
        final CheckBox tv_filter_type_wifi = (CheckBox) inflate.findViewById(R.id.tv_filter_type_wifi);

        // Boxes are checked by the values found in LocateType, whichever slot holds them.
        int[] locateTypes = mTrackRequestModel.LocateType;
        for (int locateType : locateTypes) {
            switch (locateType) {
                case 1:
                    tv_filter_type_weixing.setChecked(true);
                    break;
                case 2:
                    tv_filter_type_jizhan.setChecked(true);
                    break;
                case 3:
                    tv_filter_type_wifi.setChecked(true);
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
                // type stays 1 only when all three boxes are checked, because each unchecked later
                // box resets it to 0. That case shows the map_filter_type_all text.
                int type = 0;
                String trim = "";
                if (tv_filter_type_weixing.isChecked()) {
                    mTrackRequestModel.LocateType[0] = 1;
                    trim += getString(R.string.map_text_filter_type1) + "+";
                    type = 1;
                } else {
                    mTrackRequestModel.LocateType[0] = 0;
                }
                if (tv_filter_type_jizhan.isChecked()) {
                    mTrackRequestModel.LocateType[1] = 2;
                    trim += getString(R.string.map_text_filter_type2) + "+";
                } else {
                    type = 0;
                    mTrackRequestModel.LocateType[1] = 0;
                }
                if (tv_filter_type_wifi.isChecked()) {
                    mTrackRequestModel.LocateType[2] = 3;
                    trim += getString(R.string.map_text_filter_type3) + "+";
                } else {
                    type = 0;
                    mTrackRequestModel.LocateType[2] = 0;
                }
                // With no box checked, a toast is shown and the dialog stays open.
                if (trim.isEmpty()) {
                    ToastHelper.showToast(getString(R.string.map_filter_type_not_null));
                    return;
                }
                if (type != 0) {
                    trim = getString(R.string.map_filter_type_all);
                } else {
                    // Otherwise the trailing + is cut. For example, the first and third boxes give
                    // the map_text_filter_type1 and map_text_filter_type3 texts joined by one +,
                    // and LocateType becomes 1, 0, 3.
                    trim = trim.substring(0, trim.length() - 1);
                }
                // Refetches with the current mReplayTime and the new location types.
                confirm();
                mTvFilterType.setText(trim);
                mTimeSelectDialog.dismiss();
            }
        });
        mTimeSelectDialog.setView(inflate);
        mTimeSelectDialog.show();
    }

    private void initAnim() {
        // Closes any open info window and resets playback to the first point before the new points
        // are built.
        mIMapView.hideInfoWindow();
        playIndex = 0;
        mPoints.clear();

        List<MarkerItem> mulList2 = new ArrayList<>();
        // Mileage becomes a running total across trips. On a new TID the point's TM is added;
        // within a TID the TM increase since the previous point is added; a TM of 0 copies the
        // previous values. For example, TID/TM pairs 5/2, 5/3, 5/0, 6/1 give Mileage 2, 3, 3, 4.
        for (int i = 0; i < mTrackList.size(); i++) {
            if (i == 0) { //如果是第一个
                mTrackList.get(i).Mileage = mTrackList.get(i).TM;
            } else {
                if (mTrackList.get(i).TID != mTrackList.get(i - 1).TID) {
                    mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM;
                } else {
                    if (mTrackList.get(i).TM == 0) {
                        mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage;
                        mTrackList.get(i).TM = mTrackList.get(i - 1).TM;
                    } else {
                        mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM - mTrackList.get(i - 1).TM;
                    }
                }
            }
            LocationData pointNeat = new LocationData(mTrackList.get(i).LA, mTrackList.get(i).LO);
            mPoints.add(pointNeat);
            // Interior points get spot markers with index 0 that carry the next point's DI. The
            // first and last points get the start and end markers instead, so the track must not
            // be empty.
            if (i != 0 && i != mTrackList.size() - 1) {

                MarkerItem mulit = new MarkerItem(pointNeat, R.mipmap.icon_spot_new, 0, mTrackList.get(i + 1).DI);
                mulList2.add(mulit);
            }
        }
        stopNo = 1;
        infoWindowPoints.clear();
        // The previous fetch's start and end markers and line are removed, so only the current
        // track is drawn.
        if (mStartMarkerId != null) {
            mIMapView.removeMarker(mStartMarkerId);
            mIMapView.removeMarker(mEndMarkerId);
            mIMapView.removeLine(mLineId);
        }
        mStartMarkerId = mIMapView.addMarker(mPoints.get(0), R.mipmap.icon_start
                , 0);
        mEndMarkerId = mIMapView.addMarker(mPoints.get(mPoints.size() - 1), R.mipmap.icon_end, 0);


        // Reversed in place; marker indexes and the click handler both refer to this reversed
        // order.
        Collections.reverse(mTravelList);

        // Only entries with IT 0 get a numbered stop marker, numbered from 1. The marker index i
        // counts every entry, so stop numbers and indexes differ once an entry with another IT is
        // skipped.
        for (int i = 1; i < mTravelList.size() + 1; i++) {
            final TrackModel.DataBean.TravelListBean travelListBean = mTravelList.get(i - 1);
            if (travelListBean.IT == 0) {


                View textView = View.inflate(this, R.layout.view_stop_point, null);
                TextView stopNoView = (TextView) textView.findViewById(R.id.tv_stop_no);
                travelListBean.pno = stopNo;
                stopNoView.setText(String.valueOf(stopNo++));
                LocationData point = new LocationData(travelListBean.SLA, travelListBean.SLO);
                MarkerItem mulit = new MarkerItem(point, textView, i);
                mulList2.add(mulit);
                infoWindowPoints.add((long) i);
            }

        }

        // Alarm markers use indexes -1, -2 and so on, so they never collide with stop indexes or
        // with the 0 of spot markers.
        for (int i = 1; i < mAlarmList.size() + 1; i++) {
            ImageView imageView = (ImageView) View.inflate(this, R.layout.view_amap_image, null);
            imageView.setImageResource(R.mipmap.icon_replay_alarm);

            final TrackModel.DataBean.AlarmListBean alarmListBean = mAlarmList.get(i - 1);
            LocationData point = new LocationData(alarmListBean.LA, alarmListBean.LO);
            MarkerItem mulit = new MarkerItem(point, imageView, -i);
            mulList2.add(mulit);
            infoWindowPoints.add((long) -i);
        }




        // One seek bar step per point, so progress always equals playIndex.
        mSeekBar.setMax(mPoints.size() - 1);
        mLineId = mIMapView.drawLine(mPoints, Color.parseColor("#2962ff"), ScreenUtil.dip2px(this, 4));
        mIMapView.addMoreMarker(mulList2, 2, mOnMarkerClickListener, true);
        if (mPoints != null && mPoints.size() > 0) {
            int margin = ScreenUtil.dip2px(getApplicationContext(), 300);
            mIMapView.setMapBounds(mPoints, margin, margin, false);
        }
        // When isPause is true, as after the range and filter buttons paused playback, this starts
        // the new track from index 0.
        playPause();


    }

    private void refreshControllerUI(boolean isDraggerTime) {
        // The panel views are looked up on the first call only.
        if (mTvPlaybackPlayerControlAndShowTitle == null) {
            //标题
            mTvPlaybackPlayerControlAndShowTitle = (TextView) findViewById(R.id.tv_playback_player_control_and_show_title);
            //时间
            mTvPlaybackPlayerControlAndShowTime = (TextView) findViewById(R.id.tv_playback_player_control_and_show_time);
            //导航类型
            mTvPlaybackPlayerControlAndShowNavigation = (TextView) findViewById(R.id.tv_playback_player_control_and_show_navigation);
            //查看地址
            mTvPlaybackPlayerControlAndShowCheckAddr = (TextView) findViewById(R.id.tv_playback_player_control_and_show_check_addr);

            //当前行程
            mTvPlaybackRealJourney = (TextView) findViewById(R.id.tv_playback_real_journey);
            //总行程
            mTvPlaybackTotalJourney = (TextView) findViewById(R.id.tv_playback_total_journey);
        }

        // The panel is blanked when there is no track or playIndex is past its end, as after a
        // fetch with too few points.
        if (mTrackList.size() == 0 || playIndex >= mTrackList.size()) {
            mTvPlaybackPlayerControlAndShowTitle.setText("");
            mTvPlaybackPlayerControlAndShowTime.setText("");
            mTvPlaybackPlayerControlAndShowNavigation.setText("");
            mTvPlaybackPlayerControlAndShowCheckAddr.setText("");
            mTvPlaybackRealJourney.setText("");
            mTvPlaybackTotalJourney.setText("");
        } else {

            TrackModel.DataBean.TrackListBean trackListBean = mTrackList.get(playIndex);
            //标题
            mTvPlaybackPlayerControlAndShowTitle.setText(mDevice.TN);
            //时间
            mTvPlaybackPlayerControlAndShowTime.setText(trackListBean.LT.length() >= 19 ? TimeZoneUtil.GetGMTStrFromUTCStr(trackListBean.LT.replace("T", " "), "") : " ");
            //导航类型
            String toLocateType = "";
            // LOT 4 and 8 pick the locate_type_jizhan and locate_type_wifi texts, and every other
            // value shows locate_type_weixing.
            switch (trackListBean.LOT) {
                default:
                    toLocateType = getString(R.string.locate_type_weixing);
                    break;
                case 4:
                    toLocateType = getString(R.string.locate_type_jizhan);
                    break;
                case 8:
                    toLocateType = getString(R.string.locate_type_wifi);
                    break;
            }
            mTvPlaybackPlayerControlAndShowNavigation.setText(toLocateType);
            //当前行程
            mTvPlaybackRealJourney.setText(NumberUtil.format(1, trackListBean.Mileage) + "km");
            //总行程
            mTvPlaybackTotalJourney.setText(NumberUtil.format(1, mTrackList.get(mTrackList.size() - 1).Mileage) + "km");

            // While playing or dragging, the address line shows the check-address prompt. While
            // paused it keeps the address fetched by refreshAddress.
            if (!isPause || isDraggerTime) {
                mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(R.color.playback_player_and_show_tv_check_address_color));
                mTvPlaybackPlayerControlAndShowCheckAddr.setText(R.string.playback_player_and_show_check_address);
            }
        }


    }

    //地址查询

    /**
     * 刷新地址栏目
     */
    private void refreshAddress() {
        // Does nothing when there is no track. Otherwise it looks up the address of the point at
        // playIndex, which must be a valid index into mTrackList.
        if (mTrackList.size() == 0) {
            return;
        }
        TrackModel.DataBean.TrackListBean trackListBean = mTrackList.get(playIndex);

        // The loading dialog also blocks range, filter and calendar taps until the answer arrives.
        mLoadingDialog.show();
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", trackListBean.LA + "," + trackListBean.LO + "," + trackListBean.CA)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        if (result.isSuccess()) {
                            String dataItem = (String) result.getDataItem("device_key_device_address");
                            // Black text sets a fetched address apart from the prompt colour set
                            // in refreshControllerUI.
                            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(Color.BLACK);
                            mTvPlaybackPlayerControlAndShowCheckAddr.setText(dataItem);
                        }

                    }
                });
    }


    /**
     * 初始化动画
     */
    public void initNewAnim() {

        // Builds the animation over mPoints starting at playIndex without starting it. Callers
        // decide when startNewAnim runs.
        mIMapView.initNewAnim(mPoints, mInflate,
                0f, 500, mNewAnimListener, playIndex, 4, 0,
                false, Color.parseColor("#00f53d"), false);
    }

    //播放按钮
    public void playPause() {
        LogUtil.e("isPause " + isPause);
        // Playback from the first or last point rebuilds the animation from index 0, so a finished
        // track replays from the start. Any other index resumes where it stopped.
        if (isPause) {
            if (playIndex == mPoints.size() - 1 || playIndex == 0) {
                mIMapView.initNewAnim(mPoints, mInflate,
                        0f, 500, mNewAnimListener, 0, 4, 0,
                        false, Color.parseColor("#00f53d"), false);
            }
            // When resuming mid-track, this starts the animation built earlier, such as the one
            // initNewAnim rebuilt after a seek or a step.
            mIMapView.startNewAnim();
        } else {
            // Pausing also fetches the address of the point where playback stopped.
            mIMapView.stopNewAnim(false);
            refreshAddress();
        }
        isPause = !isPause; //切换播放状态
        updataPlayState();

    }

    /**
     * @param next true =>next ;false =>pre
     */
    public void goAhead(boolean next) {
        // Stepping needs at least two points.
        if (mPoints == null || mPoints.size() <= 1) {
            return;
        }

        // A running animation is stopped first, so stepping always leaves playback paused.
        if (!isPause) {
            mIMapView.stopNewAnim(true);
            isPause = true;
            updataPlayState();
        }

        // The index is clamped to 0 through size-1, so stepping past either end keeps it at that
        // end.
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
        // The animation is rebuilt at the new index, and the map, panel, seek bar and address all
        // follow it.
        initNewAnim();

        mIMapView.setProgress(playIndex);
        refreshControllerUI(false);
        mSeekBar.setProgress(playIndex);
        refreshAddress();

    }

    //更新播放界面
    private void updataPlayState() {
        // The icon follows isPause, so callers must change isPause before calling this.
        if (isPause) {
            mPlayPause.setBackgroundResource(R.mipmap.btn_play_pause_shouhu);
        } else {
            mPlayPause.setBackgroundResource(R.mipmap.btn_play_on_shouhu);
        }

    }

    /**
     * Whether playback was running when the activity paused, so that onResume can restart it.
     */
    boolean animPlayState;

    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
        // Resumes playback only if onPause stopped it.
        if (animPlayState) {
            playPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
        // A running playback is paused together with the activity, and that pause triggers
        // refreshAddress.
        if (!isPause) {
            playPause();
            animPlayState = true;
        } else {
            animPlayState = false;
        }

    }

    @Override
    protected void onDestroy() {
        // The animation is stopped and the map view detached before the map itself is destroyed,
        // ahead of super.onDestroy.
        if (mIMapView != null) {
            mIMapView.stopNewAnim(true);
            mMapContainer.removeAllViews();
            mIMapView.onDestroy();
        }
        super.onDestroy();
    }

}
