// Stand-in for the Baidu panorama (street view) SDK, written for this app: only the members the app calls.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * Shows the street view at a point or of a panorama id. The stand-in has no imagery: it paints
 * a plain sky and ground with the place written on it, and reports the load to its listener.
 */
public class PanoramaView extends FrameLayout {
    public enum ImageDefinition {
        ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PanoramaViewListener mListener;
    private String mPlace = "";

    public PanoramaView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * The level is ignored in this stub, unlike the Baidu SDK, which loads the imagery at the
     * chosen definition.
     */
    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        mListener = listener;
    }

    public void setPanorama(String pid) {
        load(pid);
    }

    public void setPanorama(double lon, double lat) {
        load(String.format(Locale.US, "%.6f, %.6f", lat, lon));
    }

    private void load(String place) {
        if (mListener != null) {
            mListener.onLoadPanoramaBegin();
        }
        mPlace = place;
        invalidate();
        if (mListener != null) {
            mListener.onLoadPanoramaEnd("{\"id\":\"" + place + "\"}");
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        mListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF8EC5E8);
        canvas.drawRect(0, 0, getWidth(), getHeight() / 2f, mPaint);
        mPaint.setColor(0xFF7A7A6E);
        canvas.drawRect(0, getHeight() / 2f, getWidth(), getHeight(), mPaint);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setTextSize(36);
        canvas.drawText(mPlace, 24, getHeight() / 2f - 24, mPaint);
    }
}
