/*
 * Binds a list of DeviceSign items to rows that show the value in the item's own colour, a
 * description and an image. The adapter keeps the caller's list reference rather than a copy, so
 * the caller must notify it after changing that list. A click on a row hands the bound DeviceSign
 * to the registered listener.
 */
package cn.solbetix.shouhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.shouhu.R;
import cn.solbetix.shouhu.data.local.DeviceSign;

import java.util.List;

public class DeviceSignAdapter extends RecyclerView.Adapter<DeviceSignAdapter.ViewHolder> {

    private List<DeviceSign> mSignItemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public DeviceSignAdapter(Context mContext, List<DeviceSign> mSignItemList) {
        this.mContext = mContext;
        this.mSignItemList = mSignItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_sign, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final DeviceSign deviceSign = mSignItemList.get(i);
        viewHolder.tv_item_name.setText(deviceSign.Value);
        viewHolder.tv_item_name.setTextColor(deviceSign.color);
        viewHolder.tv_item_name_tp.setText(deviceSign.Descrip);
        viewHolder.imageView.setImageResource(deviceSign.ImgeId);
        // The click handler is attached only while binding. A listener registered after rows are
        // bound reaches those rows only once they are bound again.
        if (null != onItemClickListener) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the item captured at bind time rather than a position, so the
                    // callback receives the object itself.
                    onItemClickListener.OnClick(deviceSign);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mSignItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_name;
        private TextView tv_item_name_tp;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
            tv_item_name_tp = (TextView) itemView.findViewById(R.id.tv_item_name_tp);
            imageView = (ImageView) itemView.findViewById(R.id.iv_item_sign);
        }
    }

    public interface OnItemClickListener {
        void OnClick(DeviceSign device);
    }

    /**
     * Call this before the list is shown so that binding attaches click handlers to each row.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
