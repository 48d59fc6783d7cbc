// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/**
 * Draws a line chart's data: the lines (and fills), point circles, value texts and highlight
 * lines. The chart calls drawData, drawHighlighted, drawExtras and drawValues in that order.
 */
public class LineChartRenderer {

    protected LineDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    /** Lines, fills and circles. */
    protected Paint mRenderPaint;
    /** Highlight lines. */
    protected Paint mHighlightPaint;
    /** Value texts. */
    protected Paint mValuePaint;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                             ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setColor(Color.rgb(63, 63, 63));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(Utils.convertDpToPixel(9f));
    }

    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    /** Draws one set: its fill (if enabled) and then its line, joined as its mode says. */
    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        float[] pts = pixelsOf(dataSet);
        Path line = new Path();
        line.moveTo(pts[0], pts[1]);
        for (int i = 2; i + 1 < pts.length; i += 2) {
            float px = pts[i - 2];
            float py = pts[i - 1];
            float x = pts[i];
            float y = pts[i + 1];
            switch (dataSet.getMode()) {
                case STEPPED:
                    line.lineTo(x, py);
                    line.lineTo(x, y);
                    break;
                case CUBIC_BEZIER:
                case HORIZONTAL_BEZIER:
                    // Both bezier modes use midpoint controls here. The library's CUBIC_BEZIER
                    // builds its controls from neighbouring points and the set's cubic intensity.
                    float mid = (px + x) / 2f;
                    line.cubicTo(mid, py, mid, y, x, y);
                    break;
                default:
                    line.lineTo(x, y);
                    break;
            }
        }

        if (dataSet.isDrawFilledEnabled() && pts.length >= 4) {
            drawFilled(c, dataSet, line, pts[0], pts[pts.length - 2]);
        }

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getLineWidth()));
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(line, mRenderPaint);
    }

    /** Fills between the line and the bottom of the content area. */
    protected void drawFilled(Canvas c, ILineDataSet dataSet, Path line, float firstX,
                              float lastX) {
        Path fill = new Path(line);
        // Always fills down to the content bottom, whereas the library fills to the level its fill
        // formatter returns.
        fill.lineTo(lastX, mViewPortHandler.contentBottom());
        fill.lineTo(firstX, mViewPortHandler.contentBottom());
        fill.close();
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            RectF r = mViewPortHandler.getContentRect();
            c.save();
            c.clipPath(fill);
            drawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            drawable.draw(c);
            c.restore();
        } else {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(dataSet.getColor());
            mRenderPaint.setAlpha(85);
            c.drawPath(fill, mRenderPaint);
            mRenderPaint.setAlpha(255);
        }
    }

    /** The y value of each entry above its point, for sets that draw values. */
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        float lift = Utils.convertDpToPixel(5f);
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            float[] pts = pixelsOf(set);
            for (int i = 0; i < set.getEntryCount(); i++) {
                // The text is fixed at one decimal in the default locale. The library formats
                // values through the set's value formatter.
                String text = String.format(Locale.getDefault(), "%.1f",
                        set.getEntryForIndex(i).getY());
                c.drawText(text, pts[2 * i], pts[2 * i + 1] - lift, mValuePaint);
            }
        }
    }

    /** Circles on the points, for sets that draw circles. */
    public void drawExtras(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        // Circles are fixed at 3 dp and solid. The library uses each set's circle radius and draws
        // a hole by default.
        float radius = Utils.convertDpToPixel(3f);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isDrawCirclesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            mRenderPaint.setColor(set.getCircleColor());
            float[] pts = pixelsOf(set);
            for (int i = 0; i + 1 < pts.length; i += 2) {
                c.drawCircle(pts[i], pts[i + 1], radius, mRenderPaint);
            }
        }
    }

    /**
     * Lines through each highlighted entry across the content area, as its set allows; also
     * records where the entry was drawn in the highlight.
     */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        if (data == null || indices == null) {
            return;
        }
        for (Highlight h : indices) {
            ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) {
                continue;
            }
            // Uses the highlight's own x and y. The library draws at the matching entry and skips
            // points outside the viewport.
            float[] pt = new float[]{h.getX(), h.getY() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            h.setDraw(pt[0], pt[1]);
            mHighlightPaint.setColor(set.getHighLightColor());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0],
                        mViewPortHandler.contentBottom(), mHighlightPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(),
                        pt[1], mHighlightPaint);
            }
        }
    }

    /** The set's points as {x, y, x, y, ...} pixels. */
    protected float[] pixelsOf(ILineDataSet set) {
        int n = set.getEntryCount();
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[2 * i] = e.getX();
            // Only phase Y is applied. The library also uses phase X to limit how many entries are
            // drawn.
            pts[2 * i + 1] = e.getY() * mAnimator.getPhaseY();
        }
        Transformer t = mChart.getTransformer(set.getAxisDependency());
        t.pointValuesToPixel(pts);
        return pts;
    }
}
