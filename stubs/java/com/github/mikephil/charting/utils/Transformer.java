// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.utils;

/** Maps values of one axis pair to pixels in the content rectangle, and back. */
public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin = 0f;
    private float mXRange = 1f;
    private float mYMin = 0f;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges shown across the content rectangle; empty ranges count as 1. */
    public void prepareMatrixValuePx(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        // A zero or negative range becomes 1 here. In the library, the scale for a zero range
        // becomes 0, which puts the points on the content edge.
        mXRange = xRange > 0f ? xRange : 1f;
        mYMin = yMin;
        mYRange = yRange > 0f ? yRange : 1f;
    }

    /** Converts {x, y, x, y, ...} values to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft()
                    + (pts[i] - mXMin) / mXRange * mViewPortHandler.contentWidth();
            pts[i + 1] = mViewPortHandler.contentBottom()
                    - (pts[i + 1] - mYMin) / mYRange * mViewPortHandler.contentHeight();
        }
    }

    /** Converts {x, y, x, y, ...} pixels to values in place. */
    public void pixelsToValue(float[] pixels) {
        float width = Math.max(1f, mViewPortHandler.contentWidth());
        float height = Math.max(1f, mViewPortHandler.contentHeight());
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            pixels[i] = mXMin + (pixels[i] - mViewPortHandler.contentLeft()) / width * mXRange;
            pixels[i + 1] = mYMin
                    + (mViewPortHandler.contentBottom() - pixels[i + 1]) / height * mYRange;
        }
    }
}
