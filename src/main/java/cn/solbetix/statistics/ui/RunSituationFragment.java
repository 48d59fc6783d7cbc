/*
 * Shows a paged list of running-status records for one day, week or month, chosen by DATE_TYPE. It
 * has controls to move between periods, a month grid for picking a day, a popup to pick the sort
 * condition, pull-to-refresh and load-more. Every query path builds its inputs from shared fields
 * (the shown date in showYear/showMonth/showDay, QueryTag, pageIndex, pageSize, condition and
 * mTerName) and calls the view model's getRunningStatus, and mRunSituationObserver replaces the
 * list on page 1 and appends otherwise. onCreateView sets the date fields and runs initView before
 * subscribeUI creates the view model, so the setup calls to resolveDay, resolveWeek and
 * resolveMonth issue no query.
 */
package cn.solbetix.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;
import cn.solbetix.base.utils.persian.PersianCalendar;
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.solbetix.statistics.adapter.RunSituationAdapter;
import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.DateModel;
import cn.solbetix.statistics.data.remote.model.RunningStatusModel;
import cn.solbetix.statistics.viewmodel.RunSituationViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 运行情况Fragment
 */
public class RunSituationFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Period mode; queries send it as the tag unless the day rule picks 1. Its default 0 matches
     * none of DAY, WEEK or MONTH, so the mode-specific setup in onCreateView and initView runs
     * only if it is assigned before the view is created.
     */
    public int DATE_TYPE=0;
    public  static final int DAY = 2;
    public  static final int WEEK = 3;
    public  static final int MONTH = 4;
    /**
     * Tag sent with each query: 1 when, in DAY mode, the shown month and day equal the month and
     * day fields, otherwise DATE_TYPE. It is recomputed before every query.
     */
    private int QueryTag =1;
    private RecyclerView mRvRunSituation;
    private List<RunningStatusModel> mRunningStatusModels1 = new ArrayList<>();
    private HeaderAndFooterWrapper mRunSituationAdapter;
    private RefreshLayout mRefresh;
    /**
     * 1-based page of results. Every new date, sort or name resets it to 1, and load-more raises
     * it by one; the observer reads it to choose between replacing and appending.
     */
    private int pageIndex = 1;
    private int pageSize = 5;
    private Observer mRunSituationObserver;
    private RunSituationViewModel mRunSituationViewModel;
    /**
     * Mirrors the view model's loading flag. It guards refresh and load-more against overlapping
     * requests and keeps pull-to-refresh disabled while set.
     */
    private boolean isLoading;
    private RunSituationAdapter runSituationAdapter;

    private ImageView mIvDateLast;//日历，上一页
    private LinearLayout mIncludeCalendarContral;
    private TextView mTvCurrentDate;//当前日期
    private ImageView mIvDateNext;//日历，下一页
    private View mRootView;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;
    private TextView mTvYearAndMonth;
    /**
     * Together with mActiveMonth and mActiveDay, this is the date 90 days before today, computed
     * in onCreateView. resolveDay uses it to block earlier months and grey out earlier days.
     */
    private int mActiveYear;     //可查看的最早年份
    private int mActiveDay;
    private int mActiveMonth;    //可查看的最早月份
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    /**
     * Today's year and month from onCreateView; day is today in DAY mode, the week start in WEEK
     * mode and 1 in MONTH mode. resolveWeek overwrites all three with the start of the week it
     * shows, and resolveDay reads them as the calendar's upper limit.
     */
    private int year, month, day;
    /**
     * Year and month of the grid resolveDay last built. Arrow steps move from here, independently
     * of the selected date.
     */
    private int celYear;
    private int celMonth;
    /**
     * The date that all queries send and the labels show. In WEEK mode it is the week start; in
     * MONTH mode showDay stays at 1.
     */
    private int showYear;
    private int showMonth;
    private int showDay;
    /**
     * Cells of the calendar grid, shared with PlaybackRouteCalendarAdapter: leading blank cells,
     * then one DateModel per day of the month.
     */
    private ArrayList<DateModel> listDataShow = new ArrayList<>();
    /**
     * Device name filter passed to every query; empty until setTerName is called.
     */
    private String mTerName = "";
    private List<Integer> mPopupItemList;
    private PopupWindow mPopupWindow;
    private ListView mPopupWindowListView;
    private TextView mTvTypeSelect;
    /**
     * When true, dates are held in the Persian calendar and converted to a civil date only for the
     * query string.
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();

    //选取日历某一天
    PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener mOnAdapterItemClickLisener = new PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener() {
        @Override
        public void onAdapterItemClick(View v, int position) {
            // Reads the year-month-day string that resolveDay built for the cell, so split gives
            // three numeric parts; parts "03" and "07" become showMonth 3 and showDay 7.
            String date = listDataShow.get(position).date;
            String[] split = date.split("-");
            showYear = Integer.parseInt(split[0]);
            showMonth = Integer.parseInt(split[1]);
            showDay = Integer.parseInt(split[2]);
            String dateStr;
            if (isPersian) {
                PersianDate persianDate = new PersianDate(showYear,showMonth,showDay);
                dateStr = persianDate.toStringInPersian();
            } else {
                dateStr = showYear+"."+(showMonth<10?"0"+showMonth:showMonth)+"."+(showDay<10?"0"+showDay:showDay);
            }
            // 设置显示当前日期
            mTvCurrentDate.setText(dateStr);
            // 日历弹框消失
            mIncludeCalendarContral.setVisibility(View.GONE);
            // 更新Item显示
            for (DateModel dateModel : listDataShow) {
                dateModel.isToday = false;
            }
            // Only the picked cell stays marked, so the grid highlights a single day.
            listDataShow.get(position).isToday = true;
            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
            //刷新换天历史数据展示
            // 请求接口,获取相应日期的行程
            pageIndex = 1;
            String queryDateStr;
            if (isPersian) {
                queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
            } else {
                // The civil query date runs the year, a two-digit month and a two-digit day
                // together; month 3 and day 7 append "0307" to the year.
                queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth) + (showDay<10?"0"+showDay:showDay);
            }
            // Picking today's month and day sends tag 1 instead of DAY; any other day sends
            // DATE_TYPE.
            if(DATE_TYPE == DAY && showMonth == month && showDay == day) {
                QueryTag = 1;
            }else {
                QueryTag = DATE_TYPE;
            }
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, queryDateStr, pageIndex, pageSize,condition);
            runSituationAdapter.SetDate(queryDateStr);
        }
    };

    int weekCount = 0;/**当前的周数**/
    int monthCount = 0;/**当前的月数**/
    private int condition = 1;/**condition：1:里程，2:行程，3:驾驶时长**/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_run_situation, container, false);
        // Only one of calendar and persianCalendar is created, matching isPersian, and every later
        // branch tests the same flag before using either.
        Calendar calendar = null;
        PersianCalendar persianCalendar = null;
        if (isPersian) {
            persianCalendar = new PersianCalendar();
            year=persianCalendar.getPersianYear();
            month=persianCalendar.getPersianMonth()+1;
        }else{
            calendar= Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
        }
        showYear=celYear=year;
        showMonth=celMonth=month;
        switch (DATE_TYPE) {
            case DAY:
                if (isPersian) {
                    showDay=day=persianCalendar.getPersianDay();
                }else {
                    showDay=day=calendar.get(Calendar.DATE);
                }
                break;
            case WEEK:
                if (isPersian) {
                    // Week start as a day of the month: DAY_OF_WEEK counts from 1 for Sunday, so
                    // on the 10th with DAY_OF_WEEK 4 this gives 10 - 4 + 1 = 7.
                    showDay=day=persianCalendar.get(Calendar.DATE)-persianCalendar.get(Calendar.DAY_OF_WEEK) + 1;
                }else {
                    showDay=day= calendar.get(Calendar.DATE) - calendar.get(Calendar.DAY_OF_WEEK) + 1;
                }
                break;
            case MONTH:
                showDay=day=1;
                break;
        }
        // The same calendar is moved back 90 days only after today's fields have been read from
        // it, so those fields are not affected.
        if (isPersian) {
            persianCalendar.set(Calendar.DATE, persianCalendar.get(Calendar.DATE) - 90);
            mActiveMonth=persianCalendar.getPersianMonth()+1;
            mActiveYear=persianCalendar.getPersianYear();
            mActiveDay=persianCalendar.getPersianDay();
        }else {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 90);//限定三个月
            mActiveMonth = calendar.get(Calendar.MONTH) + 1;
            mActiveYear = calendar.get(Calendar.YEAR);
            mActiveDay = calendar.get(Calendar.DATE);
        }
        // initView needs the limits computed above, because resolveDay reads them when it builds
        // the first grid.
        initView();
        initListener();

        //为结点添加监听器
        int[] views = new int[]{
                R.id.iv_type_select, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.tv_current_date,R.id.iv_date_next,
                R.id.iv_date_last,R.id.tv_type_select
        };
        // All seven ids go to onClick, which tells them apart by view id.
        for (int view : views)
            mRootView.findViewById(view).setOnClickListener(this);

        // Runs last: it creates the view model that the query paths use and, inside
        // RunSituationActivity, starts the first query.
        subscribeUI();
        return mRootView;
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        //RecyclerView
        mRvRunSituation = mRootView.findViewById(R.id.rv_run_situation);
        mRvRunSituation.setLayoutManager(linearLayoutManager);
        // The adapter holds mRunningStatusModels1 itself, so the observer changes that list in
        // place and only has to notify the wrapper.
        runSituationAdapter = new RunSituationAdapter(getContext(), mRunningStatusModels1,DATE_TYPE);
        runSituationAdapter.setItemClickListener(new RunSituationAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(long deviceId) {
                // Any host that is not RunSituationActivity is cast to RunSituationSearchActivity.
                if (getActivity() instanceof RunSituationActivity) {
                    ((RunSituationActivity)getActivity()).selectedDevice(deviceId);
                }else {
                    ((RunSituationSearchActivity)getActivity()).selectedDevice(deviceId);
                }
            }
        });
        // The RecyclerView shows the wrapper, so change notices go to mRunSituationAdapter rather
        // than to the inner adapter.
        mRunSituationAdapter = new HeaderAndFooterWrapper(runSituationAdapter);
        mRvRunSituation.setAdapter(mRunSituationAdapter);
        //RefreshLayout
        mRefresh = mRootView.findViewById(R.id.rl_run_situation_refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);

        mTvTypeSelect = mRootView.findViewById(R.id.tv_type_select);
        mIvDateLast = mRootView.findViewById(R.id.iv_date_last);
        mTvCurrentDate = mRootView.findViewById(R.id.tv_current_date);
        mIvDateNext = mRootView.findViewById(R.id.iv_date_next);
        mIncludeCalendarContral = mRootView.findViewById(R.id.include_calendar_contral);
        mIvArrowLeft = mRootView.findViewById(R.id.iv_arrow_left);
        mIvArrowRight = mRootView.findViewById(R.id.iv_arrow_right);
        mTvYearAndMonth = mRootView.findViewById(R.id.tv_year_and_month);

        switch (DATE_TYPE) {
            case DAY:
                mIncludeCalendarContral.setVisibility(View.GONE);
                // DAY mode has no previous-period button. iv_date_next opens the calendar instead,
                // so it gets the drop-down icon.
                mIvDateLast.setVisibility(View.INVISIBLE);
                String dateStr;
                if (isPersian) {
                    PersianDate persianDate = new PersianDate(showYear,showMonth,showDay);
                    dateStr = persianDate.toStringInPersian();
                } else {
                    dateStr = showYear+"."+(showMonth<10?"0"+showMonth:showMonth)+"."+(showDay<10?"0"+showDay:showDay);
                }
                mTvCurrentDate.setText(dateStr);
                mIvDateNext.setImageResource(R.mipmap.icon_mileage_down);
                RecyclerView recyclerView = mRootView.findViewById(R.id.rv_calendar);
                // Seven columns, one per weekday, matching the blank cells resolveDay puts before
                // day 1.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(getContext(), listDataShow);
                mPlaybackRouteCalendarAdapter.setOnItemClickLitener(mOnAdapterItemClickLisener);
                recyclerView.setAdapter(mPlaybackRouteCalendarAdapter);
                // A zero offset builds the current month's grid without stepping or querying.
                resolveDay(0);
                break;
            case WEEK:
                // A zero offset only fills the label, because the view model does not exist until
                // subscribeUI runs.
                resolveWeek(0);
                break;
            case MONTH:
                resolveMonth(0);
                break;
        }
    }

    private void initListener() {
        mRvRunSituation.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a request runs, pull-to-refresh stays off so it cannot restart the list
                // mid-load.
                if (isLoading) {
                    mRefresh.setEnabled(false);
                    return;
                }
                //不能向上滚动，则说明recyclerView到顶部了。
                boolean enable = !mRvRunSituation.canScrollVertically(-1);
                mRefresh.setEnabled(enable);
            }
        });
        //上拉加载监听
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (isLoading) {
                    return;
                }
                // Asks for the next page with the same date, tag and sort. The observer appends
                // it, and an empty page marks that there is no more data.
                pageIndex++;
                String queryDateStr;
                if (isPersian) {
                    queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
                } else {
                    queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth) + (showDay<10?"0"+showDay:showDay);
                }
                if(DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                }else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, queryDateStr, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(queryDateStr);
            }
        });
        //下拉刷新监听
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                // The spinner stops at once and isLoading is set before the view model reports, so
                // a second pull or a load-more in between is ignored.
                mRefresh.setRefreshing(false);
                isLoading = true;
                pageIndex = 1;
                // Clearing before the query empties the screen; if the response is null, the
                // observer skips it and the list stays empty.
                mRunningStatusModels1.clear();
                mRunSituationAdapter.notifyDataSetChanged();
                String queryDateStr;
                if (isPersian) {
                    queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
                } else {
                    queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth)  + (showDay<10?"0"+showDay:showDay);
                }
                if(DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                }else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, queryDateStr, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(queryDateStr);
            }
        });
    }

    private void subscribeUI() {
        RunSituationViewModel.Factory factory = new RunSituationViewModel.Factory(new StatisticsRepository());
        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives.
        mRunSituationViewModel = ViewModelProviders.of(this, factory).get(RunSituationViewModel.class);
        //是否显示加载的进度条
        mRunSituationViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean mIsLoading) {
                isLoading = mIsLoading;
                if (isLoading) {
                    // Checks isShow first so that repeated true values do not show the dialog
                    // again.
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        String queryDateStr;
        if (isPersian) {
            queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
        } else {
            queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth) + (showDay<10?"0"+showDay:showDay);
        }
        if(DATE_TYPE == DAY && showMonth == month && showDay == day) {
            QueryTag = 1;
        }else {
            QueryTag = DATE_TYPE;
        }
        mRunSituationObserver = new Observer<List<RunningStatusModel>>() {
            @Override
            public void onChanged(List<RunningStatusModel> mRunningStatusModels) {
                // Both the pull and load indicators stop on every emission, a null one included.
                mRefresh.setRefreshing(false);
                mRefresh.setLoading(false);
                // A null list leaves the current rows unchanged.
                if (mRunningStatusModels != null) {
                    // Page 1 replaces the list. A later page that comes back empty tells the
                    // refresh layout there is no more data, and nothing is added.
                    if (pageIndex == 1) {
                        mRunningStatusModels1.clear();
                    } else {
                        if (mRunningStatusModels.isEmpty()) {
                            mRefresh.setNoMoreData();
                        }
                    }
                    mRunningStatusModels1.addAll(mRunningStatusModels);
                    mRunSituationAdapter.notifyDataSetChanged();
                }
            }
        };
        // Only RunSituationActivity queries at start. Other hosts wait for setTerName, and refresh
        // is disabled here, though the scroll listener sets it again on any scroll.
        if (getActivity() instanceof RunSituationActivity) {
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, queryDateStr, pageIndex, pageSize, condition).observe(this, mRunSituationObserver);
            runSituationAdapter.SetDate(queryDateStr);
        }else {
            mRefresh.setEnabled(false);
        }
    }

    /**
     * 设置搜索设备的名字，进行刷新
     *
     * @param terName
     */
    public void setTerName(String terName) {
        // Restarts at page 1 for the new name, keeping the shown date, tag rule and sort, and
        // attaches mRunSituationObserver to the result. For hosts other than RunSituationActivity,
        // this is where the observer is first attached. It must run after onCreateView, since it
        // uses the view model and adapter created there.
        mTerName = terName;
        pageIndex = 1;
        String queryDateStr;
        if (isPersian) {
            queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
        } else {
            queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth)  + (showDay<10?"0"+showDay:showDay);
        }
        if(DATE_TYPE == DAY && showMonth == month && showDay == day) {
            QueryTag = 1;
        }else {
            QueryTag = DATE_TYPE;
        }
        mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, queryDateStr, pageIndex, pageSize, condition).observe(this, mRunSituationObserver);
        runSituationAdapter.SetDate(queryDateStr);
    }

    @Override
    public void onClick(View v) {
        // 对应id的点击事件处理
        int id = v.getId();
        // Each open rebuilds the popup list, then shows it under the icon, shifted 20 dp up.
        if (id == R.id.tv_type_select || id == R.id.iv_type_select) {
            //类型展开
            initPopupWindow();
            show(mRootView.findViewById(R.id.iv_type_select), 0, ScreenUtil.dip2px(getContext(), -20));
        } else if (id == R.id.iv_arrow_left) {
            // 上个月
            resolveDay(-1);
        } else if (id == R.id.iv_arrow_right) {
            // 下个月
            resolveDay(1);
        } else if (id == R.id.tv_current_date && DATE_TYPE == DAY) {
            // 天日期选择框的显示和隐藏
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() != View.GONE
                    ? View.GONE : View.VISIBLE);
        } else if (id == R.id.iv_date_next) {
            // In DAY mode this button and the date text both toggle the calendar, and the month
            // arrows only step the grid without querying. In WEEK and MONTH modes this button
            // steps one period forward.
            switch (DATE_TYPE) {
                case DAY:
                    //日期选择框的显示和隐藏
                    mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() != View.GONE
                            ? View.GONE : View.VISIBLE);
                    break;
                case WEEK:
                    resolveWeek(1);
                    break;
                case MONTH:
                    resolveMonth(1);
                    break;
            }
        } else if (id == R.id.iv_date_last) {
            // DAY has no case here because initView hides its previous button.
            switch (DATE_TYPE) {
                case WEEK:
                    resolveWeek(-1);
                    break;
                case MONTH:
                    resolveMonth(-1);
                    break;
            }
        }
    }

    /**
     * Steps the grid by day months (-1, 0 or +1) from celMonth and rebuilds listDataShow. The
     * parameter and the locals year and month hide the fields, so this.year and this.month give
     * today's limit and this.day is used for the last selectable day.
     */
    private void resolveDay(int day) {
        int month = celMonth;
        int year = celYear;
        month = month + day;
        // Wraps across years: stepping back from month 1 gives 0, read as month 12 of the previous
        // year, and stepping past 12 gives month 1 of the next year. This handles single-month
        // steps.
        if (month <= 0) {
            year--;
            month = 12;
        }
        if (month > 12) {
            year++;
            month = 1;
        }

        // Both arrows are reset to enabled, then greyed below: the left one at or before the
        // earliest month, the right one at or after the current month. A step past either limit
        // returns before celYear, celMonth or the grid change, so the old month stays shown.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);

        //限定可查看的月份，未来月份不可以看
        if ((year == mActiveYear && month <= mActiveMonth) || year < mActiveYear) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }
        if ((year == mActiveYear && month < mActiveMonth) || year < mActiveYear) {
            return;
        }
        if ((year == this.year && month >= this.month) || year > this.year) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        if ((year == this.year && month > this.month) || year > this.year) {
            return;
        }
        Calendar mCalendar = Calendar.getInstance();
        celMonth = month;
        celYear = year;
        listDataShow.clear();
        // Calendar months are 0-based, hence celMonth - 1. Starting from day 1 gives the weekday
        // the month begins on. A Persian month starts on the civil day of its 1st.
        if (isPersian) {
            CivilDate civilDate = DateConverter.persianToCivil(new PersianDate(celYear, celMonth, 1));
            mCalendar.set(civilDate.getYear(), civilDate.getMonth() - 1, civilDate.getDayOfMonth());
        } else
        mCalendar.set(celYear, celMonth- 1, 1); // 要计算日期，从1号开始

        final List<DateModel> tempDate = new ArrayList<>();
        // 先放入本月日期前补白数据
        int firstWeekday = mCalendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) gets 3 blank cells and
        // a Sunday start gets none.
        for (int i = 0; i < (firstWeekday - 1); i++) {
            DateModel calendar = new DateModel();
            calendar.dateType = 0;
            tempDate.add(calendar);
        }

        // 放入属于本月的数据
        int monthDays = isPersian ? PersianDate.getDaysInMonth(celMonth, celYear) : mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Persian months take their length from PersianDate; civil months take it from the
        // calendar set to day 1 of that month.
        for (int i = 1; i <= monthDays; i++) {
            DateModel calendar = new DateModel();
            // The cell date is year-month-day with two-digit parts; onAdapterItemClick splits it
            // on '-'.
            calendar.date = celYear + "-" + (celMonth < 10 ? "0" + celMonth : celMonth) + "-" + (i < 10 ? "0" + i : "" + i);
            calendar.Year = celYear;
            calendar.Month = celMonth;
            calendar.Day = i;

            // 设置不可以点击的日期
            if ((mActiveMonth == celMonth && i < mActiveDay) || (this.month == celMonth && i >this.day)) {
                // dateType 1 marks days that cannot be picked: before mActiveDay in the earliest
                // month, or after today in the current month. A greyed day is never marked as
                // selected.
                calendar.dateType = 1;
            }else if (celMonth == showMonth && i == showDay){//设置当前显示日期
                // Marks the shown day, so returning to its month highlights it again.
                calendar.isToday = true;
            }
            tempDate.add(calendar);
        }
        listDataShow.addAll(tempDate);
        //显示年月
        String dateStr;
        if (isPersian) {
            PersianDate persianDate = new PersianDate(celYear,celMonth,1);
            dateStr = persianDate.persianYearAndMonth();
        } else {
            dateStr = celYear + "-" + (celMonth<10?"0"+celMonth:celMonth);
        }
        mTvYearAndMonth.setText(dateStr);
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }

    /**
     * weekCount counts weeks from the current one. The target day is today plus weekCount weeks,
     * moved back to Sunday with the same DAY_OF_WEEK arithmetic as onCreateView, and the end is
     * six days later; weekCount -1 gives last week's Sunday through the following Saturday.
     */
    private void resolveWeek(int offset) {/**offset为周的偏移量**/
        weekCount = weekCount + offset;
        int endYear;
        int endMonth;
        int endDay;
        if (isPersian) {
            PersianCalendar currentDate = new PersianCalendar();
            currentDate.add(Calendar.DATE, weekCount * 7);
            currentDate.add(Calendar.DATE, -currentDate.get(Calendar.DAY_OF_WEEK) + 1);
            year = currentDate.getPersianYear();
            month = currentDate.getPersianMonth() + 1;
            day = currentDate.getPersianDay();
            currentDate.add(Calendar.DATE, 6);
            endYear = currentDate.getPersianYear();
            endMonth = currentDate.getPersianMonth() + 1;
            endDay = currentDate.getPersianDay();
        } else {
            Calendar currentDate = Calendar.getInstance();
            currentDate.add(Calendar.DATE, weekCount * 7);
            currentDate.add(Calendar.DATE, -currentDate.get(Calendar.DAY_OF_WEEK) + 1);
            year = currentDate.get(Calendar.YEAR);
            month = currentDate.get(Calendar.MONTH) + 1;
            day = currentDate.get(Calendar.DATE);
            currentDate.add(Calendar.DATE, 6);
            endYear = currentDate.get(Calendar.YEAR);
            endMonth = currentDate.get(Calendar.MONTH) + 1;
            endDay = currentDate.get(Calendar.DATE);
        }
        mIvDateNext.setImageResource(R.mipmap.icon_right_date_arrow);
        mIvDateLast.setImageResource(R.mipmap.icon_left_date_arrow);
        //向前加载的周数有上限
        if (weekCount < -12) {
            // The allowed range is -13 to 0. At -13 the left icon greys out, and a step to -14 is
            // undone and changes nothing on screen.
            mIvDateLast.setImageResource(R.mipmap.icon_left_disable_date_arrow);
        }
        if (weekCount < -13) {
            weekCount = weekCount - offset;
            return;
        }
        //向后不能超过本周
        if (weekCount > -1) {
            // At 0, the current week, the right icon greys out, and a step to +1 is undone the
            // same way.
            mIvDateNext.setImageResource(R.mipmap.icon_right_disable_date_arrow);
        }
        if (weekCount > 0) {
            weekCount = weekCount - offset;
            return;
        }
        showYear = year;
        showMonth = month;
        showDay = day;
        String dateStr;
        if (isPersian) {
            PersianDate persianDate1 = new PersianDate(showYear,showMonth,showDay);
            PersianDate persianDate2 = new PersianDate(endYear,endMonth,endDay);
            dateStr = persianDate1.toStringInPersian() + " - " + persianDate2.toStringInPersian();
        } else {
            // The end date repeats the year only when the week crosses into another year.
            dateStr = showYear+"."+(showMonth<10?"0"+showMonth:showMonth)+"."+(showDay<10?"0"+showDay:showDay)
                    + " - "
                    + (showYear==endYear?"":endYear+".")+(endMonth<10?"0"+endMonth:endMonth)+"."+(endDay<10?"0"+endDay:endDay) ;
        }
        mTvCurrentDate.setText(dateStr);

        // An offset of 0 only updates the label. Real steps query the week start with DATE_TYPE
        // and page 1.
        if (offset != 0) {
            pageIndex = 1;
            String queryDateStr;
            if (isPersian) {
                queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
            } else {
                queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth)  + (showDay<10?"0"+showDay:showDay);
            }
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, DATE_TYPE, queryDateStr, pageIndex, pageSize, condition);
            runSituationAdapter.SetDate(queryDateStr);
        }
    }

    /**
     * month is a step of -1, 0 or +1 and hides the field of that name. monthCount spans -3 to 0:
     * the left icon greys out at -3 and the right at 0, and steps beyond either are undone before
     * showMonth changes.
     */
    private void resolveMonth(int month) {
        monthCount = monthCount + month;
        mIvDateNext.setImageResource(R.mipmap.icon_right_date_arrow);
        mIvDateLast.setImageResource(R.mipmap.icon_left_date_arrow);
        //向前加载不能超过3个月
        if (monthCount < -2) {
            mIvDateLast.setImageResource(R.mipmap.icon_left_disable_date_arrow);
        }
        if (monthCount < -3) {
            monthCount = monthCount - month;
            mIvDateLast.setImageResource(R.mipmap.icon_left_disable_date_arrow);
            return;
        }
        //向后不能超过本月
        if (monthCount > -1) {
            mIvDateNext.setImageResource(R.mipmap.icon_right_disable_date_arrow);
        }
        if (monthCount > 0) {
            monthCount = monthCount - month;
            mIvDateNext.setImageResource(R.mipmap.icon_right_disable_date_arrow);
            return;
        }
        // showMonth wraps as in resolveDay. showDay is not touched, so in MONTH mode it stays 1
        // from onCreateView and queries send the first of the month.
        showMonth += month;
        if (showMonth <= 0) {
            showYear--;
            showMonth = 12;
        }
        if (showMonth > 12) {
            showYear++;
            showMonth = 1;
        }

        String monthText;
        if (isPersian) {
            PersianDate persianDate = new PersianDate(showYear,showMonth,showDay);
            monthText = persianDate.persianYearAndMonth();
        } else {
            monthText = showYear+"."+(showMonth<10?"0"+showMonth:showMonth);
        }
        mTvCurrentDate.setText(monthText);
        // A non-zero step restarts at page 1 and queries the new month with DATE_TYPE as the tag;
        // the zero step from initView only sets the label.
        if (month != 0) {
            pageIndex = 1;
            String queryDateStr;
            if (isPersian) {
                queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
            } else {
                queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth)  + (showDay<10?"0"+showDay:showDay);
            }
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, DATE_TYPE, queryDateStr, pageIndex, pageSize, condition);
            runSituationAdapter.SetDate(queryDateStr);
        }
    }

    /**
     * Called on each open: it builds a new ListView and a new three-item list every time, while
     * the PopupWindow is created only on the first call, with the ListView built then.
     */
    public void initPopupWindow() {
        //PopupWindow中加入ListView
        mPopupWindowListView = new ListView(getContext());
        mPopupWindowListView.setDividerHeight(1);
        mPopupWindowListView.setDivider(getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);
        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);
        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(R.string.map_travel_distance_sort);
        mPopupItemList.add(R.string.map_driving_time_sort);
        mPopupItemList.add(R.string.map_sort_of_driving_times);
        mPopupWindowListView.setAdapter(popupAdapter);
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(mPopupWindowListView, ScreenUtil.dip2px(getContext(), 140), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        }
        mPopupWindow.setOutsideTouchable(true);
        // An empty ColorDrawable background together with outside-touchable lets a tap outside the
        // window close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
                // Saving the position lets getView highlight the chosen row the next time the
                // popup opens.
                mPosition = position;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                Integer itemId = mPopupItemList.get(position);
                // Maps each item to a condition: distance sort sends 1, driving time sort sends 3
                // and driving count sort sends 2, matching the codes on condition.
                if (itemId == R.string.map_travel_distance_sort) {
                    condition = 1;
                } else if (itemId == R.string.map_driving_time_sort) {
                    condition = 3;
                } else if (itemId == R.string.map_sort_of_driving_times) {
                    condition = 2;
                }
                mTvTypeSelect.setText(itemId);
                // A new sort restarts at page 1 for the shown date.
                pageIndex = 1;
                String queryDateStr;
                if (isPersian) {
                    queryDateStr = TimeUtil.persianDateToCivilDate(showYear,showMonth,showDay);
                } else {
                    queryDateStr = "" + showYear + (showMonth<10?"0"+showMonth:showMonth)  + (showDay<10?"0"+showDay:showDay);
                }
                if(DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                }else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, queryDateStr, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(queryDateStr);
            }
        });
    }

    /**
     * Row index highlighted in the popup. It starts at the first row, distance sort, which matches
     * condition's default of 1.
     */
    private int mPosition =0;

    private BaseAdapter popupAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mPopupItemList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView; the cast requires the
            // layout's root to be a TextView.
            TextView item = (TextView) View.inflate(getContext(),R.layout.item_device_pop,null);
            Integer itemId = mPopupItemList.get(position);
            item.setText(itemId);
            // Clamps an out-of-range position to the last row before comparing.
            if (mPosition >=mPopupItemList.size()) {
                mPosition = mPopupItemList.size()-1;
            }
            if(mPosition == position) {
                item.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            item.setTag(itemId);
            return item;
        }
    };

    public void show(View parent, int xOff, int yOff) {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(parent, xOff, yOff);
            // Refreshes the rows after showing, so the highlight follows mPosition.
            popupAdapter.notifyDataSetChanged();
        }
    }
}
