/*
 * Binds the full catalogue of functions into a grid, one AppFunModel per cell, showing its icon
 * from FIU2 and its name FN. While ComFunEditActivity.isEdit is set, each cell shows a button: a
 * delete icon if the model is already selected, an add icon otherwise. Tapping the button hands
 * the model to the OnItemClickListener. The model's isSelected flag flips, and the whole grid
 * rebinds, only when the listener returns true. The listener is called without a null check, so
 * setOnItemAddListener must be called before any button can be tapped.
 */
package com.solbetix.lander.tracker.edittab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.utils.ImageLoader;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.AppFunModel;
import com.solbetix.lander.tracker.ui.ComFunEditActivity;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is kept by reference, not copied; the caller's later changes show after a notify
     * call.
     */
    private List<AppFunModel> mFunctionItemArrayList;
    private OnItemClickListener listener;

    public FunctionAdapter(Context context, List<AppFunModel> functionItemArrayList) {
        mContext = context;
        mFunctionItemArrayList = functionItemArrayList;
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
        AppFunModel appFunModel = mFunctionItemArrayList.get(position);
        // The image is loaded only for a non-empty FIU2.
        if (!TextUtils.isEmpty(appFunModel.FIU2)) {
            ImageLoader.get().loadInto(mContext, appFunModel.FIU2, holder.iv);
        }
        holder.text.setText(appFunModel.FN);
        holder.btn.setVisibility(ComFunEditActivity.isEdit ? View.VISIBLE : View.GONE);
        holder.btn.setImageResource(appFunModel.isSelected ? R.mipmap.icon_fun_delete : R.mipmap.icon_add);
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return leaves both the flag and the icon unchanged, so the listener can
                // refuse an add or a remove.
                if (listener.onClick(appFunModel)) {
                    appFunModel.isSelected = !appFunModel.isSelected;
                    // This is a full refresh rather than notifyItemChanged, so every cell rebinds
                    // and re-reads isEdit and isSelected.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFunctionItemArrayList.size();
    }

    public void setOnItemAddListener(OnItemClickListener onItemAddListener) {
        this.listener = onItemAddListener;
    }

    public interface OnItemClickListener {
        boolean onClick(AppFunModel model);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv, btn;
        private TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            btn = itemView.findViewById(R.id.btn);
            // The shared grid-item layout has a dashed-line view; this catalogue never shows it.
            itemView.findViewById(R.id.v_dash_line).setVisibility(View.GONE);
        }
    }
}
