/*
 * Swipe-back frame. bindActivity moves the activity's root view inside this layout.
 * onInterceptTouchEvent watches for a rightward drag that begins near the left edge and takes the
 * gesture over. onTouchEvent then slides the content with the finger, and on release either
 * animates it off to the right and finishes the activity, or springs it back. The down position
 * recorded during interception is used by both handlers.
 */
package cn.solbetix.base.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe back: once bound, it holds the activity's content, and a drag from the left edge moves
 * the content right; let go past a third of the width and the activity finishes.
 */
public class SlidingLayout extends FrameLayout {

    private Activity mActivity;
    private final int mTouchSlop;
    private final int mEdge;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SlidingLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 24 dp in pixels, e.g. 72 on a density-3 screen.
        mEdge = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Puts this layout between the window's decor view and the activity's content.
     */
    public void bindActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        // The child must leave the decor before addView, because a view that already has a parent
        // cannot be added again.
        decor.removeView(child);
        addView(child);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownX < mEdge) {
            float dx = ev.getX() - mDownX;
            mDragging = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        // Returning true takes the rest of the gesture from the children, which receive
        // ACTION_CANCEL.
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (content == null) {
            return super.onTouchEvent(event);
        }
        // Clamped at 0 so the content never moves left of its resting place.
        float dx = Math.max(0, event.getX() - mDownX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mDownX < mEdge;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // On a layout 1080 pixels wide, the drag must pass 360 pixels.
                if (dx > getWidth() / 3f && mActivity != null) {
                    content.animate().translationX(getWidth()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                            // The window's exit animation is suppressed because the content has
                            // already slid out.
                            mActivity.overridePendingTransition(0, 0);
                        }
                    }).start();
                } else {
                    content.animate().translationX(0).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
