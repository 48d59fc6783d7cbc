/*
 * Lists saved accounts inside a popup, showing each account name next to a delete button. A delete
 * reports the position, removes the entry from the adapter's own copy, and closes the popup once
 * that copy is empty. setData copies the given list, so later changes to the caller's list go
 * unseen. Both setPopWindow and setOnPopItemClickListener must be called before any delete is
 * tapped.
 */
package cn.solbetix.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solbetix.user.R;
import cn.solbetix.user.data.local.entiry.UserBean;
import cn.solbetix.user.widget.PopupAccountList;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBean> mAccountPasswordList = new ArrayList<>();
    private PopupAccountList.OnPopItemClickListener mListener;
    private PopupWindow mPopWindow;

    public PopAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAccountPasswordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountPasswordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated every time, so the divider state is never carried over
        ViewHolder holder = new ViewHolder();
        convertView = View.inflate(mContext, R.layout.item_pop, null);
        holder.tv_account = convertView.findViewById(R.id.tv_account);
        holder.iv_delete = convertView.findViewById(R.id.iv_delete);
        holder.v_solid = convertView.findViewById(R.id.v_solid);
        convertView.setTag(holder);

        String account = mAccountPasswordList.get(position).account;
        holder.tv_account.setText(account);

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, while this adapter's list still holds the entry at
                // that position.
                mListener.onPopItemClick(position);
                mAccountPasswordList.remove(position);
                if (mAccountPasswordList.size() <= 0) {
                    mPopWindow.dismiss();
                }
                notifyDataSetChanged();
            }
        });

        // Only the last row hides its bottom separator. Every row is inflated fresh, so the other
        // rows keep the layout's default visibility.
        if (position == mAccountPasswordList.size() - 1) {
            holder.v_solid.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_account;
        ImageView iv_delete;
        View v_solid;
    }

    /**
     * Clears before copying, so a repeated call replaces the data instead of appending. The
     * argument must not be null.
     */
    public void setData(List<UserBean> list) {
        mAccountPasswordList.clear();
        mAccountPasswordList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnPopItemClickListener(PopupAccountList.OnPopItemClickListener listener) {
        mListener = listener;
    }

    public void setPopWindow(PopupWindow popupWindow) {
        mPopWindow = popupWindow;
    }
}
