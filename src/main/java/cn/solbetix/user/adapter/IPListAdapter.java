/*
 * Shows a list of strings, one per row of item_ip_list, writing each into the row's tv_country
 * text view. Taps are reported to an optional listener by adapter position. The adapter keeps the
 * caller's list reference, so the caller changes that list and then notifies the adapter.
 */
package cn.solbetix.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.user.R;

import java.util.List;

public class IPListAdapter extends RecyclerView.Adapter<IPListAdapter.ViewHolder> {
    private List<String> mIpList;
    private OnItemClickListener mOnItemClickListener;

    public IPListAdapter(List<String> ipList) {
        mIpList = ipList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ip_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String ip = mIpList.get(position);
        holder.mTvCountry.setText(ip);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing if setOnItemClickListener was never called or was given null.
                // The position reported is the one captured when the row was bound.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mIpList != null ? mIpList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvCountry;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvCountry = itemView.findViewById(R.id.tv_country);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
