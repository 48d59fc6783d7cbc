/*
 * Drives drag-to-reorder for the grid of chosen functions, reading and rearranging
 * FunctionBlockAdapter's public mSelectedAppFunModels list in place. Items whose FC is "GD" get no
 * drag directions and cannot be a drop target. Dragging starts only by long press, and only while
 * the static ComFunEditActivity.isEdit flag is true. Swiping is off. A picked-up item is enlarged
 * in onSelectedChanged and set back to normal size in clearView.
 */
package com.solbetix.lander.tracker.edittab;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.solbetix.lander.tracker.ui.ComFunEditActivity;

import java.util.Collections;

public class DefaultItemCallback extends ItemTouchHelper.Callback {

    private FunctionBlockAdapter touchHelperAdapter;

    public DefaultItemCallback(FunctionBlockAdapter touchHelperAdapter) {
        this.touchHelperAdapter = touchHelperAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //首先回调的 返回的int表示是否监听该方向
        int position = viewHolder.getAdapterPosition();
        // Looks the item up by its current adapter position, so the flags follow the item even
        // after earlier moves have reordered the list.
        String fc = touchHelperAdapter.mSelectedAppFunModels.get(position).FC;
        int upFlags;
        if (fc.equals("GD")) {
            upFlags = 0;
        } else {
            upFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        int downFlags = 0;
        // The first argument holds the drag directions and the second the swipe directions; swipe
        // gets none.
        return makeMovementFlags(upFlags, downFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder target) {
        //滑动事件
        int fromPosition = srcViewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The last slot can never be a target, because the bound is size - 1. For example, with 5
        // items a drop onto position 4 is refused, so whatever sits last stays last. A "GD" entry
        // is also refused as a target.
        if (fromPosition >= touchHelperAdapter.mSelectedAppFunModels.size() ||
            toPosition >= touchHelperAdapter.mSelectedAppFunModels.size() - 1 ||
            "GD".equals(touchHelperAdapter.mSelectedAppFunModels.get(toPosition).FC)) {
            return false;
        }

        // The backing list must be swapped before notifyItemMoved, so that later binds and
        // getMovementFlags see the new order.
        Collections.swap(touchHelperAdapter.mSelectedAppFunModels, fromPosition, toPosition);
        touchHelperAdapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //划出事件
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //选中
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Swipe is disabled, so any non-idle state here is a drag; the item grows to 110%
            // while it is held.
            viewHolder.itemView.setScaleX(1.1f);
            viewHolder.itemView.setScaleY(1.1f);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return ComFunEditActivity.isEdit;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        //是否可滑动
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //恢复事件 状态
        if (!recyclerView.isComputingLayout()) {
            viewHolder.itemView.setScaleX(1.0f);
            viewHolder.itemView.setScaleY(1.0f);
        }
    }
}
