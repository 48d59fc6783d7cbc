/*
 * Hosts a map child fragment, a horizontal snapping carousel of devices and a three-stage bottom
 * sheet for the selected device. The sheet stages are the status strip alone, the strip plus the
 * middle row, and the full sheet with the menu list and either travel or vital-sign statistics.
 * Device lists, updates to the selected device and select requests arrive through a dynamic
 * component that is registered only while the fragment is resumed. Each change of selection goes
 * through changeDevice, showMenu and refreshUI. The flags dragging, expandOne and expandTwo are
 * shared by the sheet callback, showMenu and the arrow click, and together they decide which peek
 * height is applied.
 */
package com.solbetix.lander.tracker.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.bean.StatisticGraphBean;
import cn.solbetix.base.bean.TrackStatisByDwmModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.base.widget.dialog.DialogSimple;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.adapter.BottomMenuAdapter;
import com.solbetix.lander.tracker.adapter.DeviceChangeAdapter;
import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.StatisticSignModel;
import com.solbetix.lander.tracker.utils.ScalePagerSnapHelper;
import com.solbetix.lander.tracker.utils.linechart.CustomMarkerView;
import com.solbetix.lander.tracker.utils.linechart.ShowLineChartCustom;
import com.solbetix.lander.tracker.viewmodel.HomeViewModel;
import com.solbetix.lander.tracker.widget.LocationDititalDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen fragment whose header buttons and carousel depend on mParamItem, which setType supplies
 * before the view is built. It also listens for clicks on several header and sheet views, which
 * addListener wires to onClick.
 */
public class LocationFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRvDeviceStatus;
    private RecyclerView mRvBottomSheetBottom;
    private List<Device> mDeviceList = new ArrayList<>();
    private DeviceChangeAdapter mDeviceChangeAdapter;
    private BottomMenuAdapter mBottomMenuAdapter;
    private ScalePagerSnapHelper mPagerSnapHelper;
    private BottomSheetBehavior mBehavior;
    private LinearLayout mLlBottomSheetTop;
    private View mVBottomSheetMiddle;
    private TextView mTvRunStatus;
    private TextView mTvSpeed;
    private ImageView mIvLocationType;
    private TextView mTvLocationDescription;
    private ImageView mIvSignalIntensity;
    private TextView mTvLocationRefreshTime;
    private ImageView mIvBatteryIcon;
    private TextView mTvBatteryPrecent;
    private TextView mTvDeviceAddress;
    private TextView mTvACCSTatus;
    private ImageView mIvTopArrow;
    private View mRoot1;
    private View mRoot2;
    private View mRoot3;

    /**
     * Guards the one-key fence creation: it is set false while the create call is pending and back
     * to true in that call's callback, so repeated YJWL taps are ignored until the reply comes.
     */
    boolean wlczkx = true;

    /**
     * Created with the looper of the thread that constructs the fragment. It runs the delayed
     * carousel reset in showMenu and the delayed map notification in changeDevice.
     */
    private Handler mHandler = new Handler();

    /**
     * Read once per fragment instance. When true, route times are converted to Persian dates and
     * the week chart takes its labels from persianDayName.
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();

    /**
     * Set when onSlide sees STATE_DRAGGING and cleared at the next settle or expand. This lets the
     * snap logic react only to the user's finger and not to state changes made in code.
     */
    private boolean dragging = false;
    //false展开，true收起
    private boolean expandOne = false;

    /**
     * True while the statistics stage (mRoot1/mRoot2 or mRoot3) is open. It is cleared whenever
     * that stage is closed by hiding, by a downward settle or by showMenu.
     */
    private boolean expandTwo = false;
    /**
     * Drives the stage logic of the sheet. onStateChanged opens or closes the statistics stage,
     * and onSlide rotates the arrow and snaps between stages after a drag.
     */
    BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    // A rotation of 180 means onSlide last saw offset 1. The stage is opened only
                    // from the plain first stage, so it cannot open twice while already open.
                    if (mIvTopArrow.getRotation() == 180 && !expandTwo && !expandOne) {
                        expandTwo = true;
                        //展开第二个
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                // The new peek height covers the strip, the menu list and a 10dp
                                // margin. For example, a 120px strip, a 300px list and 10dp at
                                // density 3 (30px) give a peek of 450px, so collapsing now rests
                                // at the full-sheet size.
                                mBehavior.setPeekHeight((mLlBottomSheetTop.getHeight()) + mRvBottomSheetBottom.getHeight() + ScreenUtil.dip2px(getContext(), 10));
                                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                mBehavior.setHideable(true);

                                // IC 17 selects the vital-sign panel mRoot3 and its request. Any
                                // other IC shows the track panels, with mRoot2 shown only if the
                                // last track summary set show2.
                                if (mSelectedDevice.IC != 17) {
                                    mRoot3.setVisibility(View.GONE);
                                    mRoot1.setVisibility(View.VISIBLE);
                                    if (show2) {
                                        mRoot2.setVisibility(View.VISIBLE);
                                    }

                                    showTrackStatis();
                                } else {
                                    mRoot3.setVisibility(View.VISIBLE);
                                    showSignStatis();
                                }
                            }
                        });
                    }
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    // Hiding the sheet while the statistics stage is open closes that stage, so
                    // the next expand starts again from the first stage.
                    if (expandTwo && expandOne) {
                        //折叠第二个
                        expandTwo = false;
                        mRoot1.setVisibility(View.GONE);
                        mRoot2.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Returns early without a selection, because the expand paths below read
            // mSelectedDevice.IC.
            if (mSelectedDevice == null) return;

            // slideOffset runs from 0 at the peek height to 1 when expanded, and is negative on
            // the way to hidden. The arrow therefore turns from 0 to 180 degrees; an offset of 0.5
            // gives 90. Below the peek it stays at 0.
            if (slideOffset >= 0) {
                mIvTopArrow.setRotation(180 * slideOffset);
            } else {
                mIvTopArrow.setRotation(0);
            }

            // This reads the behavior's current state rather than the event. It is DRAGGING while
            // the finger is down and SETTLING after release, which is when the snap decision is
            // made.
            int state = mBehavior.getState();
            switch (state) {
                case BottomSheetBehavior.STATE_DRAGGING:
                    dragging = true;
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    // A settle without a preceding drag was started from code, so it is ignored
                    // here.
                    if (!dragging) return;
                    dragging = false;
                    if (!expandTwo) {
                        // The threshold uses r = middle height / (strip height + list height), and
                        // the sheet collapses to the strip alone below -r/3. With a 60px middle
                        // row, a 120px strip and a 300px list, r is about 0.143 and the threshold
                        // is about -0.048.
                        if (slideOffset < -(mVBottomSheetMiddle.getHeight() * 1.0f / (mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight())) * 1.0f / 3) {
                            if (!expandOne) {
                                expandOne = true;
                                //折叠一个
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The peek shrinks to the strip alone. Turning hideable
                                        // off keeps the sheet from being swiped away while only
                                        // the strip is showing.
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(false);
                                    }
                                });
                            }
                        }
                        // An upward settle past 2r/3 (about 0.095 in the example above) brings the
                        // middle row back when the strip alone was showing.
                        if (slideOffset > (mVBottomSheetMiddle.getHeight() * 1.0f / (mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight())) * 2.0f / 3) {
                            if (expandOne) {
                                expandOne = false;
                                //展开一个
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(true);
                                    }
                                });
                            }
                        }
                    } else {
                        // While the statistics stage is open, a downward settle past -r/3 closes
                        // its panels and returns the peek to strip plus middle row.
                        if (slideOffset < -(mVBottomSheetMiddle.getHeight() * 1.0f / (mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight())) * 1.0f / 3) {
                            //折叠第二个
                            if (expandTwo) {
                                expandTwo = false;
                                mRoot1.setVisibility(View.GONE);
                                mRoot2.setVisibility(View.GONE);
                            }
                            mLlBottomSheetTop.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    mBehavior.setHideable(true);
                                }
                            });
                        }
                    }
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    // Reaching expanded by dragging from the first stage opens the statistics
                    // stage directly. Unlike the onStateChanged path, this one keeps the sheet in
                    // STATE_EXPANDED.
                    if (dragging && !expandTwo) {
                        dragging = false;
                        expandOne = false;
                        expandTwo = true;
                        //展开第二个
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                mBehavior.setPeekHeight((mLlBottomSheetTop.getHeight()) + mRvBottomSheetBottom.getHeight() + ScreenUtil.dip2px(getContext(), 10));
                                mBehavior.setHideable(true);
                                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                if (mSelectedDevice.IC != 17) {
                                    mRoot3.setVisibility(View.GONE);
                                    mRoot1.setVisibility(View.VISIBLE);
                                    if (show2) {
                                        mRoot2.setVisibility(View.VISIBLE);
                                    }
                                    showTrackStatis();
                                } else {
                                    mRoot3.setVisibility(View.VISIBLE);
                                    showSignStatis();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };
    /**
     * QueryTag and Tag are always set together by the radio group: "1" and "0" for day, "3" and
     * "1" for week. QueryTag goes to the track summary request, while Tag goes to the graph
     * request and picks the weekday axis.
     */
    private String QueryTag = "1";
    private String Tag = "0";

    /**
     * Records whether the last track summary had non-zero start coordinates. It is reset at each
     * request and read when the statistics stage opens, to decide whether mRoot2 shows.
     */
    private boolean show2 = false;

    private TextView mTvRunning, mTvDistance, mTvOffline, mTvStop, mTvAvgSpeed, mTvTotalTrips;
    private TextView mTvRouteStartTime, mTvRouteEndTime, mTvRouteStartAddr, mTvRouteEndAddr, mTvRouteMileage, mTvRouteDuration, mTvRouteSpeed;
    private LineChart mLcRunSituation, mLcRunSituationWeek,lc_run_situation;
    /**
     * Holds "start,end" from the last summary, each trimmed to 19 characters. The root2 click
     * passes it to trail replay, and it is null while a request is pending.
     */
    private String trailReplayTime;
    /**
     * Both are re-read on every menu click. An empty stored tip means the map is available
     * (map_ok); otherwise the tip text is shown as a toast.
     */
    private String str_available_tip;
    private boolean map_ok;

    private TextView mTvVoltage;

    private TextView mTVSignTimeText;

    private TextView mTVboText;

    private TextView mTVbpText;

    private TextView mTVbtText;

    private TextView mTVcoText;

    private TextView mTVhrText;

    private TextView mTVrrText;

    private TextView mTVSignTime;

    private TextView mTVco;

    private TextView mTVrr;

    private TextView mTVbt;

    private TextView mTVhr;

    private TextView mTVbp;

    private TextView mTVbo;

    /**
     * A yyyyMMdd string taken when subscribeUI runs, once per created view, and used as the day
     * for the vital-sign query.
     */
    private String currentTime;
    private HomeViewModel mHomeViewModel;

    private LineChart lc_sign_situation;
    /**
     * Refilled on every sign result and handed to the sign chart.
     */
    private List<StatisticSignModel> listSignStatistic = new ArrayList<>();

    private RadioGroup mRgDateSelect;
    private RadioButton mRbDateDay;
    private RadioButton mRbDateWeek;

    /**
     * initView must run before addListener, because the click targets are looked up in the
     * inflated view. subscribeUI creates the view model that showSignStatis needs later, when the
     * sheet is expanded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        initView(view);


        addListener(view, R.id.iv_head_right, R.id.rl_return, R.id.tv_location_description, R.id.iv_top_arrow, R.id.root2, R.id.iv_location_type);
        getMapFragment();
        subscribeUI();
        return view;
    }

    private void initView(View view) {
        //header height below API 19
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout head = view.findViewById(R.id.head);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
            params.height = ScreenUtil.dip2px(getActivity(), 48);
            head.setLayoutParams(params);
        }
        ImageView ivBack = view.findViewById(R.id.head_iv_back);
        ImageView ivRight = view.findViewById(R.id.iv_head_right);
        // Only mParamItem 0 turns the header into search and list buttons. Other values leave the
        // header as inflated, and there rl_return finishes the activity.
        if (mParamItem == 0) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setImageResource(R.mipmap.nav_btn_search);
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(R.mipmap.icon_list);
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.location_title);

        mRvDeviceStatus = view.findViewById(R.id.rv_device_status);
        mRvDeviceStatus.setHasFixedSize(true);
        ((SimpleItemAnimator) mRvDeviceStatus.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvDeviceStatus.setLayoutManager(layoutManager);
        mDeviceChangeAdapter = new DeviceChangeAdapter(getContext(), mDeviceList);
        mRvDeviceStatus.setAdapter(mDeviceChangeAdapter);

        // The carousel stays invisible until showMenu slides it in for the first selected device.
        mRvDeviceStatus.setVisibility(View.INVISIBLE);
        mPagerSnapHelper = new ScalePagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(mRvDeviceStatus);
        // Snapping to a card selects its device. Empty lists and out-of-range positions are
        // ignored, and false is passed because the device is already in mDeviceList.
        mPagerSnapHelper.setOnSelectedPositionChangedListener(new ScalePagerSnapHelper.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int position) {
                if (mDeviceList.size() == 0) return;
                if (position < 0 || position > mDeviceList.size() - 1) return;

                Device device = mDeviceList.get(position);
                changeDevice(device, false);
            }
        });

        // The sheet starts hidden and is brought up by showMenu once there is a selection.
        mBehavior = BottomSheetBehavior.from(view.findViewById(R.id.ll_bottom_sheet));
        mLlBottomSheetTop = view.findViewById(R.id.ll_bottom_sheet_top);
        mVBottomSheetMiddle = view.findViewById(R.id.v_bottom_sheet_middle);
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBehavior.setBottomSheetCallback(mBottomSheetCallback);

        mRvBottomSheetBottom = view.findViewById(R.id.rv_bottom_sheet_bottom);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvBottomSheetBottom.setLayoutManager(layoutManager);
        mBottomMenuAdapter = new BottomMenuAdapter(getContext());
        mBottomMenuAdapter.setOnItemClickListener(mOnItemClickListener);
        mRvBottomSheetBottom.setAdapter(mBottomMenuAdapter);


        mTvRunStatus = view.findViewById(R.id.tv_run_status);//运行状态
        mTvVoltage = view.findViewById(R.id.tv_voltage);
        mTvSpeed = view.findViewById(R.id.tv_speed);//当前速度
        mIvLocationType = view.findViewById(R.id.iv_location_type);//GPS,WiFI,基站
        mTvLocationDescription = view.findViewById(R.id.tv_location_description);//定位状态
        mIvSignalIntensity = view.findViewById(R.id.iv_signal_intensity);//信号强度
        mTvLocationRefreshTime = view.findViewById(R.id.tv_location_refresh_time);//刷新时间
        mTvBatteryPrecent = view.findViewById(R.id.tv_battery_precent);//电量百分比
        mTvACCSTatus = view.findViewById(R.id.tv_acc_status);
        mIvBatteryIcon = view.findViewById(R.id.iv_battery_icon);//电池状态图标
        mTvDeviceAddress = view.findViewById(R.id.tv_device_address);//设备地址

        mIvTopArrow = view.findViewById(R.id.iv_top_arrow);
        // The cast requires the arrow image in the layout to be an AnimationDrawable. The
        // animation is started once and keeps running.
        AnimationDrawable animationDrawable = (AnimationDrawable) mIvTopArrow.getDrawable();
        animationDrawable.start();

        mRoot1 = view.findViewById(R.id.root1);
        mRoot2 = view.findViewById(R.id.root2);
        mRoot3 = view.findViewById(R.id.root3);

        mTvRunning = view.findViewById(R.id.tv_running);
        mTvTotalTrips = view.findViewById(R.id.tv_total_trips);
        mTvDistance = view.findViewById(R.id.tv_distance);
        mTvOffline = view.findViewById(R.id.tv_offline);
        mTvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        mTvStop = view.findViewById(R.id.tv_stop);

        mTvRouteStartTime = view.findViewById(R.id.tv_route_start_time);
        mTvRouteEndTime = view.findViewById(R.id.tv_route_end_time);
        mTvRouteStartAddr = view.findViewById(R.id.tv_route_start_addr);
        mTvRouteEndAddr = view.findViewById(R.id.tv_route_end_addr);
        mTvRouteMileage = view.findViewById(R.id.tv_route_mileage);
        mTvRouteDuration = view.findViewById(R.id.tv_route_duration);
        mTvRouteSpeed = view.findViewById(R.id.tv_route_speed);

        mLcRunSituation = view.findViewById(R.id.lc_run_situation);
        mLcRunSituationWeek = view.findViewById(R.id.lc_run_situation_week);

        mTVSignTime = view.findViewById(R.id.text_sign_time);
        mTVbt = view.findViewById(R.id.tv_bt);
        mTVbo = view.findViewById(R.id.tv_bo);
        mTVbp = view.findViewById(R.id.tv_bp);
        mTVhr = view.findViewById(R.id.tv_hr);
        mTVrr = view.findViewById(R.id.tv_rr);
        mTVco = view.findViewById(R.id.tv_co);

        mTVbtText = view.findViewById(R.id.tv_bt_text);
        mTVboText = view.findViewById(R.id.tv_bo_text);
        mTVbpText = view.findViewById(R.id.tv_bp_text);
        mTVhrText = view.findViewById(R.id.tv_hr_text);
        mTVrrText = view.findViewById(R.id.tv_rr_text);
        mTVcoText = view.findViewById(R.id.tv_co_text);

        // Each vital-sign label gets its unit appended in parentheses. The cough count uses a
        // localized unit string.
        mTVbtText.setText(getString(R.string.location_sign_text_tp) + "(℃)");
        mTVboText.setText(getString(R.string.location_sign_text_oxy) + "(%)");
        mTVbpText.setText(getString(R.string.location_sign_text_mmhg) + "(mmhg)");
        mTVhrText.setText(getString(R.string.location_sign_text_bpm) + "(bpm)");
        mTVrrText.setText(getString(R.string.location_sign_text_cpm) + "(cpm)");
        mTVcoText.setText(getString(R.string.location_sign_text_cough) + "(" + getString(R.string.location_sign_times_unit) + ")");

        lc_sign_situation = view.findViewById(R.id.lc_sign_situation);

        mRgDateSelect = view.findViewById(R.id.rg_date_select);
        mRbDateDay = view.findViewById(R.id.rb_date_day);
        mRbDateWeek = view.findViewById(R.id.rb_date_week);

        // Changing day or week sets both tags together and re-requests the summary and graph for
        // the selected device.
        mRgDateSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                QueryTag = checkedId == R.id.rb_date_day ? "1" : "3";
                Tag = checkedId == R.id.rb_date_day ? "0" : "1";
                showTrackStatis();
            }
        });
    }

    /**
     * currentTime is refreshed on every call, but the view model is created only once per fragment
     * instance. ViewModelProviders scopes it to this fragment.
     */
    private void subscribeUI() {
        currentTime = TimeUtil.getCurrentTime("yyyyMMdd");
        if (this.mHomeViewModel != null){
            return;
        }
        HomeViewModel.Factory factory = new HomeViewModel.Factory(new AppDataRepository());
        this.mHomeViewModel = ViewModelProviders.of(this, factory).get(HomeViewModel.class);


    }


    private void showSignStatis() {
        // Asks the view model for the six listed field codes for the selected device on
        // currentTime. The codes are passed as one comma-separated string.
        LiveData<List<StatisticSignModel>> signList = mHomeViewModel.getSignList("BT,HR,BO,BP,RR,CO", String.valueOf(
                mSelectedDevice.II), currentTime);
        // One observer at a time: each opening of the panel observes again.
        signList.removeObservers(this);
        signList.observe(this, new Observer<List<StatisticSignModel>>() {
            @Override
            public void onChanged(List<StatisticSignModel> signModels) {
                listSignStatistic.clear();
                // The last element of a non-empty result supplies the numbers shown in the text
                // views, and the whole list feeds the chart.
                if (signModels.size() > 0) {
                    listSignStatistic.addAll(signModels);
                    StatisticSignModel statisticSignModel = signModels.get(signModels.size() - 1);

                    // BO, HR and RR show "--" when they are 0.0 and are otherwise truncated to
                    // int, so 97.6 shows as 97. CO shows "--" for 0. BP and BT are printed as they
                    // are.
                    mTVbo.setText(String.valueOf(statisticSignModel.BO == 0.0 ? "--" : (int) statisticSignModel.BO));
                    mTVbp.setText(String.valueOf(statisticSignModel.BP));
                    mTVbt.setText(String.valueOf(statisticSignModel.BT));
                    mTVhr.setText(String.valueOf(statisticSignModel.HR == 0.0 ? "--" : (int) statisticSignModel.HR));
                    mTVrr.setText(String.valueOf(statisticSignModel.RR == 0.0 ? "--" : (int) statisticSignModel.RR));
                    mTVco.setText(String.valueOf(statisticSignModel.CO == 0 ? "--" : statisticSignModel.CO));
                    // Replacing "T" and keeping the first 19 characters gives a "date time" string
                    // for the UTC-to-local conversion. A DT shorter than 19 characters would make
                    // substring throw.
                    String utc = statisticSignModel.DT.replace("T", " ").substring(0, 19);
                    String gmtStrFromUTCStr = TimeZoneUtil.GetGMTStrFromUTCStr(utc, "");
                    mTVSignTime.setText(String.valueOf(gmtStrFromUTCStr));
                    // A line needs at least two points. With exactly one reading, the chart is
                    // cleared and shows the no-data text instead.
                    if (signModels.size()>1) {
                        ShowLineChartCustom.drawLineChart(lc_sign_situation, listSignStatistic, getActivity());
                    } else{
                        lc_sign_situation.clear();
                        lc_sign_situation.setNoDataText(getString(R.string.text_no_data));
                        lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(getContext(),R.color.main_graw));
                    }
                } else {
                    mTVbo.setText("--");
                    mTVbp.setText("--");
                    mTVbt.setText("--");
                    mTVhr.setText("--");
                    mTVrr.setText( "--");
                    mTVco.setText(  "--");
                    mTVSignTime.setText("--");
                    lc_sign_situation.clear();
                    lc_sign_situation.setNoDataText(getString(R.string.text_no_data));
                    lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(getContext(),R.color.main_graw));
                }
            }
        });
    }

    private void showTrackStatis() {
        //获取当前时间,周则取本周第一天
        Calendar calendar = Calendar.getInstance();
        // Both tags switch together, so either check means week mode. DAY_OF_WEEK is 1 for Sunday,
        // so adding 1 - DAY_OF_WEEK moves back to Sunday; a Wednesday (4) moves back 3 days.
        if (QueryTag.equals("3") || Tag.equals("1"))
            // 获得当前日期是一个星期的第几天
            calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + 1);
        // The date is built as yyyyMMdd with zero padding. Calendar months start at 0, hence the
        // +1: March 7 becomes "0307" after the year.
        String Date = calendar.get(Calendar.YEAR) + "";
        int month = calendar.get(Calendar.MONTH) + 1;
        Date += (month < 10 ? "0" + month : month) + "";
        int i = calendar.get(Calendar.DATE);
        Date += (i < 10 ? "0" + i : i) + "";
        // The loading dialog is dismissed only in the summary callback; the graph request below
        // never touches it.
        show2 = false;
        mLoadingDialog.show();
        trailReplayTime = null;

        // The summary request sends II under the key IMEI, plus QueryTag and Date. It is cancelled
        // when this fragment is destroyed, so the callback does not run after that.
        CC.obtainBuilder("component_statistics").setActionName("statistics_get_track_statis_by_dwm")
                .addParam("IMEI", String.valueOf(mSelectedDevice.II))
                .addParam("QueryTag", QueryTag)
                .addParam("Date", Date)
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                mLoadingDialog.dismiss();
                // The result item is cast without a check. It needs to be non-null, with Code 1
                // and non-null Data, before any view changes; otherwise the views keep their
                // earlier values.
                BaseModel<TrackStatisByDwmModel> baseModelTrackStatisByDwm =
                        (BaseModel<TrackStatisByDwmModel>) result.getDataItem("statistics_key_track_statis");
                if (baseModelTrackStatisByDwm != null) {
                    if (baseModelTrackStatisByDwm.Code == 1) {
                        if (baseModelTrackStatisByDwm.Data != null) {
                            TrackStatisByDwmModel trackStatisByDwm = baseModelTrackStatisByDwm.Data;
                            // Non-zero start coordinates make the route panel eligible. The panel
                            // becomes visible now only if the statistics stage is open; otherwise
                            // show2 remembers the result for when it opens.
                            if (trackStatisByDwm.StartLatitude != 0 && trackStatisByDwm.StartLongitude != 0) {
                                show2 = true;
                                if (expandTwo) {
                                    mRoot2.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mRoot2.setVisibility(View.GONE);
                            }

                            //本周 本日,运动耗时
                            mTvRunning.setText(getTime(trackStatisByDwm.TD));
                            // Stop and offline times are always written as "00:00" here, whatever
                            // the result.
                            mTvStop.setText("00:00");
                            mTvOffline.setText("00:00");

                            //里程,平均速度,总行程数
                            mTvDistance.setText("" + NumberUtil.format(1, trackStatisByDwm.TM));
                            mTvAvgSpeed.setText("" + NumberUtil.format(1, trackStatisByDwm.AS));
                            mTvTotalTrips.setText(String.valueOf(trackStatisByDwm.TT));

                            // The trail times use the raw UTC strings, while the route text views
                            // below use converted local times.
                            trailReplayTime = trackStatisByDwm.StartTime.replace("T", " ").substring(0, 19) + "," + trackStatisByDwm.EndTime.replace("T", " ").substring(0, 19);
                            String tvRouteStartTime = TimeZoneUtil.GetGMTStrFromUTCStr(trackStatisByDwm.StartTime.replace("T", " "), "");
                            String tvRouteEndTime = TimeZoneUtil.GetGMTStrFromUTCStr(trackStatisByDwm.EndTime.replace("T", " "), "");
                            if (isPersian) {
                                tvRouteStartTime = TimeUtil.civilDateToPersianDate(tvRouteStartTime);
                                tvRouteEndTime = TimeUtil.civilDateToPersianDate(tvRouteEndTime);
                            }
                            mTvRouteStartTime.setText(tvRouteStartTime);
                            //结束和开始是同一天 就不再显示结束的日期
                            if (tvRouteEndTime.substring(0, 10).endsWith(tvRouteStartTime.substring(0, 10))) {
                                tvRouteEndTime = tvRouteEndTime.substring(10, tvRouteEndTime.length());
                            }
                            mTvRouteEndTime.setText(tvRouteEndTime);

                            // Start and end addresses are looked up with two independent calls,
                            // each sending "latitude,longitude,CA". Each updates its own view and
                            // only on success, so a failed lookup leaves the previous address
                            // shown.
                            CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                                    .addParam("device_key_latlog", trackStatisByDwm.StartLatitude + "," + trackStatisByDwm.StartLongitude + "," + mSelectedDevice.CA)
                                    .cancelOnDestroyWith(LocationFragment.this)
                                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (result.isSuccess()) {
                                        String address = (String) result.getDataItem("device_key_device_address");
                                        mTvRouteStartAddr.setText(address);
                                    }
                                }
                            });

                            CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                                    .addParam("device_key_latlog", trackStatisByDwm.EndLatitude + "," + trackStatisByDwm.EndLongitude + "," + mSelectedDevice.CA)
                                    .cancelOnDestroyWith(LocationFragment.this)
                                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (result.isSuccess()) {
                                        String address = (String) result.getDataItem("device_key_device_address");
                                        mTvRouteEndAddr.setText(address);
                                    }
                                }
                            });

                            // The route duration, speed and mileage reuse TD, AS and TM from the
                            // same model as the summary figures above, here with unit strings
                            // appended.
                            mTvRouteDuration.setText(getTime(trackStatisByDwm.TD));

                            mTvRouteSpeed.setText(NumberUtil.format(1, trackStatisByDwm.AS) + LocationFragment.this.getString(R.string.playback_item_speed_unit));
                            mTvRouteMileage.setText(NumberUtil.format(1, trackStatisByDwm.TM) + LocationFragment.this.getString(R.string.playback_item_mileage_unit));
                        }
                    }
                }
            }
        });

        // The Fields codes are listed in the same order as the six series cases in drawLineChart.
        // This request runs in parallel with the summary request and does not wait for it.
        CC.obtainBuilder("component_statistics").setActionName("statistics_get_statis_graphlist")
                .addParam("IMEI", String.valueOf(mSelectedDevice.II))
                .addParam("Tag", Tag)
                .addParam("Date", Date)
                .addParam("Fields", "TM,SP,GSM,OV,CLT,ROL")
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                BaseModel<List<StatisticGraphBean>> baseModeList =
                        (BaseModel<List<StatisticGraphBean>>) result.getDataItem("statistics_key_graph_statis");
                // A failed call brings no model.
                if (baseModeList != null && baseModeList.Data != null && baseModeList.Data.size() > 0) {
                    drawLineChart(baseModeList.Data);
                }
            }
        });
    }

    /**
     * Converts seconds to "HH:mm", truncating leftover seconds: 3725 gives 1 hour, 125 seconds
     * remain, 2 minutes, so "01:02". Hours of 100 or more print three digits.
     */
    private String getTime(int time) {
        int iTime;
        iTime = time / 3600;
        time -= 3600 * iTime;
        int iTime1 = time / 60;
        String time_str = (iTime < 10 ? "0" + iTime : iTime) + ":" + (iTime1 < 10 ? "0" + iTime1 : iTime1);
        return time_str;
    }
    /**
     * The x-axis labels, rebuilt on every draw and shared with the axis formatter and the marker
     * view.
     */
    private final ArrayList<String> timeStr = new ArrayList<>();
    /**
     * Series names by index, loaded from resources on the first draw only.
     */
    private final String[] titles = new String[6];
    /**
     * One colour per series index, also handed to the marker view so its rows match the lines.
     */
    private final int[] colors = new int[]{
            Color.parseColor("#1f7efb"),
            Color.parseColor("#7dc91f"),
            Color.parseColor("#fc7320"),
            Color.parseColor("#895be8"),
            Color.parseColor("#f62929"),
            Color.parseColor("#ffdb00"),
    };
    /**
     * Picks the week or the day chart from Tag, rebuilds the labels, restyles the chart, then
     * converts the bean list into six line series.
     */
    private void drawLineChart(List<StatisticGraphBean> statisticGraphBeanList) {
        timeStr.clear();

        if (titles[0] == null) {
            titles[0] = getContext().getString(R.string.statistics_title_distance);
            titles[1] = getContext().getString(R.string.statistics_title_speed);
            titles[2] = getContext().getString(R.string.statistics_title_gsmrate);
            titles[3] = getContext().getString(R.string.statistics_title_outvoltage);
            titles[4] = getContext().getString(R.string.statistics_title_coolanttemp);
            titles[5] = getContext().getString(R.string.statistics_title_remainoil);
        }

        // Week mode uses seven labels starting at Sunday, matching the Sunday start date computed
        // in showTrackStatis. The Persian list is used in its stored order, and only the week
        // chart is left visible.
        if (Tag.equals("1")) {
            if (isPersian) {
                timeStr.add(persianDayName[0]);
                timeStr.add(persianDayName[1]);
                timeStr.add(persianDayName[2]);
                timeStr.add(persianDayName[3]);
                timeStr.add(persianDayName[4]);
                timeStr.add(persianDayName[5]);
                timeStr.add(persianDayName[6]);
            } else {
                timeStr.add(getString(R.string.text_battery_and_temp_sunday));
                timeStr.add(getString(R.string.text_battery_and_temp_monday));
                timeStr.add(getString(R.string.text_battery_and_temp_tuesday));
                timeStr.add(getString(R.string.text_battery_and_temp_wednesday));
                timeStr.add(getString(R.string.text_battery_and_temp_thurday));
                timeStr.add(getString(R.string.text_battery_and_temp_friday));
                timeStr.add(getString(R.string.text_battery_and_temp_saturday));
            }
            lc_run_situation = mLcRunSituationWeek;
            mLcRunSituation.setVisibility(View.GONE);
            mLcRunSituationWeek.setVisibility(View.VISIBLE);

        } else {
            // Day mode uses 96 quarter-hour labels: i / 4 gives the hour and i % 4 picks the
            // minute suffix, so i = 37 gives "9:15". Hours are not zero-padded.
            for (int i = 0; i < 96; i++) {
                String str_hor = "";
                switch (i % 4) {
                    case 0:
                        str_hor = ":00";
                        break;
                    case 1:
                        str_hor = ":15";
                        break;
                    case 2:
                        str_hor = ":30";
                        break;
                    case 3:
                        str_hor = ":45";
                        break;
                }
                timeStr.add(i / 4 + str_hor);
            }
            lc_run_situation = mLcRunSituation;
            mLcRunSituation.setVisibility(View.VISIBLE);
            mLcRunSituationWeek.setVisibility(View.GONE);
        }
        lc_run_situation.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });

        lc_run_situation.setDrawGridBackground(false);
        lc_run_situation.getDescription().setEnabled(false);
        lc_run_situation.setDrawBorders(false);
        lc_run_situation.getAxisLeft().setEnabled(false);
        lc_run_situation.getAxisRight().setEnabled(false);
        // Both axes are hidden, but their minimum is pinned at 0 so the lines keep a zero
        // baseline.
        lc_run_situation.getAxisLeft().setAxisMinimum(0f);
        lc_run_situation.getAxisRight().setAxisMinimum(0f);
        XAxis xAxis = lc_run_situation.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // The axis length follows the label count (95 for day, 6 for week), not the number of
        // returned points.
        xAxis.setAxisMaximum(timeStr.size() - 1);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values past the end of the label list get an empty label rather than an index
                // error.
                if (value >= timeStr.size() || timeStr.get((int) value) == null)
                    return "";
                return timeStr.get((int) value);
            }
        });

        lc_run_situation.setTouchEnabled(true);
        lc_run_situation.setDragEnabled(true);
        lc_run_situation.setScaleEnabled(true);

        lc_run_situation.setDoubleTapToZoomEnabled(false);
        lc_run_situation.setScaleYEnabled(false);//设置Y轴缩放是否可用

        // Horizontal zoom is limited to between 1x and 20x.
        lc_run_situation.getViewPortHandler().setMinMaxScaleX(1f, 20f);
        //图例
        Legend legend = lc_run_situation.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);//TOP
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);//CENTER
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);//图例样式由方形变为圆形
        legend.setWordWrapEnabled(true);
        lc_run_situation.resetTracking();

        // The rows are transposed: each bean gives one value to each of the six series, so three
        // beans produce six lists of three floats. The lists are created while reading the first
        // bean and reused for the rest.
        List<List<Float>> lineDataList = new ArrayList<>();
        for (int j = 0; j < statisticGraphBeanList.size(); j++) {
            StatisticGraphBean statisticGraphBean = statisticGraphBeanList.get(j);
            for (int k = 0; k < 6; k++) {
                List<Float> lineData;
                if (j == 0) {
                    lineData = new ArrayList<>();
                    lineDataList.add(lineData);
                } else {
                    lineData = lineDataList.get(k);
                }
                float f = 0f;
                switch (k) {
                    case 0:
                        f = (float) statisticGraphBean.TM;
                        break;
                    case 1:
                        f = (float) statisticGraphBean.SP;
                        break;
                    case 2:
                        f = statisticGraphBean.GSM;
                        break;
                    case 3:
                        f = (float) statisticGraphBean.OV;
                        break;
                    case 4:
                        f = statisticGraphBean.CLT;
                        break;
                    case 5:
                        f = (float) statisticGraphBean.ROL;
                        break;
                }
                lineData.add(f);
            }
        }

        ArrayList<ILineDataSet> dataSetList = new ArrayList<>();
        for (int j = 0; j < lineDataList.size(); j++) {
            List<Entry> values = new ArrayList<>();
            List<Float> lineData = lineDataList.get(j);
            // The x value of each entry is its index, so the k-th bean is plotted at label k.
            for (int k = 0; k < lineData.size(); k++) {
                float f = lineData.get(k);
                values.add(new Entry(k, f));
            }

            LineDataSet set;
            set = new LineDataSet(values, titles[j]);
            set.setLineWidth(2);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set.setColor(colors[j]);
            set.setCircleColor(colors[j]);
            dataSetList.add(set);
        }

        // The marker gets the same data sets, colours and labels so that it can list every series
        // at the touched index.
        CustomMarkerView mv = new CustomMarkerView(getContext(), dataSetList, colors, timeStr);
        mv.setChartView(lc_run_situation); // For bounds control
        lc_run_situation.setMarker(mv); // Set the marker to the chart

        LineData data = new LineData(dataSetList);
        lc_run_situation.setData(data);
        lc_run_situation.invalidate();
    }


    /**
     * Every id must exist in the given view, or findViewById returns null and the call throws.
     */
    protected void addListener(View view, int... ids) {
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    private void getMapFragment() {
        // A synchronous call. The returned fragment, if any, is added into fl_map_container on
        // every view creation.
        CCResult result = CC.obtainBuilder("component_map").setActionName("map_get_agent_map_fragment").build().call();
        Fragment fragment = (Fragment) result.getDataItem("map_key_agent_fragment");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_map_container, fragment)
                    .commit();
        }
    }

    /**
     * Null until a device is chosen. It is shared by the sheet callback, the menu handler, the
     * dynamic component and refreshUI.
     */
    private Device mSelectedDevice;
    BottomMenuAdapter.OnItemClickListener mOnItemClickListener = new BottomMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final Menu menu) {
            // A menu entry whose FU starts with "http" opens as a web page and returns before the
            // selection check, so it works even with no device selected.
            if (!TextUtils.isEmpty(menu.FU)) {
                if (menu.FU.startsWith("http")) {
                    CC.obtainBuilder("component_web")
                            .setActionName("web_show_url")
                            .addParam("web_key_title", menu.FN)
                            .addParam("web_key_url", menu.FU)
                            .build()
                            .call();
                    return;
                }
            }

            if (mSelectedDevice == null)
                return;
            str_available_tip = SPUtil.getString("is_map_available", "");
            map_ok = TextUtils.isEmpty(str_available_tip);
            // FC is upper-cased, so codes match regardless of case. Codes not listed here fall to
            // default and show the need-update toast.
            switch (menu.FC.toUpperCase()) {
                case "DDHH":
                    CC.obtainBuilder("component_individual_and_student").setActionName("individual_and_student_make_call")
                            .setContext(getActivity())
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKMapNaviPage", "导航页");
                    break;
                case "JJDD":
                    CC.obtainBuilder("component_individual_and_student").setActionName("individual_and_student_monitor")
                            .setContext(getActivity())
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                case "WZXQ":
                    // The dialog is created on first use and reused, with the current device set
                    // each time before showing.
                    if (mLocationDititalDialog == null) {
                        mLocationDititalDialog = new LocationDititalDialog(getContext());
                    }
                    mLocationDititalDialog.setData(mSelectedDevice);
                    mLocationDititalDialog.show();
                    break;
                case "SBXQ":
                    CC.obtainBuilder("component_device").setActionName("device_open_device_info")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                case "YJWL":
                    // A YJWL tap does nothing while a create call is pending, and shows the stored
                    // tip when the map is unavailable. A fence with a positive FenceId leads to a
                    // confirm-and-delete dialog; otherwise a fence is created.
                    if (!wlczkx) return;
                    if (!map_ok) {
                        ToastHelper.showToast(str_available_tip);
                        return;
                    }
                    if (mSelectedDevice.deviceFence != null && mSelectedDevice.deviceFence.FenceId > 0) {
                        new DialogSimple(getContext()).setTitle(R.string.confim_dialog)
                                .setPositiveButton(null, new DialogSimple.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        CC.obtainBuilder("component_fence").setActionName("fence_delete_one_key_fence")
                                                .addParam("map_key_selected_device", mSelectedDevice)
                                                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                                            @Override
                                            public void onResult(CC cc, CCResult result) {
                                                wlczkx = true;
                                                if (result.isSuccess()) {
                                                    // After a successful delete the fence is cleared
                                                    // locally and the map loop is restarted with the
                                                    // updated device.
                                                    mSelectedDevice.deviceFence = null;
                                                    CC.obtainBuilder("component_dynamic_main_map")
                                                            .setActionName("dynamic_main_map_restart_loop")
                                                            .addParam("map_key_selected_device", mSelectedDevice)
                                                            .build()
                                                            .call();
                                                } else {
                                                    LogUtil.e(result.getErrorMessage());
                                                }
                                            }
                                        });
                                        UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKDeleteOneKeyFenceClickEvent", "删除一键围栏");
                                    }
                                }).show();
                    } else {
                        wlczkx = false;
                        CC.obtainBuilder("component_fence").setActionName("fence_set_one_key_fence")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                wlczkx = true;
                                if (result.isSuccess()) {
                                    Device device = (Device) result.getDataItem("map_key_selected_device");
                                    // The reply is applied only if it is for the device that is
                                    // still selected; a reply for an earlier selection is dropped.
                                    if (device.II != mSelectedDevice.II)
                                        return;
                                    mSelectedDevice.deviceFence = device.deviceFence;
                                    CC.obtainBuilder("component_dynamic_main_map")
                                            .setActionName("dynamic_main_map_restart_loop")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build()
                                            .call();
                                } else {
                                    LogUtil.e(result.getErrorMessage());
                                }
                            }
                        });
                        UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKCreateOneKeyFenceClickEvent", "创建一键围栏");
                    }
                    break;
                case "QXTJ":
                    CC.obtainBuilder("component_statistics").setActionName("statistics_open_travel")
                            .addParam("map_key_selected_device", mSelectedDevice).build().call();
                    break;
                case "GJHF":
                    if (map_ok) {
                        CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build().call();
                    } else {
                        ToastHelper.showToast(str_available_tip);
                    }
                    break;
                case "ZZZZ":
                    if (map_ok) {
                        CC.obtainBuilder("component_map").setActionName("map_open_realtime")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build().call();
                    } else {
                        ToastHelper.showToast(str_available_tip);
                    }
                    break;
                case "DAOH":
                    CC.obtainBuilder("component_map").setActionName("map_open_trace")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                case "ZZLL":
                    if (mSelectedDevice == null) {
                        return;
                    }
                    // The command page URL is built from the base URL with the device's II, the
                    // user token, the language and origin=2 as query parameters.
                    String cmdUrl = NetRequest.sBaseUrl + "static/cmd/cmd.html";
                    cmdUrl += ("?imeis=" + mSelectedDevice.II + "&token=" + User.sToken + "&lang=" + MultilingualUtil.getURLLanguage()) + "&origin=2";
                    CC.obtainBuilder("component_web")
                            .setActionName("web_show_url")
                            .addParam("web_key_url", cmdUrl)
                            .addParam("web_key_title", getString(R.string.order_text))
                            .build()
                            .call();
                    break;
                case "GGJJ":
                    CC.obtainBuilder("component_msg").setActionName("msg_open_device_msg")
                            .addParam("msg_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                case "CYGL":
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_open_member_manager")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                case "SPJK":
                    CC.obtainBuilder("component_videoplayer").setActionName("videoplayer_live")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                case "OBDD":
                    CC.obtainBuilder("component_obd").setActionName("device_open_obd")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                case "LLK":
                    // The loading dialog is shown only while attached to an activity, and the
                    // callback dismisses it under the same check.
                    if (getActivity() != null) {
                        mLoadingDialog.show();
                    }
                    CC.obtainBuilder("component_device").setActionName("device_get_device_info_by_imei")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (getActivity() != null && mLoadingDialog.isShow()) {
                                mLoadingDialog.dismiss();
                            }
                            Device deviceDigital = (Device) result.getDataItem("map_key_selected_device");
                            // The top-up page is opened only if the call succeeds and returns a
                            // device with a non-empty IID. Otherwise the ICCID toast is shown.
                            if (result.isSuccess() && deviceDigital != null && !TextUtils.isEmpty(deviceDigital.IID)) {
                                String url = "";
                                try {
                                    url = "https://sim-portal.example/index.html?iccid=" + deviceDigital.IID + "&source=" + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8") + "&scene=1&apptype=1&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8") + "&lang=" + MultilingualUtil.getURLLanguage();

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    LogUtil.e(e.getMessage());
                                }
                                LogUtil.e("deviceDigital.IID " + deviceDigital.IID + " " + url);
                                CC.obtainBuilder("component_web").setActionName("web_show_liuliangka")
                                        .addParam("web_key_url", url)
                                        .build().call();
                            } else {
                                ToastHelper.showToast(getString(R.string.toast_iccid_is_null));
                            }
                        }
                    });
                    break;
                default:
                    ToastHelper.showToast(getString(R.string.need_update_app));
                    break;
            }
        }
    };
    private LocationDititalDialog mLocationDititalDialog;

    @Override
    public void onResume() {
        // Registering on resume and unregistering on pause makes this screen receive component
        // calls only while it is in the foreground.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
    }


    //需要接收的数据
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_main";
        }

        @Override
        public boolean onCall(CC cc) {
            // Handles three actions: refresh the selected device, replace the device list, and
            // select a given device.
            switch (cc.getActionName()) {
                case "dynamic_main_receive_selected_device":
                    Device device = (Device) cc.getParamItem("map_key_selected_device");
                    // Updates for any device other than the current selection are dropped.
                    if (device == null || device.II != mSelectedDevice.II) {
                        break;
                    }
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        if (device.II == mDeviceList.get(i).II) {
                            // Copying into the list entry refreshes its carousel card in place.
                            // The selection then points at the received object, not at the list
                            // entry.
                            mDeviceList.get(i).copyDevice(device);
                            mDeviceChangeAdapter.notifyItemChanged(i);
                        }
                    }
                    mSelectedDevice = device;
                    refreshUI();
                    break;
                case "dynamic_main_receive_device_list":
                    List<Device> deviceList = (List<Device>) cc.getParamItem("dynamic_main_key_device_list");
                    if (deviceList == null) {
                        break;
                    }
                    // The list is replaced wholesale, keeping only devices whose LA and LO are
                    // both non-zero, so a device with LA 0 never gets a card.
                    mDeviceList.clear();
                    for (Device deviceTemp : deviceList) {
                        if (deviceTemp.LA != 0 && deviceTemp.LO != 0) {
                            mDeviceList.add(deviceTemp);
                        }
                    }
                    mDeviceChangeAdapter.notifyDataSetChanged();
                    break;
                case "dynamic_main_action_device":
                    boolean isMatch = false;
                    // The selection is taken from the parameter and may be null. A device found in
                    // the list is snapped to; one not found is appended and snapped to as the last
                    // card.
                    mSelectedDevice = (Device) cc.getParamItem("map_key_selected_device");
                    if (mSelectedDevice != null && mDeviceList.size() > 0) {
                        for (int i = 0; i < mDeviceList.size(); i++) {
                            if (mDeviceList.get(i).II == mSelectedDevice.II) {
                                isMatch = true;
                                mPagerSnapHelper.moveToPosition(i);
                                break;
                            }
                        }
                    }
                    if (!isMatch) {
                        if (mSelectedDevice != null) {
                            mDeviceList.add(mSelectedDevice);
                            mDeviceChangeAdapter.notifyDataSetChanged();
                            mPagerSnapHelper.moveToPosition(mDeviceList.size() - 1);
                        }
                    }
                    // showMenu then shows or hides the sheet and carousel to match the new
                    // selection.
                    showMenu();
                    break;

            }
            // Every call, including unknown actions, is answered with success before returning.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };


    /**
     * With a selection, this reveals the carousel, closes the statistics stage and, after layout,
     * resets the sheet to strip plus middle row. Without one, it hides the sheet and carousel and
     * then rewinds the carousel to the first card.
     */
    private void showMenu() {
        if (mSelectedDevice != null) {

            // The slide-in is only for mParamItem 0, and only when the carousel is not already
            // visible.
            if ((mRvDeviceStatus.getVisibility() == View.GONE || mRvDeviceStatus.getVisibility() == View.INVISIBLE) && mParamItem == 0) {

                // Slides the carousel down from one full height above its place over 200 ms.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(200);
                mRvDeviceStatus.startAnimation(animation);
                mRvDeviceStatus.setVisibility(View.VISIBLE);
            }
            if (expandTwo) {
                expandTwo = false;
                LogUtil.e("隐藏底部运行概况");
                mRoot1.setVisibility(View.GONE);
                mRoot2.setVisibility(View.GONE);
            }
            mLlBottomSheetTop.post(new Runnable() {
                @Override
                public void run() {
                    int peekhight = mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight();
                    LogUtil.e("mBehavior.getPeekHeight() " + mBehavior.getPeekHeight() + " peekhight " + peekhight);
                    // The peek is reset only when it is larger than the target, still -1
                    // (PEEK_HEIGHT_AUTO), or the sheet is hidden or expanded. A sheet already
                    // collapsed to the strip alone keeps its smaller peek.
                    if (mBehavior.getPeekHeight() > peekhight || mBehavior.getPeekHeight() == -1 || mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mBehavior.setPeekHeight(peekhight);
                        expandOne = false;
                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        mBehavior.setHideable(true);
                    }
                }
            });
        } else {
            mBehavior.setHideable(true);
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (mParamItem == 0) {
                if (mRvDeviceStatus.getVisibility() == View.VISIBLE) {
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                    animation.setDuration(200);
                    mRvDeviceStatus.startAnimation(animation);
                    mRvDeviceStatus.setVisibility(View.GONE);
                }
            }
            // 201 ms runs the rewind just after the 200 ms slide-out has finished.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagerSnapHelper.moveToPosition(0);
                }
            }, 201);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_right:
                openDeviceList();
                break;
            case R.id.tv_location_description:
            case R.id.iv_location_type:
                startActivity(new Intent(getContext(), LocTypeActivity.class));
                break;
            case R.id.iv_top_arrow:
                LogUtil.e(mBehavior.getState() + " dragging " + dragging + " expandOne " + expandOne + " expandTwo " + expandTwo);
                // From collapsed, a strip-only sheet first gets its middle row back and a full
                // first stage expands. In any other state the arrow collapses the sheet.
                if (mBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (expandOne) {
                        //展开一个
                        expandOne = false;
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                mBehavior.setHideable(true);
                            }
                        });
                    } else {
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                break;
            case R.id.rl_return:
                // In mode 0 this opens device search and selects the device it returns; other
                // modes close the hosting activity.
                if (mParamItem == 0) {
                    CC.obtainBuilder("component_device").setActionName("device_open_device_search")
                            .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Device device = (Device) result.getDataItem("map_key_selected_device");
                                changeDevice(device, true);
                            }
                        }
                    });
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.root2:
                // Opens trail replay for the selected device with model 10188 and the last
                // summary's start and end times, which may be null if no summary has arrived.
                if (mSelectedDevice == null)
                    return;
                CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("map_key_trail_model", 10188)
                        .addParam("map_key_trail_model_time", trailReplayTime)
                        .build().call();
                break;
            default:
                break;
        }
    }

    private void openDeviceList() {
        CC.obtainBuilder("component_device").setActionName("device_open_device_list")
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    Device device = (Device) result.getDataItem("map_key_selected_device");
                    changeDevice(device, true);
                }
            }
        });
    }

    /**
     * Does nothing if the device has the same II as the current selection. Otherwise it saves II,
     * shows the sheet and refreshes the status views.
     */
    public void changeDevice(Device device, boolean isListChange) {
        if (mSelectedDevice != null && device.II == mSelectedDevice.II)
            return;
        mSelectedDevice = device;
        SPUtil.putLong("last_selected_IMEI", device.II);
        showMenu();
        refreshUI();
        // For picks from outside the carousel, the selection is switched to the list entry with
        // the same II, so the list and the selection share one object. Unknown devices are
        // appended, and the carousel snaps to the device unless the sheet is hidden.
        if (isListChange) {
            boolean isMatch = false;
            for (Device device1 : mDeviceList) {
                if (device1.II == device.II) {
                    mSelectedDevice = device1;
                    isMatch = true;
                    break;
                }
            }
            if (!isMatch) {
                mDeviceList.add(device);
                mDeviceChangeAdapter.notifyDataSetChanged();
            }
            if (mSelectedDevice != null) {
                if (mBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

                    for (int i = 0; i < mDeviceList.size(); i++) {
                        if (mDeviceList.get(i).II == mSelectedDevice.II) {
                            mPagerSnapHelper.moveToPosition(i);
                            break;
                        }
                    }
                }
            }
        }

        // The map is told about the new selection 100 ms later, after the list and sheet changes
        // above.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CC.obtainBuilder("component_dynamic_main_map")
                        .setActionName("dynamic_main_map_refresh_selected_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
            }
        }, 100);
    }

    /**
     * Six icons each, for the levels 0 to 5 computed in refreshUI.
     */
    private int[] gsmRes = new int[]{
            R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100
    };
    private int[] batteryRes = new int[]{
            R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100
    };
    /**
     * Seven weekday labels used in their stored order as the week chart axis when isPersian is
     * true.
     */
    private static final String[] persianDayName = {"\u062c\u0645\u0639\u0647",
            "\u067e\u0646\u062c\u0634\u0646\u0628\u0647", "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647",
            "\u0633\u0647\u200c\u0634\u0646\u0628\u0647", "\u062f\u0648\u0634\u0646\u0628\u0647",
            "\u06cc\u06a9\u0634\u0646\u0628\u0647", "\u0634\u0646\u0628\u0647"};
    /**
     * Defaults to 0, which enables the header buttons and the carousel.
     */
    private int mParamItem;

    /**
     * Fills the strip and the middle row from mSelectedDevice, and redraws its card in the
     * carousel.
     */
    private void refreshUI() {
        mDeviceChangeAdapter.notifyItemChanged(mDeviceList.indexOf(mSelectedDevice));

        // RS 1 gets #01B60A, RS 2 and 4 get #3385FF, and any other value stays grey #999999.
        String runStatusColor = "#999999";
        switch (mSelectedDevice.RS) {
            case 1:
                runStatusColor = "#01B60A";
                break;
            case 2:
                runStatusColor = "#3385FF";
                break;
            case 4:
                runStatusColor = "#3385FF";
                break;
        }
        // RSD holding the text "null" is shown as empty.
        mTvRunStatus.setText("null".equals(mSelectedDevice.RSD) ? "" : mSelectedDevice.RSD);
        mTvRunStatus.setTextColor(Color.parseColor(runStatusColor));


        // IC 6 never shows the speed. Other devices show it only when RS is 1 and SP is non-zero,
        // although the text is set either way.
        if (mSelectedDevice.IC == 6) {
            mTvSpeed.setVisibility(View.GONE);
        } else {
            if (mSelectedDevice.RS == 1 && mSelectedDevice.SP != 0) {
                mTvSpeed.setVisibility(View.VISIBLE);
            } else {
                mTvSpeed.setVisibility(View.GONE);
            }
        }

        mTvSpeed.setText(NumberUtil.format(1, mSelectedDevice.SP) + "km/h");


        int locationIcon = R.mipmap.icon_type_other;
        String description = "";
        // LOT values 1 to 3, 16 and 32 use the GPS icon; 4 uses icon_type_jizan; 8 and 12 use the
        // Wi-Fi icon. Anything else keeps icon_type_other with an empty description.
        switch (mSelectedDevice.LOT) {
            case 1:
            case 2:
            case 3:
                locationIcon = R.mipmap.icon_type_gps;
                description = getString(R.string.gps_jingdu_description);
                break;
            case 4:
                locationIcon = R.mipmap.icon_type_jizan;
                description = getString(R.string.jizan_jingdu_description);
                break;
            case 8:
            case 12:
                locationIcon = R.mipmap.icon_type_wifi;
                description = getString(R.string.wifi_jingdu_description);
                break;
            case 16:
            case 32:
                locationIcon = R.mipmap.icon_type_gps;
                description = getString(R.string.gps_jingdu_description);
                break;
            default:
                break;
        }
        mIvLocationType.setImageResource(locationIcon);
        mTvLocationDescription.setText(description);

        // GSM 0 gives level 0, GSM 31 and above gives 5, and anything else gives GSM / 7 + 1. So
        // GSM 15 gives 2 + 1 = 3 (gsm60), and GSM 28 gives 5.
        int imagLevel = mSelectedDevice.GSM / 7;
        imagLevel = mSelectedDevice.GSM == 0 ? 0 : (mSelectedDevice.GSM >= 31 ? 5 : imagLevel + 1);
        mIvSignalIntensity.setImageResource(gsmRes[imagLevel]);

        // A null address is replaced on the device object itself, so later reads see the
        // placeholder text.
        if (mSelectedDevice.address == null)
            mSelectedDevice.address = getString(R.string.address_is_null);
        mTvDeviceAddress.setText(mSelectedDevice.address);


        mLlBottomSheetTop.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        mTvLocationRefreshTime.setText(TimeUtil.getShowTime(getContext(), mSelectedDevice.LT));

        mTvBatteryPrecent.setText(mSelectedDevice.PR + "%");
        // PR 0 gives level 0, 1 to 20 gives 1, 21 to 50 gives 2, 51 to 70 gives 3, 71 to 90 gives
        // 4, and above 90 gives 5. PR 65 picks battery60.
        int levelBattery = 0;
        if (mSelectedDevice.PR == 0) {
            levelBattery = 0;
        } else if (mSelectedDevice.PR <= 20) {
            levelBattery = 1;
        } else if (mSelectedDevice.PR <= 50) {
            levelBattery = 2;
        } else if (mSelectedDevice.PR <= 70) {
            levelBattery = 3;
        } else if (mSelectedDevice.PR <= 90) {
            levelBattery = 4;
        } else {
            levelBattery = 5;
        }
        mIvBatteryIcon.setImageResource(batteryRes[levelBattery]);

        // The ACC line is shown only for IC 1, 3 and 4, with AS 1 showing the start text in green.
        if (mSelectedDevice.IC == 1 || mSelectedDevice.IC == 3 || mSelectedDevice.IC == 4) {
            mTvACCSTatus.setVisibility(View.VISIBLE);
            if (mSelectedDevice.AS == 1) {
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_start));
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_green));
            } else {
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_gray));
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_flameout));
            }
        } else {
            mTvACCSTatus.setVisibility(View.GONE);
        }
        // An empty or null menu leaves the adapter with the previous device's entries.
        if (mSelectedDevice.menu != null && mSelectedDevice.menu.size() > 0) {
            mBottomMenuAdapter.setData(mSelectedDevice);
            // With more than four menu items the list is capped at 4.5 rows high, so half a row
            // peeks out and shows that it scrolls. The row height is read from the first child, so
            // the height is set after the list has laid out its rows.
            if (mBottomMenuAdapter.getItemCount() > 4) {
                mRvBottomSheetBottom.post(new Runnable() {
                    @Override
                    public void run() {
                        View firstChild = mRvBottomSheetBottom.getChildAt(0);
                        if (firstChild == null) return;
                        ViewGroup.LayoutParams layoutParams = mRvBottomSheetBottom.getLayoutParams();
                        layoutParams.height = (int) (firstChild.getHeight() * 4.5f);
                        mRvBottomSheetBottom.setLayoutParams(layoutParams);
                    }
                });
            }
        }
        // The one-decimal value from NumberUtil.format decides visibility: a result of 0 hides the
        // voltage view.
        double outVoltage = NumberUtil.format(1, mSelectedDevice.OV);
        if (outVoltage != 0) {
            mTvVoltage.setVisibility(View.VISIBLE);
            mTvVoltage.setText(outVoltage + "V");
        } else {
            mTvVoltage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // Dropping the listener stops the adapter from holding the fragment's anonymous listener
        // after destruction.
        if (mBottomMenuAdapter != null) {
            mBottomMenuAdapter.setOnItemClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Must be called before onCreateView, because initView reads mParamItem. A null Integer throws
     * on unboxing.
     */
    public void setType(Integer integer) {
        mParamItem = integer;
    }
}
