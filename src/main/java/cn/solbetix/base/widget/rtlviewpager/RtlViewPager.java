/*
 * A ViewPager subclass whose two constructors pass straight to ViewPager and which adds no
 * behaviour of its own.
 */
package cn.solbetix.base.widget.rtlviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager that the app's own pagers extend.
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
