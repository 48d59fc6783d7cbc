// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or the right of the chart. */
public class YAxis extends AxisBase {

    /** Which vertical axis a data set is scaled against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mDependency;
    private boolean mDrawZeroLine = false;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }

    /** Draws a line at value 0 when it is inside the range. */
    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }
}
