// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

/** Settings and the computed range of one axis. Widths and dash lengths are in dp. */
public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter mFormatter;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private float mAxisLineWidth = 1f;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float[] mGridDash;

    private boolean mCustomMin = false;
    private boolean mCustomMax = false;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 0f;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        // Gives null while no formatter is set, unlike MPAndroidChart, whose getter creates and
        // returns a default number formatter in that case.
        return mFormatter;
    }

    /**
     * Text for an axis label: the formatter's if one is set, else the value with as many decimals
     * as the label interval needs.
     */
    public String formatValue(float value, float interval) {
        if (mFormatter != null) {
            return mFormatter.getFormattedValue(value, this);
        }
        int digits = interval >= 1f || interval <= 0f ? 0 : (int) Math.ceil(-Math.log10(interval));
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    /** Smallest step between two labels; setting it turns the limit on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    /**
     * Number of labels (2 to 25). With force, exactly that many evenly spaced labels from the
     * minimum to the maximum; without, it is only a target for choosing a round interval.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    /** Draws the grid lines dashed: dash and gap lengths in dp, and the dash phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** The dash settings {line, space, phase}, or null for solid grid lines. */
    public float[] getGridDash() {
        return mGridDash;
    }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Sets the shown range from the data's range, keeping any custom ends. An empty range is
     * widened by one, at the maximum unless only the maximum is custom.
     */
    public void calculate(float dataMin, float dataMax) {
        // MPAndroidChart moves an uncustomised minimum down by the axis's space below and an
        // uncustomised maximum up by the space above, and widens a zero range by one at both ends.
        // This stub adds no space and moves only one end, so data from 5 to 5 gives 5 to 6 here
        // instead of 4 to 6.
        float min = mCustomMin ? mAxisMinimum : dataMin;
        float max = mCustomMax ? mAxisMaximum : dataMax;
        if (max - min <= 0f) {
            if (!mCustomMax) {
                max = min + 1f;
            } else if (!mCustomMin) {
                min = max - 1f;
            } else {
                max = min + 1f;
            }
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** Values at which labels and grid lines go, within the computed range. */
    public float[] computeLabelValues() {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        float range = max - min;
        if (mForceLabels) {
            float[] values = new float[mLabelCount];
            float step = range / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = min + step * i;
            }
            return values;
        }
        float interval = roundInterval(range / mLabelCount);
        if (mGranularityEnabled && interval < mGranularity) {
            interval = mGranularity;
        }
        if (interval <= 0f) {
            return new float[]{min};
        }
        double first = Math.ceil(min / interval) * interval;
        int count = (int) Math.floor((max - first) / interval + 1e-4) + 1;
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + interval * i);
        }
        return values;
    }

    /** The interval between labels as computeLabelValues spaces them. */
    public float labelInterval() {
        float[] v = computeLabelValues();
        return v.length > 1 ? v[1] - v[0] : 1f;
    }

    /** Rounds up to 1, 2, 5 or 10 times a power of ten. */
    private static float roundInterval(float raw) {
        if (raw <= 0f || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return 0f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }
}
