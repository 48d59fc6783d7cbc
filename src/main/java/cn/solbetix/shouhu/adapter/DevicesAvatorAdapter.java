/*
 * Shows devices as cards of a fixed width, each with a name and a round avatar, drawn from a list
 * the adapter owns. setData replaces that list's contents and redraws every card. Clicks report
 * the avatar view and the card's position to one registered listener.
 */
package cn.solbetix.shouhu.adapter;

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
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.shouhu.R;

import java.util.ArrayList;
import java.util.List;

public class DevicesAvatorAdapter extends RecyclerView.Adapter<DevicesAvatorAdapter.RecyclerHolder> {

    private Context context;
    public OnItemViewClickLitener mOnItemClickLitener;
    /**
     * Owned by the adapter and filled only through setData, so later changes to the caller's list
     * do not reach it.
     */
    private ArrayList<Device> deviceList = new ArrayList<>();

    public DevicesAvatorAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_devices_avator, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Forces the card to 308 dp, converted to pixels for the screen density, while the height
        // stays wrap_content.
        params.width = ScreenUtil.dip2px(context, 308);
        view.setLayoutParams(params);

        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerHolder holder, final int position) {
        final Device device = deviceList.get(position);
        // Falls back to the II value when TN is empty or is the literal text "null". For example,
        // TN "null" with II 12 shows "12".
        if (!TextUtils.isEmpty(device.TN) && !"null".equals(device.TN)) {
            holder.tv_item_name.setText(device.TN);
        } else {
            holder.tv_item_name.setText(String.valueOf(device.II));
        }

        // An empty or null HPU shows the bundled default avatar. Otherwise the image loader
        // fetches the picture and crops it to a circle.
        if (TextUtils.isEmpty(device.HPU)) {
            holder.iv_item_avator.setImageResource(R.mipmap.icon_touxiang001);
        } else {
            ImageLoader.get().loadIntoCircle(context, device.HPU, holder.iv_item_avator);
        }

        holder.ll_item_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one registered after binding still
                // receives clicks.
                if (mOnItemClickLitener != null) {
                    // Reports the avatar ImageView rather than the clicked layout, together with
                    // the position captured when the card was bound.
                    mOnItemClickLitener.onItemClick(holder.iv_item_avator, position);
                }
            }
        });
    }


    /**
     * item点击事件的回调接口
     */
    public interface OnItemViewClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * 设置item点击事件
     *
     * @param mOnItemClickLitener 点击事件接口
     */
    public void setOnItemClickLitener(OnItemViewClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public void setData(List<Device> list) {
        deviceList.clear();
        deviceList.addAll(list);
        notifyDataSetChanged();
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {

        ImageView iv_item_avator;
        TextView tv_item_name;
        LinearLayout ll_item_avator;

        public RecyclerHolder(View itemView) {
            super(itemView);
            ll_item_avator = (LinearLayout) itemView.findViewById(R.id.ll_item_avator);
            iv_item_avator = (ImageView) itemView.findViewById(R.id.iv_item_avator);
            tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
        }
    }
}
