/*
 * Shows a list of Device objects as rows of a popup list. getView inflates
 * item_device_pop_user_main for each position and labels the row with the device's TN, or with II
 * when TN is missing. It hides the v_solid view on the final row only, and each position doubles
 * as its item id.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;

import com.solbetix.lander.tracker.R;

import java.util.List;

public class PopAdapter extends BaseAdapter {
    /**
     * The list is stored as given, not copied, and getCount, getItem and getView read it directly.
     */
    private List<Device> mDatas;
    private Context mContext;

    /**
     * 构造方法
     */
    public PopAdapter(Context mContext, List<Device> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    /**
     * 获取数据的条数
     */
    @Override
    public int getCount() {
        return mDatas.size();
    }

    /**
     * 获取每个位置对应的数据
     */
    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * 获取每条数据对应的Item Id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 创建每条数据对应的View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        holder = new ViewHolder();
        // A new row is inflated on every call rather than reusing convertView, so each row starts
        // with v_solid as the layout defines it and only the check below changes it.
        View itemView = View.inflate(mContext, R.layout.item_device_pop_user_main, null);
        holder.tv_device_name = itemView.findViewById(R.id.tv_device_name);
        holder.v_solid = itemView.findViewById(R.id.v_solid);
        Device mBindDeviceModel = mDatas.get(position);
        // Both an empty TN and the literal text "null" count as missing. In that case II is shown,
        // and +"" turns it into a String so the CharSequence overload of setText is used.
        if (TextUtils.isEmpty(mBindDeviceModel.TN) || "null".equals(mBindDeviceModel.TN)) {
            holder.tv_device_name.setText(mBindDeviceModel.II+"");
        } else {
            holder.tv_device_name.setText(mBindDeviceModel.TN);
        }
        // With 3 devices only position 2 hides v_solid, and a list with one device hides it on its
        // only row.
        if (position == mDatas.size() - 1) {
            holder.v_solid.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * 持有每条数据的View中的控件
     */
    private class ViewHolder {
        TextView tv_device_name;
        View v_solid;
    }
}
