/*
 * Shows a device's riding statistics as a horizontal strip of day, week or month bars,
 * highlighting the bar in the middle of the strip and showing its totals below. subscribeUI first
 * loads daily records for the last ninety days, then monthly records, into dayList and monthList.
 * The tab listener gives one of these lists to MileageAdapter and sets its TYPE (1 day, 0 week, 2
 * month). Scroll and click handlers keep middlePosition, the highlighted index, three cells right
 * of the first visible one, treating each cell as one seventh of the screen width.
 * setArrowBelowDate and setTimeLongAndOther read the model at middlePosition and fill in the date
 * caption, duration, distance, ride count and average speed.
 */
package cn.solbetix.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.persian.LanguageUtils;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.MileageAdapter;
import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.MeleageModel;
import cn.solbetix.statistics.data.remote.model.StatisticsModel;
import cn.solbetix.statistics.utils.TabUtils;
import cn.solbetix.statistics.viewmodel.StatisticsViewModel;

import com.billy.cc.core.component.CC;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description:骑行统计
 */
public class StatisticsActivity extends BaseActivity {

    private TextView mTvRideStasticsDateNow;
    private TextView mTvThisWeekAverage;
    private TextView mTvThisWeekRideTimes;
    private TextView mTvThisWeekRideMileages;
    private TextView mTvThisWeekTotalTimeDaysUnit;
    private TextView mTvThisWeekTotalTimeMinutesUnit;
    private TextView mTvThisWeekTotalTimeSecondsUnit;
    private TextView mTvThisWeekTotalTimeDays;
    private TextView mTvThisWeekTotalTimeMinutes;
    private TextView mTvThisWeekTotalTimeSeconds;
    private RecyclerView mRvRideStastics;
    private TabLayout mTabDateSelete;
    /**
     * Device read from the launching intent; it supplies the id for the statistics requests and is
     * forwarded when the route map is opened.
     */
    private Device mDevice;
    /**
     * Time of the last accepted bar click, used to ignore clicks that come less than 400 ms after
     * it.
     */
    private long preClickTime;
    private StatisticsViewModel mStatisticsViewModel;
    /**
     * Daily records appended by the first response; both the day tab and the week tab pass this
     * list to the adapter.
     */
    private List<StatisticsModel> dayList = new ArrayList<>();
    /**
     * Monthly records appended by the second response and used only by the month tab; neither list
     * is cleared here.
     */
    private List<StatisticsModel> monthList = new ArrayList<>();
    private MileageAdapter mMileageAdapter;
    /**
     * Direction and size of the last horizontal scroll step, from onScrolled's dx; positive dx
     * sets the direction to true.
     */
    private boolean scrolldirection;
    private int scrollspeed;
    /**
     * Raised while a bar click moves the strip so that the idle-scroll snapping is skipped;
     * moveToPosition lowers it again.
     */
    private boolean isItemClicked;
    /**
     * Adapter index of the highlighted bar. It starts at 3 because, with the first cell at index
     * 0, the fourth of seven cells sits in the middle.
     */
    private int middlePosition = 3;
    /**
     * Created lazily and shared by the snap and click paths. It reads middlePosition only when it
     * runs, so it highlights whatever the middle is at that moment.
     */
    private Runnable mRunnable;
    /**
     * Built during construction, so it posts to the thread that creates the activity, which is the
     * main thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // The same extra key is used again when the route map component is called from onClick.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        initView();
        // rl_return and iv_head_right are the two ids dispatched in onClick; the tab, scroll and
        // item listeners are attached in the override below.
        addListener(R.id.rl_return, R.id.iv_head_right);
        // Runs after initView because the observers fill the adapter and views that initView
        // creates.
        subscribeUI();
    }

    /**
     * Cell width in pixels used by all the scroll arithmetic, taken as the full screen width over
     * seven. Field initializers run before onCreate, so it is ready by the time any listener
     * fires.
     */
    int width = Resources.getSystem().getDisplayMetrics().widthPixels / 7;

    /**
     * 初始化View
     */
    private void initView() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getString(R.string.ride_stastics_ride_stastics));
        ImageView mIvHeadRight = (ImageView) findViewById(R.id.iv_head_right);
        // The right header icon opens the route map; see onClick.
        mIvHeadRight.setImageResource(R.mipmap.icon_distance);

        mTabDateSelete = (TabLayout) findViewById(R.id.tab_date_selete);
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_day1)));
        // The week tab is selected while the tabs are added, before addListener attaches its
        // listener, so no selection callback fires. The first data load shows the week view
        // directly instead.
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_week)), true);
        mTabDateSelete.addTab(mTabDateSelete.newTab().setText(getString(R.string.ride_stastics_month)));
        // Posted so the indicator is adjusted after the tab strip has been laid out.
        mTabDateSelete.post(new Runnable() {
            @Override
            public void run() {
                TabUtils.setIndicator(mTabDateSelete, 38, 38);
            }
        });
        mTvRideStasticsDateNow = (TextView) findViewById(R.id.tv_ride_stastics_date_now);
        mTvThisWeekAverage = (TextView) findViewById(R.id.tv_this_week_average);
        mTvThisWeekRideTimes = (TextView) findViewById(R.id.tv_this_week_ride_times);
        mTvThisWeekRideMileages = (TextView) findViewById(R.id.tv_this_week_ride_mileages);
        mTvThisWeekTotalTimeDaysUnit = (TextView) findViewById(R.id.tv_this_week_total_time_days_unit);
        mTvThisWeekTotalTimeMinutesUnit = (TextView) findViewById(R.id.tv_this_week_total_time_minutes_unit);
        mTvThisWeekTotalTimeSecondsUnit = (TextView) findViewById(R.id.tv_this_week_total_time_seconds_unit);
        mTvThisWeekTotalTimeMinutes = (TextView) findViewById(R.id.tv_this_week_total_time_minutes);
        mTvThisWeekTotalTimeDays = (TextView) findViewById(R.id.tv_this_week_total_time_days);
        mTvThisWeekTotalTimeSeconds = (TextView) findViewById(R.id.tv_this_week_total_time_seconds);
        mRvRideStastics = (RecyclerView) findViewById(R.id.rv_ride_stastics);
        // Horizontal and not reversed, so the horizontal scroll offset grows as later (newer)
        // items come into view.
        mRvRideStastics.setLayoutManager(new LinearLayoutManager(StatisticsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        mMileageAdapter = new MileageAdapter(getApplicationContext());
        mRvRideStastics.setAdapter(mMileageAdapter);
    }


    @Override
    protected void addListener(int... ids) {
        super.addListener(ids);
        // Tab positions 0, 1 and 2 map to day, week and month. After the data switch, the strip is
        // jumped to its end so the newest bar is centred.
        mTabDateSelete.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        changeDataAndRefreshUI(true, false, false);
                        break;

                    case 1:
                        changeDataAndRefreshUI(false, true, false);
                        break;

                    case 2:
                        changeDataAndRefreshUI(false, false, true);
                        break;
                }
                // Overrides the position that changeDataAndRefreshUI just picked, putting the
                // strip at its last item with the fourth-from-last bar highlighted.
                showLastDateItem();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mRvRideStastics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snapping only happens once the strip stops moving, and not while a click is
                // moving it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!isItemClicked) {
                        // Offset measured in cells and rounded half up; for example, offset 1000
                        // with width 150 gives 6.67, which rounds to 7.
                        double realScrollPosition = new BigDecimal((double) mRvRideStastics.computeHorizontalScrollOffset() / width).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();

                        double realPlace1 = new BigDecimal((double) mRvRideStastics.computeHorizontalScrollOffset() / width).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        double realPlace2 = new BigDecimal((double) mRvRideStastics.computeHorizontalScrollOffset() / width).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        double realPlace = new BigDecimal(realScrollPosition - realPlace1).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        // Pixels scrolled into the current cell; with width 150 and offset 1000
                        // this is 100.
                        int remainder = mRvRideStastics.computeHorizontalScrollOffset() % width;
                        int quotient = mRvRideStastics.computeHorizontalScrollOffset() / width;

                        RecyclerView.LayoutManager layoutManager = mRvRideStastics.getLayoutManager();
                        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                            if (scrolldirection) {
                                if ((int) realScrollPosition == mMileageAdapter.showData.size() - 1 - 6) {
                                    if (realPlace >= 0.01) {
                                        if (scrollspeed >= 15) {
                                            middlePosition = mMileageAdapter.showData.size() - 1 - 3;
                                            mRvRideStastics.scrollToPosition(middlePosition - 3);
                                            mMileageAdapter.highlightItem(middlePosition);

                                        } else {
                                            getMiddlePosition();
                                            mRvRideStastics.scrollToPosition(middlePosition - 3);
                                            mMileageAdapter.highlightItem(middlePosition);
                                        }
                                    } else {
                                        getMiddlePosition();
                                        mRvRideStastics.scrollToPosition(middlePosition - 3);
                                        mMileageAdapter.highlightItem(middlePosition);
                                    }
                                } else {
                                    getMiddlePosition();
                                    mRvRideStastics.scrollToPosition(middlePosition - 3);
                                    mMileageAdapter.highlightItem(middlePosition);
                                }
                            } else {
                                getMiddlePosition();
                                mRvRideStastics.scrollToPosition(middlePosition - 3);
                                mMileageAdapter.highlightItem(middlePosition);
                            }
                        } else {
                            // Past the halfway mark of a cell, the strip finishes scrolling to the
                            // next cell boundary. For example, remainder 100 with width 150
                            // scrolls 50 more pixels, to offset 1050, exactly seven cells.
                            if (remainder * 2 > width) {
                                mRvRideStastics.scrollBy(width - remainder, 0);
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                linearLayoutManager.findFirstVisibleItemPosition();
                                int firstItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                linearLayoutManager.findLastVisibleItemPosition();
                                linearLayoutManager.findLastCompletelyVisibleItemPosition();
                                // The first fully visible item after the snap is the left edge, so
                                // the centred item is three further on.
                                middlePosition = firstItemPosition + 3;
                                if (mRunnable == null) {
                                    mRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            mMileageAdapter.highlightItem(middlePosition);
                                        }
                                    };
                                }
                                // The highlight is delayed slightly, but middlePosition is already
                                // set, so reFreshBottomDatas below uses the new middle at once.
                                mHandler.postDelayed(mRunnable, 5);
                            } else {
                                // At or under half a cell, the whole cells scrolled are counted
                                // (floored) and the strip is sent back so that item middlePosition
                                // - 3 is in view. For example, offset 920 with width 150 gives 6
                                // cells and middle 9.
                                getMiddlePosition();
                                mRvRideStastics.scrollToPosition(middlePosition - 3);
                                mMileageAdapter.highlightItem(middlePosition);
                            }
                        }
                        // Runs after every snap path has set middlePosition, so the bottom panel
                        // matches the highlighted bar.
                        reFreshBottomDatas();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the last step's dx is kept; it is not summed over the whole gesture.
                scrollspeed = dx;
                scrolldirection = dx > 0 ? true : false;
            }
        });
        mMileageAdapter.setOnItemClickListener(new MileageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeleageModel meleageModel) {
                if ((System.currentTimeMillis() - preClickTime) > 400) {
                    preClickTime = System.currentTimeMillis();
                    isItemClicked = true;
                    // indexOf compares models with equals; a model not in showData gives -1, which
                    // moveToPosition treats as "no move".
                    int index = mMileageAdapter.showData.indexOf(meleageModel);
                    moveToPosition(index);
                    // The bottom panel is filled from the clicked model directly, even when
                    // moveToPosition leaves the strip in place.
                    setArrowBelowDate(meleageModel);
                    setTimeLongAndOther(meleageModel);
                }
            }
        });
    }

    /**
     * Shows the totals for the bar at middlePosition. Does nothing when the list is empty or the
     * index falls outside it, so it is safe to call after any scroll.
     */
    public void reFreshBottomDatas() {
        if (mMileageAdapter.showData.size() > 0) {
            if (middlePosition >= 0 && middlePosition < mMileageAdapter.showData.size()) {
                MeleageModel meleageModel = mMileageAdapter.showData.get(middlePosition);
                setArrowBelowDate(meleageModel);
                setTimeLongAndOther(meleageModel);
            }
        }
    }

    /**
     * Uses the floored cell count from the scroll offset, so a partly scrolled cell counts as not
     * yet passed.
     */
    private int getMiddlePosition() {
        int ret = getScrollPosition();
        middlePosition = ret + 3;
        return middlePosition;
    }

    private int getScrollPosition() {
        // Truncation toward zero gives whole cells scrolled; for example, offset 449 with width
        // 150 gives 2.
        int ret = (int) ((double) mRvRideStastics.computeHorizontalScrollOffset() / width);
        return ret;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Calls the map component through the CC component bus, passing the selected device
            // under the same key it arrived with.
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_route")
                    .addParam("map_key_selected_device", mDevice)
                    .build()
                    .call();
        }
    }

    public void showLastDateItem() {
        // The layout manager scrolls only as far as needed to show the last item, which leaves it
        // at the right edge. With seven cells on screen, the centred item is then getItemCount() -
        // 4.
        mRvRideStastics.scrollToPosition(mMileageAdapter.getItemCount() - 1);
        int duration = mMileageAdapter.getItemCount() - 4;
        middlePosition = duration;
        mMileageAdapter.highlightItem(duration);
        reFreshBottomDatas();
    }


    private void moveToPosition(int position) {

        // Items 0 to 2 cannot be centred, because no cells exist to their left to fill the strip.
        if (position < 3) {
            //未改变
        } else {
            // Moving left: scrolling to position - 3 brings that item in at the left edge, which
            // places the clicked item in the middle cell.
            if (position < middlePosition) {
                int duration = position;
                mRvRideStastics.scrollToPosition(duration - 3);
                middlePosition = position;
                mMileageAdapter.highlightItem(duration);
            } else if (position > middlePosition && position < mMileageAdapter.showData.size() - 3) {
                // Pixel distance equals cells to shift times cell width; for example, middle 10,
                // click 12 and width 150 scroll 300 pixels.
                int scrollDis = (position - middlePosition) * width;
                middlePosition = position;
                if (mRunnable == null) {
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mMileageAdapter.highlightItem(middlePosition);
                        }
                    };
                }
                // Highlighting is posted before the scroll and runs afterwards, with the updated
                // middlePosition.
                mHandler.postDelayed(mRunnable, 1);
                mRvRideStastics.scrollBy(scrollDis, 0);
            }
        }

        isItemClicked = false;
    }

    public void setArrowBelowDate(MeleageModel data) {
        String splitStr = "-";
        String splitStrArr[];
        // In a right-to-left layout, the start and end dates are split on "/" and unit strings go
        // before numbers; StrngDate is always split on "-".
        boolean rtl = MultilingualUtil.rtlLayout();
        if (rtl) splitStr = "/";

        // Values other than 0, 1 and 2 leave the caption unchanged.
        switch (mMileageAdapter.TYPE) {
            case 0:
                // Week caption: year and month come from the first two fields of StartDate and
                // EndDate, and the two days from the two "-"-separated parts of StrngDate.
                if (TextUtils.isEmpty(data.StartDate) || TextUtils.isEmpty(data.EndDate) || TextUtils.isEmpty(data.StrngDate))
                    return;
                if (rtl) {
                    mTvRideStasticsDateNow.setText(getString(R.string.trip_detail_unit_year) +
                            data.StartDate.split(splitStr)[0] + getString(R.string.trip_detail_unit_month) + data.StartDate.split(splitStr)[1] + getString(R.string.trip_detail_unit_day) + data.StrngDate.split("-")[0] + " - " + getString(R.string.trip_detail_unit_year) +
                            data.EndDate.split(splitStr)[0] + getString(R.string.trip_detail_unit_month) + data.EndDate.split(splitStr)[1] + getString(R.string.trip_detail_unit_day) + data.StrngDate.split("-")[1]);
                } else {
                    mTvRideStasticsDateNow.setText(data.StartDate.split(splitStr)[0] + getString(R.string.trip_detail_unit_year) +
                            data.StartDate.split(splitStr)[1] + getString(R.string.trip_detail_unit_month) + data.StrngDate.split("-")[0] + getString(R.string.trip_detail_unit_day) + "-" + data.EndDate.split(splitStr)[0] + getString(R.string.trip_detail_unit_year) +
                            data.EndDate.split(splitStr)[1] + getString(R.string.trip_detail_unit_month) + data.StrngDate.split("-")[1] + getString(R.string.trip_detail_unit_day));
                }

                break;
            case 1:
                // Day caption: the first three fields of StartDate give year, month and day.
                if (TextUtils.isEmpty(data.StartDate)) return;
                // 日期:yyyy年MM月dd日
                if (rtl) {
                    mTvRideStasticsDateNow.setText(getString(R.string.trip_detail_unit_year) + data.StartDate.split(splitStr)[0] + getString(R.string.trip_detail_unit_month) + data.StartDate.split(splitStr)[1] + getString(R.string.trip_detail_unit_day) + data.StartDate.split(splitStr)[2]);
                } else {
                    mTvRideStasticsDateNow.setText(data.StartDate.split(splitStr)[0] + getString(R.string.trip_detail_unit_year) + data.StartDate.split(splitStr)[1] + getString(R.string.trip_detail_unit_month) + data.StartDate.split(splitStr)[2] + getString(R.string.trip_detail_unit_day));
                }
                break;
            case 2:
                // Month caption: TimeYear gives the year and StrngDate the month. In right-to-left
                // layouts, both pass through LanguageUtils.getPersianNumbersNoWithT first.
                if (TextUtils.isEmpty(data.StrngDate)) return;
                // 日期:yyyy年MM月
                if (rtl) {
                    String mTime = LanguageUtils.getPersianNumbersNoWithT(String.valueOf(data.TimeYear));
                    String mMonth = LanguageUtils.getPersianNumbersNoWithT(data.StrngDate);
                    mTvRideStasticsDateNow.setText(getString(R.string.trip_detail_unit_year) + mTime + getString(R.string.trip_detail_unit_month) + mMonth);
                } else {
                    mTvRideStasticsDateNow.setText(String.valueOf(data.TimeYear) + getString(R.string.trip_detail_unit_year) + data.StrngDate + getString(R.string.trip_detail_unit_month));
                }
                break;
        }
    }

    public void setTimeLongAndOther(MeleageModel data) {
        // SumInterval is a number of seconds; the day view splits it into hours, minutes and
        // seconds, while week and month split it into days, hours and minutes.
        int totalTimes = data.SumInterval;
        switch (mMileageAdapter.TYPE) {
            case 0:
                //按周，转换为天、小时、分钟的数据格式
                getWeekAndMonthLong(totalTimes);
                break;
            case 1:
                //按天，转换为小时、分钟、秒的数据格式
                getDayLong(totalTimes);
                break;
            case 2:
                //按月，转换为天、小时、分钟的数据格式
                getWeekAndMonthLong(totalTimes);
                break;
            default:
                break;
        }
        // Rounded to two places, but only zero is padded to "0.00"; other values use Double's
        // string form, so 12.50 shows as "12.5".
        double distance = new BigDecimal(data.SumTotalMileage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        mTvThisWeekRideMileages.setText(distance == 0 ? "0.00" : distance + "");
        mTvThisWeekRideTimes.setText(data.SumCount + "");

        if (mMileageAdapter.TYPE == 0) {

            // Week average is computed here as mileage over hours. For example, 30 over 7200 s
            // gives 2 h and 15.00; zero ride time keeps it at 0.
            double dou = (double) data.SumInterval / 60 / 60;
            double average = 0;
            if (dou > 0) {
                average = new BigDecimal(data.SumTotalMileage / dou).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            mTvThisWeekAverage.setText(average == 0 ? "0.00" : average + "");
        } else {
            // Day and month views show the SumAvgSpeed value sent with the record, rounded to two
            // places.
            double data2 = new BigDecimal(data.SumAvgSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (data2 == 0) {
                mTvThisWeekAverage.setText("0.00");
            } else {
                mTvThisWeekAverage.setText(data2 + "");
            }
        }
    }

    /**
     * Splits seconds into two-digit hours, minutes and seconds. For example, 3725 gives 62 minutes
     * and 5 seconds, then 1 hour and 2 minutes, shown as "01", "02", "05".
     */
    public void getDayLong(int totalTimes) {
        //这里传递的是秒
        int hours = 0; // 0 ~ 24
        int minutes = 0; // 0 ~ 59
        int seconds = 0; // 0 ~ 59

        // In day mode, the three value views named days, minutes and seconds are relabelled to
        // show hours, minutes and seconds.
        mTvThisWeekTotalTimeDaysUnit.setText(getString(R.string.stastics_hours_of_today_unit));
        mTvThisWeekTotalTimeMinutesUnit.setText(getString(R.string.stastics_minute_unit));
        mTvThisWeekTotalTimeSecondsUnit.setText(getString(R.string.ride_stastics_second_unit));

        seconds = totalTimes % 60;
        minutes = totalTimes / 60;

        hours = minutes / 60;
        minutes = minutes % 60;
        // Hours are not wrapped at 24, so a total of 100000 s shows 27 hours.
        if (hours > 0) {
            if (hours >= 10) {
                mTvThisWeekTotalTimeDays.setText(hours + "");
            } else if (hours == 0) {
                mTvThisWeekTotalTimeDays.setText("00");
            } else {
                mTvThisWeekTotalTimeDays.setText("0" + hours);
            }

            if (minutes >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(minutes + "");
            } else if (minutes == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + minutes);
            }

        } else {
            mTvThisWeekTotalTimeDays.setText("00");
            if (minutes >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(minutes + "");
            } else if (minutes == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + minutes);
            }
        }
        if (seconds >= 10) {
            mTvThisWeekTotalTimeSeconds.setText(seconds + "");
        } else if (seconds == 0) {
            mTvThisWeekTotalTimeSeconds.setText("00");
        } else {
            mTvThisWeekTotalTimeSeconds.setText("0" + seconds);
        }

    }

    /**
     * Splits seconds into days, hours and minutes. For example, 93784 gives 1563 minutes and 26
     * hours, then 1 day, 2 hours and 3 minutes, shown as "01", "02", "03".
     */
    public void getWeekAndMonthLong(int totalTimes) {
        //周，月都是这么计算的逻辑
        int days = 0; // 0 ~ 365
        int hours = 0; // 0 ~ 24
        int minutes = 0; // 0 ~ 59

        // In week and month mode, the same three views are relabelled to show days, hours and
        // minutes, so the "minutes" view holds hours and the "seconds" view holds minutes.
        mTvThisWeekTotalTimeDaysUnit.setText(getString(R.string.stastics_day_unit));
        mTvThisWeekTotalTimeMinutesUnit.setText(getString(R.string.stastics_hours_of_today_unit));
        mTvThisWeekTotalTimeSecondsUnit.setText(getString(R.string.stastics_minute_unit));

        minutes = totalTimes / 60;
        hours = minutes / 60;

        days = hours / 24;
        hours = hours % 24;
        minutes = minutes % 60;

        if (days > 0) {
            if (days >= 10) {
                mTvThisWeekTotalTimeDays.setText(days + "");
            } else if (days == 0) {
                mTvThisWeekTotalTimeDays.setText("00");
            } else {
                mTvThisWeekTotalTimeDays.setText("0" + days);
            }
            if (hours >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(hours + "");
            } else if (hours == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + hours);
            }

        } else {
            mTvThisWeekTotalTimeDays.setText("00");
            if (hours >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(hours + "");
            } else if (hours == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + hours);
            }
        }
        if (minutes >= 10) {
            mTvThisWeekTotalTimeSeconds.setText(minutes + "");
        } else if (minutes == 0) {
            mTvThisWeekTotalTimeSeconds.setText("00");
        } else {
            mTvThisWeekTotalTimeSeconds.setText("0" + minutes);
        }
    }

    /**
     * Callers pass exactly one true flag. The day and week views both read dayList; only the month
     * view reads monthList.
     */
    public void changeDataAndRefreshUI(boolean isDay, boolean isWeek, boolean isMonth) {
        mMileageAdapter.TYPE = isDay ? 1 : (isWeek ? 0 : 2);
        mMileageAdapter.setDataSource(isMonth ? monthList : dayList);
        if (mMileageAdapter.showData.size() > 0) {
            // The fourth item from the end is the one centred when the strip rests at its end,
            // matching showLastDateItem.
            int index = mMileageAdapter.showData.size() - 4;
            moveToPosition(index);
            setArrowBelowDate(mMileageAdapter.showData.get(index));
            setTimeLongAndOther(mMileageAdapter.showData.get(index));
        }
    }

    /**
     * "0" for the daily request and "1" for the monthly one. It also selects the date pattern in
     * getNowTime and get90DaysAgoTime, so it must be set before those are called.
     */
    String type = "0";

    private void subscribeUI() {
        mStatisticsViewModel = ViewModelProviders.of(StatisticsActivity.this, new StatisticsViewModel.Factory(new StatisticsRepository())).get(StatisticsViewModel.class);

        // Shows or hides the BaseActivity loading dialog as the view model's loading flag changes.
        mStatisticsViewModel.isLoading().observe(StatisticsActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // The first request asks for daily records, formatted yyyyMMdd, from ninety days ago to
        // today.
        mStatisticsViewModel.getStatistics(type, "" + mDevice.II, get90DaysAgoTime(), getNowTime()).observe(StatisticsActivity.this, new Observer<BaseModel<List<StatisticsModel>>>() {
            @Override
            public void onChanged(BaseModel<List<StatisticsModel>> data) {
                // A failed request gives a model without Data: its tabs show empty bars, and the
                // month request still follows the day one.
                if (type.equals("1")) {
                    if (data.Data != null) monthList.addAll(data.Data);
                    changeDataAndRefreshUI(false, true, false);
                } else {
                    if (data.Data != null) dayList.addAll(data.Data);
                    type = "1";
                    // Because type is already "1", both date arguments are formatted as yyyyMM.
                    mStatisticsViewModel.getStatistics(type, "" + mDevice.II, get90DaysAgoTime(), getNowTime());
                }
            }
        });

    }

    public String getNowTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type.equals("0") ? "yyyyMMdd" : "yyyyMM", Locale.ENGLISH);
        String nowTime = simpleDateFormat.format(new Date());
        return nowTime;
    }

    public String get90DaysAgoTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type.equals("0") ? "yyyyMMdd" : "yyyyMM", Locale.ENGLISH);
        // Setting DATE to ninety less relies on Calendar's default lenient mode to roll back into
        // earlier months and years. In month format, only the resulting year and month are kept.
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 90);
        String days90Age = simpleDateFormat.format(calendar.getTime());
        return days90Age;
    }

}
