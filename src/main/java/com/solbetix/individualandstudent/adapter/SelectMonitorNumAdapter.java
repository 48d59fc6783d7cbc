/*
 * Binds family members to selectable rows that show only a name and a number, without the role
 * badge that MemberManagerAdapter adds. A tap on a row is passed to the listener with the row's
 * position. The list given to the constructor is kept by reference, and there is no method to swap
 * it.
 */
package com.solbetix.individualandstudent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.interfaces.OnAdapterItemClickLisener;

import java.util.ArrayList;

public class SelectMonitorNumAdapter extends RecyclerView.Adapter<SelectMonitorNumAdapter.ViewHolder> {
    Context context;
    ArrayList<FamilyModel> dataList;
    private OnAdapterItemClickLisener mOnItemClickLitener;

    public SelectMonitorNumAdapter(Context context, ArrayList<FamilyModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root drops the layout_* attributes of the item's root view, and RecyclerView
        // applies default params instead.
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_num_monitor_select, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FamilyModel model = this.dataList.get(position);
        if (!TextUtils.isEmpty(model.Name)) {
            holder.tv_member_manager_name.setText(model.Name);
        } else {
            // An empty or null name falls back to the placeholder string.
            holder.tv_member_manager_name.setText(this.context.getResources().getString(R.string.text_not_has_nick_name));
        }
        // Unlike MemberManagerAdapter, this does not check Tel first. With no usable ShortNum it
        // shows Tel as it is, and an empty or null Tel gives a blank number instead of a "not set"
        // hint.
        if (!TextUtils.isEmpty(model.ShortNum) && !"null".equals(model.ShortNum)) {
            holder.tv_member_manager_phone_num.setText(model.ShortNum);
        } else {
            holder.tv_member_manager_phone_num.setText(model.Tel);
        }
        // The listener captures the position at bind time. A new listener is attached every time
        // the row is rebound.
        holder.ll_member_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener means taps are ignored, not rejected.
                if (SelectMonitorNumAdapter.this.mOnItemClickLitener != null) {
                    SelectMonitorNumAdapter.this.mOnItemClickLitener.onAdapterItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public void setOnItemClickLitener(OnAdapterItemClickLisener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_member_manager;
        TextView tv_member_manager_name;
        TextView tv_member_manager_phone_num;

        public ViewHolder(View view) {
            super(view);
            this.ll_member_manager = (LinearLayout) view.findViewById(R.id.ll_member_manager);
            this.tv_member_manager_name = (TextView) view.findViewById(R.id.tv_member_manager_name);
            this.tv_member_manager_phone_num = (TextView) view.findViewById(R.id.tv_member_manager_phone_num);
        }
    }
}
