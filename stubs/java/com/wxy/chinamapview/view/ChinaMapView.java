// Stand-in for the ChinaMapView library (com.wxy.chinamapview), written for this app.
package com.wxy.chinamapview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wxy.chinamapview.model.ChinaMapModel;
import com.wxy.chinamapview.model.ProvinceModel;

import java.util.List;

/**
 * Shows the provinces of its model as a grid of tiles, each filled with the province's colour
 * and labelled with its name (and its count when above 0). A tap on a tile tells the listener.
 */
public class ChinaMapView extends View {

    /** Told which province was tapped. */
    public interface onProvinceClickLisener {
        void onSelectProvince(ProvinceModel provinceModel);
    }

    private static final int COLUMNS = 6;

    private final ChinaMapModel mModel = new ChinaMapModel();
    private final Paint mTilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTile = new RectF();
    private onProvinceClickLisener mListener;
    private int mScaleMax = 1;
    private float mDownX;
    private float mDownY;

    public ChinaMapView(Context context) {
        this(context, null);
    }

    public ChinaMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChinaMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ChinaMapModel getChinaMapModel() {
        return mModel;
    }

    /** Largest zoom factor; kept for callers, as the tile grid is not zoomed. */
    public void setScaleMax(int scaleMax) {
        mScaleMax = Math.max(1, scaleMax);
    }

    public int getScaleMax() {
        return mScaleMax;
    }

    public void setOnProvinceClickLisener(onProvinceClickLisener listener) {
        mListener = listener;
    }

    /** Resets every province to the default colour and a count of 0. */
    public void setDefault() {
        for (ProvinceModel p : mModel.getProvinceslist()) {
            p.reset();
        }
        invalidate();
    }

    /** Redraws after the model's provinces were changed. */
    public void notifyDataChanged() {
        invalidate();
    }

    private int rows() {
        int n = mModel.getProvinceslist().size();
        return Math.max(1, (n + COLUMNS - 1) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (COLUMNS * 56 * density);
        }
        int wanted = (int) (rows() * (width / (float) COLUMNS) * 0.6f);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    /** Sets mTile to the bounds of tile index. */
    private void tileBounds(int index) {
        float w = getWidth() / (float) COLUMNS;
        float h = getHeight() / (float) rows();
        int col = index % COLUMNS;
        int row = index / COLUMNS;
        mTile.set(col * w, row * h, (col + 1) * w, (row + 1) * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float gap = density * 1.5f;
        List<ProvinceModel> provinces = mModel.getProvinceslist();
        for (int i = 0; i < provinces.size(); i++) {
            ProvinceModel p = provinces.get(i);
            tileBounds(i);
            mTile.inset(gap, gap);
            mTilePaint.setColor(p.getColor());
            canvas.drawRoundRect(mTile, 3 * density, 3 * density, mTilePaint);

            mTextPaint.setColor(isDark(p.getColor()) ? Color.WHITE : Color.rgb(51, 51, 51));
            mTextPaint.setTextSize(Math.min(12 * density, mTile.height() * 0.35f));
            String count = p.getCount() > 0 ? String.valueOf(p.getCount()) : null;
            float lineHeight = mTextPaint.getFontSpacing();
            float centerY = mTile.centerY() - (count == null ? 0 : lineHeight / 2f);
            float baseline = centerY - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            canvas.drawText(p.getName(), mTile.centerX(), baseline, mTextPaint);
            if (count != null) {
                canvas.drawText(count, mTile.centerX(), baseline + lineHeight, mTextPaint);
            }
        }
    }

    private static boolean isDark(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color);
        return Color.alpha(color) > 128 && luminance < 150;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop
                        && Math.abs(event.getY() - mDownY) <= slop) {
                    ProvinceModel p = provinceAt(event.getX(), event.getY());
                    if (p != null && mListener != null) {
                        mListener.onSelectProvince(p);
                    }
                    performClick();
                }
                return true;
            // Moves and pinches are taken and change nothing, whereas the library's map pans and
            // zooms with them.
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The province whose tile holds the point, or null. */
    private ProvinceModel provinceAt(float x, float y) {
        List<ProvinceModel> provinces = mModel.getProvinceslist();
        for (int i = 0; i < provinces.size(); i++) {
            tileBounds(i);
            if (mTile.contains(x, y)) {
                return provinces.get(i);
            }
        }
        return null;
    }
}
