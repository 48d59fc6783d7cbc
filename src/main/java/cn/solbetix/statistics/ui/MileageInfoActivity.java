/*
 * Shows a month calendar grid above a mileage list, and the header icon opens or hides the
 * calendar. The calendar covers months from a start date about three months back up to the current
 * month. initData fixes today and the earliest allowed date, then initView builds the seven-column
 * grid and calls resolveDay(0) to fill it. The arrow icons call resolveDay with -1 or 1, which
 * refills the shared listDataShow and notifies its adapter. Tapping a day cell records it as the
 * shown date and moves the highlight to it.
 */
package cn.solbetix.statistics.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.MileageInfoAdapter;
import cn.solbetix.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.solbetix.statistics.data.remote.model.DateModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 里程查看
 */
public class MileageInfoActivity extends BaseActivity {

    private View mIncludeCalendarContral;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;
    private TextView mTvYearAndMonth;
    private RecyclerView mRvMileageinfoList;
    /**
     * Device number from the launching Intent's "IMEI" extra, 0 when the extra is absent; it is
     * not read anywhere else in this class.
     */
    private long mIMEI;
    /**
     * 要显示的日历数据集
     */
    private ArrayList<DateModel> listDataShow = new ArrayList();
    /**
     * Adapter over listDataShow; resolveDay and the item click change that list in place and then
     * notify this adapter, so the list object itself must not be replaced.
     */
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    //当前年
    private int year;
    //当前月
    private int month;
    //当前日
    private int day;
    //已确定显示的年
    private int showYear;
    //已确定显示的月
    private int showMonth;
    //已确定显示的日
    private int showDay;
    //已显示的月
    private int celMonth;
    //已显示的年
    private int celYear;
    //可切换数据的年
    private int mActiveYear;
    /**
     * Day within mActiveMonth before which dates are marked out of range (dateType 1).
     */
    private int mActiveDay;
    //可切换数据的月
    private int mActiveMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_info);
        mIMEI = getIntent().getLongExtra("IMEI", 0);
        // initData must run before initView, because the resolveDay(0) call in initView reads
        // today's date, celYear, celMonth and the active limits that are set here.
        initData();
        initView();
        addListener(R.id.rl_return, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.iv_head_right);
    }

    private void initData() {
        Calendar instance = Calendar.getInstance();
        year = instance.get(Calendar.YEAR);
        showYear = year;
        celYear = year;
        // Calendar.MONTH is zero-based, so 1 is added to keep months in the range 1 to 12
        // throughout this class.
        month = instance.get(Calendar.MONTH) + 1;
        showMonth = month;
        celMonth = month;
        day = instance.get(Calendar.DAY_OF_MONTH);
        showDay = day;
        // With the default lenient Calendar, day 0 is the last day of the previous month, so day
        // -90 lands 91 days before the 1st of the current month, rolling month and year back as
        // needed; the resulting year, month and day become the earliest date the calendar allows.
        instance.set(Calendar.DAY_OF_MONTH, -(30 * 3));
        mActiveMonth = instance.get(Calendar.MONTH) + 1;
        mActiveYear = instance.get(Calendar.YEAR);
        mActiveDay = instance.get(Calendar.DAY_OF_MONTH);
    }
    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.statistics_mileage_info_title);
        ImageView ivHeadAgent = (ImageView) findViewById(R.id.iv_head_right);
        ivHeadAgent.setImageResource(R.mipmap.icon_calendar);
        ivHeadAgent.setVisibility(View.VISIBLE);
        mIncludeCalendarContral = findViewById(R.id.include_calendar_contral);
        mIvArrowLeft = findViewById(R.id.iv_arrow_left);
        mIvArrowRight = findViewById(R.id.iv_arrow_right);
        mTvYearAndMonth = findViewById(R.id.tv_year_and_month);
        RecyclerView rvCalendar = findViewById(R.id.rv_calendar);
        // Seven columns make each grid row one week, which matches the leading blank cells added
        // in resolveDay.
        rvCalendar.setLayoutManager(new GridLayoutManager(this, 7, LinearLayoutManager.VERTICAL, false));
        mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(this, listDataShow);
        mPlaybackRouteCalendarAdapter.setOnItemClickLitener(mOnAdapterItemClickLisener);
        rvCalendar.setAdapter(mPlaybackRouteCalendarAdapter);
        // Offset 0 draws the current month and sets both arrow icons.
        resolveDay(0);

        mRvMileageinfoList = findViewById(R.id.rv_mileageinfo_list);
        mRvMileageinfoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        MileageInfoAdapter mileageInfoAdapter = new MileageInfoAdapter(this);
        mRvMileageinfoList.setAdapter(mileageInfoAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Any visibility other than GONE, including INVISIBLE, switches the panel to GONE.
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (id == R.id.iv_arrow_left) {
            resolveDay(-1);
        } else if (id == R.id.iv_arrow_right) {
            resolveDay(1);
        }
    }

    /**
     * 解析月显示
     */
    private void resolveDay(int monthSelect) {
        // Steps one month from the displayed month and wraps the year: celMonth 1 with -1 gives
        // month 12 of the previous year, and celMonth 12 with +1 gives month 1 of the next year.
        // resultMxalDay holds the target year.
        int resultMonth = celMonth + monthSelect;
        int resultMxalDay = celYear;
        if (resultMonth <= 0) {
            resultMxalDay -= 1;
            resultMonth = 12;
        }
        if (resultMonth > 12) {
            resultMxalDay += 1;
            resultMonth = 1;
        }
        // Both arrows are reset to enabled first, then disabled below when the target is at the
        // earliest or latest allowed month.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);
        if (resultMxalDay == mActiveYear && resultMonth <= mActiveMonth) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }
        // A target before the earliest allowed month leaves the grid, celYear and celMonth
        // unchanged.
        if (resultMxalDay == mActiveYear && resultMonth < mActiveMonth || resultMxalDay < mActiveYear) {
            //上一月无数据
            return;
        }
        if ((resultMxalDay == year && resultMonth >= month) || resultMxalDay > year) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        // A target after the current month is also refused; the current month itself is still
        // drawn.
        if ((resultMxalDay == year && resultMonth > month) || resultMxalDay > year) {
            //无数据
            return;
        }
        Calendar calendar = Calendar.getInstance();
        celMonth = resultMonth;
        celYear = resultMxalDay;
        // The same list object is cleared and refilled, because the adapter holds a reference to
        // it.
        listDataShow.clear();
        calendar.set(celYear, celMonth - 1, 1);
        List<DateModel> listDay = new ArrayList<>();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month starting on a Wednesday (4)
        // gets 3 blank cells and each row starts on Sunday. Blanks carry dateType 0, and no date
        // is set on them.
        int emptyWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        for (int index = 0; index < emptyWeek; index++) {
            DateModel model = new DateModel();
            model.dateType = 0;
            listDay.add(model);
        }
        // getActualMaximum gives the real month length, from 28 to 31, including a leap-year
        // February.
        int activeDay = calendar.getActualMaximum(Calendar.DATE);
        for (int index = 1; index <= activeDay; index++) {
            DateModel model = new DateModel();
            // Zero-padding builds a yyyy-MM-dd string, so month 3, day 5 ends in "-03-05"; the
            // item click later splits this string on '-'.
            String month1 = celMonth < 10 ? "0" + celMonth : celMonth + "";
            String day = index < 10 ? "0" + index : index + "";
            model.date = celYear + "-" + month1 + "-" + day;
            model.Year = celYear;
            model.Month = celMonth;
            model.Day = index;
            // Days before the limit in the earliest month, and days after today in the current
            // month, are marked with dateType 1. Only the month number is compared here, not the year.
            if ((mActiveMonth == celMonth && index < mActiveDay) || (month == celMonth && index > this.day)) {
                model.dateType = 1;
            } else if (celMonth == showMonth && index == showDay) {
                model.isToday = true;
            }
            listDay.add(model);
        }
        listDataShow.addAll(listDay);
        // The title uses the same zero-padded year-month form as the cell dates.
        mTvYearAndMonth.setText(celYear + "-" + (celMonth < 10 ? "0" + celMonth : celMonth + ""));
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }

    /**
     * 适配器item事件回调实现
     */
    PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener mOnAdapterItemClickLisener = new PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener() {

        @Override
        public void onAdapterItemClick(View indexView, int Position) {
            // Takes year, month and day from the three '-' parts of the cell's date string, so the
            // tapped cell must carry a date in that form.
            String date = listDataShow.get(Position).date;
            String[] dates = date.split("-");
            showYear = Integer.parseInt(dates[0]);
            showMonth = Integer.parseInt(dates[1]);
            showDay = Integer.parseInt(dates[2]);
            mIncludeCalendarContral.setVisibility(View.GONE);
            // Clears the highlight on every cell before setting it on the tapped one, so only one
            // cell is marked.
            for (DateModel datamodel : listDataShow) {
                datamodel.isToday = false;
            }
            listDataShow.get(Position).isToday = true;
            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
            String date1 = showYear + "-" + (showMonth < 10 ? "0" + showMonth : showMonth + "") + "-" + (showDay < 10 ? "0" + showDay : showDay + "");
        }
    };
}
