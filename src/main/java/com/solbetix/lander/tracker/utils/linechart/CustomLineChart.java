/*
 * A LineChart whose drawing is done by CustomLineChartRenderer instead of the library's default
 * renderer; each constructor only forwards to LineChart.
 */
package com.solbetix.lander.tracker.utils.linechart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * 使用 CustomLineChartRenderer 绘制的折线图
 */
public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // This runs after super.init() so it replaces the renderer created there; the new renderer
        // gets the same animator and viewport handler the chart uses.
        mRenderer = new CustomLineChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
