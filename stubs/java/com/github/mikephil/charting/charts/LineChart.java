// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart view. It keeps its data and settings and draws plainly: grid, axes with labels
 * from the axis formatters, the data through mRenderer, the legend, and the marker at the
 * highlighted entry. A tap selects the entry nearest in x and tells the listener; tapping the
 * same entry again, or outside the plot, clears the selection. It does not zoom or pan.
 */
public class LineChart extends View implements LineDataProvider {

    protected LineChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    private LineData mData;
    private XAxis mXAxis;
    private YAxis mAxisLeft;
    private YAxis mAxisRight;
    private Legend mLegend;
    private Description mDescription;
    private Transformer mLeftTransformer;
    private Transformer mRightTransformer;
    private MarkerView mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight[] mIndicesToHighlight;

    private String mNoDataText;
    private int mNoDataTextColor;
    private boolean mTouchEnabled;
    private boolean mDragEnabled;
    private boolean mScaleXEnabled;
    private boolean mScaleYEnabled;
    private boolean mDoubleTapToZoomEnabled;
    private boolean mDrawGridBackground;
    private boolean mDrawBorders;

    private Paint mTextPaint;
    private Paint mLinePaint;
    private float mDownX;
    private float mDownY;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Creates the components, the helpers and the renderer; called by every constructor. */
    protected void init() {
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mDescription = new Description();
        mLeftTransformer = new Transformer(mViewPortHandler);
        mRightTransformer = new Transformer(mViewPortHandler);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
        mNoDataText = "No chart data available.";
        // Grey here, unlike the library, whose no-data text is orange by default.
        mNoDataTextColor = Color.rgb(120, 120, 120);
        mTouchEnabled = true;
        mDragEnabled = true;
        mScaleXEnabled = true;
        mScaleYEnabled = true;
        mDoubleTapToZoomEnabled = true;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    // ---- data ----

    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /** Drops the data and the selection. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Forgets the current selection. */
    public void resetTracking() {
        mIndicesToHighlight = null;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    // ---- components ----

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightTransformer : mLeftTransformer;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    // ---- settings ----

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Kept for callers; this stand-in does not pan. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** Kept for callers; this stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    /** Fills the plot area light grey. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Draws a frame round the plot area. */
    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    // ---- drawing ----

    private boolean isEmpty() {
        return mData == null || mData.getEntryCount() == 0;
    }

    private static float dp(float value) {
        return Utils.convertDpToPixel(value);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            mTextPaint.setColor(mNoDataTextColor);
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (mNoDataText != null) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        calculateRanges();
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();

        if (mDrawGridBackground) {
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mLinePaint);
            mLinePaint.setStyle(Paint.Style.STROKE);
        }
        drawGrid(canvas);
        mRenderer.drawData(canvas);
        drawAxisLines(canvas);
        if (mIndicesToHighlight != null) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
        drawAxisLabels(canvas);
        if (mDrawBorders) {
            mLinePaint.setPathEffect(null);
            mLinePaint.setColor(Color.BLACK);
            mLinePaint.setStrokeWidth(dp(1f));
            canvas.drawRect(content, mLinePaint);
        }
        // The description is never drawn here. The library draws its text at the bottom right
        // whenever it is enabled, with a placeholder text by default.
        drawLegend(canvas);
        drawMarker(canvas);
    }

    /** Shown ranges of the axes from the data, and the value-to-pixel mappings from them. */
    private void calculateRanges() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT),
                mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT),
                mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    private void calculateOffsets() {
        float left = dp(10f);
        float right = dp(10f);
        float top = dp(10f);
        float bottom = dp(10f);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left += maxLabelWidth(mAxisLeft) + dp(5f);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            right += maxLabelWidth(mAxisRight) + dp(5f);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            setTextSize(mXAxis);
            float labelSpace = mTextPaint.getFontSpacing() + dp(4f);
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += labelSpace;
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelSpace;
            }
        }
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            float height = legendHeight(getWidth() - dp(20f));
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom += height;
            } else {
                top += height;
            }
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        mLeftTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(),
                mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(), mAxisLeft.getAxisMinimum(),
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        mRightTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(),
                mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(), mAxisRight.getAxisMinimum(),
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum());
    }

    private void setTextSize(AxisBase axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
    }

    private float maxLabelWidth(YAxis axis) {
        setTextSize(axis);
        float interval = axis.labelInterval();
        float max = 0f;
        for (float v : axis.computeLabelValues()) {
            max = Math.max(max, mTextPaint.measureText(axis.formatValue(v, interval)));
        }
        return max;
    }

    private float xPixel(float x) {
        float[] pt = new float[]{x, 0f};
        mLeftTransformer.pointValuesToPixel(pt);
        return pt[0];
    }

    private float yPixel(YAxis axis, float y) {
        float[] pt = new float[]{0f, y};
        getTransformer(axis.getAxisDependency()).pointValuesToPixel(pt);
        return pt[1];
    }

    private void setGridPaint(AxisBase axis) {
        // The grid colour and width are fixed here, unlike the library, where the axis sets them
        // (grey by default).
        mLinePaint.setColor(Color.rgb(200, 200, 200));
        mLinePaint.setStrokeWidth(dp(1f));
        float[] dash = axis.getGridDash();
        mLinePaint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dp(dash[2])));
    }

    private void drawGrid(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            setGridPaint(mXAxis);
            for (float v : mXAxis.computeLabelValues()) {
                float x = xPixel(v);
                canvas.drawLine(x, content.top, x, content.bottom, mLinePaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            if (axis.isDrawGridLinesEnabled()) {
                setGridPaint(axis);
                for (float v : axis.computeLabelValues()) {
                    float y = yPixel(axis, v);
                    canvas.drawLine(content.left, y, content.right, y, mLinePaint);
                }
            }
            if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() <= 0f
                    && axis.getAxisMaximum() >= 0f) {
                mLinePaint.setPathEffect(null);
                mLinePaint.setColor(Color.GRAY);
                mLinePaint.setStrokeWidth(dp(1f));
                float y = yPixel(axis, 0f);
                canvas.drawLine(content.left, y, content.right, y, mLinePaint);
            }
        }
        mLinePaint.setPathEffect(null);
    }

    private void drawAxisLines(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        mLinePaint.setPathEffect(null);
        mLinePaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos != XAxis.XAxisPosition.TOP && pos != XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom,
                        mLinePaint);
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE
                    || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawLine(content.left, content.top, content.right, content.top, mLinePaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mLinePaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, mLinePaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mLinePaint.setStrokeWidth(dp(mAxisRight.getAxisLineWidth()));
            canvas.drawLine(content.right, content.top, content.right, content.bottom,
                    mLinePaint);
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            setTextSize(mXAxis);
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float ascent = -mTextPaint.ascent();
            float gap = dp(4f);
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            List<Float> baselines = new ArrayList<>();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                baselines.add(content.bottom + gap + ascent);
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                baselines.add(content.top - gap - mTextPaint.descent());
            }
            if (pos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                baselines.add(content.bottom - gap - mTextPaint.descent());
            }
            if (pos == XAxis.XAxisPosition.TOP_INSIDE) {
                baselines.add(content.top + gap + ascent);
            }
            float interval = mXAxis.labelInterval();
            for (float v : mXAxis.computeLabelValues()) {
                String text = mXAxis.formatValue(v, interval);
                float width = mTextPaint.measureText(text);
                // Every x label is shifted to stay inside the view width. The library centres each
                // label on its value and keeps only the first and last labels inside, and only
                // when first/last clipping avoidance is turned on.
                float x = Math.max(0f, Math.min(getWidth() - width, xPixel(v) - width / 2f));
                for (float baseline : baselines) {
                    canvas.drawText(text, x, baseline, mTextPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
                continue;
            }
            setTextSize(axis);
            mTextPaint.setColor(axis.getTextColor());
            boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
            mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - dp(5f) : content.right + dp(5f);
            float center = (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            float interval = axis.labelInterval();
            for (float v : axis.computeLabelValues()) {
                canvas.drawText(axis.formatValue(v, interval), x, yPixel(axis, v) - center,
                        mTextPaint);
            }
        }
    }

    // ---- legend ----

    private List<ILineDataSet> legendSets() {
        List<ILineDataSet> sets = new ArrayList<>();
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null) {
                sets.add(set);
            }
        }
        return sets;
    }

    private float legendItemWidth(ILineDataSet set) {
        boolean form = mLegend.getForm() != Legend.LegendForm.NONE;
        return (form ? dp(8f) + dp(3f) : 0f) + mTextPaint.measureText(set.getLabel());
    }

    /** The legend's items split into rows that fit maxWidth (one per row when vertical). */
    private List<List<ILineDataSet>> legendRows(float maxWidth) {
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        List<List<ILineDataSet>> rows = new ArrayList<>();
        List<ILineDataSet> row = new ArrayList<>();
        float rowWidth = 0f;
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        for (ILineDataSet set : legendSets()) {
            float w = legendItemWidth(set) + (row.isEmpty() ? 0f : dp(6f));
            if (!row.isEmpty() && (vertical
                    || (mLegend.isWordWrapEnabled() && rowWidth + w > maxWidth))) {
                rows.add(row);
                row = new ArrayList<>();
                rowWidth = 0f;
                w = legendItemWidth(set);
            }
            row.add(set);
            rowWidth += w;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    private float legendHeight(float maxWidth) {
        int rows = legendRows(maxWidth).size();
        return rows == 0 ? 0f : rows * (mTextPaint.getFontSpacing() + dp(3f));
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        float pad = dp(10f);
        List<List<ILineDataSet>> rows = legendRows(getWidth() - 2 * pad);
        float rowHeight = mTextPaint.getFontSpacing() + dp(3f);
        float height = rows.size() * rowHeight;
        float top;
        Legend.LegendVerticalAlignment va = mLegend.getVerticalAlignment();
        if (mLegend.isDrawInsideEnabled()) {
            top = va == Legend.LegendVerticalAlignment.BOTTOM ? content.bottom - height
                    : va == Legend.LegendVerticalAlignment.CENTER
                    ? content.centerY() - height / 2f : content.top;
        } else {
            top = va == Legend.LegendVerticalAlignment.BOTTOM ? getHeight() - pad - height : pad;
        }
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(8f);
        for (List<ILineDataSet> row : rows) {
            float rowWidth = 0f;
            for (ILineDataSet set : row) {
                rowWidth += legendItemWidth(set);
            }
            rowWidth += dp(6f) * (row.size() - 1);
            float x;
            switch (mLegend.getHorizontalAlignment()) {
                case CENTER:
                    x = (getWidth() - rowWidth) / 2f;
                    break;
                case RIGHT:
                    x = getWidth() - pad - rowWidth;
                    break;
                default:
                    x = pad;
                    break;
            }
            float baseline = top - mTextPaint.ascent();
            float formCenterY = baseline + (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            for (ILineDataSet set : row) {
                Legend.LegendForm form = mLegend.getForm();
                if (form != Legend.LegendForm.NONE) {
                    drawLegendForm(canvas, form, set.getColor(), x, formCenterY, formSize);
                    x += formSize + dp(3f);
                }
                canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
                x += mTextPaint.measureText(set.getLabel()) + dp(6f);
            }
            top += rowHeight;
        }
    }

    private void drawLegendForm(Canvas canvas, Legend.LegendForm form, int color, float x,
                                float centerY, float size) {
        if (form == Legend.LegendForm.EMPTY) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        if (form == Legend.LegendForm.CIRCLE) {
            canvas.drawCircle(x + size / 2f, centerY, size / 2f, p);
        } else if (form == Legend.LegendForm.LINE) {
            p.setStrokeWidth(dp(2f));
            canvas.drawLine(x, centerY, x + size, centerY, p);
        } else {
            canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, p);
        }
    }

    // ---- selection ----

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            Entry e = entryFor(h);
            if (e == null) {
                continue;
            }
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            float[] pt = new float[]{h.getX(), h.getY() * mAnimator.getPhaseY()};
            getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            mMarker.refreshContent(e, h);
            // The marker is drawn wherever the point maps. The library skips a highlight whose
            // point falls outside the view port.
            mMarker.draw(canvas, pt[0], pt[1]);
        }
    }

    /** The entry a highlight points at, or null when the data no longer has it. */
    private Entry entryFor(Highlight h) {
        ILineDataSet set = mData == null ? null : mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop
                        && Math.abs(event.getY() - mDownY) <= slop) {
                    selectAt(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Selects the entry nearest to pixel x (ties broken by nearest y), or clears the selection
     * when the tap is outside the plot or on the entry already selected.
     */
    private void selectAt(float x, float y) {
        Highlight best = null;
        // Any tap inside the plot selects the nearest entry, however far away it is. The library
        // ignores entries beyond its maximum highlight distance, which is 500 dp by default.
        if (mViewPortHandler.getContentRect().contains(x, y)) {
            float bestDx = Float.MAX_VALUE;
            float bestDy = Float.MAX_VALUE;
            List<ILineDataSet> sets = mData.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                ILineDataSet set = sets.get(i);
                Transformer t = getTransformer(set.getAxisDependency());
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    float[] pt = new float[]{e.getX(), e.getY() * mAnimator.getPhaseY()};
                    t.pointValuesToPixel(pt);
                    float dx = Math.abs(pt[0] - x);
                    float dy = Math.abs(pt[1] - y);
                    if (dx < bestDx - 0.5f || (dx <= bestDx + 0.5f && dy < bestDy)) {
                        bestDx = dx;
                        bestDy = dy;
                        best = new Highlight(e.getX(), e.getY(), i);
                    }
                }
            }
        }
        Highlight current = mIndicesToHighlight == null ? null : mIndicesToHighlight[0];
        if (best == null || best.equalTo(current)) {
            mIndicesToHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mIndicesToHighlight = new Highlight[]{best};
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(entryFor(best), best);
            }
        }
        invalidate();
    }
}
