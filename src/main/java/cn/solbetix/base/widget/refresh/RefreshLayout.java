/*
 * Adds load-more to SwipeRefreshLayout through two paths that both end in loadIfAtEnd.
 * dispatchTouchEvent measures how far each gesture has moved and checks for the end once the
 * finger has gone up past the touch slop. A scroll listener on the window keeps checking during
 * the fling that follows the gesture. loadIfAtEnd finds the first list in the child tree and fires
 * onLoad at most once until the caller clears mLoading. The no-more-data flag is shared with the
 * refresh path, which clears it whenever a refresh starts.
 */
package cn.solbetix.base.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * 下拉刷新 + 上拉加载更多。Pull-down refresh is SwipeRefreshLayout's own; load-more calls
 * OnLoadListener.onLoad when the RecyclerView or ListView inside is scrolled (or dragged up) to
 * its end. After onLoad the layout waits for setLoading(false) before it can fire again.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Upward distance in pixels a finger must travel before a gesture counts as a drag up; it
     * comes from the device's ViewConfiguration.
     */
    private final int mTouchSlop;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    /**
     * Set by setNoMoreData; cleared by a refresh or when the list's item count changes.
     */
    private boolean mNoMoreData;
    /**
     * Item count recorded by setNoMoreData; -1 until then. loadIfAtEnd compares against it: with
     * 20 recorded and 15 items now present, the counts differ, so the flag is dropped and loading
     * resumes.
     */
    private int mNoMoreDataCount = -1;
    /**
     * Raw screen Y of the finger at ACTION_DOWN, so the distance measured does not depend on where
     * this layout sits or moves.
     */
    private float mDownY;
    /**
     * True while, or after, a gesture that moved the content up (towards its end).
     */
    private boolean mDraggedUp;

    /**
     * Fires for every scroll in the window, including a list's fling after the finger is lifted.
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // mDraggedUp stays true from the first upward move until the next ACTION_DOWN,
                    // so the fling after lift-off still counts, while scrolls with no upward drag
                    // never load.
                    if (mDraggedUp) {
                        View target = findScrollTarget(RefreshLayout.this);
                        // Only a list that has really scrolled counts here; a short list loads
                        // through the drag check in dispatchTouchEvent.
                        if (target != null && target.canScrollVertically(-1)) {
                            loadIfAtEnd();
                        }
                    }
                }
            };

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * false ends the current load so the next scroll to the end can load again; true marks a
     * load as running, which blocks onLoad.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /**
     * Ends the current load and stops further onLoad calls until a refresh starts or the list's
     * item count changes (new data from another query).
     */
    public void setNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        // The count is taken now so that any later change in the item count can be read as new
        // data.
        mNoMoreDataCount = getItemCount(findScrollTarget(this));
    }

    /**
     * The listener is wrapped so that a user's pull-down also clears the no-more-data state.
     */
    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        // A null listener is passed straight through, because wrapping it would leave a wrapper
        // that calls a null listener.
        if (listener == null) {
            super.setOnRefreshListener(null);
            return;
        }
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before the user's listener runs, so a setNoMoreData call made inside
                // that listener stays in force.
                mNoMoreData = false;
                listener.onRefresh();
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only starting a refresh clears the flag; ending one leaves it, so a setNoMoreData made
        // during the refresh holds.
        if (refreshing) {
            mNoMoreData = false;
        }
        super.setRefreshing(refreshing);
    }

    /**
     * Watches the drag direction only; events go on to SwipeRefreshLayout unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The masked action makes extra-pointer events fall to default, so a second finger neither
        // resets nor sets the drag state.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                // Each new gesture starts undecided, so a pull-down right after a drag up does not
                // keep the scroll listener loading.
                mDraggedUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A positive difference means the finger moved up. With a slop of 16 px, a down at
                // 800 and a move at 780 give 20 ≥ 16. The check repeats on every move, and
                // mLoading stops repeat loads.
                if (mDownY - ev.getRawY() >= mTouchSlop) {
                    mDraggedUp = true;
                    loadIfAtEnd();
                }
                break;
            default:
                break;
        }
        // Events are only observed here; SwipeRefreshLayout still handles every one and decides
        // the return value.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added only while the view is attached, because the observer belongs to
        // the window's view tree.
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener pairs with the add in onAttachedToWindow, so a detached layout
        // gets no more scroll calls.
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        super.onDetachedFromWindow();
    }

    /**
     * Calls onLoad when the list has items, cannot scroll further down, and no load, refresh or
     * no-more-data state is in the way.
     */
    private void loadIfAtEnd() {
        // A missing listener, a running load or a running refresh stops the check before the child
        // tree is searched.
        if (mOnLoadListener == null || mLoading || isRefreshing()) {
            return;
        }
        View target = findScrollTarget(this);
        // canScrollVertically(1) is true while content remains below, so only a list at its bottom
        // goes on. A list too short to scroll passes this test as well.
        if (target == null || target.canScrollVertically(1)) {
            return;
        }
        int count = getItemCount(target);
        // An empty list, or a list without an adapter, never triggers onLoad.
        if (count <= 0) {
            return;
        }
        if (mNoMoreData) {
            // The same count as when setNoMoreData was called means no new data has arrived, so
            // nothing loads.
            if (count == mNoMoreDataCount) {
                return;
            }
            mNoMoreData = false;
        }
        // mLoading is set before onLoad runs, so a scroll or move reached during onLoad cannot
        // fire a second load. It stays set until setLoading(false) or setNoMoreData.
        mLoading = true;
        mOnLoadListener.onLoad();
    }

    /**
     * First RecyclerView or AbsListView found under the given view, depth first; null if none.
     */
    private static View findScrollTarget(View view) {
        // A list is returned without looking inside it, and children are searched in index order,
        // so the first list found wins.
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollTarget(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adapter item count of the list, 0 without a list or adapter.
     */
    private static int getItemCount(View target) {
        if (target instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) target).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        if (target instanceof AbsListView) {
            Adapter adapter = ((AbsListView) target).getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }
        return 0;
    }

    /**
     * 上拉加载更多回调
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
