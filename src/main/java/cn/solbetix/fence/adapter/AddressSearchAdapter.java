/*
 * Shows Address search results in a RecyclerView, each row inflated from item_poisearch with the
 * keyword on the name line and the address below it. The adapter reads the caller's list directly,
 * so the caller must call the usual notify methods after changing that list. A tap passes the
 * row's Address to the listener given through setOnItemClickListener.
 */
package cn.solbetix.fence.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.bean.Address;
import cn.solbetix.fence.R;

import java.util.List;

public class AddressSearchAdapter extends RecyclerView.Adapter<AddressSearchAdapter.ViewHolder> {
    private Context mContext;
    private List<Address> mAddressList;
    private OnItemClickListener mOnItemClickListener;

    public AddressSearchAdapter(Context context, List<Address> addressList) {
        mContext = context;
        mAddressList = addressList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_poisearch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The Address is captured on each bind, so a recycled row reports the item it currently
        // shows, not the one it showed before.
        final Address address = mAddressList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setOnItemClickListener must be called before any
                // row can be tapped.
                mOnItemClickListener.onItemClick(address);
            }
        });
        holder.mTv_item_addr.setText(address.address);
        holder.mTv_item_name.setText(address.keyword);
    }

    @Override
    public int getItemCount() {
        return mAddressList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTv_item_name;
        private final TextView mTv_item_addr;

        public ViewHolder(View view) {
            super(view);
            mTv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
            mTv_item_addr = (TextView) view.findViewById(R.id.tv_item_addr);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Address item);
    }

}
