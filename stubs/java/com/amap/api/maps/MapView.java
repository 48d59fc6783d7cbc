// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the map plainly: a background in the map type's colour with a tile grid, the circles,
 * lines and markers. A drag pans the camera, a tap hits the top marker under it or else the map.
 * The map counts as loaded once the view is attached to a window.
 */
public class MapView extends FrameLayout {
    private final AMap mMap = new AMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private boolean mCreated;
    private boolean mLoaded;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        BitmapDescriptorFactory.init(context.getResources());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
        mCreated = true;
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * Does nothing in this stub, while the SDK's map view resumes map rendering here.
     */
    public void onResume() {
    }

    /**
     * Does nothing in this stub, while the SDK's map view pauses map rendering here.
     */
    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
        mCreated = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCreated && !mLoaded) {
            mLoaded = true;
            post(() -> {
                if (mMap.mLoadedListener != null) {
                    mMap.mLoadedListener.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean satellite = mMap.getMapType() == AMap.MAP_TYPE_SATELLITE;
        canvas.drawColor(satellite ? 0xFF2E4A3A : 0xFFF2EFE6);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mMap.isTrafficEnabled() ? 0x6633AA33 : (satellite ? 0x33FFFFFF : 0x22000000));
        double[] origin = Projection.toScreen(mMap, new LatLng(0, 0));
        for (double x = origin[0] % 256 - 256; x < getWidth(); x += 256) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), mPaint);
        }
        for (double y = origin[1] % 256 - 256; y < getHeight(); y += 256) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, mPaint);
        }
        List<Object> overlays = new ArrayList<>(mMap.mOverlays);
        overlays.sort(Comparator.comparingDouble(MapView::zIndexOf));
        for (Object o : overlays) {
            if (o instanceof Circle) {
                drawCircle(canvas, (Circle) o);
            }
        }
        for (Object o : overlays) {
            if (o instanceof Polyline) {
                drawLine(canvas, (Polyline) o);
            }
        }
        for (Object o : overlays) {
            if (o instanceof Marker) {
                drawMarker(canvas, (Marker) o);
            }
        }
    }

    private static double zIndexOf(Object o) {
        if (o instanceof Marker) {
            return ((Marker) o).getZIndex();
        }
        return o instanceof Polyline ? ((Polyline) o).getZIndex() : 0;
    }

    private void drawCircle(Canvas canvas, Circle circle) {
        double[] c = Projection.toScreen(mMap, circle.getCenter());
        double metresPerPx = 156543.03392 * Math.cos(Math.toRadians(circle.getCenter().latitude))
                / Math.pow(2, mMap.getCameraPosition().zoom);
        float r = (float) (circle.getRadius() / metresPerPx);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(circle.getFillColor());
        canvas.drawCircle((float) c[0], (float) c[1], r, mPaint);
        if (circle.getStrokeWidth() > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(circle.getStrokeWidth());
            // The stroke is always black here, since these circles carry no stroke colour, while
            // the SDK draws the circle's own stroke colour.
            mPaint.setColor(Color.BLACK);
            canvas.drawCircle((float) c[0], (float) c[1], r, mPaint);
        }
    }

    private void drawLine(Canvas canvas, Polyline line) {
        List<LatLng> points = line.getPoints();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(line.getWidth());
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 1; i < points.size(); i++) {
            double[] a = Projection.toScreen(mMap, points.get(i - 1));
            double[] b = Projection.toScreen(mMap, points.get(i));
            mPaint.setColor(line.getSegmentColor(i - 1));
            canvas.drawLine((float) a[0], (float) a[1], (float) b[0], (float) b[1], mPaint);
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        if (!marker.isVisible() || marker.getIcon() == null || marker.getPosition() == null) {
            return;
        }
        double[] p = Projection.toScreen(mMap, marker.getPosition());
        int w = marker.getIcon().getBitmap().getWidth();
        int h = marker.getIcon().getBitmap().getHeight();
        Matrix m = new Matrix();
        m.postTranslate(-w * marker.getAnchorU(), -h * marker.getAnchorV());
        m.postRotate(-marker.getRotateAngle());
        m.postTranslate((float) p[0], (float) p[1]);
        canvas.drawBitmap(marker.getIcon().getBitmap(), m, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap.mTouchListener != null) {
            mMap.mTouchListener.onTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    LatLng target = Projection.fromScreen(mMap, getWidth() / 2.0 - (event.getX() - mLastX),
                            getHeight() / 2.0 - (event.getY() - mLastY));
                    mMap.setCamera(new com.amap.api.maps.model.CameraPosition(target,
                            mMap.getCameraPosition().zoom));
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        Marker hit = null;
        for (Object o : mMap.mOverlays) {
            if (!(o instanceof Marker)) {
                continue;
            }
            Marker m = (Marker) o;
            if (!m.isVisible() || m.getIcon() == null || m.getPosition() == null) {
                continue;
            }
            double[] p = Projection.toScreen(mMap, m.getPosition());
            int w = m.getIcon().getBitmap().getWidth();
            int h = m.getIcon().getBitmap().getHeight();
            double left = p[0] - w * m.getAnchorU();
            double top = p[1] - h * m.getAnchorV();
            if (x >= left && x <= left + w && y >= top && y <= top + h
                    && (hit == null || m.getZIndex() >= hit.getZIndex())) {
                hit = m;
            }
        }
        if (hit != null && mMap.mMarkerClickListener != null && mMap.mMarkerClickListener.onMarkerClick(hit)) {
            return;
        }
        if (hit == null && mMap.mMapClickListener != null) {
            mMap.mMapClickListener.onMapClick(mMap.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }
}
