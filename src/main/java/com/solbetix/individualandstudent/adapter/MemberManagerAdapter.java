/*
 * Binds a list of family members to rows that show a name, the preferred number and a role badge.
 * A tap on a row is forwarded with its adapter position to a listener that can be set at any time.
 * The list is held by reference: notifyDataChanged swaps in a new one and redraws every row.
 */
package com.solbetix.individualandstudent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.interfaces.OnAdapterItemClickLisener;

import java.util.ArrayList;

public class MemberManagerAdapter extends RecyclerView.Adapter<MemberManagerAdapter.RecyclerHolder> {
    public Context context;
    ArrayList<FamilyModel> dataList;
    private OnAdapterItemClickLisener mOnItemClickLitener;

    public MemberManagerAdapter(Context context, ArrayList<FamilyModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the item's root view are not applied, and
        // RecyclerView gives the row default layout params instead.
        return new RecyclerHolder(LayoutInflater.from(this.context).inflate(R.layout.item_member_manager, null));
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, final int position) {
        FamilyModel model = this.dataList.get(position);
        if (!TextUtils.isEmpty(model.Name)) {
            holder.tv_member_manager_name.setText(model.Name);
        } else {
            // An empty or null name shows a placeholder string instead.
            holder.tv_member_manager_name.setText(this.context.getString(R.string.text_not_has_nick_name));
        }
        // Tel decides whether a number counts as set. ShortNum is shown only when Tel is present
        // and ShortNum is neither empty nor the literal text "null". For example, Tel "123" with
        // ShortNum "null" shows "123".
        if (!TextUtils.isEmpty(model.Tel)) {
            if (!TextUtils.isEmpty(model.ShortNum) && !"null".equals(model.ShortNum)) {
                holder.tv_member_manager_phone_num.setText(model.ShortNum);
            } else {
                holder.tv_member_manager_phone_num.setText(model.Tel);
            }
        } else {
            holder.tv_member_manager_phone_num.setText(this.context.getString(R.string.text_not_set_phone_num_tip));
        }
        // Both branches set both views because holders are recycled. Without the else branch, a
        // reused row could keep the badge from an earlier Sort 1 member.
        if (model.Sort == 1) {
            holder.iv_member_identity.setImageResource(R.drawable.member_manager_administrators);
            holder.tv_member_identity.setVisibility(View.VISIBLE);
        } else {
            holder.iv_member_identity.setImageResource(R.drawable.member_manager_member);
            holder.tv_member_identity.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind and captures the position at bind time. If
        // items move without a rebind, the reported position can be stale.
        holder.ll_member_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so one set after binding still receives
                // taps.
                if (MemberManagerAdapter.this.mOnItemClickLitener != null) {
                    MemberManagerAdapter.this.mOnItemClickLitener.onAdapterItemClick(v, position);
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

    /**
     * The adapter keeps the passed list itself, and notifyDataSetChanged rebinds every row rather
     * than animating single changes.
     */
    public void notifyDataChanged(ArrayList<FamilyModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_member_manager;
        ImageView iv_member_identity;
        TextView tv_member_identity;
        TextView tv_member_manager_name;
        TextView tv_member_manager_phone_num;

        public RecyclerHolder(View view) {
            super(view);
            this.ll_member_manager = (LinearLayout) view.findViewById(R.id.ll_member_manager);
            this.tv_member_manager_name = (TextView) view.findViewById(R.id.tv_member_manager_name);
            this.tv_member_manager_phone_num = (TextView) view.findViewById(R.id.tv_member_manager_phone_num);
            this.tv_member_identity = (TextView) view.findViewById(R.id.tv_member_identity);
            this.iv_member_identity = (ImageView) view.findViewById(R.id.iv_member_identity);
        }
    }
}
