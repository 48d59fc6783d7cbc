/*
 * Draws a horizontally scrolling histogram, seven columns to a screen, from a list of MileageModel
 * entries handed in with their maximum through setData. onBindViewHolder sets each bar's top
 * padding from its M value relative to maxMileage, puts hour labels on positions 2 to 27, and
 * colors the highlighted item along with one label of each neighbour. highLight moves the
 * selection and redraws everything, while taps report the raw adapter position to the registered
 * listener.
 */
package cn.solbetix.statistics.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.model.MileageModel;

import java.util.ArrayList;
import java.util.List;

public class MileageHistogramStatisticsAdapter extends RecyclerView.Adapter<MileageHistogramStatisticsAdapter.ViewHolder> {
    Context mContext;
    /**
     * Number of columns sharing the screen width; read only when views are created.
     */
    public int ITEM_COUNT = 7;

    List<MileageModel> mData = new ArrayList<>();
    /**
     * Starts at position 3.
     */
    private int mHighlight = 3;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Bars are scaled against this; when it is 0 every bar gets the full top padding.
     */
    int maxMileage;

    public MileageHistogramStatisticsAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<MileageModel> data, int maxMileage) {
        this.maxMileage = maxMileage;
        mData.clear();
        // Copies the entries, so later changes to the caller's list do not alter what is shown
        // until setData runs again.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_item_mileage_histogram_statistics, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Screen width divided by ITEM_COUNT, e.g. 1080 px / 7 = 154 px per column.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / ITEM_COUNT;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.clRootView.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MileageModel bean = mData.get(position);
        int diff;
        if (maxMileage != 0) {
            // Padding shrinks as M nears maxMileage: a ratio of 0.5 gives 107, and 15 dp more is
            // always added below.
            diff = (int) (215 * (1 - bean.M / maxMileage));
        } else {
            diff = 215;
        }

        holder.clHistogram.setPadding(0, ScreenUtil.dip2px(mContext, diff + 15), 0, 0);

        if (position >= 3 && position <= 27) {
            holder.mTvHours.setText(bean.H + ":");
            holder.ivHistogram.setVisibility(View.VISIBLE);
            holder.mVStart.setVisibility(View.VISIBLE);
            if (position == 27) {
                holder.ivHistogram.setVisibility(View.GONE);
            }
        } else {
            holder.mVStart.setVisibility(View.GONE);
            holder.ivHistogram.setVisibility(View.GONE);
        }

        // Position 2 shows only "00" and 27 only ":00", the outer halves of the labels; this block
        // overwrites the hour text set just above.
        if (position >= 2 && position <= 27) {
            if (position == 2) {
                holder.mTvHours.setText("00");
                holder.mTvMinute.setText("");
            } else if (position == 27) {
                holder.mTvHours.setText("");
                holder.mTvMinute.setText(":00");
            } else {
                holder.mTvHours.setText(mData.get(position).H);
                holder.mTvMinute.setText(":00");
            }
        } else {
            holder.mTvMinute.setText("");
            holder.mTvHours.setText("");
        }

        // Colors are reset first because holders are reused for other positions.
        holder.mTvHours.setTextColor(mContext.getResources().getColor(R.color.bg_mileage_text_color));
        holder.mTvMinute.setTextColor(mContext.getResources().getColor(R.color.bg_mileage_text_color));

        // The item left of the selection colors its hour text and the item right of it its minute
        // text, besides both texts of the selection itself.
        if (mHighlight - 1 == position) {
            holder.mTvHours.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }

        if (mHighlight + 1 == position) {
            holder.mTvMinute.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }

        if (mHighlight == position) {
            holder.mTvHours.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.mTvMinute.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.ivHistogram.setBackgroundResource(R.mipmap.icon_mileage_histogram);
            holder.mVSelected.setVisibility(View.VISIBLE);
        } else {
            holder.ivHistogram.setBackgroundResource(R.mipmap.icon_mileage_histogram_bg);
            holder.mVSelected.setVisibility(View.GONE);
        }

        // Runs last, so bar visibility ends up depending only on whether M is zero.
        if (bean.M == 0) {
            holder.ivHistogram.setVisibility(View.GONE);
        } else {
            holder.ivHistogram.setVisibility(View.VISIBLE);
        }
        holder.clRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Passes the raw adapter position, edge positions included.
                    mOnItemClickListener.setOnItemClickListener(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View clRootView, clHistogram;
        private ImageView ivHistogram;
        private TextView mTvHours;
        private TextView mTvMinute;
        private View mVStart, mVSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            clRootView = itemView.findViewById(R.id.clRootView);
            clHistogram = itemView.findViewById(R.id.clHistogram);
            ivHistogram = (ImageView) itemView.findViewById(R.id.ivHistogram);
            mTvHours = (TextView) itemView.findViewById(R.id.mTvHours);
            mTvMinute = (TextView) itemView.findViewById(R.id.mTvMinute);
            mVStart = itemView.findViewById(R.id.mVStart);
            mVSelected = itemView.findViewById(R.id.mVSelected);
        }
    }

    /**
     * Full refresh, since neighbouring items' label colors also depend on the selection.
     */
    public void highLight(int i) {
        this.mHighlight = i;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;


    }

    public interface OnItemClickListener {
        void setOnItemClickListener(int i);
    }


}
