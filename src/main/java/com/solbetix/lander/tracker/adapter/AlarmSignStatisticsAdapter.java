/*
 * RecyclerView adapter that shows one row per SignAlarmModel: its ShowName, and its Count drawn in
 * the model's own colour. When a listener is set, a tap on a row hands that row's model back to
 * it.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.SignAlarmModel;

import java.util.List;

public class AlarmSignStatisticsAdapter extends RecyclerView.Adapter<AlarmSignStatisticsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is held by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    private List<SignAlarmModel> mAlarmStatisticsList;
    private OnItemClickListener mOnItemClickListener;

    public AlarmSignStatisticsAdapter(Context context, List<SignAlarmModel> list) {
        mContext = context;
        mAlarmStatisticsList = list;
    }

    @Override
    public int getItemCount() {
        return mAlarmStatisticsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_device_state_layout, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder,  int index) {
        SignAlarmModel model = mAlarmStatisticsList.get(index);
        holder.tv_device_state_title.setText(model.ShowName);
        // The count is converted to a String because setText with an int would look it up as a
        // resource id.
        holder.tv_device_state_sum.setText(String.valueOf(model.Count));
        // Color is applied directly as a colour int, not as a resource id.
        holder.tv_device_state_sum.setTextColor(model.Color);
        // The listener is checked at bind time, so a listener set after rows are bound reaches
        // only rows bound afterwards.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model captured at bind time is passed, so the callback receives the
                    // row's data rather than a position.
                    mOnItemClickListener.onClick(model);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(SignAlarmModel alarmDateBean);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_device_state_title;
        private TextView tv_device_state_sum;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_device_state_title = (TextView) itemView.findViewById(R.id.tv_device_state_title);
            tv_device_state_sum = (TextView) itemView.findViewById(R.id.tv_device_state_sum);
        }
    }
}
