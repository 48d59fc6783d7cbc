/*
 * Turns raw per-day ride records into a horizontally scrolling bar chart of mileage grouped by
 * day, week or month over roughly the last 90 days. setDataSource runs resolveDataByType, which
 * builds empty buckets newest-first for the current TYPE, sums each record (DT read as yyyyMMdd)
 * into the matching buckets, then copies them oldest-first into showData with a running maximum
 * and pads three entries at each end. setDataSource then labels the newest bucket and takes its
 * running maximum as max, which onBindViewHolder uses to scale every bar. TYPE must be set before
 * setDataSource, and highlightItem moves the selected bar.
 */
package cn.solbetix.statistics.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.model.MeleageModel;
import cn.solbetix.statistics.data.remote.model.StatisticsModel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MileageAdapter extends RecyclerView.Adapter<MileageAdapter.ViewHolder> {
    /**
     * Must be set before any real bar can be tapped, because the click handler calls it directly.
     */
    private OnItemClickListener mListener;
    private Context mContext;

    public static final int DAY = 1;//天
    public static final int WEEK = 0;//周
    public static final int MONTH = 2;//月

    /**
     * Bucketing mode read by resolveDataByType and setDataSource; a change takes effect only on
     * the next setDataSource call.
     */
    public int TYPE = WEEK;

    //固定Item个数
    public static final int ITEM_COUNT = 7;

    /**
     * Oldest bucket first, with three placeholder entries before and after the real buckets.
     */
    public List<MeleageModel> showData = new ArrayList<>();
    /**
     * Largest bucket mileage, copied from the newest bucket in setDataSource; every bar height is
     * measured against it.
     */
    private double max = 0;
    /**
     * Starts at 3, the first position after the leading placeholders.
     */
    private int mHighlight = 3;
    /**
     * Read once when the adapter is created; when true, bucket labels and date matching go through
     * the Persian-calendar conversions.
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();

    public MileageAdapter(Context context) {
        mContext = context;

    }

    /**
     * Receives the bucket behind a tapped bar; only real buckets are passed, never placeholders.
     */
    public interface OnItemClickListener{
        void onItemClick(MeleageModel model);
    }
    @Override
    public MileageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are dropped and replaced
        // below.
        View inflater = View.inflate(mContext, R.layout.item_ride_stastics, null);
        ViewHolder holder = new ViewHolder(inflater);
        //适配器中直接写死了,宽度是ITEM_COUNT个item填满屏幕
        int width = Resources.getSystem().getDisplayMetrics().widthPixels/ITEM_COUNT;

        // Width comes from the system display metrics, not the parent, so ITEM_COUNT columns span
        // the screen, e.g. 1080 px / 7 = 154 px per column.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.rl_item_ride_rootview.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // All six placeholder positions return the same empty model, so they render with zero
        // mileage.
        final MeleageModel model = showData.get(position);
        holder.tv_date.setText(model.StrngDate);
        // Rounds half-up to two decimals before printing, e.g. 12.125 becomes "12.13" and 3
        // becomes "3.0"; the unit string is appended after it.
        BigDecimal bd = new BigDecimal(model.SumTotalMileage);
        BigDecimal b1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        String s = b1.doubleValue()+"";
        String slash = mContext.getResources().getString(R.string.user_main_estimated_mileage_unit);
        // Strings longer than six characters, such as "1234.56", get text size 8 instead of the
        // layout's size.
        if (s.length() <= 6){
            holder.tv_miles.setText(s+slash);
        }else if (s.length()>6){
            holder.tv_miles.setTextSize(8);
            holder.tv_miles.setText(s+slash);
        }else if (s.length()>7){
            holder.tv_miles.setTextSize(6);
            holder.tv_miles.setText(s+slash);
        }else if (s.length()>8){
            holder.tv_miles.setTextSize(4);
            holder.tv_miles.setText(s+slash);
        }else if (s.length()>9){
            //将里程数四舍五入
            BigDecimal b2 = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            holder.tv_miles.setText(b2+"");
        }

        // 判断是第几个item
        if (position >= 3 && position <= showData.size() - 4) {
            // Positions 3 to size-4 are real buckets; e.g. 5 buckets give size 11 and real
            // positions 3 to 7, while placeholders keep the line hidden.
            holder.view_line.setVisibility(View.VISIBLE);
        } else {
            holder.view_line.setVisibility(View.INVISIBLE);
        }
        //设置当前选中的状态
        if (mHighlight == position) {
            holder.iv_selected_culumner.setBackgroundResource(R.mipmap.ride_statistics_columnar_now);
            holder.tv_miles.setVisibility(View.VISIBLE);
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.user_main_bg_blue));
            holder.view_line.setBackground(mContext.getResources().getDrawable(R.color.user_main_bg_blue));
            holder.ll_selected_kilemeters.setBackgroundColor(Color.parseColor("#ffF4F8FF"));
        } else {
            holder.iv_selected_culumner.setBackgroundResource(R.mipmap.ride_statistics_columnar_other);
            holder.tv_miles.setVisibility(View.INVISIBLE);
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.user_main_this_week_ride_condition));
            holder.view_line.setBackground(mContext.getResources().getDrawable(R.color.ride_stastics_columnar_line_bg));
            holder.ll_selected_kilemeters.setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        // getItemCount()-4 is the newest real bucket, whose label is replaced by the "today",
        // "this week" or "this month" text set in setDataSource.
        if(position == getItemCount()-4) {
            holder.tv_date.setText(model.NowDate);
        }



        if (model != null) {
            // Buckets with no mileage, including every placeholder, drop their bar from the
            // layout.
            if (model.SumTotalMileage > 0) {
                holder.iv_selected_culumner.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected_culumner.setVisibility(View.GONE);
            }
        } else {
            holder.iv_selected_culumner.setVisibility(View.GONE);
        }

        //动态设置控件高度 --范围 相应时间里程数/ 选定日期最高的一个里程数
        double diff = 180 * (1 - model.SumTotalMileage / max);
        holder.rl_item_ride_rootview.setPadding(0, ScreenUtil.dip2px(mContext, (int) diff), 0, 0);

        holder.rl_item_ride_rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same real-bucket range as the line check above, so taps on placeholders do
                // nothing.
                if (position >= 3 && position <= showData.size() - 4) {
                    mListener.onItemClick(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return showData.size();
    }

    /**
     * Replaces all content for the current TYPE and refreshes the whole list.
     */
    public void setDataSource(List<StatisticsModel> list) {
        resolveDataByType(list);

        // size-1-3 skips the three trailing placeholders to reach the newest real bucket.
        MeleageModel model = showData.get(showData.size()-1-3);
        switch (TYPE){
            case DAY:
                model.NowDate = mContext.getString(R.string.ride_stastics_now_today);
                break;
            case WEEK:
                model.NowDate = mContext.getString(R.string.ride_stastics_now_this_week);
                break;
            case MONTH:
                model.NowDate = mContext.getString(R.string.ride_stastics_now_this_month);
                break;
        }
        // The running maximum stored on the newest bucket already covers every bucket, so it is
        // the chart-wide maximum.
        this.max = model.MaxMileages;

        notifyDataSetChanged();
    }

    //设置触摸监听事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    //ItemView
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_miles, tv_date;
        ImageView iv_selected_culumner;
        RelativeLayout rl_item_ride_rootview;
        LinearLayout ll_selected_kilemeters;
        View view_line;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_miles = (TextView) itemView.findViewById(R.id.tv_selected_time_ride_mileages);
            tv_date = (TextView) itemView.findViewById(R.id.tv_selected_time_date);
            iv_selected_culumner = (ImageView) itemView.findViewById(R.id.iv_selected_culumner);
            rl_item_ride_rootview = itemView.findViewById(R.id.rl_item_ride_rootview);
            ll_selected_kilemeters = itemView.findViewById(R.id.ll_selected_kilemeters);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }

    //设置高亮项,刷新其前后各3个
    public void highlightItem(int position) {
        // Refreshes the new position and three items on each side, the seven columns that fill the
        // screen around it.
        mHighlight = position;
        for (int i = position - 3; i <= position + 3; i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Buckets are built newest-first in descendingList, then showData is filled oldest-first with
     * placeholders; each record's DT must be yyyyMMdd, since fixed substrings are cut from it.
     */
    private void resolveDataByType(List<StatisticsModel> list){
        // Cleared first so a repeated call does not append to the previous buckets.
        showData.clear();
        Calendar calendar = Calendar.getInstance();
        List<MeleageModel> descendingList = new ArrayList<>();
        switch (TYPE) {
            case MONTH: {
                // Month number of the date 90 days back, taken from the second "-" field of
                // "yyyy-MM-dd 00:00"; the loop below stops after emitting that month.
                int firstDate = Integer.parseInt(get90DaysAgoTime().split("-")[1]);
                // At most four months, walking back from the current one: in May with the cutoff
                // in February the labels are "5", "4", "3", "2", stopping at 2 because firstDate
                // equals month+1.
                for (int i = 0; i < 4; i++) {
                    MeleageModel model = new MeleageModel();
                    int year = calendar.get(Calendar.YEAR);
                    int month;
                    if (i == 0) {
                        // Calendar.MONTH is zero-based, hence the +1 in labels and in the
                        // comparison with firstDate.
                        month = calendar.get(Calendar.MONTH);
                    } else {
                        calendar.add(Calendar.MONTH, -1);
                        month = calendar.get(Calendar.MONTH);
                    }
                    if (isPersian) {
                        PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(year, month + 1, 1));
                        model.TimeYear = persianDate.getYear();
                        model.StrngDate = persianDate.getMonth() + "";
                    } else {
                        model.TimeYear = year;
                        model.StrngDate = "" + (month + 1);
                    }
                    descendingList.add(model);
                    // Compared against the civil month even when the label holds a Persian month.
                    if (firstDate == month + 1) {
                        break;
                    }
                }
                // Records match a bucket by month number only, not by year; in Persian mode the
                // record's civil month is mapped through its first day to a Persian month.
                for (int i = 0; i < list.size(); i++) {
                    int month;
                    if (isPersian) {
                        String sDate = list.get(i).DT;
                        int year = Integer.parseInt(sDate.substring(0, 4));
                        month = Integer.parseInt(sDate.substring(4, 6));
                        PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(year, month, 1));
                        month = persianDate.getMonth();
                    } else {
                        month = Integer.parseInt(list.get(i).DT.substring(4, 6));
                    }
                    StatisticsModel datum = list.get(i);
                    for (int j = 0; j < descendingList.size(); j++) {
                        MeleageModel model = descendingList.get(j);

                        if (Integer.parseInt(model.StrngDate) == month) {
                            // Added with +=, so several daily records in one month sum up.
                            model.SumTotalMileage += datum.TM;
                            model.SumAvgSpeed += datum.AS;
                            model.SumInterval += datum.TD;
                            model.SumCount += datum.TT;
                        }
                    }
                }
            }
            break;
            case DAY: {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // 91 buckets, today and the 90 days before it, newest first.
                for (int i = 0; i <= 90; i++) {
                    MeleageModel model = new MeleageModel();
                    if (i == 0) {
                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
                    } else {
                        // Setting DATE one lower relies on the lenient Calendar rolling day 0 back
                        // to the last day of the previous month.
                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
                    }
                    String sdf_date = sdf.format(calendar.getTime());
                    if (isPersian) {
                        String persianDate = TimeUtil.civilDateToPersianDate(sdf_date);
                        model.StartDate = persianDate;
                        model.EndDate = persianDate;
                        // Persian strings split on "/" and civil ones on "-"; the third field, the
                        // day of month, becomes the bar label.
                        String date[] = persianDate.split("/");
                        persianDate = date[2];
                        model.StrngDate = persianDate;
                    } else {
                        model.StartDate = sdf_date;
                        model.EndDate = sdf_date;
                        String[] date = sdf_date.split("-");
                        sdf_date = date[2];
                        model.StrngDate = sdf_date;
                    }
                    descendingList.add(model);
                }
                // Each bucket is checked against every record; matches assign rather than add, so
                // if two records share a date the later one in the list wins.
                for (int i = 0; i < descendingList.size(); i++) {
                    MeleageModel model = descendingList.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        StatisticsModel datum = list.get(j);
                        String sDate = list.get(j).DT;
                        String year = sDate.substring(0, 4);
                        String month = sDate.substring(4, 6);
                        String day = sDate.substring(6, 8);
                        if (isPersian) {
                            // The converted record date is compared as a string with StartDate, so
                            // both Persian conversions must produce the same format.
                            PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)));
                            String date = persianDate.toStringInPersian();
                            if (model.StartDate.equals(date)) {
                                model.SumTotalMileage = datum.TM;
                                model.SumAvgSpeed = datum.AS;
                                model.SumInterval = datum.TD;
                                model.SumCount = datum.TT;
                            }
                        } else {
                            if (model.StartDate.equals(year + "-" + month + "-" + day)) {
                                model.SumTotalMileage = datum.TM;
                                model.SumAvgSpeed = datum.AS;
                                model.SumInterval = datum.TD;
                                model.SumCount = datum.TT;
                            }
                        }
                    }
                }
            }
            break;
            case WEEK: {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // 17 weeks cover more than 90 days; weeks ending before the cutoff are dropped
                // below.
                for (int i = 0; i < 17; i++) {
                    MeleageModel model = new MeleageModel();
                    try {
                        if (i == 0) {
                            // Stepping back a week by lowering WEEK_OF_MONTH relies on the lenient
                            // Calendar; the i == 0 branch leaves the date unchanged.
                            calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 0);
                        } else {
                            calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 1);
                        }
                        // Both helpers move the shared calendar, the first to Sunday and the
                        // second from there to Saturday, so the call order matters and the next
                        // iteration steps back from this week's Saturday.
                        String firstDate = getFirstDayOfWeekWithInternationalStandard(calendar);
                        String endDate = getLastDayOfWeekWithInternationalStandard(calendar);
                        if (isPersian) {
                            if (!TextUtils.isEmpty(firstDate)) {
                                model.StartDate = TimeUtil.civilDateToPersianDate(firstDate);
                            }
                            if (!TextUtils.isEmpty(endDate)) {
                                model.EndDate = TimeUtil.civilDateToPersianDate(endDate);
                            }

                            // Labels are "startDay-endDay", e.g. "07-13", from the third field of
                            // each bound.
                            String startDate = model.StartDate.split("/")[2];
                            String daysDate = model.EndDate.split("/")[2];
                            model.StrngDate = startDate + "-" + daysDate;
                        } else {
                            model.StartDate = firstDate;
                            model.EndDate = endDate;
                            String[] startDate = firstDate.split("-");
                            String[] daysDate = endDate.split("-");
                            model.StrngDate = startDate[2] + "-" + daysDate[2];
                        }
                        Date endDate_yyyy_MM_dd = sdf.parse(endDate);
                        // parse(String) reads only the yyyy-MM-dd part and ignores the trailing "
                        // 00:00"; a week is kept when its Saturday is on or after that cutoff.
                        Date startDate_yyyy_MM_dd = sdf.parse(get90DaysAgoTime());
                        if (endDate_yyyy_MM_dd.getTime() >= startDate_yyyy_MM_dd.getTime()) {
                            descendingList.add(model);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Each record is added to every week whose inclusive Sunday-to-Saturday range
                // contains its date.
                for (int i = 0; i < list.size(); i++) {
                    StatisticsModel datum = list.get(i);
                    String year = list.get(i).DT.substring(0, 4);
                    String month = list.get(i).DT.substring(4, 6);
                    String day = list.get(i).DT.substring(6, 8);
                    try {
                        Date shi_yyyy_MM_dd = sdf.parse(year + "-" + month + "-" + day);
                        for (int j = 0; j < descendingList.size(); j++) {
                            MeleageModel model = descendingList.get(j);

                            String start;
                            String end;
                            if (isPersian) {
                                // Persian bounds are converted back to civil dates so they parse
                                // with the yyyy-MM-dd format.
                                start = TimeUtil.persianDateToCivilDate(model.StartDate);
                                end = TimeUtil.persianDateToCivilDate(model.EndDate);


                            } else {
                                start = model.StartDate;
                                end = model.EndDate;

                            }
                            Date startDate_yyyy_MM_dd = sdf.parse(start);
                            Date endDate_yyyy_MM_dd = sdf.parse(end);

                            if (shi_yyyy_MM_dd.getTime() >= startDate_yyyy_MM_dd.getTime() && shi_yyyy_MM_dd.getTime() <= endDate_yyyy_MM_dd.getTime()) {
                                model.SumTotalMileage += datum.TM;
                                model.SumAvgSpeed += datum.AS;
                                model.SumInterval += datum.TD;
                                model.SumCount += datum.TT;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }

        //从最早一项起计算至今最大的里程
        double maxTotalMileage = 0;
        // descendingList is newest first, so walking it backwards gives showData oldest-first
        // order and a running maximum: mileages 4, 9, 6 from the oldest give MaxMileages 4, 9, 9.
        for (int i = descendingList.size() - 1; i >= 0; i--) {
            MeleageModel model = descendingList.get(i);
            if (model.SumTotalMileage > maxTotalMileage) {
                maxTotalMileage = model.SumTotalMileage;
            }
            model.MaxMileages = maxTotalMileage;
            showData.add(model);
        }

        // This one empty model fills all six placeholder slots, three before and three after, so
        // the first and last real buckets can sit centred in the seven-column window.
        MeleageModel model = new MeleageModel();

        //前后各补3个空占位,为了适配中间Item高亮
        showData.add(0,model);
        showData.add(0,model);
        showData.add(0,model);

        showData.add(model);

        showData.add(model);
        showData.add(model);
    }

    /**
     * 获取90天前的时间
     */
    public String get90DaysAgoTime() {
        // Returns "yyyy-MM-dd 00:00" for today minus 90 days; callers use only the date part.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting 90 from DATE relies on lenient rollover across months and years.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 90);
        String time90DaysAgo = format.format(calendar.getTime()) + " 00:00";
        return time90DaysAgo;
    }

    //获取本周第一天 (周日)
    public String getFirstDayOfWeekWithInternationalStandard(Calendar calendar) {
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so adding 1-dayOfWeek lands on Sunday,
        // e.g. Wednesday (4) moves back 3 days; the passed calendar itself is changed.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, -dayOfWeek + Calendar.SUNDAY);
        Date date = calendar.getTime();
        return dateToStr(date);
    }

    //获取本周最后一天 (周六)
    public String getLastDayOfWeekWithInternationalStandard(Calendar calendar) {
        // Moves forward 7-dayOfWeek days to Saturday; right after the first-day helper it starts
        // from Sunday (1) and adds 6.
        int weekOfYear = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, -weekOfYear + 7);
        Date date = calendar.getTime();
        return dateToStr(date);
    }

    public String dateToStr(Date date) {
        // The fixed English locale keeps ASCII digits, which the split and parse calls rely on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String dateString = dateFormat.format(date);
        return dateString;
    }
}
