// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map behind a {@link MapView}: camera, overlays and listeners. Camera moves apply at once;
 * the camera listener hears of them on the main thread right after.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MAX_ZOOM = 20;
    static final float MIN_ZOOM = 3;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    final List<Object> mOverlays = new CopyOnWriteArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private float mMaxZoom = MAX_ZOOM;
    private float mMinZoom = MIN_ZOOM;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTraffic;
    private boolean mMyLocationEnabled;
    private int mNextId;
    private boolean mNotifyPending;
    OnMapLoadedListener mLoadedListener;
    OnCameraChangeListener mCameraListener;
    OnMarkerClickListener mMarkerClickListener;
    OnMapClickListener mMapClickListener;
    OnMapTouchListener mTouchListener;

    AMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: no location layer is drawn and no locating starts. In the AMap SDK,
        // enabling it shows the device's position on the map.
        mMyLocationEnabled = enabled;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
        mView.invalidate();
    }

    public boolean isTrafficEnabled() {
        return mTraffic;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTraffic = enabled;
        mView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMaxZoomLevel(float zoom) {
        mMaxZoom = zoom;
    }

    public void setMinZoomLevel(float zoom) {
        mMinZoom = zoom;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.mMove.apply(this));
    }

    /** The stand-in does not animate: the camera is where it ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void setCamera(CameraPosition position) {
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, position.zoom));
        mCamera = new CameraPosition(position.target, zoom);
        mView.invalidate();
        // Moves made before the main looper runs share one post, so the listener hears only the
        // latest camera, once, with change and finish back to back. The AMap SDK instead reports
        // onCameraChange through a move and onCameraChangeFinish when it ends.
        if (!mNotifyPending) {
            mNotifyPending = true;
            mHandler.post(() -> {
                mNotifyPending = false;
                if (mCameraListener != null) {
                    mCameraListener.onCameraChange(mCamera);
                    mCameraListener.onCameraChangeFinish(mCamera);
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("Marker" + (++mNextId), options, mOverlays, mView::postInvalidate);
        mOverlays.add(marker);
        mView.postInvalidate();
        return marker;
    }

    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> markers = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerOptions o : options) {
            Marker marker = addMarker(o);
            markers.add(marker);
            builder.include(marker.getPosition());
        }
        if (moveToCenter && !markers.isEmpty()) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
        }
        return markers;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("Circle" + (++mNextId), options, mOverlays, mView::postInvalidate);
        mOverlays.add(circle);
        mView.postInvalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("Polyline" + (++mNextId), options, mOverlays, mView::postInvalidate);
        mOverlays.add(polyline);
        mView.postInvalidate();
        return polyline;
    }

    public void clear() {
        mOverlays.clear();
        mView.postInvalidate();
    }

    int getViewWidth() {
        return mView.getWidth();
    }

    int getViewHeight() {
        return mView.getHeight();
    }
}
