/*
 * Binds a horizontal list of device cards. Each card shows the device name, a status icon or
 * avatar, an unread-message badge, an optional mode label and up to three extra key/value entries.
 * The constructor computes a card width and the side margin that centres the first and last cards
 * on screen. onBindViewHolder applies that margin only at the two ends, swapping sides in
 * right-to-left layouts. Tapping the icon clears the badge and opens the device's messages through
 * a CC component call, and onViewRecycled clears image loads before a card is reused.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.ExtraDataBean;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.ScreenUtil;

import com.billy.cc.core.component.CC;
import com.solbetix.lander.tracker.R;

import java.util.List;

public class DeviceChangeAdapter extends RecyclerView.Adapter<DeviceChangeAdapter.ViewHolder> {

    private List<Device> mDeviceList;
    private Context mContext;
    /**
     * Each icon array is indexed by status: index 0 for RS 1, index 1 for RS 2 and 4, index 2 for
     * RS 3, and index 3 for any other RS value.
     */
    private int[] mElectrombileIconIds = {R.mipmap.ev_move_circle, R.mipmap.ev_stop_circle, R.mipmap.ev_offline_circle, R.mipmap.ev_unused_circle};
    private int[] mCarIconIds = {R.mipmap.car_move_circle, R.mipmap.car_stop_circle, R.mipmap.car_offline_circle, R.mipmap.car_unused_circle};
    private int[] mTruckIconIds = {R.mipmap.truck_move_circle, R.mipmap.truck_stop_circle, R.mipmap.truck_offline_circle, R.mipmap.truck_unused_circle};
    private int[] mBusIconIds = {R.mipmap.bus_move_circle, R.mipmap.bus_stop_circle, R.mipmap.bus_offline_circle, R.mipmap.bus_unused_circle};
    private int[] mManIconIds = {R.mipmap.icon_people_move_circle, R.mipmap.icon_people_stop_circle, R.mipmap.icon_people_offline_circle, R.mipmap.icon_people_unused_circle};
    private int[] mOtherIconIds = {R.mipmap.icon_other_move_circle, R.mipmap.icon_other_stop_circle, R.mipmap.icon_other_offline_circle, R.mipmap.icon_other_unused_circle};
    /**
     * Half the screen width minus half the card width. Example: a 942 px card on a 1080 px screen
     * gives 540 - 471 = 69 px.
     */
    public int mMargin;
    public int mItemWidth;

    public DeviceChangeAdapter(Context context, List<Device> deviceList) {
        mContext = context;
        mDeviceList = deviceList;
        // Card width: 314 dp converted to pixels by ScreenUtil.
        mItemWidth = ScreenUtil.dip2px(mContext, 157 * 2);
        mMargin = (ScreenUtil.getScreenWidth(mContext) / 2) - mItemWidth / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_device_change, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // End cards get the centring margin on their outer side, and all others get none. The else
        // branch also clears margins left on a recycled end card. A one-item list matches both
        // checks, so its card takes both margins.
        if (position == 0 || position == mDeviceList.size() - 1) {
            int margin = 0;
            int paddingRight = 0;
            if (position == 0) {
                margin = mMargin;
            }
            if (position == mDeviceList.size() - 1) {
                paddingRight = mMargin;
            }
            // In right-to-left layout the first card sits on the right, so its margin moves to the
            // right side and the last card's margin moves to the left.
            setViewMargin(holder.itemView, MultilingualUtil.rtlLayout() ? paddingRight : margin, 0, MultilingualUtil.rtlLayout() ? margin : paddingRight, 0);
        } else {
            setViewMargin(holder.itemView, 0, 0, 0, 0);
        }
        final Device device = mDeviceList.get(position);
        holder.mTvAccountName.setText(device.TN);
        int[] iconIds = null;
        // Icon picks the image family, and any value not listed falls back to the other-icon set.
        // Icon must be non-null, because a switch on a String dereferences it.
        switch (device.Icon) {
            case "police":
            case "baby":
            case "card":
            case "people":
            case "student":
            case "oldman":
            case "youngpeople":
            case "thief":
                iconIds = mManIconIds;
                break;
            case "truck":
                iconIds = mTruckIconIds;
                break;
            case "car":
            case "policecar":
            case "machineshoptruck":
            case "policeCarCD":
                iconIds = mCarIconIds;
                break;
            case "electricbicycle":
            case "motorcycle":
            case "policemotorcycle":
                iconIds = mElectrombileIconIds;
                break;
            case "bus":
                iconIds = mBusIconIds;
                break;
            default:
                iconIds = mOtherIconIds;
                break;
        }
        // Index 3 is the fallback for RS values other than 1 to 4.
        int iconResId = iconIds[3];
        switch (device.RS) {
            case 1:
                iconResId = iconIds[0];
                break;
            case 2:
                iconResId = iconIds[1];
                break;
            case 3:
                iconResId = iconIds[2];
                break;
            case 4:
                iconResId = iconIds[1];
                break;
        }
        holder.mIvHeadIcon.setImageResource(iconResId);
        // The literal text "null" counts as no avatar; otherwise the avatar is loaded as a circle
        // over the status icon set just above.
        if (device.HPU != null && !"null".equals(device.HPU)) {
            ImageLoader.get().loadIntoCircle(mContext, device.HPU, holder.mIvHeadIcon);
        }
        holder.mVAlarmBg.setVisibility(device.newMsgCount > 0 ? View.VISIBLE : View.GONE);
        holder.mTvAlarmCount.setVisibility(device.newMsgCount > 0 ? View.VISIBLE : View.GONE);
        if (device.newMsgCount > 0) {
            // Counts above 99 are shown as "99+".
            holder.mTvAlarmCount.setText(device.newMsgCount > 99 ? "99+" : String.valueOf(device.newMsgCount));
        }
        // Clearing newMsgCount on the Device object keeps the badge hidden when this card is bound
        // again. The device is then passed to the message component so that it can open that
        // device's messages.
        holder.mIvHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开消息
                device.newMsgCount = 0;
                holder.mVAlarmBg.setVisibility(View.GONE);
                holder.mTvAlarmCount.setVisibility(View.GONE);
                CC.obtainBuilder("component_msg").setActionName("msg_open_device_msg")
                        .addParam("msg_key_selected_device", device)
                        .build().call();
            }
        });

        // An MD that is null or equal to the text "null" hides the mode label.
        if (device.MD == null || TextUtils.equals(device.MD, "null")) {
            holder.mTvMode.setVisibility(View.GONE);
        } else {
            holder.mTvMode.setVisibility(View.VISIBLE);
            holder.mTvMode.setText(device.MD);
        }
        if (device.ExtraData == null || device.ExtraData.size() == 0) {
            holder.mLlDeviceExtra.setVisibility(View.GONE);
        } else {
            holder.mLlDeviceExtra.setVisibility(View.VISIBLE);
            // Only the first three extra entries have slots; further entries are ignored. All
            // slots are cleared first so that a recycled holder shows no stale text.
            holder.mTvTopOne.setText("");
            holder.mTvBottomOne.setText("");
            holder.mTvTopTwo.setText("");
            holder.mTvBottomTwo.setText("");
            holder.mTvTopThree.setText("");
            holder.mTvBottomThree.setText("");
            for (int i = 0; i < device.ExtraData.size(); i++) {
                ExtraDataBean bean = device.ExtraData.get(i);
                switch (i) {
                    case 0:
                        holder.mTvTopOne.setText(bean.Value);
                        holder.mTvBottomOne.setText(bean.Key);
                        break;
                    case 1:
                        holder.mTvTopTwo.setText(bean.Value);
                        holder.mTvBottomTwo.setText(bean.Key);
                        break;
                    case 2:
                        holder.mTvTopThree.setText(bean.Value);
                        holder.mTvBottomThree.setText(bean.Key);
                        break;
                }
            }
        }
    }

    /**
     * Sets margins only when they differ from the current ones, so rebinding with unchanged values
     * does not request a new layout. The cast relies on the item's layout params being
     * MarginLayoutParams, which RecyclerView's own LayoutParams extend.
     */
    private void setViewMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams.leftMargin != left || layoutParams.topMargin != top
                || layoutParams.rightMargin != right || layoutParams.bottomMargin != bottom) {
            layoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Asks ImageLoader to clear the avatar view before the holder is reused, so a pending load
        // for the previous device does not land on it.
        ImageLoader.get().clear(mContext, holder.mIvHeadIcon);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTvAccountName;
        private final ImageView mIvHeadIcon;
        private final View mVAlarmBg;
        private final TextView mTvAlarmCount;
        private final TextView mTvMode;
        private final LinearLayout mLlDeviceExtra;
        private final TextView mTvTopOne;
        private final TextView mTvTopTwo;
        private final TextView mTvTopThree;
        private final TextView mTvBottomOne;
        private final TextView mTvBottomTwo;
        private final TextView mTvBottomThree;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvAccountName = (TextView) itemView.findViewById(R.id.tv_account_name);
            mIvHeadIcon = (ImageView) itemView.findViewById(R.id.iv_head_icon);
            mVAlarmBg = itemView.findViewById(R.id.v_alarm_bg);
            mTvAlarmCount = (TextView) itemView.findViewById(R.id.tv_alarm_count);
            mTvMode = (TextView) itemView.findViewById(R.id.tv_mode);
            mLlDeviceExtra = (LinearLayout) itemView.findViewById(R.id.ll_device_extra);
            mTvTopOne = (TextView) itemView.findViewById(R.id.tv_top_one);
            mTvTopTwo = (TextView) itemView.findViewById(R.id.tv_top_two);
            mTvTopThree = (TextView) itemView.findViewById(R.id.tv_top_three);
            mTvBottomOne = (TextView) itemView.findViewById(R.id.tv_bottom_one);
            mTvBottomTwo = (TextView) itemView.findViewById(R.id.tv_bottom_two);
            mTvBottomThree = (TextView) itemView.findViewById(R.id.tv_bottom_three);
        }
    }
}
