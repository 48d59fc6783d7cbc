/*
 * Gives every grid item a left inset of 7.5 dp, converted to pixels by ScreenUtil.dip2px. The draw
 * hooks only call the base class and add nothing.
 */
package com.solbetix.lander.tracker.edittab;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solbetix.base.utils.ScreenUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public SpaceItemDecoration() {
        super();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView zeroes outRect before this call, so top, right and bottom stay 0.
        outRect.left = ScreenUtil.dip2px(view.getContext(), 7.5f);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
