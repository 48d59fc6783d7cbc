// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn by the chart next to the highlighted entry. Subclasses fill its layout in
 * refreshContent and may move it with getOffset / getOffsetForDrawingAtPoint.
 */
public class MarkerView extends RelativeLayout {

    private final MPPointF mOffset = new MPPointF();
    private final MPPointF mOffsetForDrawing = new MPPointF();
    /**
     * Kept as a plain reference to a LineChart, whereas the library's MarkerView accepts any Chart
     * in setChartView and holds it through a weak reference.
     */
    private LineChart mChart;

    /** Inflates layoutResource into this view and lays it out at its wrapped size. */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** The chart the marker keeps inside of. */
    public void setChartView(LineChart chart) {
        mChart = chart;
    }

    public LineChart getChartView() {
        return mChart;
    }

    /** Offset of the marker's top-left corner from the point; none by default. */
    public MPPointF getOffset() {
        return mOffset;
    }

    /** getOffset, moved so the marker stays inside the chart. */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        mOffsetForDrawing.x = offset.x;
        mOffsetForDrawing.y = offset.y;
        float width = getWidth();
        float height = getHeight();
        if (posX + mOffsetForDrawing.x < 0) {
            mOffsetForDrawing.x = -posX;
        } else if (mChart != null && posX + width + mOffsetForDrawing.x > mChart.getWidth()) {
            mOffsetForDrawing.x = mChart.getWidth() - posX - width;
        }
        if (posY + mOffsetForDrawing.y < 0) {
            mOffsetForDrawing.y = -posY;
        } else if (mChart != null && posY + height + mOffsetForDrawing.y > mChart.getHeight()) {
            mOffsetForDrawing.y = mChart.getHeight() - posY - height;
        }
        return mOffsetForDrawing;
    }

    /** Called with the highlighted entry before each draw; lays the content out again. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Draws the marker on the chart's canvas for the point at (posX, posY). */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    private void measureAndLayout() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
