/*
 * Shows the readings of one vital sign for one device and one day: the latest value, with a range
 * description, and a line chart of the day's values. onCreate reads the field code, device number
 * and title from the Intent, then sets up the views, the date picker and the listeners. Last,
 * subscribeUI creates the DateViewModel and observes the first getSignList result. Switching the
 * sign type, choosing a day or pulling to refresh calls getSignList again with mFieldName, imei
 * and currentTime. mDateViewModelObserver normalises each result's timestamps, updates the
 * headline only while isChecked is set, and redraws the chart through drawLineChart.
 */
package cn.solbetix.shouhu.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.shouhu.R;
import cn.solbetix.shouhu.bean.StatisticSignBean;
import cn.solbetix.shouhu.data.ShouHuRepository;
import cn.solbetix.shouhu.utils.linechart.CustomSignMarkerView;
import cn.solbetix.shouhu.viewmodel.DateViewModel;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 体征趋势折线图
 */
public class PhysicalSignActivity extends BaseActivity {

    private String mTerName;
    /**
     * Device number sent with every request: the "IMEI" long extra as text, or "0" when that extra
     * is absent; it stays null if the Intent carries no extras at all.
     */
    private String imei;
    private ImageView iv_arrow, iv_help;
    private ImageView image_sign;
    private TextView tv_sign_number, btn_check_time;
    private TextView tv_sign_time;
    private TextView tv_sign_unit;
    private LineChart lc_sign_situation;
    private TextView tv_today;
    private TextView tv_yesterday;
    private TextView tv_custom;
    private TextView tv_sign_number_unit;
    private TextView tv_sign_descripe, tv_help;
    private RadioGroup rg_all;
    /**
     * Readings of the latest result; the observer clears and refills this list each time, and it
     * is the list handed to drawLineChart.
     */
    private List<StatisticSignBean> listSignStatistic = new ArrayList<>();
    private SwipeRefreshLayout mRefresh;
    private TimePickerView pvTime;
    /**
     * Selected day as yyyyMMdd, the form passed to getSignList; checkTime holds the same day as
     * yyyy-MM-dd for the date button's label.
     */
    private String currentTime;
    private String checkTime;
    /**
     * Mirrors the view model's loading flag so a pull-to-refresh is ignored while a request is
     * still running.
     */
    private boolean mIsLoading;
    /**
     * Reading code that drives every branch: "BT", "HR", "BP", "BO", "RR" or "CO"; it starts empty
     * and is replaced by the "FieldName" extra.
     */
    private String mFieldName = "";
    private DateViewModel mDateViewModel;
    private Observer<BaseModel<List<StatisticSignBean>>> mDateViewModelObserver;
    /**
     * When true, the next result also rewrites the headline number, description, colour and time;
     * it is set at start and on every type switch, and cleared after one result, so date changes
     * only redraw the chart.
     */
    private boolean isChecked = true;
    /**
     * When true, the date label goes through TimeUtil.civilDateToPersianDate before it is shown.
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();
    /**
     * Chart x-axis labels (HH:mm), one per reading index; refilled on each draw and also handed to
     * the marker view.
     */
    private final ArrayList<String> timeStr = new ArrayList<>();
    /**
     * Series names for the current field: two for "BP" (systolic, diastolic) and one otherwise,
     * matched to data sets by index.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    /**
     * Series colours by index: the first for the single or systolic line, the second for the
     * diastolic line, so at most two series can be coloured.
     */
    private final int[] colors = new int[]{
            Color.parseColor("#1DBFC0"),
            Color.parseColor("#FDB840")
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_physical_sign);
        Intent intent = getIntent();
        // Extras are read only when the Intent has a bundle; otherwise mFieldName stays empty and
        // imei stays null.
        if (null != intent && null != intent.getExtras()) {
            mFieldName = intent.getStringExtra("FieldName");
            imei = String.valueOf(intent.getLongExtra("IMEI", 0));
            mTerName = intent.getStringExtra("TerName");
        }

        // Both date strings start at today, in the two formats described at the fields.
        currentTime = TimeUtil.getCurrentTime("yyyyMMdd");
        checkTime = TimeUtil.getCurrentTime("yyyy-MM-dd");

        // initView checks a radio button before initListener attaches the change listener, so the
        // initial selection does not fire a request while mDateViewModel is still null;
        // subscribeUI runs last and issues the first request.
        initView();
        intTimePicker();
        addListener(R.id.rl_return, R.id.tv_custom, R.id.tv_today, R.id.tv_yesterday, R.id.iv_help);
        initListener();
        subscribeUI();
    }

    private void initView() {

        TextView mTvTitle = findViewById(R.id.tv_title);
        // The title is set unless the extra is the literal text "null".
        if (!TextUtils.equals("null", mTerName)) {
            mTvTitle.setText(mTerName);
        }

        rg_all = (RadioGroup) findViewById(R.id.rg_all);
        lc_sign_situation = findViewById(R.id.lc_sign_situation);
        image_sign = findViewById(R.id.image_sign);
        tv_sign_number = findViewById(R.id.tv_sign_number);
        tv_sign_time = findViewById(R.id.tv_sign_time);
        tv_sign_unit = findViewById(R.id.tv_sign_unit);
        tv_today = findViewById(R.id.tv_today);
        tv_yesterday = findViewById(R.id.tv_yesterday);
        tv_custom = findViewById(R.id.tv_custom);
        btn_check_time = findViewById(R.id.btn_check_time);
        tv_sign_number_unit = findViewById(R.id.tv_sign_number_unit);
        iv_help = findViewById(R.id.iv_help);
        tv_help = findViewById(R.id.tv_help);
        tv_sign_descripe = findViewById(R.id.tv_sign_descripe);
        iv_arrow = findViewById(R.id.iv_arrow);


        mRefresh = findViewById(R.id.mRefresh);
        // The four colour resources cycle in the swipe-refresh spinner; the offset call makes it
        // scale in and sets its start and end positions in pixels.
        mRefresh.setColorSchemeResources(R.color.shouhu_main_theme_color, R.color.refresh, R.color.shouhu_main_theme_color,
                R.color.refresh);
        mRefresh.setProgressViewOffset(true, -20, 100);

        iv_help.setVisibility(View.VISIBLE);
        // Picks the radio button, icon and unit for the incoming code. The default branch covers
        // "BT" and any unknown code with temperature. The child index chooses the button, so the
        // layout must keep the order 0 temperature, 1 heart rate, 2 blood pressure, 3 oxygen, 4
        // respiration, 5 cough. The help icon is hidden only for "CO".
        switch (mFieldName) {
            default: // 体温
                ((RadioButton) rg_all.getChildAt(0)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_tp);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "℃");
                tv_sign_number_unit.setText("℃");
                break;
            case "HR":// 心率
                ((RadioButton) rg_all.getChildAt(1)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_bpm);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "bpm");
                tv_sign_number_unit.setText("bpm");
                break;
            case "BP": // 血压
                ((RadioButton) rg_all.getChildAt(2)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_mmhg);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "mmhg");
                tv_sign_number_unit.setText("mmhg");
                break;
            case "BO": // 血氧
                ((RadioButton) rg_all.getChildAt(3)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_oxy);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "%");
                tv_sign_number_unit.setText("%");
                break;
            case "RR":
                ((RadioButton) rg_all.getChildAt(4)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_cpm);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "cpm");
                tv_sign_number_unit.setText("cpm");
                break;
            case "CO":
                ((RadioButton) rg_all.getChildAt(5)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_cough);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + getResources().getString(R.string.shouhu_sign_times_unit));
                tv_sign_number_unit.setText(getResources().getString(R.string.shouhu_sign_times_unit));
                iv_help.setVisibility(View.GONE);
                break;
        }
        // Shows today's date on the date button, in the converted calendar when isPersian is set.
        if (isPersian) {
            btn_check_time.setText(TimeUtil.civilDateToPersianDate(checkTime));
        } else {
            btn_check_time.setText(checkTime);
        }
        // "Today" starts highlighted, matching the dates set in onCreate.
        tv_today.setSelected(true);


    }

    /**
     * Must run after initView, since both listeners use views found there.
     */
    private void initListener() {
        // A type switch resets the day to today, re-highlights "Today", hides any open help text
        // and sets isChecked, so the next result refreshes the headline for the new type.
        rg_all.setOnCheckedChangeListener((group, checkedId) -> {
            isChecked = true;
            tv_today.setSelected(true);
            tv_yesterday.setSelected(false);
            tv_custom.setSelected(false);
            iv_arrow.setSelected(false);
            currentTime = TimeUtil.getCurrentTime("yyyyMMdd");
            checkTime = TimeUtil.getCurrentTime("yyyy-MM-dd");
            iv_help.setVisibility(View.VISIBLE);
            if (tv_help.getVisibility() == View.VISIBLE) {
                tv_help.setVisibility(View.GONE);
            }
            // Maps the checked button id to mFieldName, icon and unit. rb_rr is tested last, and
            // any other id leaves mFieldName unchanged, so the request below repeats the previous
            // type.
            if (checkedId == R.id.rb_bt) {//体温
                mFieldName = "BT";
                image_sign.setImageResource(R.mipmap.icon_fragment_tp);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "℃");
                tv_sign_number_unit.setText("℃");

            } else if (checkedId == R.id.rb_hr) {//心率
                mFieldName = "HR";
                image_sign.setImageResource(R.mipmap.icon_fragment_bpm);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "bpm");
                tv_sign_number_unit.setText("bpm");
            } else
                if (checkedId == R.id.rb_bp) {// 血压
                mFieldName = "BP";
                image_sign.setImageResource(R.mipmap.icon_fragment_mmhg);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "mmhg");
                tv_sign_number_unit.setText("mmhg");
            } else if (checkedId == R.id.rb_bo) {// 血氧
                mFieldName = "BO";
                image_sign.setImageResource(R.mipmap.icon_fragment_oxy);
                tv_sign_number_unit.setText("%");
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "%");
            } else if (checkedId == R.id.rb_co) {//咳嗽
                mFieldName = "CO";
                image_sign.setImageResource(R.mipmap.icon_fragment_cough);
                tv_sign_number_unit.setText(getResources().getString(R.string.shouhu_sign_times_unit));
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + getResources().getString(R.string.shouhu_sign_times_unit));
                iv_help.setVisibility(View.GONE);
            } else {//呼吸
                if (checkedId == R.id.rb_rr) {
                    mFieldName = "RR";
                    image_sign.setImageResource(R.mipmap.icon_fragment_cpm);
                    tv_sign_number_unit.setText("cpm");
                    tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "cpm");
                }
            }
            // The return value is ignored here; results are rendered by mDateViewModelObserver,
            // which subscribeUI registers.
            mDateViewModel.getSignList(mFieldName, imei, currentTime);

        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once; progress is shown by the loading dialog that
                // reacts to getIsLoading instead.
                mRefresh.setRefreshing(false);
                if (mIsLoading) {
                    return;
                }
                mDateViewModel.getSignList(mFieldName, imei, currentTime);
            }
        });
    }

    /**
     * Builds the date-only picker once; it is shown from onClick, and a request is made only when
     * the user confirms a date.
     */
    private void intTimePicker() {
        //时间选择器

        Calendar start = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is the first month; this fixes the earliest
        // selectable day.
        start.set(2020, 0, 1);

        Calendar end = Calendar.getInstance();
        // This local currentTime shadows the field, which is why the select callback writes
        // through PhysicalSignActivity.this.
        String currentTime = TimeUtil.getCurrentTime("yyyyMMdd");
        // Splits today's yyyyMMdd string into year, month and day; the month gets minus one for
        // Calendar, e.g. "03" becomes 2.
        end.set(Integer.valueOf(currentTime.substring(0, 4)), Integer.valueOf(currentTime.substring(4, 6)) - 1,
                Integer.valueOf(currentTime.substring(6))); // 获取当前日期

        // On confirm, the picked date is stored in both formats and a request follows. The date
        // button is relabelled later by the observer, not here. Only year, month and day wheels
        // are shown, and the range ends at today, which is also preselected.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                PhysicalSignActivity.this.currentTime = getTime(date);
                checkTime = getDateTime(date);
                mDateViewModel.getSignList(mFieldName, imei, PhysicalSignActivity.this.currentTime);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getResources().getString(R.string.playback_cancel))
                .setSubmitText(getResources().getString(R.string.playback_confirm))
                .setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText("")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setSubmitColor(ContextCompat.getColor(this, R.color.shouhu_main_theme_color))
                .setCancelColor(ContextCompat.getColor(this, R.color.shouhu_main_theme_color))
                .setDate(end)
                .setRangDate(start, end)
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .isDialog(false)
                .setLineSpacingMultiplier(2f)
                .build();
    }

    /**
     * Creates the view model through its factory with a new ShouHuRepository, then ties both
     * observers to this activity's lifecycle.
     */
    private void subscribeUI() {
        mDateViewModel = ViewModelProviders.of(this,
                new DateViewModel.Factory(new ShouHuRepository()))
                .get(DateViewModel.class);
        // Copies the loading flag into mIsLoading and shows or hides the loading dialog inherited
        // from BaseActivity.
        mDateViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Renders every sign-list result: it relabels the date button, normalises timestamps,
        // optionally updates the headline, then always redraws the chart from listSignStatistic.
        mDateViewModelObserver = new Observer<BaseModel<List<StatisticSignBean>>>() {
            @Override
            public void onChanged(BaseModel<List<StatisticSignBean>> statisticSignBeanList) {

                // The label is refreshed on each result, so a date chosen in the picker appears
                // only once its data arrives.
                if (isPersian) {
                    btn_check_time.setText(TimeUtil.civilDateToPersianDate(checkTime));
                } else {
                    btn_check_time.setText(checkTime);
                }
                // Clearing before filling ensures an empty result leaves no old readings on the
                // chart.
                mRefresh.setRefreshing(false);
                listSignStatistic.clear();
                int mColor = ContextCompat.getColor(PhysicalSignActivity.this, R.color.text_sign_alarm);
                int mTextColor = ContextCompat.getColor(PhysicalSignActivity.this, R.color.text_sign_color);
                // Data must be non-null here; an empty list goes to the else branch.
                if (statisticSignBeanList.Data.size() > 0) {
                    List<StatisticSignBean> mSignList = statisticSignBeanList.Data;

                    // 更新显示数据的时间
                    for (StatisticSignBean statisticSignBean : mSignList) {
                        // Turns "yyyy-MM-ddTHH:mm:ss…" into "yyyy-MM-dd HH:mm:ss" by swapping the
                        // T and keeping 19 characters, so DT must be at least that long.
                        // drawLineChart later parses DT with this pattern, so the converted text
                        // has to keep the same shape. Each bean is changed in place.
                        statisticSignBean.DT = TimeZoneUtil.GetGMTStrFromUTCStr(statisticSignBean.DT.replace("T", " ").substring(0, 19), "");
                    }

                    listSignStatistic.addAll(mSignList);
                    // The last element is taken as the latest reading for the headline and "last
                    // time" text.
                    StatisticSignBean newStatisticSign = mSignList.get(mSignList.size() - 1);

                    if (isChecked) {
                        isChecked = false;
                        // Temperature bands, where later checks overwrite earlier ones: below 37.4
                        // normal, 37.4 up to 38 tp_low, 38 to 39 tp_mid, above 39 to 41 tp_high,
                        // above 41 tp_high_max, and 0 means "--". For example, 38.5 gives tp_mid
                        // with the alarm colour, and 37.2 gives normal text in the regular colour.
                        if (mFieldName.equals("BT")) {
                            tv_sign_number.setText(newStatisticSign.BT == 0 ? "--" : String.valueOf(newStatisticSign.BT));
                            if (newStatisticSign.BT == 0 || newStatisticSign.BT < 37.4) {
                                setSignTextColor(mTextColor);
                            } else {
                                setSignTextColor(mColor);
                            }

                            if (newStatisticSign.BT < 37.4) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            }
                            if (newStatisticSign.BT >= 37.4 && newStatisticSign.BT < 38) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_low));
                            }
                            if (newStatisticSign.BT >= 38 && newStatisticSign.BT <= 39) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_mid));
                            }
                            if (newStatisticSign.BT > 39 && newStatisticSign.BT <= 41) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_high));
                            }
                            if (newStatisticSign.BT > 41) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_high_max));
                            }
                            if (newStatisticSign.BT == 0) {
                                tv_sign_descripe.setText("--");
                            }
                        }
                        // Heart rate is shown as an int, so any value below 1 shows "--". Between
                        // 60 and 100 (both exclusive) is normal; 60 or less is "slow" and 100 or
                        // more is "fast", both in the alarm colour. For example, 60 gives bpm_slow
                        // in the alarm colour, and 0 gives "--" in the regular colour.
                        if (mFieldName.equals("HR")) {
                            tv_sign_number.setText(String.valueOf((int) newStatisticSign.HR).equals("0") ? "--" : String.valueOf((int) newStatisticSign.HR));
                            if (newStatisticSign.HR == 0 || (newStatisticSign.HR > 60 && newStatisticSign.HR < 100)) {
                                setSignTextColor(mTextColor);
                            } else {
                                setSignTextColor(mColor);
                            }

                            if (newStatisticSign.HR > 60 && newStatisticSign.HR < 100) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            }
                            if (newStatisticSign.HR <= 60) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_bpm_slow));
                            }
                            if (newStatisticSign.HR >= 100) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_bpm_fast));
                            }
                            if (newStatisticSign.HR == 0) {
                                tv_sign_descripe.setText("--");
                            }
                        }
                        // Blood pressure arrives as "systolic/diastolic" text and is shown as is;
                        // anything empty or without a slash falls to the else branch and shows
                        // "--".
                        if (mFieldName.equals("BP")) {
                            if (!TextUtils.isEmpty(newStatisticSign.BP) && newStatisticSign.BP.contains("/")) {
                                tv_sign_number.setText(String.valueOf(newStatisticSign.BP).equals("0") ? "--" : String.valueOf(newStatisticSign.BP));

                                // Both parts must be integers, or Integer.valueOf throws
                                // NumberFormatException.
                                String[] bloodPressureArray = newStatisticSign.BP.split("/");
                                int SBP = Integer.valueOf(bloodPressureArray[0]);
                                int DBP = Integer.valueOf(bloodPressureArray[1]);

                                // Alarm colour when systolic is above 140 or diastolic below 60;
                                // e.g. "120/80" stays in the regular colour with normal text.
                                if (SBP > 140 || DBP < 60) {
                                    setSignTextColor(mColor);
                                } else {
                                    setSignTextColor(mTextColor);
                                }

                                // Checks run in this order and the last matching one wins.
                                // "150/70" ends on mmhg_high; "150/55" sets mmhg_high and then
                                // mmhg_low, so the low text is shown.
                                if (SBP <= 140) {
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                                }
                                if (DBP >= 60) {
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                                }
                                if (SBP > 140) {
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_mmhg_high));
                                }
                                if (DBP < 60) {
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_mmhg_low));
                                }
                            } else {
                                tv_sign_number.setText("--");
                                tv_sign_descripe.setText("--");
                                setSignTextColor(mTextColor);
                            }

                        }
                        // Oxygen is shown as an int. 95 or above is normal in the regular colour,
                        // and below 95 uses the alarm colour. Texts: 90 up to 95 oxy_low, 85 up to
                        // 90 oxy_low_mid, below 85 oxy_low_high, and 0 means "--". For example, 88
                        // gives oxy_low_mid and 92 gives oxy_low.
                        if (mFieldName.equals("BO")) {
                            tv_sign_number.setText(String.valueOf((int) newStatisticSign.BO).equals("0") ? "--" : String.valueOf((int) newStatisticSign.BO));
                            if (newStatisticSign.BO == 0 || newStatisticSign.BO >= 95) {
                                setSignTextColor(mTextColor);
                            } else {
                                setSignTextColor(mColor);
                            }

                            if (newStatisticSign.BO >= 95) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            }
                            if (newStatisticSign.BO >= 90 && newStatisticSign.BO < 95) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_oxy_low));
                            }
                            // The zero check after this chain is needed because 0 also matches
                            // "below 85" here.
                            if (newStatisticSign.BO < 85) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_oxy_low_high));
                            } else if (newStatisticSign.BO < 90) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_oxy_low_mid));
                            }
                            if (newStatisticSign.BO == 0) {
                                tv_sign_descripe.setText("--");
                            }
                        }
                        // Respiration from 12 to 24 inclusive is normal; below 12 gives cpm_low
                        // and above 24 gives the bpm_fast text, both in the alarm colour. The int
                        // display of 0 shows "--", and the zero check runs last so it overrides
                        // the "below 12" text.
                        if (mFieldName.equals("RR")) {
                            tv_sign_number.setText(String.valueOf((int) newStatisticSign.RR).equals("0") ? "--" : String.valueOf((int) newStatisticSign.RR));
                            if (newStatisticSign.RR == 0 || (newStatisticSign.RR >= 12 && newStatisticSign.RR <= 24)) {
                                setSignTextColor(mTextColor);
                            } else {
                                setSignTextColor(mColor);
                            }

                            if (newStatisticSign.RR >= 12 && newStatisticSign.RR <= 24) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            }
                            if (newStatisticSign.RR < 12) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_cpm_low));
                            }
                            if (newStatisticSign.RR > 24) {
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_bpm_fast));
                            }
                            if (newStatisticSign.RR == 0) {
                                tv_sign_descripe.setText("--");
                            }
                        }
                        // Cough shows only its count, with no range text, always in the regular
                        // colour.
                        if (mFieldName.equals("CO")) {
                            tv_sign_number.setText(String.valueOf(newStatisticSign.CO).equals("0") ? "--" : String.valueOf(newStatisticSign.CO));
                            tv_sign_descripe.setText("--");
                            setSignTextColor(mTextColor);
                        }
                        // DT here is the normalised time from the loop above.
                        tv_sign_time.setText(getString(R.string.shouhu_sign_text_last_time) + newStatisticSign.DT);
                    }
                } else {
                    // With no readings, the headline resets to "--" only on the first result after
                    // a type switch; a date change keeps the last headline.
                    if (isChecked) {
                        isChecked = false;
                        tv_sign_time.setText("--");
                        tv_sign_descripe.setText("--");
                        tv_sign_number.setText("--");
                        tv_sign_descripe.setTextColor(mTextColor);
                        tv_sign_number.setTextColor(mTextColor);
                        tv_sign_number_unit.setTextColor(mTextColor);
                    }
                }
                // Called for empty results too, so the chart is cleared and shows its no-data
                // text.
                drawLineChart(listSignStatistic);
            }
        };
        // First request, with the dates and code from onCreate; this observer is the one that
        // renders every later request's results.
        mDateViewModel.getSignList(mFieldName, imei, currentTime).observe(this, mDateViewModelObserver);
    }

    /**
     * Applies one colour to the value, its unit and its description together.
     */
    private void setSignTextColor(int mColor) {
        tv_sign_number.setTextColor(mColor);
        tv_sign_descripe.setTextColor(mColor);
        tv_sign_number_unit.setTextColor(mColor);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.rl_return) {
            finish();
        } else if (vId == R.id.tv_custom) {
            tv_custom.setSelected(true);
            iv_arrow.setSelected(true);

            tv_today.setSelected(false);
            tv_yesterday.setSelected(false);
            //时间选择器
            pvTime.show();
        } else if (vId == R.id.tv_today) {
            // Resets both date strings to today before requesting, so the observer relabels the
            // button with today's date.
            currentTime = TimeUtil.getCurrentTime("yyyyMMdd");
            checkTime = TimeUtil.getCurrentTime("yyyy-MM-dd");
            mDateViewModel.getSignList(mFieldName, imei, currentTime);

            tv_custom.setSelected(false);
            tv_today.setSelected(true);
            tv_yesterday.setSelected(false);
            iv_arrow.setSelected(false);
        } else if (vId == R.id.tv_yesterday) {
            // Yesterday is computed by the two helpers below, in the same two formats as the
            // fields.
            currentTime = getYestodayTime();
            checkTime = getYestodayDateTime();
            tv_custom.setSelected(false);
            tv_today.setSelected(false);
            iv_arrow.setSelected(false);
            tv_yesterday.setSelected(true);

            mDateViewModel.getSignList(mFieldName, imei, currentTime);
        } else if (vId == R.id.iv_help) {
            // Toggles the help text, then fills it for the current code; "CO" has no text because
            // its help icon is hidden.
            if (tv_help.getVisibility() == View.VISIBLE) {
                tv_help.setVisibility(View.GONE);
            } else {
                tv_help.setVisibility(View.VISIBLE);
            }

            if (mFieldName.equals("BT")) {
                tv_help.setText(getString(R.string.shouhu_text_help_text_tp_c));
            }
            if (mFieldName.equals("HR")) {
                tv_help.setText(getString(R.string.shouhu_text_help_text_bpm));
            }
            if (mFieldName.equals("BP")) {
                tv_help.setText(getString(R.string.shouhu_text_help_text_mmhg));
            }
            if (mFieldName.equals("BO")) {
                tv_help.setText(getString(R.string.shouhu_text_help_text_oxy));
            }
            if (mFieldName.equals("RR")) {
                tv_help.setText(getString(R.string.shouhu_text_help_text_cpm));
            }
        }
    }

    /**
     * Rebuilds the chart from scratch for mFieldName: x is the reading index labelled with HH:mm,
     * y has a fixed range per sign, and blood pressure gets two lines.
     */
    private void drawLineChart(List<StatisticSignBean> list) {
        // Clearing first means a short or empty list never leaves the previous lines on screen.
        lc_sign_situation.clear();
        // Fewer than two readings count as no data: a toast appears and the chart shows its
        // no-data text instead of a line.
        if (list.size() == 0 || list.size() == 1) {
            ToastHelper.showToast(getString(R.string.shouhu_sign_text_no_data));
            lc_sign_situation.setNoDataText(getString(R.string.shouhu_sign_text_no_data));
            lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(this, R.color.text_trajectory));
        } else {
            // lineDataSets ：所有线
            ArrayList<ILineDataSet> lineDataSets;

            // Labels and titles are refilled for every draw, so they always match the list being
            // plotted.
            timeStr.clear();
            titles.clear();
            // Parses the "yyyy-MM-dd HH:mm:ss" DT produced by the observer and keeps only hour and
            // minute for the axis.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

            if (mFieldName.equals("BT")) {
                titles.add(getString(R.string.shouhu_sign_text_tp));
            }
            if (mFieldName.equals("HR")) {
                titles.add(getString(R.string.shouhu_sign_text_bpm));
            }
            if (mFieldName.equals("BP")) {
                titles.add(getString(R.string.shouhu_sign_text_sbp));
                titles.add(getString(R.string.shouhu_sign_text_dbp));
            }
            if (mFieldName.equals("BO")) {
                titles.add(getString(R.string.shouhu_sign_text_oxy));
            }
            if (mFieldName.equals("RR")) {
                titles.add(getString(R.string.shouhu_sign_text_cpm));
            }
            if (mFieldName.equals("CO")) {
                titles.add(getString(R.string.shouhu_sign_text_cough));
            }

            // Declared outside the loop, so a DT that fails to parse reuses the previous label, or
            // "" for the first reading; timeStr still gets one entry per reading, which keeps
            // labels aligned with indexes.
            String timeString = "";
            for (int i = 0; i < list.size(); i++) {
                try {
                    Date date = simpleDateFormat.parse(list.get(i).DT);
                    timeString = simpleDateFormat2.format(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timeStr.add(timeString);
            }

            lc_sign_situation.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                }

                @Override
                public void onNothingSelected() {
                }
            });
            // 图表描述
            lc_sign_situation.getDescription().setEnabled(false);
            lc_sign_situation.setDrawBorders(false);
            // y右轴不显示文字
            lc_sign_situation.getAxisRight().setEnabled(false);

            //x轴美化
            final XAxis xAxis = lc_sign_situation.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);                  //坐标显示在底部
            xAxis.setGranularity(1f);                                       //最小间隔
            // The x-axis ends at the last index; with five readings it spans 0 to 4, and
            // granularity 1 keeps labels on whole indexes.
            xAxis.setAxisMaximum(timeStr.size() - 1);
            xAxis.setDrawGridLines(false);                                  //去掉表格
            xAxis.setDrawAxisLine(true);                                   //绘制轴线
            xAxis.setTextSize(11f);                                        //尺寸
            xAxis.setTextColor(0xff666666);                                  //颜色
            xAxis.setAxisLineWidth(0.5f);
            // Maps an x position back to its HH:mm label; positions at or beyond the list size get
            // an empty label.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The cast drops any fraction, so a value of 2.6 would show index 2's label.
                    if (value >= timeStr.size()) {
                        return "";
                    }
                    if (timeStr.get((int) value) != null) {
                        return timeStr.get((int) value);
                    } else {
                        return "";
                    }
                }
            });
            //y轴美化
            final YAxis yAxis = lc_sign_situation.getAxisLeft();
            yAxis.setDrawLabels(true);
            yAxis.setTextSize(11f);
            yAxis.setTextColor(0xff666666);
            yAxis.enableGridDashedLine(10f, 10f, 0f);
            yAxis.setDrawZeroLine(false);
            yAxis.setAxisLineWidth(0.5f);
            yAxis.setGranularity(1f);
            // Forcing seven evenly spaced labels over the fixed ranges below gives steps of 20 for
            // 40 to 160 (BP, HR), 2 for 28 to 40 (BT) and for 12 to 24 (RR), 5 for 70 to 100 (BO),
            // and 10 for 0 to 60 (CO).
            yAxis.setLabelCount(7, true);

            if ("BP".equals(mFieldName)) {
                yAxis.setAxisMinimum(40f);
                yAxis.setAxisMaximum(160f);
            } else if ("BT".equals(mFieldName)) {
                yAxis.setAxisMinimum(28f);
                yAxis.setAxisMaximum(40f);
            } else if ("HR".equals(mFieldName)) {
                yAxis.setAxisMinimum(40f);
                yAxis.setAxisMaximum(160f);
            } else if ("BO".equals(mFieldName)) {
                yAxis.setAxisMinimum(70f);
                yAxis.setAxisMaximum(100f);
            } else if ("RR".equals(mFieldName)) {
                yAxis.setAxisMinimum(12f);
                yAxis.setAxisMaximum(24f);
            } else if ("CO".equals(mFieldName)) {
                yAxis.setAxisMinimum(0f);
                yAxis.setAxisMaximum(60f);
            }

            // Horizontal drag and zoom stay on, while y-zoom and double-tap zoom are turned off
            // below; x-zoom is limited to 1 to 20 times.
            lc_sign_situation.setTouchEnabled(true);
            lc_sign_situation.setDragEnabled(true);
            lc_sign_situation.setScaleEnabled(true);

            // 双击屏幕是否放大
            lc_sign_situation.setDoubleTapToZoomEnabled(false);
            //设置Y轴不可以缩放
            lc_sign_situation.setScaleYEnabled(false);
            //设置最大最小值
            lc_sign_situation.getViewPortHandler().setMinMaxScaleX(1f, 20f);


            //图例
            Legend legend = lc_sign_situation.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP); // 垂直
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT); // 水平
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);
            legend.setForm(Legend.LegendForm.CIRCLE); // 图例显示形状
            legend.setWordWrapEnabled(true);

            // The legend is shown only for "BP", the one field with two lines that need names.
            if (mFieldName.equals("BT") || mFieldName.equals("HR") || mFieldName.equals("CO") || mFieldName.equals("RR") || mFieldName.equals("BO")) {
                legend.setEnabled(false); // 图例不显示

            } else {
                legend.setEnabled(true);
            }


            lc_sign_situation.resetTracking();

            // values holds one list per series; for single-series fields only values[0] is filled,
            // and entities keeps pointing at it after the first reading.
            lineDataSets = new ArrayList<>();
            List<List<Float>> values = new ArrayList<>();
            List<Float> entities = new ArrayList<>();

            // The first reading creates the series lists, and later readings append to them by
            // index, so every series gets exactly one value per reading.
            for (int i = 0; i < list.size(); i++) {

                StatisticSignBean statisticSign = list.get(i);

                if (mFieldName.equals("BP")) {

                    // Defaults to 0 for both parts, so a reading without a "/" is plotted as 0 on
                    // both lines.
                    float[] bloodPressureArray = new float[2];

                    if (!TextUtils.isEmpty(statisticSign.BP) && statisticSign.BP.contains("/")) {
                        String[] bloodPressureArrays = statisticSign.BP.split("/");
                        bloodPressureArray[0] = Float.valueOf(bloodPressureArrays[0]);//收缩压
                        bloodPressureArray[1] = Float.valueOf(bloodPressureArrays[1]);//舒张压
                    }

                    // j selects the series: 0 for systolic, 1 for diastolic. On the first reading
                    // both lists are created in that order; later readings fetch them by index.
                    for (int j = 0; j < bloodPressureArray.length; j++) {
                        if (i == 0) {
                            entities = new ArrayList<>();
                            values.add(entities);
                        } else {
                            entities = values.get(j);
                        }
                        float temp;
                        switch (j) {
                            default:
                            case 0:
                                temp = bloodPressureArray[0];//收缩压
                                break;
                            case 1:
                                temp = bloodPressureArray[1];//舒张压
                                break;
                        }
                        entities.add(temp);
                    }
                } else if (mFieldName.equals("BT")) { //体温
                    if (i == 0) {
                        entities = new ArrayList<>();
                        values.add(entities);
                    }
                    entities.add((float) statisticSign.BT);
                } else if (mFieldName.equals("HR")) { //心率
                    if (i == 0) {
                        entities = new ArrayList<>();
                        values.add(entities);
                    }
                    entities.add((float) statisticSign.HR);
                } else if (mFieldName.equals("BO")) {
                    if (i == 0) {
                        entities = new ArrayList<>();
                        values.add(entities);
                    }
                    entities.add((float) statisticSign.BO);
                } else if (mFieldName.equals("CO")) {
                    if (i == 0) {
                        entities = new ArrayList<>();
                        values.add(entities);
                    }
                    entities.add((float) statisticSign.CO);
                } else if (mFieldName.equals("RR")) {
                    if (i == 0) {
                        entities = new ArrayList<>();
                        values.add(entities);
                    }
                    entities.add((float) statisticSign.RR);
                }

            }

            // Turns each series into chart entries whose x is the reading index, matching timeStr.
            for (int z = 0; z < values.size(); z++) {
                ArrayList<Entry> entries = new ArrayList<>();
                List<Float> value = values.get(z);
                for (int k = 0; k < value.size(); k++) {
                    float val = value.get(k);
                    entries.add(new Entry(k, val));
                }

                // titles and colors are read by series index, so the number of series must not
                // exceed titles' size or the two colours.
                LineDataSet dataSet = new LineDataSet(entries, titles.get(z));
                dataSet.setLineWidth(2f);
                dataSet.setDrawValues(false);
                dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//折线形状平滑
                dataSet.setDrawVerticalHighlightIndicator(true);
                dataSet.setHighLightColor(0xff51cecf);
                dataSet.setColor(colors[z]);
                dataSet.setCircleColor(colors[z]);
                dataSet.setDrawHorizontalHighlightIndicator(false);
                dataSet.setDrawVerticalHighlightIndicator(true);

                lineDataSets.add(dataSet);
            }

            // The marker view receives the data sets, colours, time labels, titles and code;
            // setChartView gives it the chart's bounds for placement.
            CustomSignMarkerView mv = new CustomSignMarkerView(this, lineDataSets, colors, timeStr, titles, mFieldName);
            mv.setChartView(lc_sign_situation); // For bounds control
            lc_sign_situation.setMarker(mv); // Set the marker to the chart

            // Data is set last, after the axes, legend and marker are configured.
            LineData data = new LineData(lineDataSets);
            lc_sign_situation.setData(data);
        }
    }

    /**
     * Calendar.add handles month and year rollover, so the first day of a month gives the last day
     * of the previous one; the fixed English locale keeps the digits independent of the device
     * language.
     */
    public String getYestodayTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Same as getYestodayTime but in the yyyy-MM-dd form used for the date label.
     */
    public String getYestodayDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Formats a picked date for checkTime and the date label.
     */
    public String getDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * Formats a picked date as yyyyMMdd for currentTime and requests.
     */
    public String getTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return dateFormat.format(date);
    }

}
