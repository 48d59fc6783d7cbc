/*
 * Subclass of the charting library's LineChartRenderer that passes its three constructor arguments
 * to the superclass and overrides nothing, so every drawing step and all state come from the
 * library class.
 */
package com.solbetix.lander.tracker.utils.linechart;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The renderer of CustomLineChart; it draws as the chart's own line renderer does.
 */
public class CustomLineChartRenderer extends LineChartRenderer {

    public CustomLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                                   ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
