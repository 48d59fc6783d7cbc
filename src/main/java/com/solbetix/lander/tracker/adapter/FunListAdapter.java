/*
 * Shows a list of app functions, each row an icon loaded from FIU2 with the FN label, and passes a
 * tapped row's AppFunModel to an optional listener.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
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

import java.util.List;

public class FunListAdapter extends RecyclerView.Adapter<FunListAdapter.ViewHolder> {

    private Context mContext;
    private List<AppFunModel> mFunctionItemList;
    public FunListAdapter(Context context, List<AppFunModel> functionItemList) {
        mContext = context;
        mFunctionItemList = functionItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_fun_layout, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppFunModel appFunModel = mFunctionItemList.get(position);
        // The image is loaded only for a non-empty FIU2; a null or empty value leaves the
        // ImageView untouched.
        if (!TextUtils.isEmpty(appFunModel.FIU2)) {
            ImageLoader.get().loadInto(mContext, appFunModel.FIU2, holder.iv);
        }
        holder.text.setText(appFunModel.FN);
        // A click handler is attached only if a listener is already set at bind time, so
        // setOnItemClickListener should run before rows are bound.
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
     * Decides at bind time whether rows get a click handler; the handler reads this field again
     * when tapped.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void click(AppFunModel appFunModel);
    }

    /**
     * Caches the icon and label views of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView text;

        public ViewHolder(View view) {
            super(view);
            iv = (ImageView) view.findViewById(R.id.iv);
            text = (TextView) view.findViewById(R.id.text);
        }
    }
}
