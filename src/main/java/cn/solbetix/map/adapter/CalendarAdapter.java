/*
 * Shows a vertical list of months, each as a title above a seven-column grid of day cells, and
 * hands a tapped day back to the hosting activity. The outer adapter binds one List<DateModel> per
 * month to a GridViewHolder. That holder stores the list and attaches a new inner GridAdapter,
 * which binds each DateModel to an ItemViewHolder. The context passed in must be a
 * CalendarActivity, because a tap on a clickable day casts it to set the result and finish.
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

import cn.solbetix.map.R;
import cn.solbetix.map.data.remote.model.DateModel;
import cn.solbetix.map.ui.CalendarActivity;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate layouts and read resources, and on a tap cast to CalendarActivity to receive
     * the result.
     */
    private Context mContext;
    /**
     * One inner list per month, in display order; each inner list must be non-empty because the
     * title reads its last entry.
     */
    private List<List<DateModel>> mMonthList;
    /**
     * Width in pixels; each day cell is a square one seventh of it.
     */
    private int mScreenWidth;


    public CalendarAdapter(Context context, List<List<DateModel>> monthList, int screenWidth){
        this.mContext = context;
        this.mMonthList = monthList;
        this.mScreenWidth = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_route_calendar, parent, false);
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
     * One month row: a title plus a nested RecyclerView whose adapter reads the month list kept in
     * data.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView item_recyclerview;
        private TextView tv_calendar_title;
        /**
         * Assigned in refreshData before the inner GridAdapter is attached, because that adapter
         * reads this field for its count and cells.
         */
        private List<DateModel> data;
        private final int ONE_LINE_SHOW_NUMBER = 7;//一行显示7个

        public GridViewHolder(View itemView) {
            super(itemView);
            item_recyclerview = (RecyclerView)itemView.findViewById(R.id.rv_item_calendar);
            tv_calendar_title = (TextView)itemView.findViewById(R.id.tv_calendar_title);
        }

        /**
         * Builds the title from the month's last entry and attaches a fresh seven-column grid over
         * all of its days.
         */
        public void refreshData(List<DateModel> data, int position){
            this.data = data;
            //设置标题
            String monthText = data.get(data.size() -1 ).Month < 10 ?
                    ("0"+ data.get(data.size() -1 ).Month):data.get(data.size() -1).Month+"";
            // The month is zero-padded to two digits, so Month 3 shows as "03" and Month 11 as
            // "11", each followed by its localized year or month suffix string.
            tv_calendar_title.setText(""+ data.get(data.size() -1 ).Year + mContext.getString(R.string.playback_route_calendar_year) + monthText + mContext.getString(R.string.playback_route_calendar_month));

            //填充列表显示数据
            GridLayoutManager            manager = new GridLayoutManager(mContext, ONE_LINE_SHOW_NUMBER, GridLayoutManager.VERTICAL, false);
            // Seven columns combined with cells one seventh of the screen wide make each grid row
            // span the screen.
            item_recyclerview.setLayoutManager(manager);
            item_recyclerview.setBackgroundResource(R.color.playback_title_background_color);
            // A new inner adapter on every bind makes the grid read the list just stored in data,
            // not the one from a recycled row.
            item_recyclerview.setAdapter(new GridAdapter());
        }

        /**
         * Binds each DateModel of the current month to one cell in list order, filling rows left
         * to right, seven per row.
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
     * One square day cell whose text, dot and click behaviour depend on the DateModel's dateType.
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
            // Integer division: on a screen 1080 pixels wide, each cell is 154 by 154 and 2 pixels
            // are left over.
            layoutParams.width = layoutParams.height = mScreenWidth / 7;
            rl_item_route_calenadar.setLayoutParams(layoutParams);
        }

        /**
         * Only dateType 2 and 1 change the cell; any other value leaves the inflated layout
         * untouched, with no text or listener set.
         */
        public void refreshData(final DateModel data, int position){
            switch (data.dateType){
                case 2: //2：可点击的日期
                    tv_date.setText(""+data.Day);

                    if(data.hasRoute){
                        // INVISIBLE rather than GONE keeps the dot's space, so the date text sits
                        // in the same place with or without a route.
                        tv_dot.setVisibility(View.VISIBLE);
                    }else{
                        tv_dot.setVisibility(View.INVISIBLE);
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The start time is not zero-padded, so Month 3 and Day 5 give "-3-5"
                            // after the year; the Year, Month and Day extras carry the same
                            // DateModel values separately.
                            intent.putExtra("startTime", data.Year+"-"+data.Month+"-"+data.Day+" 00:00:00");
                            intent.putExtra("Year", data.Year);
                            intent.putExtra("Month", data.Month);
                            intent.putExtra("Day", data.Day);
                            ((CalendarActivity)mContext).setResult(Activity.RESULT_OK, intent);
                            ((CalendarActivity)mContext).finish();

                        }
                    });

                    // Runs after the hasRoute step, so today always hides the dot and is drawn as
                    // a circle with its text in the grid's background colour.
                    if(data.isToday){
                        tv_dot.setVisibility(View.INVISIBLE);
                        tv_date.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_circle_calendar_dot));
                        tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_background_color));
                    }

                    break;
                case 1: //1：灰色显示的日期
                    // Gray days show their number but get no click listener here, so tapping them
                    // does nothing from this code.
                    tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));
                    tv_date.setText(""+data.Day);
                    break;
            }
        }
    }
}
