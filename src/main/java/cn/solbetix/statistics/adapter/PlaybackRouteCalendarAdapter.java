/*
 * Renders calendar cells from a list of DateModel entries. A dateType of 0 gives an empty white
 * cell. Any other type shows the day number taken from the date string. Type 2 cells show a dot
 * when hasRoute is set, use a circle highlight when isToday is set, and are the only cells that
 * report taps, passing the view and position to the listener set through setOnItemClickListener.
 * Other non-zero types show grey text.
 */
package cn.solbetix.statistics.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.model.DateModel;

import java.util.ArrayList;

public class PlaybackRouteCalendarAdapter extends RecyclerView.Adapter<PlaybackRouteCalendarAdapter.ViewHolder> {

    ArrayList<DateModel> listData;
    Context              mContext;
    private OnAdapterItemClickLisener mOnItemClickLitener;

    public interface OnAdapterItemClickLisener {
        void onAdapterItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnAdapterItemClickLisener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public PlaybackRouteCalendarAdapter(Context context, ArrayList<DateModel> listData) {
        this.listData = listData;
        mContext = context;
    }

    @Override
    public PlaybackRouteCalendarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null root means the item layout's own root layout params are not resolved against
        // the RecyclerView.
        View view = View.inflate(mContext, R.layout.item_route_playback_calendar, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaybackRouteCalendarAdapter.ViewHolder holder, final int position) {
        DateModel model = listData.get(position);
        // Holders are recycled, so the dot, text and click listener are cleared first. Without
        // this, an empty cell could keep a previous day's number or still respond to taps.
        holder.tv_dot.setVisibility(View.INVISIBLE);
        holder.tv_date.setText("");
        holder.rl_item_route_calenadar.setOnClickListener(null);
        if (model.dateType != 0) {
            // Keeps the text before the first space, splits it on '-', and parses the third field
            // as an int, so a field of "07" displays as "7". A date with fewer than three fields
            // throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
            // NumberFormatException.
            holder.tv_date.setText(Integer.parseInt(model.date.split(" ")[0].split("-")[2]) + "");
            if (model.dateType == 2) {
                if (model.hasRoute) {
                    holder.tv_dot.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_dot.setVisibility(View.INVISIBLE);
                }

                if (model.isToday) {
                    // Today's cell swaps the plain white background for the circle drawable with a
                    // contrasting text color.
                    holder.tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                    holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
                } else {
                    holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_select_type_tv_time_color));
                }

                holder.rl_item_route_calenadar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickLitener != null) {
                            mOnItemClickLitener.onAdapterItemClick(view, position);
                        }
                    }
                });
            } else {
                // Non-zero types other than 2 show their day number in grey and get no click
                // listener.
                holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));
            }
        } else {
            holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView       tv_dot;
        private TextView       tv_date;
        private RelativeLayout rl_item_route_calenadar;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_dot = (TextView) itemView.findViewById(R.id.tv_dot);
            this.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            // The lookup uses the ll_item_route_calenadar id and casts to RelativeLayout, so that
            // view in the item layout must be a RelativeLayout.
            this.rl_item_route_calenadar = (RelativeLayout) itemView.findViewById(R.id.ll_item_route_calenadar);
        }
    }
}
