/*
 * ListView that ignores its parent's height limit when it measures, so it is as tall as all its
 * rows together.
 */
package cn.solbetix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows and takes their full height, so it does not scroll by
 * itself; meant for use inside a ScrollView or another list's row.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height is measured as AT_MOST the largest size a MeasureSpec can hold, so ListView adds
     * up every row instead of stopping at the parent's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must stay clear of them;
        // shifting right by 2 does that. The parent's own height spec is never used.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
