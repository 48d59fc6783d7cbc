/*
 * Shows the same month-by-month calendar with Persian-formatted labels and returns a tapped day to
 * the hosting activity. Each outer row holds one List<DateModel>. Its GridViewHolder titles the
 * row through PersianDate and attaches an inner seven-column GridAdapter that binds each DateModel
 * to an ItemViewHolder. Day numbers come from PersianDate built from each model's Year, Month and
 * Day, while the result extras carry those raw model values. The context must be a
 * PersianCalendarActivity, because a tap casts it to set the result and finish.
 */
package cn.solbetix.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.utils.calendar.PersianDate;
import cn.solbetix.map.R;
import cn.solbetix.map.data.remote.model.DateModel;
import cn.solbetix.map.ui.PersianCalendarActivity;

import java.util.List;

public class PersianCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate layouts and read resources, and on a tap cast to PersianCalendarActivity to
     * receive the result.
     */
    private Context mContext;
    /**
     * One inner list per month; each must be non-empty because the title reads its last entry.
     */
    private List<List<DateModel>> mMonthList;
    /**
     * Width in pixels; each day cell is a square one seventh of it.
     */
    private int mScreenWidth;

    public PersianCalendarAdapter(Context context, List<List<DateModel>> monthList, int screenWidth){
        this.mContext = context;
        this.mMonthList = monthList;
        this.mScreenWidth = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_persian_calendar, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof GridViewHolder){
            ((GridViewHolder)holder).refreshData(mMonthList.get(position), position);
        }else if(holder instanceof  ItemViewHolder){
            ((ItemViewHolder)holder).refreshData(mMonthList.get(position).get(position-2), position);
        }

    }

    @Override
    public int getItemCount() {
        // One outer row per month.
        return  mMonthList.size();
    }

    /**
     * One month row: a title plus a nested grid whose adapter reads the list stored in data.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView item_recyclerview;
        private TextView tv_calendar_title;
        /**
         * Assigned in refreshData before the inner GridAdapter is attached, since that adapter
         * reads it for its count and cells.
         */
        private List<DateModel> data;
        private final int ONE_LINE_SHOW_NUMBER = 7;//一行显示7个

        public GridViewHolder(View itemView) {
            super(itemView);
            item_recyclerview = (RecyclerView)itemView.findViewById(R.id.rv_item_calendar);
            tv_calendar_title = (TextView)itemView.findViewById(R.id.tv_calendar_title);
        }

        /**
         * Titles the row from the last entry's Year and Month, then attaches a fresh seven-column
         * grid over the month's days.
         */
        public void refreshData(List<DateModel> data, int position){
            this.data = data;
            int currentYear = data.get(data.size() -1 ).Year;
            int currentMounth = data.get(data.size() -1 ).Month;
            //设置标题
            PersianDate persianDate = new PersianDate(data.get(data.size() -1 ).Year,
                    data.get(data.size() -1 ).Month,1);
            // Forces left-to-right layout of the title text regardless of the layout direction
            // around it.
            tv_calendar_title.setTextDirection(View.TEXT_DIRECTION_LTR);
            // The title comes from a PersianDate for day 1 of that Year and Month, so only the
            // year and month matter here.
            tv_calendar_title.setText(persianDate.getPersianYearAndMonth());

            //填充列表显示数据
            GridLayoutManager            manager = new GridLayoutManager(mContext, ONE_LINE_SHOW_NUMBER, GridLayoutManager.VERTICAL, false);
            item_recyclerview.setLayoutManager(manager);
            item_recyclerview.setBackgroundResource(R.color.playback_title_background_color);
            // A new inner adapter per bind reads the list just stored, not the one from a recycled
            // row.
            item_recyclerview.setAdapter(new GridAdapter());
        }

        /**
         * Binds each DateModel of the current month to one cell in list order, seven cells per
         * grid row.
         */
        private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_route_calendar_item, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ItemViewHolder)holder).refreshData(data.get(position), position);
            }

            @Override
            public int getItemCount() {
                return  data.size();
            }
        }
    }

    /**
     * One square day cell whose label, dot and click behaviour depend on the DateModel's dateType.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView    tv_date;
        private TextView    tv_dot;
        private RelativeLayout rl_item_route_calenadar;

        public ItemViewHolder(View view){
            super(view);
            tv_date     = (TextView)view.findViewById(R.id.tv_date);
            tv_dot      = (TextView)view.findViewById(R.id.tv_dot);
            rl_item_route_calenadar = (RelativeLayout)view.findViewById(R.id.rl_item_route_calenadar);
            ViewGroup.LayoutParams layoutParams = rl_item_route_calenadar.getLayoutParams();
            // Integer division: a screen 1080 pixels wide gives cells of 154 by 154, with 2 pixels
            // left over.
            layoutParams.width = layoutParams.height = mScreenWidth / 7;
            rl_item_route_calenadar.setLayoutParams(layoutParams);
        }

        /**
         * Only dateType 2 and 1 change the cell; other values leave the inflated layout untouched.
         */
        public void refreshData(final DateModel data, int position){
            PersianDate persianDate;
            switch (data.dateType){
                case 2: //2：可点击的日期
                    persianDate = new PersianDate(data.Year,data.Month,data.Day);
                    // The shown label is PersianDate's day text, not the raw Day number.
                    tv_date.setText(persianDate.getPersianDay());

                    if(data.hasRoute){
                        // INVISIBLE keeps the dot's space, so the label stays in the same place
                        // with or without a route.
                        tv_dot.setVisibility(View.VISIBLE);
                    }else{
                        tv_dot.setVisibility(View.INVISIBLE);
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Uses "/" separators without zero padding, so Month 3 and Day 5 give
                            // "/3/5" after the year; the raw DateModel fields go out both here and
                            // as separate extras.
                            intent.putExtra("startTime", data.Year+"/"+data.Month+"/"+data.Day+" 00:00:00");
                            intent.putExtra("Year", data.Year);
                            intent.putExtra("Month", data.Month);
                            intent.putExtra("Day", data.Day);
                            ((PersianCalendarActivity)mContext).setResult(Activity.RESULT_OK, intent);
                            ((PersianCalendarActivity)mContext).finish();

                        }
                    });

                    // Runs after the hasRoute step, so today always hides the dot and is drawn as
                    // a circle in the grid's background colour.
                    if(data.isToday){
                        tv_dot.setVisibility(View.INVISIBLE);
                        tv_date.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_circle_calendar_dot));
                        tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_background_color));
                    }

                    break;
                case 1: //1：灰色显示的日期
                    // Gray days get a Persian day label but no click listener here.
                    tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));
                    persianDate = new PersianDate(data.Year,data.Month,data.Day);
                    tv_date.setText(persianDate.getPersianDay());

                    break;
            }
        }
    }
}
