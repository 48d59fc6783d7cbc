/*
 * Renders a scrolling route calendar in which the outer adapter shows one block per month, each
 * with a title and a nested seven-column grid of day cells. Each month's list of
 * RouteCalendarEntity is bound into a GridViewHolder, which builds a fresh GridAdapter over that
 * list. The grid's ItemViewHolders size themselves to a seventh of the screen width and style each
 * day by its in-range flag, route dot and match with the end time. Tapping a selectable day hands
 * that day's full time span back to the hosting Activity as a result and closes it.
 */
package cn.solbetix.statistics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.entity.RouteCalendarEntity;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one inner list per month in display order; each inner list must be non-empty because
     * the month title reads its last entry.
     */
    private ArrayList<ArrayList<RouteCalendarEntity>> mMonthList;
    private Context mContext;
    /**
     * Width in pixels; each day cell is made square at one seventh of it.
     */
    private int mScreenWidth;
    /**
     * Date-time string whose day part, the text before the first space, marks the highlighted day.
     */
    private String mEndTime;

    public CalendarAdapter(Context context, ArrayList<ArrayList<RouteCalendarEntity>> monthList, int screenWidth,
                           String endTime) {
        this.mContext = context;
        this.mMonthList = monthList;
        this.mScreenWidth = screenWidth;
        this.mEndTime = endTime;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_route_calendar, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridViewHolder) {
            GridViewHolder gridViewHolder = (GridViewHolder) holder;
            // Each outer position maps to one month's day list.
            List<RouteCalendarEntity> dataList = mMonthList.get(position);
            gridViewHolder.refreshData(dataList, position);
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            List<RouteCalendarEntity> dataList = mMonthList.get(position);
            RouteCalendarEntity model = dataList.get(position - 2);
            itemViewHolder.refreshData(model, position);
        }
    }

    @Override
    public int getItemCount() {
        return mMonthList.size();
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView item_recyclerview;
        private final int ONE_LINE_SHOW_NUMBER = 7;
        /**
         * Set by refreshData and read by the nested GridAdapter, so the grid shows the list of the
         * month last bound to this holder.
         */
        private List<RouteCalendarEntity> data;
        private TextView tv_calendar_title;

        public GridViewHolder(View itemView) {
            super(itemView);
            item_recyclerview = (RecyclerView) itemView.findViewById(R.id.rv_item_calendar);
            tv_calendar_title = (TextView) itemView.findViewById(R.id.tv_calendar_title);
        }

        public void refreshData(List<RouteCalendarEntity> list, int position) {
            this.data = list;
            // Year and month come from the last entry's date. The day part before the space is
            // split on dashes, and fields 0 and 1 are taken as text, so a zero-padded month keeps
            // its leading zero in the title.
            String year = data.get(data.size() - 1).getCalendarDate().split(" ")[0].split("-")[0];
            String month = data.get(data.size() - 1).getCalendarDate().split(" ")[0].split("-")[1];
            tv_calendar_title.setText(year + mContext.getString(R.string.playback_route_calendar_year) + month + mContext.getString(R.string.playback_route_calendar_month));
            // Seven columns give one calendar week per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, ONE_LINE_SHOW_NUMBER, LinearLayout.VERTICAL, false);
            item_recyclerview.setLayoutManager(gridLayoutManager);
            item_recyclerview.setBackgroundResource(R.color.colorPrimary);
            // A new adapter is attached on every bind because a recycled holder may have shown
            // another month.
            GridAdapter gridAdapter = new GridAdapter();
            item_recyclerview.setAdapter(gridAdapter);
        }

        private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_route_calendar_item, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Grid positions index straight into the month list, so each entry, in list order,
                // takes exactly one cell.
                RouteCalendarEntity listModel = data.get(position);
                itemViewHolder.refreshData(listModel, position);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_item_route_calenadar;
        private TextView tv_date;
        private TextView tv_dot;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_dot = (TextView) itemView.findViewById(R.id.tv_dot);
            rl_item_route_calenadar = (RelativeLayout) itemView.findViewById(R.id.rl_item_route_calenadar);
            ViewGroup.LayoutParams rlLayoutParams = rl_item_route_calenadar.getLayoutParams();
            // Integer division makes square cells and drops the remainder: for example, a screen
            // 1080 px wide gives 154 px per side.
            rlLayoutParams.width = mScreenWidth / 7;
            rlLayoutParams.height = mScreenWidth / 7;
            rl_item_route_calenadar.setLayoutParams(rlLayoutParams);
        }

        public void refreshData(final RouteCalendarEntity data, int position) {
            // A flag of 2 returns before any text, color or listener is set, so the cell keeps
            // whatever the layout or a previous bind left in it.
            if (data.getIsIncludeIn90Days() == 2) {
                return;
            }
            if (data.getIsIncludeIn90Days() == 0) {
                // The third dash field of the day part is parsed as an int to drop leading zeros,
                // so "07" shows as 7.
                tv_date.setText(Integer.parseInt(data.getCalendarDate().split(" ")[0].split("-")[2]) + "");
                if (data.isHaveRoute()) {
                    tv_dot.setVisibility(View.VISIBLE);
                } else {
                    tv_dot.setVisibility(View.INVISIBLE);
                }
                // Only cells with flag 0 get a click listener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is cast to Activity to set result code 124 and finish, so
                        // the adapter must be built with the hosting Activity.
                        Intent intent = new Intent();
                        // The result spans the whole tapped day, from 00:00:00 to 23:59:59 on its
                        // day part.
                        intent.putExtra("startTime", data.getCalendarDate().split(" ")[0] + " 00:00:00");
                        intent.putExtra("endTime", data.getCalendarDate().split(" ")[0] + " 23:59:59");
                        ((Activity) mContext).setResult(124, intent);
                        ((Activity) mContext).finish();
                    }
                });
            } else {
                // Any other flag value shows the day greyed out and without a listener.
                tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));
                tv_date.setText(Integer.parseInt(data.getCalendarDate().split(" ")[0].split("-")[2]) + "");
            }
            // The end-day highlight handles both date forms: with a space, only the day parts are
            // compared; without one, the whole date string must equal mEndTime's day part. It also
            // runs for greyed cells and overrides their grey text color.
            if (data.getCalendarDate().contains(" ") && (mEndTime.split(" ")[0].equals(data.getCalendarDate().split(" ")[0]))) {
                tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
            } else if (!data.getCalendarDate().contains(" ") && mEndTime.split(" ")[0].equals(data.getCalendarDate())) {
                tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
            }
        }
    }
}
