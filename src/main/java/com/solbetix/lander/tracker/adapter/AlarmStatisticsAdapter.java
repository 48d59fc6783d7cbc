/*
 * RecyclerView adapter for alarm statistics rows. Each row shows the alarm name, its rate as a
 * percentage and its count. A tap on a row reports only the row's position to the listener.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;
import com.solbetix.lander.tracker.interfaces.OnItemClickListener;

import java.util.List;
import java.util.Locale;

public class AlarmStatisticsAdapter extends RecyclerView.Adapter<AlarmStatisticsAdapter.ViewHolder> {

    private Context mContext;
    private List<AlarmStatisticsModel.AlarmDateBean> mDataList;
    /**
     * view and holder only keep the most recently created row; binding uses the holder parameter
     * instead.
     */
    private View view;
    private ViewHolder holder;
    private OnItemClickListener mOnItemClickListener;

    public AlarmStatisticsAdapter(Context context, List<AlarmStatisticsModel.AlarmDateBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_statistics, viewGroup, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int index) {
        AlarmStatisticsModel.AlarmDateBean bean = mDataList.get(index);
        holder.mAlarmType.setText(bean.ShowName);
        // Rate is a fraction turned into a percentage with one decimal, for example 0.256 gives
        // "25.6%". Locale.ENGLISH keeps a dot as the decimal separator.
        holder.mAlarmRatio.setText(String.format(Locale.ENGLISH, "%.1f%%", bean.Rate * 100.0));
        // Concatenating with "" makes a String, because setText with an int would look it up as a
        // resource id.
        holder.mAlarmNum.setText("" + bean.Count);
        holder.mItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener!=null){
                    // Only the index is passed, so the listener must read the item from its own
                    // copy of the list.
                    mOnItemClickListener.setOnItemClickListener(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mAlarmType;
        private final TextView mAlarmRatio;
        private final TextView mAlarmNum;
        private final View  mItemContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mAlarmType =  itemView.findViewById(R.id.mAlarmType);
            mAlarmRatio =  itemView.findViewById(R.id.mAlarmRatio);
            mAlarmNum =  itemView.findViewById(R.id.mAlarmNum);
            mItemContent=  itemView.findViewById(R.id.mItemContent);
        }
    }

    /**
     * Replaces any earlier listener; a null listener turns clicks off because of the check in the
     * click handler.
     */
    public void setItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }
}
