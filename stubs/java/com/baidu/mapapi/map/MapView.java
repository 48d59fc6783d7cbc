// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the map plainly: a background in the map type's colour with a tile grid, the circles,
 * lines and markers, and the info window view above its point. A drag pans the map, a tap hits
 * the top marker under it or else the map. The map counts as loaded once the view is attached.
 */
public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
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
        SDKInitializer.initialize(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        mCreated = true;
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Does nothing in this stub, unlike the Baidu SDK, where it shows or hides the zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Does nothing in this stub, unlike the Baidu SDK, where it shows or hides the scale bar.
     */
    public void showScaleControl(boolean show) {
    }

    /**
     * Empty in this stub, while the Baidu SDK resumes and pauses map rendering with these calls.
     */
    public void onResume() {
    }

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
                if (mMap.mLoadedCallback != null) {
                    mMap.mLoadedCallback.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow info = mMap.mInfoWindow;
        if (info != null && info.mView.getParent() == this) {
            View v = info.mView;
            double[] p = Projection.toScreen(mMap, info.mPosition);
            int x = (int) p[0] - v.getMeasuredWidth() / 2;
            int y = (int) p[1] + info.mYOffset - v.getMeasuredHeight();
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean satellite = mMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE;
        canvas.drawColor(satellite ? 0xFF2E4A3A : 0xFFF5F1E8);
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
        List<Overlay> overlays = new ArrayList<>(mMap.mOverlays);
        overlays.sort(Comparator.comparingInt(Overlay::getZIndex));
        for (Overlay o : overlays) {
            if (o instanceof Circle && o.isVisible()) {
                Circle c = (Circle) o;
                double[] p = Projection.toScreen(mMap, c.mCenter);
                double metresPerPx = 156543.03392 * Math.cos(Math.toRadians(c.mCenter.latitude))
                        / Math.pow(2, mMap.getMapStatus().zoom);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(c.mFillColor);
                canvas.drawCircle((float) p[0], (float) p[1], (float) (c.mRadius / metresPerPx), mPaint);
            }
        }
        for (Overlay o : overlays) {
            if (o instanceof Polyline && o.isVisible()) {
                Polyline line = (Polyline) o;
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(line.mWidth);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                for (int i = 1; i < line.mPoints.size(); i++) {
                    double[] a = Projection.toScreen(mMap, line.mPoints.get(i - 1));
                    double[] b = Projection.toScreen(mMap, line.mPoints.get(i));
                    mPaint.setColor(line.segmentColor(i - 1));
                    canvas.drawLine((float) a[0], (float) a[1], (float) b[0], (float) b[1], mPaint);
                }
            }
        }
        for (Overlay o : overlays) {
            if (o instanceof Marker && o.isVisible()) {
                Marker m = (Marker) o;
                BitmapDescriptor icon = m.icon();
                if (icon == null || m.mPosition == null) {
                    continue;
                }
                double[] p = Projection.toScreen(mMap, m.mPosition);
                int w = icon.mBitmap.getWidth();
                int h = icon.mBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postTranslate(-w * m.mAnchorX, -h * m.mAnchorY);
                matrix.postRotate(-m.mRotate);
                matrix.postTranslate((float) p[0], (float) p[1]);
                canvas.drawBitmap(icon.mBitmap, matrix, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap.mTouchListener != null) {
            mMap.mTouchListener.onTouch(event);
        }
        BaiduMap.OnMapStatusChangeListener l = mMap.mStatusListener;
        // Only one-finger drags and taps are handled here, so a pinch neither zooms nor rotates
        // the map, unlike the Baidu SDK.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    if (l != null) {
                        l.onMapStatusChangeStart(mMap.getMapStatus());
                        l.onMapStatusChangeStart(mMap.getMapStatus(), BaiduMap.REASON_GESTURE);
                    }
                }
                if (mDragging) {
                    LatLng target = Projection.fromScreen(mMap, getWidth() / 2.0 - (event.getX() - mLastX),
                            getHeight() / 2.0 - (event.getY() - mLastY));
                    mMap.setStatus(new MapStatus(target, mMap.getMapStatus().zoom), BaiduMap.REASON_GESTURE, false);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    if (l != null) {
                        l.onMapStatusChange(mMap.getMapStatus());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    if (l != null) {
                        l.onMapStatusChangeFinish(mMap.getMapStatus());
                    }
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        Marker hit = null;
        for (Overlay o : mMap.mOverlays) {
            if (!(o instanceof Marker)) {
                continue;
            }
            Marker m = (Marker) o;
            BitmapDescriptor icon = m.icon();
            if (icon == null || m.mPosition == null) {
                continue;
            }
            double[] p = Projection.toScreen(mMap, m.mPosition);
            double left = p[0] - icon.mBitmap.getWidth() * m.mAnchorX;
            double top = p[1] - icon.mBitmap.getHeight() * m.mAnchorY;
            if (x >= left && x <= left + icon.mBitmap.getWidth() && y >= top
                    && y <= top + icon.mBitmap.getHeight() && (hit == null || m.mZIndex >= hit.mZIndex)) {
                hit = m;
            }
        }
        if (hit != null && mMap.mMarkerClickListener != null) {
            mMap.mMarkerClickListener.onMarkerClick(hit);
        } else if (hit == null && mMap.mMapClickListener != null) {
            mMap.mMapClickListener.onMapClick(mMap.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }
}
