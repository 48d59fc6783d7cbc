/*
 * Custom view that draws the values of mData as coloured arcs of one ring, each arc's angle
 * proportional to its value. The setters swap the arrays and invalidate. onDraw works out the
 * ring's square, thickness and sweeps again on every pass, so no size state is kept between draws.
 */
package com.solbetix.lander.tracker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring chart: slice i spans data[i] of the total and is drawn in colors[i] (colours repeat when
 * there are more slices than colours). With no data, or all zero, a grey ring is drawn.
 */
public class AnnularChartView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int[] mColors = {Color.GRAY};
    /**
     * Empty until setData is called, so the first draw shows the empty ring.
     */
    private float[] mData = new float[0];

    public AnnularChartView(Context context) {
        this(context, null);
    }

    public AnnularChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke style makes drawArc trace the ring at the stroke width instead of filling pie
        // wedges.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int[] colors) {
        mColors = colors;
        invalidate();
    }

    public void setData(float[] data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller content side, so a 400 by 200 content area gives a ring 200
        // across, centred in the larger side.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The ring is a quarter of the diameter thick.
        float ring = size / 4;
        mPaint.setStrokeWidth(ring);
        // The oval is inset by half the stroke because the stroke is centred on the path. With
        // size 200 and ring 50, the oval is 150 across and the outer edge reaches the content
        // square.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + ring / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + ring / 2;
        mOval.set(left, top, left + size - ring, top + size - ring);

        float total = 0;
        for (float value : mData) {
            // Negative values count as zero here and in the sweep below, so they take no angle and
            // the sweeps still add up to 360.
            total += Math.max(value, 0);
        }
        if (total == 0) {
            mPaint.setColor(0xFFE4E7EC);
            canvas.drawArc(mOval, 0, 360, false, mPaint);
            return;
        }
        // Slices start at the top and run clockwise.
        float start = -90;
        for (int i = 0; i < mData.length; i++) {
            // For example, data {1, 3} gives sweeps of 90 and 270, and the first arc runs from -90
            // to 0.
            float sweep = Math.max(mData[i], 0) / total * 360;
            mPaint.setColor(mColors[i % mColors.length]);
            canvas.drawArc(mOval, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
