// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map behind a {@link MapView}: status, overlays, the info window and listeners. Status
 * changes apply at once; the status listener hears of them on the main thread right after, with
 * reason 3 (developer) for changes made in code and 1 (gesture) for drags.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MAX_ZOOM = 21;
    static final float MIN_ZOOM = 4;
    static final int REASON_GESTURE = 1;
    static final int REASON_DEVELOPER = 3;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    final List<Overlay> mOverlays = new CopyOnWriteArrayList<>();
    InfoWindow mInfoWindow;
    private MapStatus mStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private float mMaxZoom = MAX_ZOOM;
    private float mMinZoom = MIN_ZOOM;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTraffic;
    private boolean mMyLocationEnabled;
    private int mNextId;
    private boolean mNotifyPending;
    OnMapLoadedCallback mLoadedCallback;
    OnMapStatusChangeListener mStatusListener;
    OnMapClickListener mMapClickListener;
    OnMarkerClickListener mMarkerClickListener;
    OnMapTouchListener mTouchListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The flag is stored but never read or drawn in this stub, unlike the Baidu SDK, which shows
     * its location layer when it is on.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
        changed();
    }

    public boolean isTrafficEnabled() {
        return mTraffic;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTraffic = enabled;
        changed();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        setStatus(update.mMove.apply(this), REASON_DEVELOPER, true);
    }

    /** The stand-in does not animate: the map is where it ends at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    void setStatus(MapStatus status, int reason, boolean notify) {
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, status.zoom));
        mStatus = new MapStatus(status.target, zoom);
        changed();
        if (notify && !mNotifyPending) {
            mNotifyPending = true;
            mHandler.post(() -> {
                mNotifyPending = false;
                if (mStatusListener != null) {
                    mStatusListener.onMapStatusChangeStart(mStatus);
                    mStatusListener.onMapStatusChangeStart(mStatus, reason);
                    mStatusListener.onMapStatusChange(mStatus);
                    mStatusListener.onMapStatusChangeFinish(mStatus);
                }
            });
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this, "overlay" + (++mNextId));
        mOverlays.add(overlay);
        changed();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> overlays = new ArrayList<>();
        for (OverlayOptions o : options) {
            overlays.add(addOverlay(o));
        }
        return overlays;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        mInfoWindow = infoWindow;
        if (infoWindow.mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoWindow.mView.getParent()).removeView(infoWindow.mView);
        }
        mView.addView(infoWindow.mView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow.mView);
            mInfoWindow = null;
        }
    }

    public void clear() {
        mOverlays.clear();
        hideInfoWindow();
        changed();
    }

    void changed() {
        mView.postInvalidate();
        if (mInfoWindow != null) {
            mView.post(mView::requestLayout);
        }
    }

    int viewWidth() {
        return mView.getWidth();
    }

    int viewHeight() {
        return mView.getHeight();
    }
}
