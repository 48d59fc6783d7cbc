/*
 * Fills a calendar grid from DateModel cells and lets the user pick days. dateType 0 is a blank
 * cell, 2 is a selectable day that may carry a route dot and a today highlight, and any other
 * nonzero type is a greyed day with no click handler. The adapter holds the list it was given.
 * Clicks report the cell view and its position to one listener.
 */
package cn.solbetix.shouhu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.shouhu.R;
import cn.solbetix.shouhu.data.remote.request.DateModel;

import java.util.ArrayList;

public class PlaybackRouteCalendarAdapter extends RecyclerView.Adapter<PlaybackRouteCalendarAdapter.ViewHolder> {

    public interface OnAdapterItemClickLisener {
        public void onAdapterItemClick(View item, int position);
    }

    /**
     * Held by reference, so the owner must call the notify methods after changing it.
     */
    ArrayList<DateModel> listData = null;
    private OnAdapterItemClickLisener mOnItemClickLitener;
    Context mContext = null;

    public PlaybackRouteCalendarAdapter(Context context, ArrayList<DateModel> listData) {
        super();
        this.listData = listData;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout attributes on the item XML's root are not applied.
        View view = View.inflate(mContext, R.layout.item_route_playback_calendar, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DateModel model = listData.get(position);
        // Reset first because views are recycled; blank and disabled cells must not keep a dot,
        // text or click listener from an earlier day.
        holder.tv_dot.setVisibility(View.INVISIBLE);
        holder.tv_date.setText("");
        holder.rl_item_route_calenadar.setOnClickListener(null);

        if (model.dateType != 0) {
            // Takes the text before the first space, then its third dash-separated field, and
            // parses it as an int so a leading zero is dropped. For example, a third field of "05"
            // shows "5". A date with fewer than three dash fields, or with a non-numeric day,
            // throws.
            holder.tv_date.setText(Integer.parseInt(model.date.split(" ")[0].split("-")[2]) + "");
            if (model.dateType == 2) {

                if (model.hasRoute) {
                    holder.tv_dot.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_dot.setVisibility(View.INVISIBLE);
                }
                // Today gets a circle background and the title colour. Other days are reset to
                // white so a recycled today cell does not keep its highlight.
                if (model.isToday) {
                    holder.tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                    holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
                } else {
                    holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_select_type_tv_time_color));

                }
                // Only selectable days get a listener; the listener is cleared above for other types.
                holder.rl_item_route_calenadar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickLitener != null) {
                            mOnItemClickLitener.onAdapterItemClick(view, position);
                        }
                    }
                });
            } else {
                // Nonzero types other than 2 show the day number in grey and get no click handler.
                holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));

            }
        } else {
            // Blank cells only need their background reset, since their text was already cleared
            // above.
            holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_dot;
        private TextView tv_date;
        private RelativeLayout rl_item_route_calenadar;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_dot = (TextView) itemView.findViewById(R.id.tv_dot);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            // The view with this id must be a RelativeLayout, or this cast fails.
            rl_item_route_calenadar = (RelativeLayout) itemView.findViewById(R.id.ll_item_route_calenadar);
        }
    }

    public void setOnItemClickLitener(OnAdapterItemClickLisener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
