/*
 * Resizes the tab views inside a TabLayout's strip by replacing their padding and layout
 * parameters.
 */
package cn.solbetix.statistics.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.solbetix.base.utils.ScreenUtil;

/**
 * TabLayout 指示器宽度调整
 */
public class TabUtils {

    /**
     * Narrows each tab, and with it the indicator drawn under the selected one, by leftDip and
     * rightDip of margin. The tabs stay equally wide. Call it once the tabs are laid out (post).
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // The first child of a TabLayout is the strip that holds the tab views.
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        // Margins are given in dip and converted to pixels for this screen.
        int left = ScreenUtil.dip2px(tabs.getContext(), leftDip);
        int right = ScreenUtil.dip2px(tabs.getContext(), rightDip);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            // Padding is cleared so that only the margins set the gap around each tab's content.
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 shares the strip's width equally among all tabs once the
            // margins are taken out.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
