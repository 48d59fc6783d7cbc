/*
 * Shows one day's riding mileage as a horizontally scrolling bar chart of hourly values, with a
 * pop-up month calendar for choosing which day to load. The chart data come from RouteViewModel by
 * device IMEI and a yyyyMMdd day string; each result is padded to 30 bars and handed to the
 * histogram adapter. The bar nearest the middle of the fully visible bars is highlighted after
 * each scroll or tap, and a text line shows its hour range and mileage. The calendar grid is
 * rebuilt by resolveDate, which limits paging to the months between a date 90 days back and today.
 */
package cn.solbetix.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.MileageHistogramStatisticsAdapter;
import cn.solbetix.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.DateModel;
import cn.solbetix.statistics.data.remote.model.MileageModel;
import cn.solbetix.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MileageHistogramStatisticsActivity extends BaseActivity implements PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener {

    /**
     * Working calendar; initView moves it 90 days back, so afterwards it no longer holds today.
     */
    private Calendar mCalendar;
    /**
     * Today's date, captured once in initView; later code treats it as the newest month and day
     * that can be chosen.
     */
    private int year, month, day;
    /**
     * Year and month currently drawn in the calendar grid, changed only by resolveDate when it
     * accepts a target month.
     */
    private int celYear;
    private int celMonth;
    /**
     * Earliest selectable date, 90 days before today; it limits left paging and greys out earlier
     * days.
     */
    private int mActiveMonth;
    private int mActiveYear;
    private int mActiveDay;
    private RouteViewModel mRouteViewModel;
    private long mIMEI;
    private boolean isLoading;
    private RecyclerView mRecyclerView;
    /**
     * Date whose mileage is shown; changed by a calendar tap.
     */
    private int showYear;
    private int showMonth;
    private int showDay;
    private TextView mTvTopMilleage;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;
    private TextView mTvYearAndMonth;
    private List<MileageModel> mileageDatalist = new ArrayList<>();
    private MileageHistogramStatisticsAdapter mMileageAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Completely visible range from the last idle scroll; ceterPos is its midpoint and stays 0
     * until the first idle scroll.
     */
    private int firstPos;
    private int lastPos;
    private int ceterPos;
    private StringBuffer stringBuffer;
    private TextView mTvMidMilleage;
    private TextView mTvItemSelected;
    private LinearLayout mIncludeCalendarContral;
    private TextView tvDateShow;
    /**
     * Calendar cells, passed to the calendar adapter at construction; resolveDate clears and
     * refills it, then notifies the adapter.
     */
    private ArrayList<DateModel> listDataShow = new ArrayList<>();
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;

    //高亮索引监听
    private MileageHistogramStatisticsAdapter.OnItemClickListener onItemClickListener = new MileageHistogramStatisticsAdapter.OnItemClickListener() {
        @Override
        public void setOnItemClickListener(int position) {
            // Positions 0-2 and 27-29 are empty padding bars, so taps on them are ignored.
            if (position < 3 || position > 26) {
                return;
            }
            // Taps left of the current centre scroll three bars further left, taps right of it
            // three bars further right, keeping some neighbours of the tapped bar in view; near
            // the right padding no scroll is made.
            if (position >= 3 && position < ceterPos) {
                mRecyclerView.scrollToPosition(position - 3);
            } else if (position > ceterPos && position < mMileageAdapter.getItemCount() - 3) {
                mRecyclerView.scrollToPosition(position + 3);
            }
            mMileageAdapter.highLight(position);
            double mileage = NumberUtil.format(1, mileageDatalist.get(position).M);
            stringBuffer = new StringBuffer();
            // The label runs from the previous bar's hour to this bar's hour, so it reads position
            // - 1, which is at least 2 after the guard above.
            stringBuffer.append(mileageDatalist.get(position - 1).H)
                    .append(":")
                    .append("00")
                    .append("-")
                    .append(mileageDatalist.get(position).H)
                    .append(":")
                    .append("00")
                    .append(" ")
                    .append(getString(R.string.ride_stastics_ride_mileages))
                    .append(mileage)
                    .append("km");
            mTvItemSelected.setText(stringBuffer.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_histogram_statistics);
        mIMEI = getIntent().getLongExtra("IMEI", 0L);
        // initView must run first because subscribeUI and initListener use the adapter and views
        // it creates.
        initView();
        subscribeUI();
        initListener();
        // The ids handled in onClick below.
        addListener(R.id.rl_return, R.id.tvDateShow, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.tv_year_and_month);
    }

    private void initListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    lastPos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Midpoint of the completely visible bars, e.g. first 5 and last 17 give 11;
                    // that bar is highlighted and labelled like a tapped bar.
                    ceterPos = (firstPos + lastPos) / 2;
                    mMileageAdapter.highLight(ceterPos);
                    double mileage = NumberUtil.format(1, mileageDatalist.get(ceterPos).M);
                    stringBuffer = new StringBuffer();
                    // Reads ceterPos - 1, so the label needs a midpoint of at least 1.
                    stringBuffer.append(mileageDatalist.get(ceterPos - 1).H)
                            .append(":")
                            .append("00")
                            .append("-")
                            .append(mileageDatalist.get(ceterPos).H)
                            .append(":")
                            .append("00")
                            .append(" ")
                            .append(getString(R.string.ride_stastics_ride_mileages))
                            .append(mileage)
                            .append("km");
                    mTvItemSelected.setText(stringBuffer.toString());
                }
            }
        });
        mMileageAdapter.setItemClickListener(onItemClickListener);
    }

    private void initView() {
        mCalendar = Calendar.getInstance();

        year = mCalendar.get(Calendar.YEAR);
        showYear = year;
        celYear = year;

        month = mCalendar.get(Calendar.MONTH) + 1;
        showMonth = month;
        celMonth = month;

        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        showDay = day;
        //获取当前的低一个日期
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH) - 90);

        mActiveMonth = mCalendar.get(Calendar.MONTH) + 1;
        mActiveYear = mCalendar.get(Calendar.YEAR);
        mActiveDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        findViewById(R.id.iv_head_right).setVisibility(View.GONE);

        TextView mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(getString(R.string.map_statistics_data));

        mTvItemSelected = findViewById(R.id.mTvItemSelected);
        mTvItemSelected.setVisibility(View.GONE);

        mIncludeCalendarContral = findViewById(R.id.include_calendar_contral);

        tvDateShow = findViewById(R.id.tvDateShow);
        // Display uses unpadded month and day, unlike the yyyyMMdd request string.
        tvDateShow.setText(showYear + "." + showMonth + "." + showDay);
        mIvArrowLeft = findViewById(R.id.iv_arrow_left);

        mIvArrowRight = findViewById(R.id.iv_arrow_right);

        mTvYearAndMonth = findViewById(R.id.tv_year_and_month);

        mRecyclerView = findViewById(R.id.mRecyclerView);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Scrolls so the target bar's start meets the list's start, making
                        // smoothScrollToPosition(n) put bar n at the left edge instead of the
                        // nearest visible spot.
                        return (boxStart - viewStart);
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mMileageAdapter = new MileageHistogramStatisticsAdapter(this);
        mRecyclerView.setAdapter(mMileageAdapter);

        mTvMidMilleage = findViewById(R.id.tvMidMilleage);

        mTvTopMilleage = findViewById(R.id.tvTopMilleage);

        RecyclerView mRvCalendar = findViewById(R.id.rv_calendar);
        // Seven columns make one row per week; resolveDate fills leading blanks so day 1 falls in
        // its weekday column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 7, GridLayoutManager.VERTICAL, false);
        mRvCalendar.setLayoutManager(gridLayoutManager);
        mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(this, listDataShow);
        mPlaybackRouteCalendarAdapter.setOnItemClickLitener(this);
        mRvCalendar.setAdapter(mPlaybackRouteCalendarAdapter);
    }

    private void subscribeUI() {
        mRouteViewModel = ViewModelProviders.of(this, new RouteViewModel.Factory(new StatisticsRepository()))
                .get(RouteViewModel.class);
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean mIsLoading) {
                isLoading = mIsLoading;
                if (isLoading) {
                    // The dialog is only shown if not already showing, so repeated true values do
                    // not show it twice.
                    if (!mLoadingDialog.isShow())
                        mLoadingDialog.show();
                } else
                    mLoadingDialog.dismiss();
            }
        });

        // Month and day are zero-padded to build yyyyMMdd, e.g. month 3 and day 7 end in "0307".
        String stringYearMonthAndDay = showYear + "" +
                (showMonth < 10 ? "0" + showMonth : showMonth) +
                (showDay < 10 ? "0" + showDay : showDay);

        mRouteViewModel.getOneDayMileage(mIMEI, stringYearMonthAndDay).observe(this, new Observer<List<MileageModel>>() {
            @Override
            public void onChanged(List<MileageModel> mileageModels) {
                mTvItemSelected.setVisibility(View.VISIBLE);
                mileageDatalist.clear();
                double maxMileage = 0;
                // Builds 30 bars: three padding models on each side and 24 results at indices
                // 3-26, taken from mileageModels 0-23, so the result must hold at least 24
                // entries.
                for (int i = 0; i < 30; i++) {
                    if (i < 3 || i > 26) {
                        mileageDatalist.add(new MileageModel());
                    } else {
                        MileageModel bean = mileageModels.get(i - 3);
                        mileageDatalist.add(bean);
                        // The largest hourly mileage sets the chart scale below; padding bars are
                        // left out.
                        if (maxMileage < bean.M) {
                            maxMileage = bean.M;
                        }
                    }
                }
                // The label is for bar 11, the centre of the window that the scroll to position 8
                // below shows.
                double mileage = NumberUtil.format(1, mileageDatalist.get(11).M);
                stringBuffer = new StringBuffer();
                stringBuffer.append(mileageDatalist.get(10).H)
                        .append(":")
                        .append("00")
                        .append("-")
                        .append(mileageDatalist.get(11).H)
                        .append(":")
                        .append("00")
                        .append(" ")
                        .append(getResources().getString(R.string.ride_stastics_ride_mileages))
                        .append(mileage)
                        .append("km");
                // Rounds the scale up to the next multiple of 10 above the maximum, e.g. 23.4 km
                // gives 3, a 30 km top label and 15 km middle label; an exact 20 also gives 30,
                // and a maximum of 0 gives 10.
                int top = (int) (maxMileage / 10) + 1;
                mTvTopMilleage.setText(top * 10 + "km");
                mTvMidMilleage.setText(top * 5 + "km");
                // The adapter gets the same top value, presumably to scale bar heights against it.
                mMileageAdapter.setData(mileageDatalist, top * 10);
                mTvItemSelected.setText(stringBuffer.toString());
                mRecyclerView.smoothScrollToPosition(8);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tvDateShow) {
            // Rebuilds the grid for the month last shown before toggling it, so the arrow images
            // match that month.
            resolveDate(0);
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            // INVISIBLE, not GONE, keeps the label's space while the calendar is open.
            mTvItemSelected.setVisibility(mIncludeCalendarContral.getVisibility() != View.GONE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == R.id.iv_arrow_left) {
            resolveDate(-1);
        } else if (v.getId() == R.id.iv_arrow_right) {
            resolveDate(+1);
        }
    }

    /**
     * 按月份偏移刷新日历数据
     *
     * @param monthOffset 相对当前日历月份的偏移
     */
    private void resolveDate(int monthOffset) {
        // Only offsets of -1, 0 and +1 are used; a month of 0 wraps to December of the previous
        // year, and 13 to January of the next.
        final int month = celMonth + monthOffset;
        int year = celYear;
        int tempMonth = month;
        if (month <= 0) {
            tempMonth = 12;
            year = celYear - 1;
        }
        if (month > 12) {
            tempMonth = 1;
            year = celYear + 1;
        }

        // Both arrows are reset to enabled, then disabled below when the target month is at a
        // limit.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);
        //firstmonth
        if ((year == mActiveYear && tempMonth <= mActiveMonth) || year < mActiveYear) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }
        if ((year == mActiveYear && tempMonth < mActiveMonth) || year < mActiveYear) {
            return;
        }
        // The same check on the right side against today's month.
        if ((year == this.year && tempMonth >= this.month) || year > this.year) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        if ((year == this.year && tempMonth > this.month) || year > this.year) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // State changes only after both range checks passed.
        this.celMonth = tempMonth;
        this.celYear = year;
        listDataShow.clear();
        calendar.set(celYear, celMonth - 1, 1);
        List<DateModel> dataList = new ArrayList<DateModel>();
        // DAY_OF_WEEK is 1 for Sunday, so this counts blank cells before day 1 in a Sunday-first
        // grid, e.g. a month starting on Wednesday (4) gets 3 blanks.
        int weekNumber = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < weekNumber; i++) {
            DateModel dateModel = new DateModel();
            dateModel.dateType = 0;
            dataList.add(dateModel);
        }
        // Actual length of this month, so leap years give 29 February cells.
        int max = calendar.getActualMaximum(Calendar.DATE);
        for (int i = 1; i <= max; i++) {
            DateModel dateModel = new DateModel();
            String month_s = celMonth < 10 ? "0" + celMonth : celMonth + "";
            String day_s = i < 10 ? "0" + i : i + "";
            // The cell date is yyyy-MM-dd, which onAdapterItemClick splits on "-" to get the
            // chosen day.
            dateModel.date = celYear + "-" + month_s + "-" + day_s;
            dateModel.Year = celYear;
            dateModel.Month = celMonth;
            dateModel.Day = i;
            // Days before the earliest day in its month, and days after today in the current
            // month, get dateType 1; the selected day is flagged isToday.
            if ((mActiveMonth == celMonth && i < mActiveDay) || (this.month == celMonth && i > day)) {
                dateModel.dateType = 1;
            } else if (celMonth == showMonth && i == showDay) {
                dateModel.isToday = true;
            }
            dataList.add(dateModel);
        }
        listDataShow.addAll(dataList);
        // Month is not zero-padded here, e.g. "-3".
        mTvYearAndMonth.setText(celYear + "-" + celMonth);
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        // Parses the cell's date string back into year, month and day; blank leading cells are
        // built without a date.
        String[] split = listDataShow.get(position).date.split("-");
        showYear = Integer.parseInt(split[0]);
        showMonth = Integer.parseInt(split[1]);
        showDay = Integer.parseInt(split[2]);
        tvDateShow.setText(showYear + "." + showMonth + "." + showDay);
        String stringYearMonthAndDay = showYear + "" +
                (showMonth < 10 ? "0" + showMonth : showMonth) +
                (showDay < 10 ? "0" + showDay : showDay);
        // Requests the chosen day with the same yyyyMMdd format used in subscribeUI.
        mRouteViewModel.getOneDayMileage(mIMEI, stringYearMonthAndDay);
        mIncludeCalendarContral.setVisibility(View.GONE);
        listDataShow.get(position).isToday = true;
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
        // The calendar was hidden just above, so this always makes the label visible again.
        mTvItemSelected.setVisibility(mIncludeCalendarContral.getVisibility() != View.GONE ? View.INVISIBLE : View.VISIBLE);
    }
}
