/*
 * Pass-through RecyclerView adapter. Every adapter call and lifecycle callback goes straight to
 * the wrapped adapter with the same position, so positions, view types and IDs are the inner
 * adapter's own. An observer registered on the inner adapter relays that adapter's notifications
 * through this adapter's notify methods. The RecyclerView observes only the wrapper, so this is
 * how it sees them.
 */
package cn.solbetix.base.widget.refresh;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter set on the RecyclerView in place of the list's own adapter, which it wraps. Every
 * position, view type and holder is handed to the inner adapter unchanged (no header or footer
 * rows are added). Callers notify the wrapper; changes the inner adapter notifies on its own are
 * passed on as well.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast from a raw adapter so that holders of any type pass through; holder types are not
     * checked.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;

    /**
     * Forwards the inner adapter's own notifications to the RecyclerView through this wrapper.
     */
    private final RecyclerView.AdapterDataObserver mInnerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Only single-item moves can be expressed; larger ones fall back to a full refresh.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition, toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    };

    @SuppressWarnings({"unchecked", "rawtypes"})
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        // Copies the inner adapter's stable-ID setting. RecyclerView rejects this change once an
        // adapter has observers, so it is done here, before any RecyclerView observes this
        // wrapper.
        setHasStableIds(adapter.hasStableIds());
        // From here on, the inner adapter holds a reference to this wrapper through the observer.
        mInnerAdapter.registerAdapterDataObserver(mInnerObserver);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Forwards payloads so that partial rebinds reach the inner adapter's three-argument
        // override. Without this, the default would call this wrapper's two-argument version, and
        // the payloads would be lost.
        mInnerAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // The count matches the inner adapter's, so position p here is position p there.
        return mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this only when stable IDs are on, which mirrors the inner adapter's
        // setting.
        return mInnerAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        mInnerAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // The inner adapter's answer decides whether a holder with transient state is recycled
        // anyway.
        return mInnerAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        mInnerAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        mInnerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The inner adapter is told about the RecyclerView even though it is not that view's
        // adapter.
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
