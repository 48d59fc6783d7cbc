/*
 * RecyclerView adapter that lists alarm types with checkboxes and allows at most 8 of them to be
 * checked. mCheckedCount holds the AMIds of checked items. It is seeded from IsCheck in
 * getItemCount and updated on each click, and the listener is then told the position and the new
 * checkbox state. Clicks change only the checkbox and the set, not IsCheck, so a rebind shows
 * IsCheck again unless the listener updates the list.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.solbetix.base.utils.ToastHelper;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;
import com.solbetix.lander.tracker.interfaces.OnItemAlarmSettingClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmMonitoringInfoAdapter extends RecyclerView.Adapter<AlarmMonitoringInfoAdapter.ViewHolder> {

    Context mContext;
    /**
     * holder and view only keep the most recently created row; binding uses the holder parameter
     * instead.
     */
    private ViewHolder holder;
    private View view;
    private List<AlarmDataModel.AlarmDataBean> mDataList;
    private OnItemAlarmSettingClickListener onItemAlarmSettingClickListener;
    //Record the selected Item, a container for recording Key
    private Set<Integer> mCheckedCount = new HashSet();

    public AlarmMonitoringInfoAdapter(Context context,List<AlarmDataModel.AlarmDataBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_monitering_setting, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int index) {
        AlarmDataModel.AlarmDataBean alarmDataModel = mDataList.get(index);
        // The state is set on every bind because holders are recycled and would otherwise keep a
        // previous row's check state.
        if (alarmDataModel.IsCheck == 1) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }


        holder.mTVTerName.setText(alarmDataModel.AlarmName);

        // The click handler captures this bind's index and holder; the holder parameter shadows
        // the field of the same name.
        holder.mCLContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing at all, not even toggling the checkbox.
                if (onItemAlarmSettingClickListener != null) {
                    // Unchecking is always allowed, whatever the count.
                    if (holder.mCheckBox.isChecked()) {
                        mCheckedCount.remove(alarmDataModel.AMId);
                        holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
                        onItemAlarmSettingClickListener.setOnItemClickListener(index, holder.mCheckBox.isChecked());
                    } else if (mCheckedCount.size() >= 8) {
                        ToastHelper.showToastCenter(mContext.getResources().getString(R.string.toast_select_num_remider));
                    } else {
                        mCheckedCount.add(alarmDataModel.AMId);
                        holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
                        onItemAlarmSettingClickListener.setOnItemClickListener(index, holder.mCheckBox.isChecked());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds every item whose IsCheck is 1, so preselected items count toward the limit from the
        // first layout. This loop only adds ids and never removes them.
        for (int i = 0; i < mDataList.size(); i++) {//Directly to enter the page, you need to determine which item is checked
            if (mDataList.get(i).IsCheck == 1) {
                mCheckedCount.add(mDataList.get(i).AMId);
            }
        }
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mCLContent;
        private CheckBox mCheckBox;
        private TextView mTVTerName;

        public ViewHolder(View itemView) {
            super(itemView);
            mCLContent = itemView.findViewById(R.id.mCLContent);
            mCheckBox = itemView.findViewById(R.id.mCheckBox);
            mTVTerName = itemView.findViewById(R.id.mTVTerName);
        }
    }

    public void setOnItemClickListener(OnItemAlarmSettingClickListener onItemAlarmSettingClickListener) {
        this.onItemAlarmSettingClickListener = onItemAlarmSettingClickListener;
    }
}
