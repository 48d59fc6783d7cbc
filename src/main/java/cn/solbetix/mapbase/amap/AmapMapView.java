/*
 * Adapts the AMap Android SDK to the IMapView interface: it builds and configures a MapView,
 * forwards lifecycle calls, and turns LocationData, MarkerItem and listener types into AMap
 * markers, circles, polylines and camera updates. Overlays the caller may later move or remove are
 * kept in maps keyed by the string id that AMap assigns. Batch markers are keyed by the caller's
 * tag id instead, and clustering, when active, takes over camera and marker-click events. Two
 * playback paths share the map: a ValueAnimator that slides one marker between two points while
 * growing a trail, and a MovingPointOverlay that follows a whole track and reports progress. Route
 * planning and POI search run asynchronously through AMap search services and deliver results to
 * the caller's listeners. createMapView must run before any method that touches the map, and clear
 * or cleanNewAnim wipe every overlay together with the references to them.
 */
package cn.solbetix.mapbase.amap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.solbetix.base.bean.Address;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.R;
import cn.solbetix.mapbase.amap.clusterutil.clustering.ClusterManager;
import cn.solbetix.mapbase.listener.AnimationListener;
import cn.solbetix.mapbase.listener.NewAnimListener;
import cn.solbetix.mapbase.listener.OnMapClickListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMapStatusChangeListener;
import cn.solbetix.mapbase.listener.OnMapTouchListener;
import cn.solbetix.mapbase.listener.OnMarkerClickListener;
import cn.solbetix.mapbase.listener.OnSearchAddressListener;
import cn.solbetix.mapbase.listener.OnSearchPlaceIdForLanlonListener;
import cn.solbetix.mapbase.listener.RoutePlanListener;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.mapbase.model.MarkerItem;
import cn.solbetix.mapbase.model.cluster.Cluster;
import cn.solbetix.mapbase.model.cluster.ClusterItem;
import cn.solbetix.mapbase.model.cluster.OnClusterClickListener;
import cn.solbetix.mapbase.model.cluster.OnClusterItemClickListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most methods dereference mAMap without a check, so createMapView must have run first, and
 * onDestroy, which nulls the map, must not have run yet.
 */
public class AmapMapView implements IMapView {
    private MapView mMapView;
    private AMap mAMap;
    private Context mContext;
    /**
     * Set from isForward when track playback is set up, and read by setProgress, which rotates the
     * moving marker only while this is true.
     */
    private boolean hasRadian;

    /**
     * Markers added one at a time, keyed by AMap's marker id, which is also the string returned to
     * the caller. The animation marker joins this map once jumpToPoint returns its id.
     */
    HashMap<String, Marker> mMarkers = new HashMap<>();
    /**
     * Circles from drawCircle, keyed by the circle id that drawCircle returns.
     */
    HashMap<String, Circle> mCircles = new HashMap<>();
    /**
     * Polylines from drawLine, keyed by the id returned to the caller; moveLine and removeLine
     * look them up here.
     */
    HashMap<String, Polyline> mPolylines = new HashMap<>();

    /**
     * Trail behind movingMarker during track playback. It is created on the first move callback
     * when a trail color is set, then updated in place by later callbacks and by setProgress.
     */
    private Polyline movingLine;
    /**
     * Trail drawn by jumpToPoint from the first point up to the chosen one. It is removed when
     * jumping to position 0 or by cleanAnimation.
     */
    private Polyline mJumpLine;

    /**
     * Batch markers from addMoreMarker, keyed by the caller's tag id. Because this is a concurrent
     * map, entries can be removed while its entry set is being iterated.
     */
    private ConcurrentHashMap<Long, Marker> mMarkerList = new ConcurrentHashMap<>();

    /**
     * mAnimaMarker is the marker slid by initAnimation and placed by jumpToPoint; movingMarker is
     * the marker driven by track playback. Each is created once and reused until it is cleared.
     */
    private Marker mAnimaMarker, movingMarker;

    /**
     * Created on the first setMyLocation call and only moved on later calls.
     */
    private Marker mMyLocationMarker;

    private OnMapStatusChangeListener mOnMapStatusChangeListener;

    /**
     * One listener shared by every marker path. The latest addMarker or addMoreMarker call that
     * passes a listener replaces it.
     */
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;

    /**
     * The info window is an ordinary marker rendered from a view, so removing the window is a
     * marker removal.
     */
    private Marker mInfoWindow;
    /**
     * Mirrors whether mInfoWindow is on the map. It is cleared whenever the window goes away
     * through a map click, hideInfoWindow or a full clear.
     */
    private boolean isInfoWindowShowing = false;

    /**
     * Track playback driver. Each initNewAnim call builds a fresh one, and startNewAnim starts it.
     */
    private MovingPointOverlay movingPointOverlay;
    /**
     * Created by initRoutePlanSerach. serachPlan uses it, so that setup must come first.
     */
    private RouteSearch mRouteSearch;

    /**
     * Track points from the last initNewAnim call, used by setProgress and by the move callback's
     * range check.
     */
    private List<LocationData> mPoints;

    /**
     * Non-null only while clustered markers are shown. While it is set, camera changes and marker
     * clicks go to it instead of the plain-marker path.
     */
    private ClusterManager mClusterManager;

    /**
     * Keeps the context used to inflate marker views, convert coordinates and create search
     * clients.
     */
    public AmapMapView(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Creates the MapView, passes savedInstanceState to its onCreate, and wires the SDK callbacks
     * to this class's listener fields. The view's later lifecycle calls arrive through onPause,
     * onResume and onDestroy.
     */
    @Override
    public ViewGroup createMapView(Context context, Bundle savedInstanceState, final OnMapLoadListener loadListener) {
        mMapView = new MapView(context);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        // Rotation and tilt gestures are off, which keeps the map north-up and flat while the user
        // pans and zooms.
        mAMap.getUiSettings().setRotateGesturesEnabled(false);
        mAMap.getUiSettings().setTiltGesturesEnabled(false);

        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setScaleControlsEnabled(false);

        // The built-in location layer is off; setMyLocation draws its own marker instead.
        mAMap.setMyLocationEnabled(false);
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Called without a null check, so loadListener must not be null.
                loadListener.onMapLoaded();
            }
        });

        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            // Last zoom seen by this listener. It starts at 0, so the first camera change always
            // counts as a zoom change.
            float zoomLevel = 0;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The cluster manager recomputes clusters as the camera moves, before the caller
                // is told.
                if (mClusterManager != null) {
                    mClusterManager.onCameraChange(cameraPosition);
                }
                // onMapStatusChange fires only when the zoom differs from the last one seen, not
                // on pure panning. The zoom is reported one level above AMap's, the same offset
                // that setCenter removes when it takes a zoom back: AMap zoom 14 is reported as
                // 15.
                if (zoomLevel != cameraPosition.zoom) {
                    zoomLevel = cameraPosition.zoom;
                    if (mOnMapStatusChangeListener != null) {
                        mOnMapStatusChangeListener.onMapStatusChange(cameraPosition.zoom + 1);
                    }
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (mClusterManager != null) {
                    mClusterManager.onCameraChangeFinish(cameraPosition);
                }
                // On every camera stop, the finish callback reports both the new camera target and
                // the zoom (again plus one), whether or not the zoom changed.
                LocationData data = new LocationData(cameraPosition.target.latitude, cameraPosition.target.longitude);
                if (mOnMapStatusChangeListener != null) {
                    mOnMapStatusChangeListener.onMapStatusChangeFinish(data);
                    mOnMapStatusChangeListener.onMapStatusChangeFinish(cameraPosition.zoom + 1);
                }
            }
        });
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // While clustering is active, every marker click goes to the cluster manager. The
                // caller's listener is then reached only through the manager's item-click
                // callback.
                if (mClusterManager != null) {
                    mClusterManager.onMarkerClick(marker);
                    return true;
                }

                // Batch markers carry their tag id as the marker object. Markers from addMarker,
                // the info window and animation markers carry none, so clicks on them report tag
                // 0.
                Long tag = (Long) marker.getObject();

                if (mOnMarkerClickListener != null) {
                    mOnMarkerClickListener.onMarkerClick(tag != null ? tag : 0);
                }
                // Returning true marks the click as handled, so the SDK's default reaction to a
                // marker click does not run.
                return true;
            }
        });
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mOnMapClickListener != null) {
                    mOnMapClickListener.OnMapClick();
                }
                // A tap anywhere on the map closes the info window, after the caller's listener
                // has run.
                if (mInfoWindow != null) {
                    mInfoWindow.remove();
                    isInfoWindowShowing = false;
                    mInfoWindow = null;
                }
            }
        });
        return mMapView;
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * After this the map, view and context references are null, so methods that use them without a
     * check must not be called again.
     */
    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
        mAMap = null;
        mContext = null;
    }

    /**
     * true 为矢量图，false 为卫星地图
     *
     * @param isNormal
     */
    @Override
    public void setMapType(boolean isNormal) {
        mAMap.setMapType(isNormal ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
    }

    @Override
    public void setTrafficEnabled(boolean trafficEnabled) {
        mAMap.setTrafficEnabled(trafficEnabled);
    }

    @Override
    public void setZoom(float zoom) {
        // The zoom goes to AMap as given, with no level offset, and is applied without animation.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public String addMarker(MarkerItem markerItem, int zIndex, boolean isCenter) {

        // Placed with the item's own AMap icon and no rotation. The marker gets no tag object, so
        // a click on it reports tag 0.
        return addOverlay(markerItem.locationData, markerItem.getBitmapDescriptorAmap(),
                0, zIndex, isCenter);
    }

    @Override
    public String addMarker(MarkerItem markerItem, int zIndex, OnMarkerClickListener listener) {

        // Replaces the shared marker-click listener used by every marker. isCenter is fixed to
        // true, which gives the 0.7 vertical anchor.
        this.mOnMarkerClickListener = listener;

        return addOverlay(markerItem.locationData, markerItem.getBitmapDescriptorAmap(),
                0, zIndex, true);
    }

    @Override
    public String addMarker(LocationData locationData, int resourceId, int zIndex) {

        // The drawable is shown through the view_amap_image layout and rendered to a bitmap, so
        // the icon is a snapshot taken at this moment.
        ImageView imageView = (ImageView) View.inflate(mContext, R.layout.view_amap_image, null);
        imageView.setImageResource(resourceId);

        return addOverlay(locationData, BitmapDescriptorFactory.fromView(imageView),
                0, zIndex, false);
    }

    @Override
    public String addMarker(LocationData locationData, int resourceId, float rotate, int zIndex) {

        ImageView imageView = (ImageView) View.inflate(mContext, R.layout.view_amap_image, null);
        imageView.setImageResource(resourceId);

        return addOverlay(locationData, BitmapDescriptorFactory.fromView(imageView),
                         rotate, zIndex, false);
    }

    /**
     * Shared by every single-marker overload. It adds one marker, records it in mMarkers under
     * AMap's id, and returns that id as the caller's key for moveMarker, removeMarker and
     * cleanMarker.
     */
    private String addOverlay(LocationData locationData, BitmapDescriptor bitmapDescriptor,
                              float rotate, int zIndex, boolean isCenter) {

        // The anchor is centred horizontally. Vertically, 1 puts the icon's bottom edge on the
        // coordinate, while 0.7 puts the point 70% down the icon: a 100 px tall icon then sits
        // with 70 px above the location and 30 px below.
        MarkerOptions options = new MarkerOptions()
                .zIndex(zIndex)
                .anchor(0.5f, isCenter ? 0.7f : 1f)
                .icon(bitmapDescriptor)
                .rotateAngle(rotate)
                .position(new LatLng(locationData.Latitude, locationData.Longitude));
        Marker marker = mAMap.addMarker(options);
        mMarkers.put(marker.getId(), marker);
        return marker.getId();

    }

    @Override
    public void moveMarker(String key, LocationData locationData) {
        // Unknown keys are ignored. Only the position changes; the icon and rotation stay.
        Marker marker = mMarkers.get(key);
        if (marker != null) {
            marker.setPosition(new LatLng(locationData.Latitude, locationData.Longitude));
        }

    }

    @Override
    public void moveMarker(String key, MarkerItem markerItem) {
        Marker marker = mMarkers.get(key);
        if (marker != null) {
            // Icon and position are both replaced from the item, so the item's new image and
            // location appear together.
            marker.setIcon(markerItem.getBitmapDescriptorAmap());
            marker.setPosition(new LatLng(markerItem.locationData.Latitude, markerItem.locationData.Longitude));
        }

    }

    /**
     * Removes the marker from the map and from mMarkers. It returns false and changes nothing when
     * the key is unknown, for example after clear.
     */
    @Override
    public boolean removeMarker(String key) {
        Marker marker = mMarkers.get(key);

        if (marker != null) {
            marker.remove();
            mMarkers.remove(key);
            return true;
        }

        return false;
    }

    /**
     * Same as removeMarker, but on success it also forgets the animation marker, whichever marker
     * the key named, so the next initAnimation builds a new one.
     */
    @Override
    public boolean cleanMarker(String key) {

        Marker marker = mMarkers.get(key);

        if (marker != null) {
            marker.remove();
            mMarkers.remove(key);
            mAnimaMarker = null;
            return true;
        }

        return false;
    }

    /**
     * Uses the bottom anchor (isJust false).
     */
    @Override
    public void addMoreMarker(List<MarkerItem> markerItems, int zIndex, OnMarkerClickListener listener) {
        addMoreMarker(markerItems, zIndex, listener, false);
    }

    @Override
    public void addMoreMarker(List<MarkerItem> items, int zIndex, OnMarkerClickListener listener, boolean isJust) {
        // Switching from clustered to plain batch markers: the cluster manager's items are cleared
        // and reclustered so its markers leave the map. The manager is then dropped so events
        // return to the plain path.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            mClusterManager = null;
        }

        // An empty list hides every batch marker but keeps them in mMarkerList, so a later call
        // with the same tag ids can show them again without recreating them.
        if (items.isEmpty()) {
            for (Marker marker : mMarkerList.values()) {
                marker.setVisible(false);
            }
            return;
        }

        this.mOnMarkerClickListener = listener;

        ArrayList<MarkerOptions> options = new ArrayList<>();

        List<Long> list = new ArrayList<>();

        List<Long> moreTagIds = new ArrayList<>();

        // Each item is matched to an existing marker by tag id. Unknown ids become options for one
        // batch add, items flagged needChange get a new position and icon, and the rest are only
        // made visible. Every tag id in the call is recorded in list.
        for (MarkerItem item : items) {
            Marker marker = mMarkerList.get(item.tagId);
            if (marker == null) {
                options.add(new MarkerOptions()
                        .zIndex(zIndex)
                        .icon(item.getBitmapDescriptorAmap())
                        .rotateAngle(item.rotate)
                        .anchor(0.5f, isJust ? 0.7f : 1f)
                        .position(item.getPositionAmap()));
                moreTagIds.add(item.tagId);
            } else if (item.needChange) {
                marker.setVisible(true);
                marker.setPosition(item.getPositionAmap());
                marker.setIcon(item.getBitmapDescriptorAmap());
            } else {
                marker.setVisible(true);
            }
            list.add(item.tagId);
        }

        // Markers whose tag id is absent from this call are removed from the map and from the
        // index. For example, with markers 1, 2 and 3 shown and a call carrying 2, 3 and 4, marker
        // 1 is removed here and 4 is added below.
        for (Map.Entry<Long, Marker> entry : mMarkerList.entrySet()) {
            if (!list.contains(entry.getKey())) {
                mMarkerList.remove(entry.getKey());
                entry.getValue().remove();
            }
        }

        // New markers are added in one batch. The false argument asks AMap not to move the camera
        // to fit them.
        List<Marker> markers = mAMap.addMarkers(options, false);
        if (markers != null && markers.size() > 0) {
            // The returned markers are matched to moreTagIds by index, so the i-th marker gets the
            // i-th new tag id both as its click tag and as its map key. This relies on the markers
            // coming back in option order.
            for (int i = 0, len = markers.size(); i < len; i++) {
                markers.get(i).setObject(moreTagIds.get(i));
                mMarkerList.put(moreTagIds.get(i), markers.get(i));
            }
        }
    }


    /**
     * Any previous window is removed first, so at most one info window exists. The view is
     * rendered to a bitmap once, so later changes to the view do not show on the map.
     */
    @Override
    public void showInfoWindow(View view, LocationData locationData, List<Long> list) {

        if (mInfoWindow != null) {
            mInfoWindow.remove();
        }

        // A vertical anchor of 1.18 lifts the view above the coordinate by 18% of its own height.
        // zIndex 3 puts it above the animation markers at 2.
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .anchor(0.5f, 1.18f)
                .zIndex(3)
                .position(new LatLng(locationData.Latitude, locationData.Longitude));
        this.mInfoWindow = mAMap.addMarker(options);

        isInfoWindowShowing = true;
    }

    @Override
    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mInfoWindow.remove();
            mInfoWindow = null;
            isInfoWindowShowing = false;
        }
    }

    @Override
    public boolean isInfoWindowShow() {
        return isInfoWindowShowing;
    }

    @Override
    public void setCenter(LocationData locationData) {
        // Animated pan that keeps the current zoom.
        mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(locationData.Latitude, locationData.Longitude)));
    }

    @Override
    public void setCenter(LocationData locationData, float zoom) {
        // Animates, and takes the zoom in the caller's scale.
        setCenter(locationData, true, zoom);
    }

    @Override
    public void setCenter(LocationData locationData, boolean isAnim) {

        if (isAnim) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(locationData.Latitude, locationData.Longitude)));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(locationData.Latitude, locationData.Longitude)));
        }
    }

    @Override
    public void setCenter(LocationData locationData, boolean isAnim, float zoom) {
        // The caller's zoom is one above AMap's, so 1 is subtracted: a requested 16 becomes AMap
        // zoom 15. This undoes the plus one added in the camera callbacks.
        if (isAnim) {
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationData.Latitude,
                    locationData.Longitude), zoom - 1));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationData.Latitude,
                    locationData.Longitude), zoom - 1));
        }
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.mOnMapStatusChangeListener = listener;
    }

    @Override
    public String drawCircle(LocationData locationData, int radius, int color) {

        // Filled circle with no outline. The radius is in meters on the map, so the circle's size
        // on screen changes with zoom.
        CircleOptions options = new CircleOptions()
                .fillColor(color)
                .strokeWidth(0)
                .center(new LatLng(locationData.Latitude, locationData.Longitude))
                .radius(radius);

        Circle circle = mAMap.addCircle(options);
        String key = circle.getId();
        mCircles.put(key, circle);

        return key;
    }

    @Override
    public void moveCircle(String key, LocationData locationData) {
        // A color of -1 leaves the fill as it is. Any other value is applied.
        moveCircle(key, locationData, -1);
    }

    @Override
    public void moveCircle(String key, LocationData locationData, int color) {
        // Unknown keys are ignored.
        Circle circle = mCircles.get(key);
        if (circle == null) {
            return;
        }
        circle.setCenter(new LatLng(locationData.Latitude, locationData.Longitude));

        if (color != -1) {
            circle.setFillColor(color);
        }
    }

    @Override
    public void moveCircle(String key, int radius, LocationData locationData) {
        // Moves and resizes in one call, keeping the fill color.
        Circle circle = mCircles.get(key);
        if (circle == null) {
            return;
        }
        circle.setCenter(new LatLng(locationData.Latitude, locationData.Longitude));
        circle.setRadius(radius);
    }

    @Override
    public void removeCircle(String key) {
        Circle circle = mCircles.get(key);
        if (circle != null) {
            circle.remove();
            mCircles.remove(key);
        }
    }

    @Override
    public void zoomIn(boolean isZoomIn) {
        // Animates one zoom level in or out from the current level.
        mAMap.animateCamera(isZoomIn ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
    }

    /**
     * Fits the camera, with no padding, to a square around data whose half-side is r meters.
     */
    @Override
    public void setMapBoundsAndCenter(LocationData data, int r, boolean isAnim) {
        LocationData p = data;
        // 半径（米）换算为经纬度的度数
        double r_latLng = r / 6371000d;
        // Dividing by the Earth radius of 6371000 m gives radians, which are then converted to
        // degrees: r = 1000 gives 1000 / 6371000 = 0.000157 rad, about 0.00899 degrees.
        double r_jing = r_latLng * 180d / Math.PI;

        // The four points lie north, south, east and west of the center by the same degree offset,
        // so the bounds built from them span twice r_jing in each direction.
        LatLng topleft = new LatLng(p.Latitude + r_jing, p.Longitude);
        LatLng bottomRight = new LatLng(p.Latitude - r_jing, p.Longitude);
        LatLng topright = new LatLng(p.Latitude, p.Longitude + r_jing);
        LatLng leftBottom = new LatLng(p.Latitude, p.Longitude - r_jing);

        LatLngBounds.Builder builder = new LatLngBounds.Builder()
                .include(topleft)
                .include(bottomRight)
                .include(topright)
                .include(leftBottom);

        // Padding 0 lets the bounds reach the map edges.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
        if (isAnim) {
            mAMap.animateCamera(update);
        } else {
            mAMap.moveCamera(update);
        }
    }

    /**
     * Fits the camera around center so that the farthest of points, plus a margin of r meters, is
     * in view.
     */
    @Override
    public void setMapBoundsAndCenter(List<LocationData> points, LocationData center, int r, boolean isAnim) {

        LocationData p = center;

        double r_latLng = 0;

        LatLng latLng1 = new LatLng(p.Latitude, p.Longitude);
        // Finds the largest straight-line distance in meters from center to any point. With an
        // empty list it stays 0, and only r counts.
        for (LocationData data : points) {
            LatLng latLng = new LatLng(data.Latitude, data.Longitude);
            double distance = AMapUtils.calculateLineDistance(latLng1, latLng);
            if (distance > r_latLng) {
                r_latLng = distance;
            }
        }

        // Example: a farthest point at 2000 m and r of 500 give 2500 / 6371000 = 0.000392 rad,
        // about 0.0225 degrees each way from center.
        r_latLng = (r + r_latLng) / 6371000d;
        double r_jing = r_latLng * 180d / Math.PI;

        LatLng topleft = new LatLng(p.Latitude + r_jing, p.Longitude);
        LatLng bottomRight = new LatLng(p.Latitude - r_jing, p.Longitude);
        LatLng topright = new LatLng(p.Latitude, p.Longitude + r_jing);
        LatLng leftBottom = new LatLng(p.Latitude, p.Longitude - r_jing);

        LatLngBounds.Builder builder = new LatLngBounds.Builder()
                .include(topleft)
                .include(bottomRight)
                .include(topright)
                .include(leftBottom);

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
        if (isAnim) {
            mAMap.animateCamera(update);
        } else {
            mAMap.moveCamera(update);
        }
    }

    /**
     * Fits the camera to the box that contains all points, with 100 px padding.
     */
    @Override
    public void setMapBounds(List<LocationData> points, int width, int height, boolean isAnim) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LocationData data : points) {
            LatLng latLng = new LatLng(data.Latitude, data.Longitude);
            builder.include(latLng);
        }

        // A positive width selects the overload that fits the box within the given width and
        // height in pixels; otherwise the map view's own size is used.
        CameraUpdate update = width > 0 ? CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 100)
                : CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
        if (isAnim) {
            mAMap.animateCamera(update);
        } else {
            mAMap.moveCamera(update);
        }
    }

    @Override
    public void setMyLocation(LocationData locationData) {

        // A null location is ignored.
        if (locationData == null) {
            return;
        }
        // The location marker is created once from the baidu_mine_location layout and only moved
        // afterwards. It is not kept in mMarkers, so no key exists for it.
        if (mMyLocationMarker == null) {
            View view = View.inflate(mContext.getApplicationContext(),
                    R.layout.baidu_mine_location, null);
            BitmapDescriptor myLocationBitmap = BitmapDescriptorFactory.fromView(view);
            MarkerOptions options = new MarkerOptions()
                    .zIndex(0)
                    .icon(myLocationBitmap)
                    .position(new LatLng(locationData.Latitude, locationData.Longitude));
            mMyLocationMarker = mAMap.addMarker(options);
        } else {
            mMyLocationMarker.setPosition(new LatLng(locationData.Latitude, locationData.Longitude));
        }
    }

    @Override
    public double getDistance(LocationData startPoint, LocationData endPoint) {
        // Straight-line distance in meters between the two points, as computed by AMapUtils.
        return AMapUtils.calculateLineDistance(new LatLng(startPoint.Latitude, startPoint.Longitude),
                new LatLng(endPoint.Latitude, endPoint.Longitude));
    }

    @Override
    public String drawLine(List<LocationData> points, int color) {
        // Default width of 8 dp.
        return drawLine(points, color, 8);
    }

    @Override
    public String drawLine(List<LocationData> points, int color, int width) {

        // Fewer than two points cannot form a line, so nothing is drawn and an empty string is
        // returned instead of a key.
        if (points == null || points.size() <= 1) {
            return "";
        }

        List<LatLng> latLngs = new ArrayList<>();

        for (LocationData data : points) {
            latLngs.add(new LatLng(data.Latitude, data.Longitude));
        }

        // The width in dp is converted to pixels by ScreenUtil.dip2px and then halved.
        width = ScreenUtil.dip2px(mContext, width) / 2;

        PolylineOptions polylineOptions = new PolylineOptions()
                .width(width)
                .color(color)
                .addAll(latLngs)
                .zIndex(0);
        // The line's AMap id is the key for moveLine and removeLine.
        Polyline polyline = mAMap.addPolyline(polylineOptions);
        String key = polyline.getId();
        mPolylines.put(key, polyline);
        return key;
    }

    @Override
    public String drawLine(List<LocationData> points, List<Integer> colors, int width) {
        if (points == null || points.size() <= 1) {
            return "";
        }

        List<LatLng> latLngs = new ArrayList<>();

        for (LocationData data : points) {
            latLngs.add(new LatLng(data.Latitude, data.Longitude));
        }

        width = ScreenUtil.dip2px(mContext, width) / 2;

        // colorValues sets the colors along the line from the list instead of using one color.
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(width)
                .colorValues(colors)
                .addAll(latLngs)
                .zIndex(0);
        Polyline polyline = mAMap.addPolyline(polylineOptions);
        String key = polyline.getId();
        mPolylines.put(key, polyline);
        return key;
    }

    @Override
    public void moveLine(String key, List<LocationData> points) {
        // A color of -1 leaves the line's color as it is. Any other value is applied.
        moveLine(key, points, -1);
    }

    @Override
    public void moveLine(String key, List<LocationData> points, int color) {
        // Fewer than two points or an unknown key leaves the line unchanged.
        if (points == null || points.size() <= 1) {
            return;
        }

        Polyline polyline = mPolylines.get(key);
        if (polyline == null) {
            return;
        }

        List<LatLng> latLngs = new ArrayList<>();

        for (LocationData data : points) {
            latLngs.add(new LatLng(data.Latitude, data.Longitude));
        }

        // The whole point list is replaced, not appended to.
        polyline.setPoints(latLngs);

        if (color != -1) {
            polyline.setColor(color);
        }

    }

    @Override
    public void removeLine(String key) {
        // Unknown keys are ignored.
        Polyline polyline = mPolylines.get(key);
        if (polyline != null) {
            mPolylines.get(key).remove();
            mPolylines.remove(key);
        }
    }

    /**
     * Trail drawn during initAnimation playback. It is created on the first frame and removed when
     * the animation ends, or by jumpToPoint and cleanAnimation.
     */
    Polyline animLine;

    @Override
    public void initAnimation(LocationData point1, LocationData point2, int resource, AnimationListener animationListener, int duration, int color, boolean isForward) {
        // Defaults: rotation 0 and a 7 dp trail.
        initAnimation(point1, point2, resource, 0, animationListener, duration, color, 7, isForward);
    }

    /**
     * The animator prepared by the last initAnimation call; startAnimation and stopAnimation act
     * on it.
     */
    private ValueAnimator mAnimator;

    /**
     * Prepares, but does not start, an animation that slides mAnimaMarker from point1 to point2 in
     * a straight line while drawing a trail behind it; startAnimation runs it. Returns without
     * effect once the map is gone.
     */
    @Override
    public void initAnimation(LocationData point1, LocationData point2, int resource, float rotate, AnimationListener animationListener, int duration, int color, int width, boolean isForward) {

        if (mAMap == null) {
            return;
        }

        BitmapDescriptor bitmap;
        // The marker is built only when none exists, so resource and rotate take effect only on
        // the first call after a clear or cleanMarker. Later calls reuse the same marker and icon.
        if (mAnimaMarker == null) {
            ImageView imageView = (ImageView) View.inflate(mContext, R.layout.view_amap_image, null);
            imageView.setImageResource(resource);

            bitmap = BitmapDescriptorFactory.fromView(imageView);
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(point1.Latitude, point1.Longitude))
                    .anchor(0.5f, 0.5f)
                    .zIndex(2)
                    .rotateAngle(rotate)
                    .icon(bitmap);
            mAnimaMarker = mAMap.addMarker(options);
        }

        List<LatLng> latLngs = new ArrayList<>();
        // The trail starts at point1 and gains one point per animation frame.
        latLngs.add(new LatLng(point1.Latitude, point1.Longitude));

        // With isForward the marker turns to face point2. The angle is the negated atan2 of the
        // longitude and latitude differences, in degrees: moving due east (dLon 1, dLat 0) gives
        // -90, and due north gives 0.
        if (isForward) {
            double x1 = point2.Longitude - point1.Longitude;
            double x2 = point2.Latitude - point1.Latitude;

            float angle = (float) -(Math.atan2(x1, x2) * 180 / Math.PI);
            // An angle of exactly 0, from a move due north or no move at all, skips the call, so
            // the marker keeps its previous rotation.
            if (angle != 0) {
                mAnimaMarker.setRotateAngle(angle);
            }
        }

        double distance = AMapUtils.calculateLineDistance(new LatLng(point1.Latitude, point1.Longitude),
                new LatLng(point2.Latitude, point2.Longitude));

        // 15 is the fallback when the camera position cannot be read.
        float zoom = 15;
        try {
            zoom = mAMap.getCameraPosition().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The time in ms grows with distance, is divided by the duration argument as a speed, and
        // is scaled by 14 / zoom. Example: 30 m with duration 50 at zoom 14 gives 30 × 1000 / 50 =
        // 600 ms; at zoom 7 the divisor doubles to 100, giving 300 ms.
        long time = (long) (distance * 1000 / (duration * (14 / zoom)));
        // A duration argument of exactly 100 forces 9000 ms whatever the distance. Any other
        // result is capped at 1500 ms, so 300 m at 50 and zoom 14, which computes to 6000, runs in
        // 1500.
        if (duration == 100) {
            time = 9000;
        } else if (time > 1500) {
            time = 1500;
        }

        // Interpolates latitude and longitude linearly with the fraction v, so 0.5 yields the
        // midpoint of point1 and point2.
        mAnimator = ValueAnimator.ofObject(new TypeEvaluator<LocationData>() {
            @Override
            public LocationData evaluate(float v, LocationData sydneyData, LocationData toyokoData) {

                LocationData locationData = new LocationData();
                locationData.Latitude = sydneyData.Latitude + v * (toyokoData.Latitude - sydneyData.Latitude);
                locationData.Longitude = sydneyData.Longitude + v * (toyokoData.Longitude - sydneyData.Longitude);

                return locationData;
            }
        }, point1, point2);

        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(time);
        // Each frame adds the new position to the trail, keeps it on screen and moves the marker
        // there.
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LocationData value = (LocationData) animation.getAnimatedValue();
                LatLng animLatLng = new LatLng(value.Latitude, value.Longitude);

                latLngs.add(animLatLng);

                if (latLngs.size() < 2) {
                    return;
                }

                // If the new position is off screen, or within 100 px of the bottom edge, the
                // camera jumps to center it without animation. Projection errors are swallowed, so
                // the frame still updates the trail and marker.
                try {
                    Point point = mAMap.getProjection().toScreenLocation(animLatLng);
                    int bottom = mMapView.getHeight() - 100;
                    int right = mMapView.getWidth();

                    if (point.x < 0 || point.x > right || point.y < 0 || point.y > bottom) {
                        mAMap.moveCamera(CameraUpdateFactory.newLatLng(animLatLng));
                    }
                } catch (Exception e) {
                }

                // The polyline is created on the first frame at zIndex 1, then has its whole point
                // list replaced on each frame.
                if (animLine == null) {

                    int width1 = ScreenUtil.dip2px(mContext, width) / 2;

                    PolylineOptions polylineOptions = new PolylineOptions()
                            .width(width1)
                            .color(color)
                            .addAll(latLngs)
                            .zIndex(1);
                    animLine = mAMap.addPolyline(polylineOptions);
                } else {
                    animLine.setPoints(latLngs);
                }
                if (mAnimaMarker != null) {
                    mAnimaMarker.setPosition(animLatLng);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {

            // When the animation finishes, either by running out or through stopAnimation, the
            // trail is removed while the marker stays at point2, and then the caller is told.
            @Override
            public void onAnimationEnd(Animator animation) {

                if (animLine != null) {
                    animLine.remove();
                    animLine = null;
                }

                if (animationListener != null) {
                    animationListener.animationEnd();
                }
            }
        });
    }


    /**
     * Default 7 dp width.
     */
    @Override
    public void jumpToPoint(List<LocationData> points, int position, int color, boolean isForward) {
        jumpToPoint(points, position, color, 7, isForward);
    }

    /**
     * Puts the animation marker on points[position] without animation, turns it along the track
     * and draws the trail up to that point. Returns the marker's key, or null at position 0 or
     * when there is no animation marker or fewer than two points. position must be a valid index.
     */
    @Override
    public String jumpToPoint(List<LocationData> points, int position, int color, int width, boolean isForward) {
        if (mAnimaMarker == null || points.size() < 2) {
            return null;
        }

        LocationData point1 = points.get(position);

        mAnimaMarker.setPosition(new LatLng(point1.Latitude, point1.Longitude));

        LocationData point2;

        // The heading needs two points. At position 0 it runs from point 0 toward point 1;
        // otherwise it runs from the previous point to the current one.
        if (position < 1) {
            point1 = points.get(position + 1);
            point2 = points.get(position);
        } else {
            point2 = points.get(position - 1);
        }

        if (isForward) {
            double x1 = point1.Longitude - point2.Longitude;
            double x2 = point1.Latitude - point2.Latitude;

            float angle = (float) -(Math.atan2(x1, x2) * 180 / Math.PI);
            if (angle != 0) {
                mAnimaMarker.setRotateAngle(angle);
            }
        }

        // Any trail left from initAnimation is dropped, so only the jump trail shows.
        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }

        // At position 0 there is no travelled path, so the jump trail is removed and nothing is
        // returned.
        if (position < 1) {
            if (mJumpLine != null) {
                mJumpLine.remove();
                mJumpLine = null;
            }
            return null;
        }

        // Points 0 through position inclusive; for position 3 this is four points.
        List<LocationData> currentPoints = points.subList(0, position + 1);


        List<LatLng> latLngs = new ArrayList<>();
        for (LocationData data : currentPoints) {
            latLngs.add(new LatLng(data.Latitude, data.Longitude));
        }

        // The width conversion and color apply only when the line is created. Later calls reuse
        // the line and replace only its points, so their width and color are not applied.
        if (mJumpLine == null) {

            width = ScreenUtil.dip2px(mContext, width) / 2;

            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(width)
                    .color(color)
                    .addAll(latLngs)
                    .zIndex(1);
            if (mAMap != null) {
                mJumpLine = mAMap.addPolyline(polylineOptions);
            }
        } else {
            mJumpLine.setPoints(latLngs);
        }

        // The animation marker is registered in mMarkers so the returned key works with
        // moveMarker, removeMarker and cleanMarker.
        mMarkers.put(mAnimaMarker.getId(), mAnimaMarker);
        return mAnimaMarker.getId();
    }

    @Override
    public void startAnimation() {
        // Does nothing until initAnimation has prepared an animator.
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    @Override
    public void stopAnimation() {
        if (mAnimator != null) {

            // For a running animator, end jumps to the final value. That places the marker at
            // point2 and runs the end callback, which removes the trail and notifies the caller.
            mAnimator.end();
        }
    }

    /**
     * Removes both trails but leaves the animation marker on the map.
     */
    @Override
    public void cleanAnimation() {
        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }
        if (mJumpLine != null) {
            mJumpLine.remove();
            mJumpLine = null;
        }
    }

    @Override
    public void initNewAnim(List<LocationData> points, int resource, float rotate, int duration, final NewAnimListener newAnimListener, int currentPosition, boolean isForward) {
        // Delegates with a 7 dp width and no fixed duration. The next overload then supplies color
        // 0, which draws no trail.
        initNewAnim(points, resource, rotate, duration, newAnimListener, currentPosition, 7, 0, isForward);
    }

    @Override
    public void initNewAnim(List<LocationData> points, int resource, float rotate, int speed,
                            final NewAnimListener newAnimListener, int currentPosition,
                            int width, int showTime, boolean isForward) {
        // Passes color 0, so playback set up through here draws no trail.
        initNewAnim(points, resource, rotate, speed, newAnimListener, currentPosition,
                width, showTime, isForward, 0);
    }

    @Override
    public void initNewAnim(List<LocationData> points, int resource, float rotate, int speed,
                            final NewAnimListener newAnimListener, int currentPosition,
                            int width, int showTime, boolean isForward, int color) {
        // A resource of 0 means no image, and nothing is set up. This overload passes the
        // color onward, and isDown as true.
        if (resource == 0) {
            return;
        }

        // The drawable is shown through view_amap_image, and isDown is passed as true, so the
        // marker is centred on the track.
        ImageView imageView = (ImageView) View.inflate(mContext, R.layout.view_amap_image, null);
        imageView.setImageResource(resource);

        initNewAnim(points, imageView, rotate, speed, newAnimListener, currentPosition,
                width, showTime, isForward, color, true);
    }

    /**
     * Sets up track playback: movingMarker follows points from currentPosition to the end through
     * MovingPointOverlay, and a trail in the given color follows it. The caller gets progress and
     * end callbacks with indexes into points. startNewAnim starts it; nothing moves before that.
     */
    @Override
    public void initNewAnim(final List<LocationData> points, View view, float rotate, int speed,
                            final NewAnimListener newAnimListener, final int currentPosition,
                            int width, int showTime, boolean isForward, int color, boolean isDown) {
        // A track needs at least two points.
        if (points.size() < 2) {
            return;
        }

        hasRadian = isForward;

        // Kept for setProgress, which moves the marker by index into this same list.
        this.mPoints = points;

        BitmapDescriptor bitmap;
        LatLng latLng = new LatLng(points.get(0).Latitude, points.get(0).Longitude);
        LatLng latLngBefore = latLng;
        // The marker is made once and reused, so view, rotate and isDown apply only to the first
        // setup after a clear. The anchor is the view's center when isDown is true and its bottom
        // edge otherwise.
        if (movingMarker == null) {
            bitmap = BitmapDescriptorFactory.fromView(view);
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, isDown ? 0.5f : 1f)
                    .zIndex(2)
                    .rotateAngle(isForward ? rotate : 0)
                    .icon(bitmap);
            movingMarker = mAMap.addMarker(options);
        }

        List<LatLng> latLngs = new ArrayList<>();
        long time = 0;
        float zoom = 15;
        try {
            zoom = mAMap.getCameraPosition().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every point goes into latLngs, but time is summed only for segments ending at or after
        // currentPosition, each estimated as in initAnimation and capped at 1500 ms. Example:
        // speed 50 at zoom 14 with segments of 30 m and 300 m gives 600 + 1500 = 2100 ms.
        for (int i = 0, len = points.size(); i < len; i++) {
            LocationData data = points.get(i);
            latLng = new LatLng(data.Latitude, data.Longitude);
            latLngs.add(latLng);
            if (i >= currentPosition && showTime == 0) {
                double distance = AMapUtils.calculateLineDistance(latLngBefore, latLng);
                long mDuration = (long) (distance * 1000 / ((speed) * (14 / zoom)));
                if (mDuration > 1500) {
                    mDuration = 1500;
                }
                time += mDuration;
            }
            latLngBefore = latLng;
        }

        // A nonzero showTime replaces the computed total.
        if (showTime != 0) {
            time = showTime;
        }

        // A new overlay is created on each call, using the same marker. Movement covers the points
        // from currentPosition onward over the total time.
        movingPointOverlay = new MovingPointOverlay(mAMap, movingMarker);
        movingPointOverlay.enableRotate(isForward);
        movingPointOverlay.setPoints(latLngs.subList(currentPosition, latLngs.size()));//设置平滑移动的轨迹list
        movingPointOverlay.setTotalDuration(time);//设置平滑移动的总时间
        movingPointOverlay.setMoveListener(new MovingPointOverlay.MoveListener() {
            // temp holds the last index1 seen, so the end callback fires once, when the last point
            // is first reached.
            int temp = 0;

            @Override
            public void move(int index, LatLng animLatLng) {
                // index is relative to the sublist that starts at currentPosition, and adding
                // currentPosition + 1 gives index1. With currentPosition 2, index 0 gives 3.
                int index1 = index + (currentPosition + 1);

                // Progress is reported only while index1 is inside the point list.
                if (mPoints.size() > index1) {
                    newAnimListener.progress(index1);
                }

                if (index1 != temp) {
                    temp = index1;
                    // The end callback fires when index1 reaches the last index of points.
                    // newAnimListener is called without a null check, so it must not be null.
                    if (index1 == points.size() - 1) {
                        newAnimListener.animationEnd();
                    }
                }
                // Same follow rule as initAnimation: when the position is off screen or within 100
                // px of the bottom, the camera recenters on it.
                try {
                    Point point = mAMap.getProjection().toScreenLocation(animLatLng);
                    int bottom = mMapView.getHeight() - 100;
                    int right = mMapView.getWidth();

                    if (point.x < 0 || point.x > right || point.y < 0 || point.y > bottom) {
                        mAMap.moveCamera(CameraUpdateFactory.newLatLng(animLatLng));
                    }
                } catch (Exception e) {
                }
                // The trail is rebuilt on each callback from points 0 to index1 - 1, plus the
                // marker's current position. With index1 at 3 it holds points 0, 1 and 2 and the
                // live position. This local list shadows the points parameter.
                List<LatLng> points = new ArrayList<>();
                points.addAll(latLngs.subList(0, index1));
                points.add(animLatLng);
                if (movingLine == null) {

                    // A color of 0 means no trail is drawn. Any other value draws the line in
                    // that color.
                    if (mAMap == null || color == 0) {
                        return;
                    }

                    // Same dp-to-pixel halving as drawLine.
                    int width1 = ScreenUtil.dip2px(mContext, width) / 2;

                    PolylineOptions polylineOptions = new PolylineOptions()
                            .width(width1)
                            .color(color)
                            .addAll(points)
                            .zIndex(1);
                    movingLine = mAMap.addPolyline(polylineOptions);
                } else {
                    movingLine.setPoints(points);
                }
            }
        });
    }

    @Override
    public void startNewAnim() {
        // Does nothing until initNewAnim has built an overlay.
        if (movingPointOverlay != null) {
            movingPointOverlay.startSmoothMove();
        }
    }

    /**
     * With isDestroy true, the overlay is released and forgotten, so startNewAnim does nothing
     * until the next initNewAnim. With false, the movement only halts.
     */
    @Override
    public void stopNewAnim(boolean isDestroy) {
        if (movingPointOverlay != null) {
            if (isDestroy) {
                movingPointOverlay.destroy();
                movingPointOverlay = null;
            } else {
                movingPointOverlay.stopMove();
            }
        }
    }

    /**
     * Jumps track playback to points[position] without animation. It moves movingMarker there,
     * turns it along the track when hasRadian is set, and cuts the trail to the points up to
     * position. position must be a valid index into the last initNewAnim points, and that call
     * must have created movingMarker.
     */
    @Override
    public void setProgress(int position) {
        if (mPoints == null || mPoints.isEmpty()) {
            return;
        }
        LocationData data = mPoints.get(position);
        movingMarker.setPosition(new LatLng(data.Latitude, data.Longitude));
        float angle = 0;

        LocationData beforeData = null;

        // As in jumpToPoint, position 0 takes its heading from point 0 toward point 1.
        if (position < 1) {
            beforeData = data;
            data = mPoints.get(position + 1);
        } else {
            beforeData = mPoints.get(position - 1);
        }

        double x1 = data.Longitude - beforeData.Longitude;
        double x2 = data.Latitude - beforeData.Latitude;

        angle = (float) -(Math.atan2(x1, x2) * 180 / Math.PI);
        if (angle != 0 && hasRadian) {
            movingMarker.setRotateAngle(angle);
        }

        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= position; i++) {
            LocationData data1 = mPoints.get(i);
            points.add(new LatLng(data1.Latitude, data1.Longitude));
        }

        // At position 0 the first point is repeated, so the trail gets two points forming a
        // zero-length line.
        if (position < 1) {
            points.add(points.get(0));
        }

        // The trail is updated only if playback has already drawn it; setProgress never creates
        // it.
        if (movingLine != null) {
            movingLine.setPoints(points);
        }
    }

    /**
     * Destroys the track overlay, forgets every overlay reference, then removes every overlay from
     * the map.
     */
    @Override
    public void cleanNewAnim() {
        if (movingPointOverlay != null) {
            movingPointOverlay.destroy();
        }
        movingPointOverlay = null;
        dropOverlayRefs();
        mAMap.clear();
    }

    /**
     * AMap.clear removes overlays from the map, but these fields would still point at them.
     * Nulling them makes later calls build fresh markers and lines instead of updating removed
     * ones.
     */
    private void dropOverlayRefs() {
        mMarkerList.clear();
        mMarkers.clear();
        mCircles.clear();
        mPolylines.clear();
        mMyLocationMarker = null;
        mAnimaMarker = null;
        movingMarker = null;
        movingLine = null;
        animLine = null;
        mJumpLine = null;
        mInfoWindow = null;
        isInfoWindowShowing = false;
        mClusterManager = null;
    }

    @Override
    public void setMaxAndMinZoomLevel(float max, float min) {
        // The levels go to AMap unchanged, without the one-level offset used by setCenter and the
        // camera callbacks.
        mAMap.setMaxZoomLevel(max);
        mAMap.setMinZoomLevel(min);
    }

    @Override
    public void setOnMapTouchListener(final OnMapTouchListener onMapTouchListener) {
        // Replaces any earlier touch listener. The MotionEvent is not passed on, so the caller
        // learns only that a touch happened.
        mAMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (onMapTouchListener != null) {
                    onMapTouchListener.onTouch();
                }
            }
        });
    }

    @Override
    public void gpsToMap(LocationData data) {
        // Converts GPS coordinates into the map's coordinate system and writes the result back
        // into data, so the caller's object is changed in place.
        CoordinateConverter converter = new CoordinateConverter(mContext.getApplicationContext());
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(data.Latitude, data.Longitude));
        LatLng latLng = converter.convert();

        data.Latitude = latLng.latitude;
        data.Longitude = latLng.longitude;
    }

    @Override
    public void addMoreMarkerGather(List<MarkerItem> items, final OnMarkerClickListener listener) {

        // Sets up or resets clustering, then adds all items and clusters them. Plain batch markers
        // are removed the first time.
        initCluster(listener);

        mClusterManager.addItems(items);

        mClusterManager.cluster();
    }

    /**
     * If clustering already exists, it is emptied and kept together with its click handlers, so
     * the listener passed to a later call is not installed. Otherwise the plain batch markers are
     * removed, and a new manager is built with both click handlers.
     */
    private void initCluster(final OnMarkerClickListener listener) {
        if (mClusterManager != null) {

            mClusterManager.clearItems();
            mClusterManager.cluster();

            return;
        }

        // Batch markers from addMoreMarker are removed so they do not overlap the clusters.
        for (Marker marker : mMarkerList.values()) {
            marker.remove();
        }

        mMarkerList.clear();

        mClusterManager = new ClusterManager(mContext, mAMap);
        mClusterManager.setOnClusterClickListener(new OnClusterClickListener<MarkerItem>() {
            @Override
            public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                // Fits the camera to the cluster's items.
                Collection<MarkerItem> items = cluster.getItems();

                List<MarkerItem> urls = (List<MarkerItem>) items;

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (ClusterItem item : urls) {
                    builder = builder.include(item.getPositionAmap());
                }

                LatLngBounds bounds = builder.build();
                double lon = bounds.northeast.longitude - bounds.southwest.longitude;
                double lat = bounds.northeast.latitude - bounds.southwest.latitude;

                // If the items span less than 0.0001 degrees in both directions (about 11 m
                // north-south), they are treated as one spot: the camera centers on them and zooms
                // in one level.
                if (Math.abs(lon) < 0.0001 && Math.abs(lat) < 0.0001) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLng(bounds.northeast));

                    mAMap.animateCamera(CameraUpdateFactory.zoomIn());
                } else {

                    // Otherwise the bounds are fitted to the map view's current size with 100 px
                    // padding.
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, mMapView.getWidth(),
                            mMapView.getHeight(), 100);

                    mAMap.animateCamera(update);
                }

                return true;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new OnClusterItemClickListener<MarkerItem>() {
            @Override
            public boolean onClusterItemClick(MarkerItem item) {
                // A click on a single clustered item reports its tag id to the listener given when
                // clustering was first set up.
                listener.onMarkerClick(item.tagId);
                return true;
            }
        });
    }

    /**
     * Creates the route search client and its result handler, and must run before serachPlan. what
     * and endType are drawable ids for the start and end markers, and color is the route line
     * color.
     */
    @Override
    public void initRoutePlanSerach(final int what, final int endType, final int color, final RoutePlanListener routePlanListener) {
        mRouteSearch = new RouteSearch(mContext.getApplicationContext());
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

            // These overlays belong to this handler, and each new result replaces them. Calling
            // initRoutePlanSerach again starts a new handler that does not track the old ones.
            private Marker mMarker, mMarker1;
            private Polyline mPolyline;
            // The camera fits the route only for the first result this handler draws.
            boolean isFirst = true;

            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

                // Results that arrive after onDestroy are ignored.
                if (mAMap == null) {
                    return;
                }

                // A missing result is reported as failure with distance 0.
                if (driveRouteResult == null) {
                    routePlanListener.routePlanResult(false, 0);
                    return;
                }

                List<DrivePath> paths = driveRouteResult.getPaths();
                // An empty or missing path list produces no callback at all. Only the first path
                // is used.
                if (paths != null && paths.size() >= 1) {

                    DrivePath path = paths.get(0);
                    // The distance reported to the listener is the path's length.
                    float distance = path.getDistance();
                    List<DriveStep> steps = path.getSteps();

                    List<LatLng> latLngs = new ArrayList<>();

                    // All step polylines are joined in order into one point list for the whole
                    // route.
                    for (DriveStep step : steps) {
                        List<LatLonPoint> latLonPoints = step.getPolyline();

                        for (LatLonPoint latLonPoint : latLonPoints) {
                            latLngs.add(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
                        }
                    }

                    // Success requires more than two points. With two or fewer, the caller gets
                    // false plus the path distance, and nothing is drawn.
                    routePlanListener.routePlanResult(latLngs.size() > 2, distance);

                    if (latLngs.size() <= 2) {
                        return;
                    }

                    ImageView imageView = (ImageView) View.inflate(mContext, R.layout.view_amap_image, null);
                    imageView.setImageResource(what);

                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(imageView);
                    MarkerOptions options = new MarkerOptions()
                            .position(latLngs.get(0))
                            .zIndex(2)
                            .icon(bitmap);

                    // Overlays from the previous result are removed before the new ones are added.
                    if (mMarker != null) {
                        mMarker.remove();
                    }

                    if (mMarker1 != null) {
                        mMarker1.remove();
                    }

                    if (mPolyline != null) {
                        mPolyline.remove();
                    }

                    mMarker = mAMap.addMarker(options);

                    imageView = (ImageView) View.inflate(mContext, R.layout.view_amap_image, null);
                    imageView.setImageResource(endType);

                    bitmap = BitmapDescriptorFactory.fromView(imageView);
                    // The end marker sits at the end point stored by serachPlan, not at the last
                    // route point.
                    options = new MarkerOptions()
                            .position(end)
                            .zIndex(2)
                            .icon(bitmap);
                    mMarker1 = mAMap.addMarker(options);

                    // 7 dp, converted and halved as in drawLine.
                    int width = 7;
                    width = ScreenUtil.dip2px(mContext, width) / 2;

                    PolylineOptions polylineOptions = new PolylineOptions()
                            .width(width)
                            .color(color)
                            .addAll(latLngs);
                    mPolyline = mAMap.addPolyline(polylineOptions);
                    if (isFirst) {
                        isFirst = false;

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        for (LatLng latLng : latLngs) {
                            builder.include(latLng);
                        }

                        // 200 px padding around the whole route.
                        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);

                        mAMap.animateCamera(update);
                    }
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
            }
        });
    }

    /**
     * Destination saved by serachPlan for the route handler's end marker; each search overwrites
     * it.
     */
    private LatLng end;

    /**
     * Starts an asynchronous drive route search from start to end. The result arrives in the
     * handler set up by initRoutePlanSerach, which must have run first.
     */
    @Override
    public void serachPlan(int startType, int endType, LocationData start, LocationData end, String city) {
        this.end = new LatLng(end.Latitude, end.Longitude);

        LatLonPoint startPoint = new LatLonPoint(start.Latitude, start.Longitude);
        LatLonPoint endPoint = new LatLonPoint(end.Latitude, end.Longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // Strategy 0, no waypoints, no avoid areas and an empty avoid road.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public String addMarkerAnim(LocationData data1, int[] drawableId, int duration) {
        return null;
    }

    /**
     * Removes every overlay from the map and forgets the references, as cleanNewAnim does, but
     * leaves the track overlay object alone.
     */
    @Override
    public void clear() {
        dropOverlayRefs();
        mAMap.clear();
    }

    @Override
    public void serachPlanDestory() {

    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mOnMapClickListener = listener;
    }

    /**
     * Runs an asynchronous keyword POI search limited to city and hands the caller a list of
     * Address objects.
     */
    @Override
    public void searchAddress(String text, String city, final OnSearchAddressListener listener) {
        // The category is an empty string, so the search is by keyword only.
        PoiSearch.Query query = new PoiSearch.Query(text, "", city);
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // The result code is not checked. A null result or a null POI list is reported
                // through success with an empty list.
                ArrayList<PoiItem> addresses = poiResult != null ? poiResult.getPois() : null;

                List<Address> ads = new ArrayList<>();
                if (addresses == null) {
                    listener.success(ads);
                    return;
                }
                for (PoiItem address : addresses) {
                    Address address1 = new Address();
                    address1.keyword = address.getTitle();
                    // The address text is the city name followed directly by the district name,
                    // with no separator.
                    address1.address = address.getCityName() + address.getAdName();
                    address1.latitude = address.getLatLonPoint().getLatitude();
                    address1.longitude = address.getLatLonPoint().getLongitude();

                    ads.add(address1);
                }
                listener.success(ads);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void searchPlaceIdForLatlon(String variable, OnSearchPlaceIdForLanlonListener listener) {

    }
}
