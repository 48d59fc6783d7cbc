/*
 * A pager with swipe paging turned off. Both touch hooks return false while isCanScroll is false,
 * and nothing in this class changes it, so pages change only through code.
 */
package cn.solbetix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.solbetix.base.widget.rtlviewpager.RtlViewPager;

public class ViewPagerCompat extends RtlViewPager {
    private boolean isCanScroll = false;

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }


    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }

    /**
     * A page change made with this overload jumps straight to the page and skips the smooth
     * scroll.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
