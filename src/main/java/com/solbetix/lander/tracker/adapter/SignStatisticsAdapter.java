/*
 * Binds a list of DistrictsModel entries to item_sign_statistics rows in a RecyclerView. Each row
 * shows the district name and five counts. A tap on the row's container reports the row's position
 * to an OnItemClickListener registered through setItemClickListener. The list is read directly on
 * every bind and count, so the adapter must be notified after the list changes.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.DistrictsModel;
import com.solbetix.lander.tracker.interfaces.OnItemClickListener;

import java.util.List;

public class SignStatisticsAdapter extends RecyclerView.Adapter<SignStatisticsAdapter.ViewHolder> {
    private Context mContext;
    private List<DistrictsModel> mDataList;

    /**
     * These hold the most recently created holder and row view; onBindViewHolder uses only the
     * holder passed to it.
     */
    private ViewHolder holder;
    private View view;
    private OnItemClickListener mOnItemClickListener;

    public SignStatisticsAdapter(Context mContext, List<DistrictsModel> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params come from the
        // RecyclerView without adding the row to it, since RecyclerView adds rows itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_sign_statistics, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DistrictsModel model = mDataList.get(position);
        holder.mAlarmType.setText(model.DistrictName);
        // The five counts fill mAlarmNum1 to mAlarmNum5 in this order. String.valueOf makes each
        // one a String, so the text overload of setText is used.
        holder.mAlarmNum1.setText(String.valueOf(model.SBTCount));
        holder.mAlarmNum2.setText(String.valueOf(model.SBPCount));
        holder.mAlarmNum3.setText(String.valueOf(model.LBOCount));
        holder.mAlarmNum4.setText(String.valueOf(model.SHRCount));
        holder.mAlarmNum5.setText(String.valueOf(model.CoughCount));
        //给item设置一个点击监听
        holder.mItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return  mDataList.size();
    }

    /**
     * This can be called at any time, including after rows are shown, and passing null turns click
     * reporting off.
     */
    public void setItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Looks up the seven views once per created row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mAlarmType;
        private final TextView mAlarmNum1;
        private final TextView mAlarmNum2;
        private final TextView mAlarmNum3;
        private final TextView mAlarmNum4;
        private final TextView mAlarmNum5;
        private final LinearLayout mItemContent;

        public ViewHolder(View view) {
            super(view);
            mAlarmType = view.findViewById(R.id.mAlarmType);
            mAlarmNum1 = view.findViewById(R.id.mAlarmNum1);
            mAlarmNum2 = view.findViewById(R.id.mAlarmNum2);
            mAlarmNum3 = view.findViewById(R.id.mAlarmNum3);
            mAlarmNum4 = view.findViewById(R.id.mAlarmNum4);
            mAlarmNum5 = view.findViewById(R.id.mAlarmNum5);
            mItemContent = view.findViewById(R.id.mItemContent);
        }
    }

}
