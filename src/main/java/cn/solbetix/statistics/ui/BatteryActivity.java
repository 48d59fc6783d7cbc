/*
 * Shows battery statistics for one device. On start it sends one request for a start/end date
 * range, fills four summary values, and draws three line charts for a day, week or month view. The
 * parsed result is kept in hashMap, and showLineChart pulls from it the entries for the current
 * tab and index. The tab listener, the arrow clicks and the calendar result each change
 * mClickType, a counter or mStrSelectDate and then call showLineChart. showDWMColor and the arrow
 * handlers keep the left and right arrow icons matched to whether the index is at either end of
 * its list.
 */
package cn.solbetix.statistics.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.entity.BatteryEntity;
import cn.solbetix.statistics.data.remote.entity.BatteryWeekEntity;
import cn.solbetix.statistics.utils.BatteryInfoParse;
import cn.solbetix.statistics.utils.LineChartManager;
import cn.solbetix.statistics.utils.TabUtils;

import com.github.mikephil.charting.charts.LineChart;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BatteryActivity extends BaseActivity{
    private Device mDevice;
    /**
     * 时间轴
     */
    private TabLayout mTabDateSelete;
    /**
     * 0：日 1：周 2：月
     */
    private int mClickType = 0;
    /**
     * 时间
     */
    private TextView mTvDateShow;
    /**
     * 下拉
     */
    private View mIvDateShowArrowDown;

    /**
     * 车身温度
     */
    private TextView mTvUserMainNewEnvironmentTemperatureData;
    /**
     * 外部电压
     */
    private TextView mTvUserMainNewOuterElectricTensionData;
    /**
     * 剩余电量
     */
    private TextView mTvUserMainNewForecastElectricQuantityData;
    /**
     * 推荐里程
     */
    private TextView mTvUserMainNewForecastEnduranceData;
    /**
     * 布局
     */
    private LinearLayout mLlBattaryInfo;

    /**
     * Entries currently charted, shared by all three charts. showLineChart clears and refills it
     * for the selected tab and index.
     */
    private List<BatteryEntity> incomeBeanList = new ArrayList<>();
    private LineChartManager lineChartManagerTop;
    private LineChartManager lineChartManagerMiddle;
    private LineChartManager lineChartManagerBottom;
    private Drawable drawable_2;
    private ImageView ivDateShowArrowRight,ivDateShowArrowLeft;
    /**
     * Positions in listDateForSeveralMonths, weekList and monthList. The left arrow raises them
     * and the right arrow lowers them, so 0 is the end where the right arrow is disabled. Each
     * mode keeps its own counter, so switching tabs returns to the last position viewed in that
     * mode.
     */
    private int dayCount = 0,weekCount=0,monthCount=0;
    /**
     * Result of BatteryInfoParse. It is null until the request succeeds, which is why
     * showLineChart checks it before reading any key.
     */
    private HashMap<String,Object> hashMap;
    private ArrayList<BatteryEntity> dayList;
    /**
     * weekList and monthList are read from hashMap only once, the first time their tab is shown
     * after data arrives. dayList is read again on every day view, keyed by mStrSelectDate.
     */
    private ArrayList<BatteryWeekEntity> weekList;
    private ArrayList<ArrayList<BatteryEntity>> monthList;
    /**
     * Largest voltageValue seen in any charted entry. It is only raised, never reset, so a high
     * reading in one view also carries into the charts of later views.
     */
    private double voltageValue;

    private String mStartTime,mEndTime;
    /**
     * Selected day with its dashes removed. It is used both as the hashMap key for that day's
     * entries and as the label text, and it starts from mEndTime.
     */
    private String mStrSelectDate;

    private TextView mTvBatteryInfoBottomTip;
    private BatteryInfoParse mBatteryInfoParse;
    /**
     * Day keys in the same dash-free form as mStrSelectDate, indexed by dayCount.
     */
    private ArrayList<String> listDateForSeveralMonths;

    /**
     * These match the tab positions, because the tabs are added in day, week, month order and
     * onTabSelected stores the position in mClickType.
     */
    private static final int DAY = 0;
    private static final int WEEK = 1;
    private static final int MONTH = 2;

    /**
     * 跳转对应Activity返回界面标志
     */
    public static final int REQUEST_CODE_VEHICLE_AND_CALENDAR = 133;
    /**
     * onActivityResult acts only when this result code comes back with
     * REQUEST_CODE_VEHICLE_AND_CALENDAR and non-null data.
     */
    public static final int RESULT_CODE_ROUTE_AND_CALENDAR = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        // The request built in subscribeUI reads mDevice, so the caller must put a Device under
        // this key.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        // initView must run first: addListener attaches a listener to mTabDateSelete, which
        // initView creates, and subscribeUI's callback writes into the views it finds.
        initView();
        addListener(R.id.rl_return,R.id.iv_date_show_arrow_left, R.id.tv_date_show, R.id.iv_date_show_arrow_down,
                R.id.iv_date_show_arrow_right);
        subscribeUI();
    }


    /**
     * 初始化View
     */
    private void initView() {
        TextView tvTitle =  (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_battery_info);
        View ivHeadRight =findViewById(R.id.iv_head_right);
        ivHeadRight.setVisibility(View.GONE);


        // The day tab is added already selected, and the week and month tabs follow in the order
        // of DAY, WEEK, MONTH.
        mTabDateSelete= (TabLayout) findViewById(R.id.tab_date_selete);
        //添加Tab标签标题
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_day1)),true);
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_week)));
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_month)));
        // Posted so setIndicator runs after the tabs have been laid out rather than during
        // onCreate.
        mTabDateSelete.post(new Runnable() {
            @Override
            public void run() {
                TabUtils.setIndicator(mTabDateSelete, 32, 32);
            }
        });

        mLlBattaryInfo = (LinearLayout) findViewById(R.id.ll_battary_info);

        mTvUserMainNewEnvironmentTemperatureData = (TextView) findViewById(R.id.tv_user_main_new_environment_temperature_data);
        mTvUserMainNewOuterElectricTensionData = (TextView) findViewById(R.id.tv_user_main_new_outer_electric_tension_data);
        mTvUserMainNewForecastElectricQuantityData = (TextView) findViewById(R.id.tv_user_main_new_forecast_electric_quantity_data);
        mTvUserMainNewForecastEnduranceData = (TextView) findViewById(R.id.tv_user_main_new_forecast_endurance_data);

        mTvDateShow = (TextView) findViewById(R.id.tv_date_show);
        mIvDateShowArrowDown = findViewById(R.id.iv_date_show_arrow_down);

        lineChartManagerTop = new LineChartManager((LineChart) findViewById(R.id.chart_top), this);
        lineChartManagerMiddle = new LineChartManager((LineChart) findViewById(R.id.chart_middle), this);
        lineChartManagerBottom = new LineChartManager((LineChart) findViewById(R.id.chart_bottom), this);
        // One fill drawable shared by all three charts, applied again after each redraw in
        // showLineChart.
        drawable_2 = getResources().getDrawable(R.drawable.fade_blue);
        ivDateShowArrowRight = (ImageView) findViewById(R.id.iv_date_show_arrow_right);
        ivDateShowArrowLeft = (ImageView) findViewById(R.id.iv_date_show_arrow_left);

        // Builds the bottom tip as HTML: the two string resources wrap a 0 in a red font tag,
        // which Html.fromHtml renders.
        String text1=getString(R.string.text_battery_temperature_tip1);
        String color="<font color='#FE5656'>"+0+"</font>";
        String text2=getString(R.string.text_battery_temperature_tip2);
        String text_tip=text1+color+text2;
        mTvBatteryInfoBottomTip= (TextView) findViewById(R.id.tv_battery_info_bottom_tip);
        mTvBatteryInfoBottomTip.setText(Html.fromHtml(text_tip));
    }

    /**
     * 添加监听器
     */
    @Override
    protected void addListener(int... ids) {
        super.addListener(ids);
        // Selecting a tab switches the mode and redraws, using that mode's kept counter.
        mTabDateSelete.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mClickType = tab.getPosition();
                showLineChart();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 订阅传输数据
     */

    private void subscribeUI() {
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "待删除";
            }

            @Override
            public String getUrl() {
                return "api/Ter/GetBatteryStatisticsInfo";
            }
        };

        mStartTime= TimeUtil.getSeveralMonthsAgoAndFirstDayTime(3);
        mEndTime=TimeUtil.getStringDateShort();
        mStrSelectDate = mEndTime.replace("-", "");
        request.addParams("IMEI",String.valueOf(mDevice.II));
        request.addParams("key", "YOUR_API_KEY");
        request.addParams("startTime", mStartTime);
        request.addParams("endTime", mEndTime);

        mLoadingDialog.show();
        mBatteryInfoParse = new BatteryInfoParse(getApplicationContext());
        // The request runs on the computation scheduler, and results come back on the main thread,
        // so both consumers may touch views.
        request.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject=new JSONObject(s);
                        // The returned map holds the four summary numbers, the day key list,
                        // weekList, monthList and one entry list per day key. showLineChart later
                        // reads all of these from hashMap.
                        hashMap= mBatteryInfoParse.parseBatteryInfo(jsonObject,mStartTime);
                        // Each cast unboxes the stored value, so these four keys must hold
                        // doubles. Exactly 0.0 is shown as "--"; any other value gets two decimals
                        // with an English locale, so the separator is a dot (3.14159 becomes
                        // "3.14").
                        double temp= (double) hashMap.get("Temp");
                        double vegetable= (double) hashMap.get("Voltage");
                        double battery= (double) hashMap.get("Battery");
                        double mail= (double) hashMap.get("MileageLife");
                        listDateForSeveralMonths = (ArrayList<String>) hashMap.get("listDateForSeveralMonths");
						//车身温度
                        mTvUserMainNewEnvironmentTemperatureData.setText((0.0 == temp)?"--":String.format(Locale.ENGLISH, "%.2f", temp));
                        //外部电压
                        mTvUserMainNewOuterElectricTensionData.setText((0.0 == vegetable)?"--":String.format(Locale.ENGLISH, "%.2f",vegetable));
						//剩余电量
                        mTvUserMainNewForecastElectricQuantityData.setText((0.0 == battery)?"--":String.format(Locale.ENGLISH, "%.2f",battery));
						//根据电量预估行驶里程
                        mTvUserMainNewForecastEnduranceData.setText((0.0 != mail)?String.format(Locale.ENGLISH,"%.2f",mail):"--");
                        // Draws the current tab now that hashMap is set.
                        showLineChart();
                        mLoadingDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoadingDialog.dismiss();
                    }
                });

    }

    /**
     * 展示不同类型图表
     */
    private void showLineChart(){

        // Each case fills incomeBeanList for its mode and sets the date label. Only the day view
        // shows the summary block and the calendar drop-down arrow.
        switch (mClickType) {
            case DAY:
                mLlBattaryInfo.setVisibility(View.VISIBLE);
                mIvDateShowArrowDown.setVisibility(View.VISIBLE);
                incomeBeanList.clear();
                if (hashMap!=null){
                    // A missing key gives null, which skips the fill and the label. The list then
                    // stays empty and the charts are not redrawn.
                    dayList= (ArrayList<BatteryEntity>) hashMap.get(mStrSelectDate);
                }
                if(dayList!=null){
                    incomeBeanList.addAll(dayList);
                    // Splits eight digits into groups of 4, 2 and 2 joined by dots, e.g. 12345678
                    // becomes 1234.56.78.
                    mTvDateShow.setText(mStrSelectDate.substring(0, 4) + "." + mStrSelectDate.substring(4, 6) + "." + mStrSelectDate.substring(6, 8));
                }
                break;
            case WEEK:
                mLlBattaryInfo.setVisibility(View.GONE);
                mIvDateShowArrowDown.setVisibility(View.GONE);
                incomeBeanList.clear();
                if(hashMap!=null && weekList==null){
                    weekList= (ArrayList<BatteryWeekEntity>) hashMap.get("weekList");
                }
                if(weekList!=null){
                     // An entry may carry a null mWeekList. Its tradeDate still sets the label,
                     // but nothing is charted.
                     if(weekList.get(weekCount).mWeekList!=null){
                         incomeBeanList.addAll(weekList.get(weekCount).mWeekList);
                     }

                    mTvDateShow.setText(weekList.get(weekCount).tradeDate);
                }
                break;
            case MONTH:
                mLlBattaryInfo.setVisibility(View.GONE);
                mIvDateShowArrowDown.setVisibility(View.GONE);
                incomeBeanList.clear();
                if(hashMap!=null && monthList==null )
                {
                    monthList= (ArrayList<ArrayList<BatteryEntity>>) hashMap.get("monthList");
                }
                if(monthList!=null && monthList.get(monthCount)!=null)
                {
                    //日期
                    incomeBeanList.addAll(monthList.get(monthCount));
                    // The label uses the first entry's tradeDate cut to six digits, e.g. 12345678
                    // becomes 1234.56.
                    String tradeDate=monthList.get(monthCount).get(0).tradeDate;
                    mTvDateShow.setText(tradeDate.substring(0, 4)+ "." + tradeDate.substring(4, 6));
                }
                break;
        }
        // Refresh the arrow icons for the current index before drawing.
        showDWMColor();

        // Raise voltageValue to the largest value in the new list; the same value goes to every
        // chart.
        for (BatteryEntity batteryEntity : incomeBeanList) {
            if (voltageValue < batteryEntity.voltageValue) {
                voltageValue = batteryEntity.voltageValue;
            }
        }
        // Charts are redrawn only when there is data, so an empty list leaves their previous
        // content. Each chart gets the mode and its own selector of 1, 2 or 3.
        if (incomeBeanList.size() > 0) {
            lineChartManagerTop.showLineChart(incomeBeanList, "", getResources().getColor(R.color.user_main_bg_blue),mClickType,1,voltageValue);
            lineChartManagerMiddle.showLineChart(incomeBeanList, "", getResources().getColor(R.color.user_main_bg_blue),mClickType,2,voltageValue);
            lineChartManagerBottom.showLineChart(incomeBeanList, "", getResources().getColor(R.color.user_main_bg_blue),mClickType,3,voltageValue);
        }
        // The fill drawable is reapplied on every call, even when no new data was drawn.
        lineChartManagerTop.setChartFillDrawable(drawable_2);
        lineChartManagerMiddle.setChartFillDrawable(drawable_2);
        lineChartManagerBottom.setChartFillDrawable(drawable_2);

    }

    /**
     * 监听器总入口
     */
    @Override
    public void onClick(View view) {
        // Handles the ids registered in onCreate: return, both arrows, and the date label with its
        // drop-down arrow.
        int id = view.getId();
        //退出
        if (id == R.id.rl_return) {
               this.finish();
        //向前查看
        } else if (id == R.id.iv_date_show_arrow_left) {
                // Moving left always leaves room to move right again, so the right arrow is
                // re-enabled first.
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                if(mClickType==DAY){
                    if(listDateForSeveralMonths==null){
                        return;
                    }
                    // Example: with 5 dates and dayCount 3, one click makes it 4, the last index,
                    // so the left arrow is disabled and any further click does nothing.
                    if (dayCount < (listDateForSeveralMonths.size()-1)) {
                        dayCount++;
                        if(dayCount==listDateForSeveralMonths.size()-1){
                            ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                        }
                        // The new index picks the day key that showLineChart looks up.
                        mStrSelectDate=listDateForSeveralMonths.get(dayCount);
                        showLineChart();
                    }
                }else if(mClickType==WEEK){
                    if(weekList==null){
                        return;
                    }
                    if (weekCount < (weekList.size()-1)) {
                        weekCount++;
                        if(weekCount==weekList.size()-1){
                            ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                        }
                        showLineChart();
                    }
                }else if(mClickType==MONTH){
                    if(monthList==null){
                        return;
                    }
                    if (monthCount < (monthList.size()-1)) {
                        monthCount++;
                        if(monthCount==monthList.size()-1){
                            ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                        }
                        showLineChart();
                    }
                }
        } else if (id == R.id.tv_date_show || id == R.id.iv_date_show_arrow_down) {
                // The calendar opens only from the day view and only when the parser collected
                // calendar entries. The end time is sent as the last second of mEndTime.
                if (mClickType == 0) {
                    //当前界面为日界面
                    if(mBatteryInfoParse.listRouteCalendarEntities.size()>0){
						// 打开行车日历
						Intent intent = new Intent(BatteryActivity.this, CalendarActivity.class);
						intent.putExtra("endTime",mEndTime +" 23:59:59");
						intent.putExtra("RouteCalendarList", mBatteryInfoParse.listRouteCalendarEntities);
						// The chosen date comes back through onActivityResult.
						startActivityForResult(intent, REQUEST_CODE_VEHICLE_AND_CALENDAR);
					}

                }
        } else if (id == R.id.iv_date_show_arrow_right) {
                // Moving right always leaves room to move left again, so the left arrow is
                // re-enabled first.
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                if(mClickType==DAY){
                    if(dayCount>0){
                        dayCount--;
                        if(dayCount==0){
                            ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                        }
                        // The list needs no null check here: dayCount can only be above 0 after
                        // the left arrow or onActivityResult moved it, and both require the list.
                        mStrSelectDate=listDateForSeveralMonths.get(dayCount);
                        showLineChart();
                    }

                }else if(mClickType==WEEK){
                    if(weekCount>0){
                        weekCount--;
                        if(weekCount==0) {
                            ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                        }
                        showLineChart();

                    }
                }else if(mClickType==MONTH){
                    if(monthCount>0){
                        monthCount--;
                        if(monthCount==0) {
                            ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                        }
                        showLineChart();
                    }
                }
        }
    }

    /**
     * Sets the arrow icons from the current mode's index: at 0 the right arrow is disabled, at the
     * last index the left one, otherwise both are enabled. Index 0 is tested first, so a one-item
     * list shows the left arrow enabled and the right disabled. Nothing changes while that mode's
     * list is still null.
     */
    public void showDWMColor(){
        if(mClickType==DAY){
            if(listDateForSeveralMonths==null){
                return;
            }
            if(dayCount==0){
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
            }else if(dayCount==listDateForSeveralMonths.size()-1){
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
            }else{
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
            }
        }else if(mClickType==WEEK){
            if(weekList==null){
                return;
            }
            if(weekCount==0){
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
            }else if(weekCount==weekList.size()-1){
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
            }else{
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
            }
        }else if(mClickType==MONTH){
            if(monthList==null){
                return;
            }
            if(monthCount==0){
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
            }else if(monthCount==monthList.size()-1){
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
            }else{
                ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a non-null result that carries both the calendar request code and the
        // expected result code.
        if(data!=null) {
            if (requestCode == REQUEST_CODE_VEHICLE_AND_CALENDAR && resultCode == RESULT_CODE_ROUTE_AND_CALENDAR) {
                String startTime = data.getStringExtra("startTime");
                // The date part before the first space, with dashes removed, becomes the selected
                // day key.
                String[] strs = startTime.split(" ");
                mStrSelectDate = strs[0].replace("-", "");
                if(listDateForSeveralMonths!=null) {
                    // Finds the chosen day's index. If the day is not in the list, dayCount keeps
                    // its old value while mStrSelectDate still changes, so showLineChart looks up
                    // the new key.
                    for (int i = 0; i < listDateForSeveralMonths.size(); i++) {
                        String days = listDateForSeveralMonths.get(i);
                        if (mStrSelectDate.equals(days)) {
                            dayCount = i;
                        }
                    }
                    // Same icon rules as showDWMColor, but the last index is tested first, so a
                    // one-date list disables the left arrow and enables the right one.
                    if (dayCount == listDateForSeveralMonths.size() - 1) {
                        ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left_disable);
                        ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                    } else if (dayCount == 0) {
                        ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                        ivDateShowArrowRight.setImageResource(R.mipmap.icon_right_disable);
                    } else {
                        ivDateShowArrowLeft.setImageResource(R.mipmap.icon_left);
                        ivDateShowArrowRight.setImageResource(R.mipmap.icon_right);
                    }
                    // Redraws the day view for the chosen date.
                    showLineChart();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
