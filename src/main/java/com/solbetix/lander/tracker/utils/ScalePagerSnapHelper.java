/*
 * Extends PagerSnapHelper to track which page of a horizontal list is selected and to report
 * changes. A scroll listener added at attach time reads the first fully visible item each time
 * scrolling stops. When that item differs from the stored position, the helper stores it and calls
 * the listener. moveToPosition scrolls by whole item widths relative to the stored position, so
 * attachToRecyclerView must run first and the adapter must be a DeviceChangeAdapter.
 */
package com.solbetix.lander.tracker.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.solbetix.lander.tracker.adapter.DeviceChangeAdapter;

public class ScalePagerSnapHelper  extends PagerSnapHelper {

    private RecyclerView mRecyclerView;
    /**
     * This starts at 0, so settling on the first item at startup does not notify the listener.
     */
    private int prePosition;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        mRecyclerView =  recyclerView;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // This returns -1 when no item is fully visible, and that case is ignored.
                    int position = manager.findFirstCompletelyVisibleItemPosition();
                    if (position != -1 && position != prePosition) {
                        prePosition = position;
                        // The listener is called without a null check, so it must be set before
                        // the list can first come to rest on a new item.
                        mOnSelectedPositionChangedListener.onSelectedPositionChanged(position);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The superclass attach installs the snapping itself, after the selection listener has
        // been added.
        super.attachToRecyclerView(recyclerView);
    }

    public interface OnSelectedPositionChangedListener{
        void onSelectedPositionChanged(int position);
    }
    private OnSelectedPositionChangedListener mOnSelectedPositionChangedListener;

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener){
        mOnSelectedPositionChangedListener = listener;
    }


    public void moveToPosition(int position) {
        int itemWidth = ((DeviceChangeAdapter)mRecyclerView.getAdapter()).mItemWidth;
        // The offset is the item width times the distance from the stored position; with width
        // 300, going from 1 to 3 scrolls 600 and going from 3 to 0 scrolls -900. Storing the new
        // position at once means a later idle check on the same item sends no notification.
        int scrollX = itemWidth *(position - prePosition);
        mRecyclerView.scrollBy(scrollX,0);
        prePosition = position;
    }


}
