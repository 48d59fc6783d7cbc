/*
 * Binds the user's chosen functions into a grid and lets them be removed. DefaultItemCallback
 * reorders the same public list by drag. An entry whose FC is "GD" is drawn only as a dashed
 * divider on white, with no icon, name or button. Other entries get a grey cell, an icon from
 * FIU2, the name FN, and a delete button shown only while ComFunEditActivity.isEdit is set. A
 * delete clears the model's isSelected flag, removes the model from the list, rebinds everything,
 * and then reports the model to the OnItemRemoveListener, if one is set.
 */
package com.solbetix.lander.tracker.edittab;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.utils.ImageLoader;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.AppFunModel;
import com.solbetix.lander.tracker.ui.ComFunEditActivity;

import java.util.ArrayList;

public class FunctionBlockAdapter extends RecyclerView.Adapter<FunctionBlockAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The field is public so that DefaultItemCallback can read and swap entries directly. Every FC
     * must be non-null, because bind calls equals on it.
     */
    public ArrayList<AppFunModel> mSelectedAppFunModels;
    private OnItemRemoveListener listener;

    public FunctionBlockAdapter(Context context, ArrayList<AppFunModel> selectedAppFunModels) {
        mContext = context;
        mSelectedAppFunModels = selectedAppFunModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppFunModel appFunModel = mSelectedAppFunModels.get(position);
        boolean isDivider = appFunModel.FC.equals("GD");
        if (isDivider) {
            // Each branch sets every view it touches, because recycled holders can arrive still
            // styled for the other kind of entry.
            holder.item.setBackgroundColor(Color.WHITE);
            holder.layout.setVisibility(View.GONE);
            holder.btn.setVisibility(View.GONE);
            holder.v_dash_line.setVisibility(View.VISIBLE);
        } else {
            holder.item.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder.layout.setVisibility(View.VISIBLE);
            holder.btn.setVisibility(View.VISIBLE);
            holder.v_dash_line.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(appFunModel.FIU2)) {
                ImageLoader.get().loadInto(mContext, appFunModel.FIU2, holder.iv);
            }
            holder.text.setText(appFunModel.FN);
            // This line overrides the VISIBLE set just above, so the delete button's visibility
            // depends only on edit mode.
            holder.btn.setVisibility(ComFunEditActivity.isEdit ? View.VISIBLE : View.GONE);
            holder.btn.setImageResource(R.mipmap.icon_fun_delete);
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appFunModel.isSelected = false;
                    // The model is removed by object rather than by the bound position. The click
                    // still hits the right entry after drags have shifted positions without a
                    // rebind.
                    mSelectedAppFunModels.remove(appFunModel);
                    notifyDataSetChanged();
                    // The listener runs after the list and the view are updated, so it sees the
                    // list without the model.
                    if (listener != null) listener.remove(appFunModel);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mSelectedAppFunModels.size();
    }

    public void setOnItemRemoveListener(OnItemRemoveListener onItemRemoveListener) {
        this.listener = onItemRemoveListener;
    }

    public interface OnItemRemoveListener {
        void remove(AppFunModel model);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item;
        private LinearLayout layout;
        private ImageView iv, btn;
        private TextView text;
        private View v_dash_line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            btn = itemView.findViewById(R.id.btn);
            layout = itemView.findViewById(R.id.layout);
            item = itemView.findViewById(R.id.item);
            v_dash_line = itemView.findViewById(R.id.v_dash_line);
        }
    }
}
