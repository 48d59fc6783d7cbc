// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.animation;

/**
 * Animation phases the renderer scales by. This stand-in does not animate, so both phases
 * stay 1.
 */
public class ChartAnimator {

    public float getPhaseX() {
        // The library's animator raises this from 0 to 1 while animating.
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
