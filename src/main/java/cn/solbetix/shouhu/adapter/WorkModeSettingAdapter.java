/*
 * Lists device work modes; each row shows a name, a selection icon, an optional description and
 * optional start and end time rows. setData copies new modes into the adapter's own list and
 * redraws every row. Taps go to one listener with three callbacks: one for the row or icon, one
 * for the start-time label and one for the end-time label. Each callback receives the view and the
 * row's bind-time position.
 */
package cn.solbetix.shouhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.shouhu.R;
import cn.solbetix.shouhu.data.local.DeviceMode;

import java.util.ArrayList;
import java.util.List;

public class WorkModeSettingAdapter extends RecyclerView.Adapter<WorkModeSettingAdapter.ViewHolder> {


    /**
     * Owned by the adapter and replaced only through setData.
     */
    List<DeviceMode> mData = new ArrayList<>();
    Context mContext;
    OnAdapterItemCheckAndTimeListener mListener;

    public WorkModeSettingAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public WorkModeSettingAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_work_mode, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WorkModeSettingAdapter.ViewHolder holder, final int position) {
        final DeviceMode deviceMode = mData.get(position);
        holder.tvSleepMode.setText(deviceMode.orderMode);
        // Mirrors isChecked in the icon's selected state. Visibility and text below are set on
        // every bind because rows are recycled.
        holder.ivSleepSelected.setSelected(deviceMode.isChecked);
        if (TextUtils.isEmpty(deviceMode.desc)) {
            holder.tvSleepModeDesc.setVisibility(View.GONE);
        } else {
            holder.tvSleepModeDesc.setVisibility(View.VISIBLE);
            holder.tvSleepModeDesc.setText(deviceMode.desc);
        }

        // Only startTime decides whether all six time views show. An empty endTime with a
        // non-empty startTime still shows the end row, with empty text.
        if (TextUtils.isEmpty(deviceMode.startTime)) {
            holder.vSleepStartTime.setVisibility(View.GONE);
            holder.vSleepEndTime.setVisibility(View.GONE);
            holder.tvSleepStartTime.setVisibility(View.GONE);
            holder.tvSleepStartTimeDesc.setVisibility(View.GONE);
            holder.tvSleepEndTime.setVisibility(View.GONE);
            holder.tvSleepEndTimeDesc.setVisibility(View.GONE);
        } else {
            holder.vSleepStartTime.setVisibility(View.VISIBLE);
            holder.vSleepEndTime.setVisibility(View.VISIBLE);
            holder.tvSleepStartTime.setVisibility(View.VISIBLE);
            holder.tvSleepStartTimeDesc.setVisibility(View.VISIBLE);
            holder.tvSleepEndTime.setVisibility(View.VISIBLE);
            holder.tvSleepEndTimeDesc.setVisibility(View.VISIBLE);
            // For mode code VK1181, a bare ":" stands for an unset time and is shown as empty
            // text. For example, startTime ":" shows nothing, while "08:30" shows as given. Other
            // codes show both values unchanged.
            if (TextUtils.equals(deviceMode.orderCode, "VK1181")) {
                if (TextUtils.equals(deviceMode.startTime, ":")) {
                    holder.tvSleepStartTime.setText("");
                } else {
                    holder.tvSleepStartTime.setText(deviceMode.startTime);
                }
                if (TextUtils.equals(deviceMode.endTime, ":")) {
                    holder.tvSleepEndTime.setText("");
                } else {
                    holder.tvSleepEndTime.setText(deviceMode.endTime);
                }
            } else {
                holder.tvSleepStartTime.setText(deviceMode.startTime);
                holder.tvSleepEndTime.setText(deviceMode.endTime);
            }

        }


        // The row and the icon report through the same callback, so the listener can tell them
        // apart only by the view.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemClick(v, position);
                }
            }
        });
        holder.ivSleepSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemClick(v, position);
                }
            }
        });

        // Start and end taps are caught on the description labels rather than on the time text
        // views.
        holder.tvSleepStartTimeDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemStarttimeClick(v, position);
                }
            }
        });

        holder.tvSleepEndTimeDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemEndtimeClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Copies the entries, so later changes to the caller's list do not show until setData is
     * called again. A null list throws from addAll.
     */
    public void setData(List<DeviceMode> lists) {

        mData.clear();
        mData.addAll(lists);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView tvSleepMode;
        ImageView ivSleepSelected;
        TextView tvSleepModeDesc;
        View vSleepMode;

        TextView tvSleepStartTimeDesc;
        TextView tvSleepStartTime;
        View vSleepStartTime;

        TextView tvSleepEndTimeDesc;
        TextView tvSleepEndTime;
        View vSleepEndTime;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);

            tvSleepMode = (TextView) itemView.findViewById(R.id.tv_sleep_mode);
            ivSleepSelected = (ImageView) itemView.findViewById(R.id.iv_sleep_selected);
            tvSleepModeDesc = (TextView) itemView.findViewById(R.id.tv_sleep_mode_desc);
            vSleepMode = itemView.findViewById(R.id.v_sleep_mode);

            tvSleepStartTimeDesc = (TextView) itemView.findViewById(R.id.tv_sleep_start_time_desc);
            tvSleepStartTime = (TextView) itemView.findViewById(R.id.tv_sleep_start_time);
            vSleepStartTime = itemView.findViewById(R.id.v_sleep_start_time);

            tvSleepEndTimeDesc = (TextView) itemView.findViewById(R.id.tv_sleep_end_time_desc);
            tvSleepEndTime = (TextView) itemView.findViewById(R.id.tv_sleep_end_time);
            vSleepEndTime = itemView.findViewById(R.id.v_sleep_end_time);
        }
    }

    /**
     * Implementers must handle all three callbacks. Each is invoked only when a listener has been
     * set through setOnAdapterItemClickListening.
     */
    public interface OnAdapterItemCheckAndTimeListener {
        void onAdapterItemClick(View v, int position);

        void onAdapterItemStarttimeClick(View v, int position);

        void onAdapterItemEndtimeClick(View v, int position);
    }

    /**
     * Replaces any earlier listener. Because the handlers read this field at tap time, rows
     * already on screen use the new listener at once.
     */
    public void setOnAdapterItemClickListening(OnAdapterItemCheckAndTimeListener mListener) {
        this.mListener = mListener;
    }

}
