/*
 * Binds vehicle status statistics to a list, one row per VehicleStatisModel showing its name in
 * its own colour and its count, and reports row taps to an optional listener.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.VehicleStatisModel;

import java.util.List;

public class DeviceStateAdapter extends RecyclerView.Adapter<DeviceStateAdapter.ViewHolder> {

    private Context mContext;
    private List<VehicleStatisModel> mFunctionItemList;
    public DeviceStateAdapter(Context context, List<VehicleStatisModel> functionItemList) {
        mContext = context;
        mFunctionItemList = functionItemList;
    }

    @Override
    public DeviceStateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_device_state_layout, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VehicleStatisModel appFunModel = mFunctionItemList.get(position);
        holder.tv_device_state_title.setText(appFunModel.ShowName);
        // Color goes straight to setTextColor, so it must be a colour value, not a resource id.
        holder.tv_device_state_title.setTextColor(appFunModel.Color);
        holder.tv_device_state_sum.setText(appFunModel.Count);
        // A click handler is attached only if a listener is set when the row is bound. Set it
        // before the list is shown, or rows bound earlier get no handler until they are bound
        // again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(appFunModel);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mFunctionItemList.size();
    }

    /**
     * Checked at bind time to decide whether to attach a handler; the handler reads this field
     * again when tapped.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void click(VehicleStatisModel appFunModel);
    }

    /**
     * Caches the title and count views of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_device_state_title;
        private TextView tv_device_state_sum;

        public ViewHolder(View view) {
            super(view);
            tv_device_state_title = (TextView) view.findViewById(R.id.tv_device_state_title);
            tv_device_state_sum = (TextView) view.findViewById(R.id.tv_device_state_sum);
        }
    }
}
