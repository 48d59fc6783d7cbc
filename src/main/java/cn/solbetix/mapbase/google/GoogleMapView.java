/*
 * Adapts the Google Maps Android SDK to the IMapView interface. createMapView builds a MapView
 * and, once the map is ready, turns SDK marker, map and camera events into calls on the interface
 * listeners. Markers, circles and polylines are kept in tables keyed by string or tag-id handles,
 * so later move and remove calls can find them. The class also covers marker clustering, two
 * moving-marker animations (a ValueAnimator between two points and a MovingPointOverlay along a
 * point list), encoded route drawing and Places search. Nearly every method uses mGoogleMap, which
 * is set only inside the async ready callback, so createMapView must run first and most calls need
 * the map to be ready.
 */
package cn.solbetix.mapbase.google;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.solbetix.base.bean.Address;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.R;
import cn.solbetix.mapbase.google.clusterutil.clustering.ClusterManager;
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

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles come from three schemes: SDK marker ids for single markers, caller tag ids for batch
 * markers, and creation-time strings for circles and single polylines. Each move or remove method
 * looks only in its own table, so a handle from one scheme finds nothing in another.
 */
public class GoogleMapView implements IMapView {
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private UiSettings uiSettings;
    private Context mContext;

    /**
     * Key under which createMapView reads the MapView's own state from the saved-instance bundle.
     */
    private String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMapTouchListener onMapTouchListener;

    /**
     * Growing trail drawn by the initAnimation animator. It is removed when that animation ends,
     * and also by jumpToPoint and cleanAnimation.
     */
    Polyline animLine;
    /**
     * Marker moved by initAnimation and jumpToPoint. It is created once and then reused.
     * cleanMarker sets it to null, so the next initAnimation adds a fresh one.
     */
    private Marker mAnimaMarker;
    /**
     * Animator built by initAnimation; startAnimation and stopAnimation act on the most recently
     * built one.
     */
    private ValueAnimator mAnimator;
    /**
     * Line from the first point through the current index, drawn by jumpToPoint and removed when
     * it jumps back to index 0.
     */
    private Polyline mJumpLine;
    /**
     * Single markers from addMarker and jumpToPoint, keyed by SDK marker id. The id is the handle
     * returned to the caller.
     */
    HashMap<String, Marker> mMarkers = new HashMap<>();
    /**
     * Circles keyed by the System.currentTimeMillis string taken when drawCircle ran.
     */
    HashMap<String, Circle> mCircles = new HashMap<>();
    /**
     * Polylines keyed by creation time in milliseconds, the same as mCircles. The multi-colour
     * drawLine adds many segments in one call and keys each by its SDK polyline id instead.
     */
    HashMap<String, Polyline> mPolylines = new HashMap<>();

    /**
     * Last zoom seen by the camera-move-started handler. It starts at 0, so the first move with
     * any real zoom counts as a change.
     */
    float zoomLevel = 0;
    private Marker mMyLocationMarker;
    /**
     * Last marker clicked while a marker listener was set. showInfoWindow and hideInfoWindow act
     * on this marker.
     */
    private Marker LatitudestSelectedMarker;

    /**
     * Tag id to marker for batch markers from addMoreMarker. mManyMarkers holds the reverse
     * mapping, and the two are always updated together.
     */
    private LongSparseArray<Marker> mMarkerList = new LongSparseArray<>();
    /**
     * Marker to tag id. It is a ConcurrentHashMap so addMoreMarker can remove entries while it
     * iterates over entrySet without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<Marker, Long> mManyMarkers = new ConcurrentHashMap<>();
    /**
     * Changed only by the click handler, showInfoWindow and hideInfoWindow. A window the SDK
     * closes on its own leaves this flag unchanged.
     */
    private boolean isInfoWindowShowing = false;
    /**
     * Non-null only while cluster mode is on. Marker clicks then go to it, and addMoreMarker
     * clears it to leave cluster mode.
     */
    private ClusterManager mClusterManager;

    public GoogleMapView(Context context) {
        mContext = context;
    }

    @Override
    public ViewGroup createMapView(Context context, Bundle savedInstanceState, final OnMapLoadListener loadListener) {
        mMapView = new MapView(context);
        // With no saved state the MapView gets a null bundle and starts fresh.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        // The MapView needs onCreate before getMapAsync and the later lifecycle calls.
        mMapView.onCreate(mapViewBundle);

        // The ready callback runs later on the main thread. Until it does, mGoogleMap is null and
        // calls that use it without checkReady will fail.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                uiSettings = mGoogleMap.getUiSettings();
                // Rotation and tilt are turned off, so bearing stays at north. The heading maths
                // in the animation code assumes this.
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);

                // Sets the starting zoom to 15 before any listener is attached.
                mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(15));

                //monitor the mark click
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // A hidden marker is one addMoreMarker hid when given an empty list. If a
                        // map-click listener exists, the click is reported as a map click and the
                        // SDK keeps its default handling. With no such listener, the click falls
                        // through to the cluster or batch handling below.
                        if (!marker.isVisible()) {
                            if (mOnMapClickListener != null) {
                                mOnMapClickListener.OnMapClick();
                                return false;
                            }
                        }
                        // In cluster mode the ClusterManager decides what the click means.
                        // Returning true stops the SDK's default centering and info window.
                        if (mClusterManager != null) {
                            mClusterManager.onMarkerClick(marker);
                            return true;
                        } else {
                            // Only batch markers have a tag. Markers from addMarker are missing
                            // from mManyMarkers, so the listener receives 0 for them.
                            Long l = mManyMarkers.get(marker);
                            if (mOnMarkerClickListener != null) {
                                mOnMarkerClickListener.onMarkerClick(l != null ? l : 0L);
                                LatitudestSelectedMarker = marker;
                                // The window is closed on click and the flag reset, so only an
                                // explicit showInfoWindow call opens it.
                                LatitudestSelectedMarker.hideInfoWindow();
                                isInfoWindowShowing = false;
                            }
                        }
                        // Returning false leaves the SDK's default click handling in place.
                        return false;
                    }
                });

                // monitor the course of the map click
                mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (mOnMapClickListener != null) {
                            mOnMapClickListener.OnMapClick();
                        }
                    }
                });

                mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reaseon) {
                        if (onMapTouchListener != null) {
                            // Only user gestures count as a touch. Moves started by the API or by
                            // animations do not.
                            if (reaseon == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                onMapTouchListener.onTouch();
                            }
                        }
                        // The position is read when a move starts, not when it ends, so the
                        // reported zoom and target are where the camera was at that moment.
                        CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
                        if (cameraPosition != null) {
                            // Status callbacks fire only when the zoom differs from the last one
                            // seen. For example, a pan at a steady zoom of 15 reports nothing.
                            if (zoomLevel != cameraPosition.zoom) {
                                zoomLevel = cameraPosition.zoom;
                                if (mOnMapStatusChangeListener != null) {
                                    mOnMapStatusChangeListener.onMapStatusChange(cameraPosition.zoom);
                                    LocationData locationData = new LocationData(cameraPosition.target.latitude,
                                            cameraPosition.target.longitude);
                                    // The finish callbacks are skipped when the target is exactly
                                    // latitude 0 and longitude 0.
                                    if (cameraPosition.target.latitude != 0 || cameraPosition.target.longitude != 0) {
                                        mOnMapStatusChangeListener.onMapStatusChangeFinish(locationData);
                                        mOnMapStatusChangeListener.onMapStatusChangeFinish(cameraPosition.zoom);
                                    }
                                }
                            }
                        }
                    }
                });
                // The load callback fires last, after every SDK listener is attached, so callers
                // can use the map from that point.
                if (loadListener != null) {
                    loadListener.onMapLoaded();
                }
            }
        });
        return mMapView;
    }

    @Override
    public void onPause() {
        // The MapView needs the host's lifecycle forwarded to it. Each forwarder skips the call
        // once onDestroy has nulled the view.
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

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Drops the view, map and context. After this, map calls on the object are no longer
        // usable.
        mContext = null;
        mMapView = null;
        mGoogleMap = null;
    }

    /**
     * Shows a toast and returns false while the map is not ready. Only setMapType,
     * setTrafficEnabled and zoomIn call it.
     */
    private boolean checkReady() {
        if (mGoogleMap == null) {
            ToastHelper.showToast(mContext.getResources().getString(R.string.map_not_ready));
            return false;
        }
        return true;
    }

    @Override
    public void setMapType(boolean isNormal) {
        // The false case picks hybrid, which is satellite imagery with roads and labels.
        if (!checkReady()) {
            return;
        }
        mGoogleMap.setMapType(isNormal ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_HYBRID);
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        if (!checkReady()) {
            return;
        }
        mGoogleMap.setTrafficEnabled(enabled);
    }

    /**
     * Does not call checkReady, so the map must already be ready.
     */
    @Override
    public void setZoom(float level) {
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(level));
    }

    @Override
    public void setCenter(LocationData locationData) {
        // The animation lasts 2 ms, which makes it an almost instant jump that still goes through
        // animateCamera.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(locationData.Latitude, locationData.Longitude)),
                2, null);
    }

    @Override
    public void setCenter(LocationData locationData, boolean isAnim) {
        if (isAnim) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(locationData.Latitude, locationData.Longitude)), 2, null);
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(locationData.Latitude, locationData.Longitude)));
        }
    }

    @Override
    public void setCenter(LocationData locationData, boolean isAnim, float zoomLevel) {
        if (isAnim) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationData.Latitude, locationData.Longitude),
                    zoomLevel), 2, null);
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationData.Latitude,
                    locationData.Longitude), zoomLevel));
        }
    }

    @Override
    public void setCenter(LocationData locationData, float zoomLevel) {
        // Always animates, using the same 2 ms camera animation.
        setCenter(locationData, true, zoomLevel);
    }

    @Override
    public void zoomIn(boolean isZoomIn) {
        if (!checkReady()) {
            return;
        }
        // Steps the zoom one level in or out.
        mGoogleMap.animateCamera(isZoomIn ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
    }

    @Override
    public void setMapBoundsAndCenter(LocationData locationData, int radius, boolean isAnimator) {
        // Converts meters to degrees: radius divided by the earth radius in meters gives radians,
        // times 180/π gives degrees. For example, 1000 m gives about 0.00899°. The same offset is
        // used for latitude and longitude, so at 60° latitude the box covers about half as many
        // meters east to west.
        double latLongsInter = (double) radius / 6371000 * (180 / Math.PI);
        try {
            LatLng northernmost = new LatLng(locationData.Latitude + latLongsInter, locationData.Longitude);
            LatLng farthestSouth = new LatLng(locationData.Latitude - latLongsInter, locationData.Longitude);
            LatLng farthestWest = new LatLng(locationData.Latitude, locationData.Longitude + latLongsInter);
            LatLng farthestEast = new LatLng(locationData.Latitude, locationData.Longitude - latLongsInter);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northernmost);
            builder.include(farthestSouth);
            builder.include(farthestWest);
            builder.include(farthestEast);

            LatLngBounds bounds = builder.build();
            // Padding is 10 px. This form of newLatLngBounds throws if the map has not been laid
            // out yet, and the catch below only prints that failure.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 10);
            if (isAnimator) {
                mGoogleMap.animateCamera(cameraUpdate);
            } else {
                mGoogleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setMapBoundsAndCenter(List<LocationData> locationDataList, LocationData locationData, int radius, boolean isAnimator) {
        try {
            double maxD = 0d;
            for (LocationData location : locationDataList) {
                // Finds the largest great-circle distance from the center to any point. NaN
                // results from getDistance, which can occur for identical points, are skipped.
                double d2 = getDistance(locationData, location);
                if (!Double.isNaN(d2)) {
                    if (d2 > maxD) {
                        maxD = d2;
                    }
                }
            }
            // Adds the margin. For example, a farthest point at 2000 m with radius 500 gives a
            // 2500 m half-width, about 0.0225°.
            maxD = maxD + radius;

            double latLongsInter = maxD / 6371000 * (180 / Math.PI);
            LatLng northernmost = new LatLng(locationData.Latitude + latLongsInter, locationData.Longitude);
            LatLng farthestSouth = new LatLng(locationData.Latitude - latLongsInter, locationData.Longitude);
            LatLng farthestWest = new LatLng(locationData.Latitude, locationData.Longitude + latLongsInter);
            LatLng farthestEast = new LatLng(locationData.Latitude, locationData.Longitude - latLongsInter);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northernmost);
            builder.include(farthestSouth);
            builder.include(farthestWest);
            builder.include(farthestEast);

            LatLngBounds bounds = builder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 10);
            if (isAnimator) {
                mGoogleMap.animateCamera(cameraUpdate);
            } else {
                mGoogleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMapBounds(List<LocationData> locationDataList, int maxX, int maxY, boolean isAnimator) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LocationData location : locationDataList) {
                LatLng latLng = new LatLng(location.Latitude, location.Longitude);
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            // Fits every point into a maxX by maxY pixel area with 100 px padding. An empty list
            // makes build() throw IllegalStateException, which the catch swallows, so the camera
            // does not move.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, maxX, maxY, 100);
            if (isAnimator) {
                mGoogleMap.animateCamera(cameraUpdate);
            } else {
                mGoogleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMyLocation(LocationData locationData) {
        // A null location is ignored.
        if (locationData != null) {
            if (mMyLocationMarker == null) {
                // The icon is an inflated layout rendered to a bitmap, and this happens only the
                // first time. Later calls only move the marker.
                BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromBitmap(viewToBitmap(android.view.View.inflate(mContext.getApplicationContext(), R.layout.baidu_mine_location, null)));
                MarkerOptions options = new MarkerOptions()
                        .zIndex(0)
                        .icon(locationIcon)
                        .position(new LatLng(locationData.Latitude, locationData.Longitude));
                // zIndex 0 keeps this marker under the animated markers, which use zIndex 2.
                mMyLocationMarker = mGoogleMap.addMarker(options);
            } else {
                mMyLocationMarker.setPosition(new LatLng(locationData.Latitude, locationData.Longitude));
            }
        }
    }

    @Override
    public void gpsToMap(LocationData locationData) {
    }

    //转化view到bitmap
    private Bitmap viewToBitmap(View view) {
        // UNSPECIFIED lets the view take its natural wrap size. Layout must come before the
        // drawing cache is built, or the bitmap would be 0×0.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Returns the view's cached bitmap, which the callers here pass to
        // BitmapDescriptorFactory.
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public double getDistance(LocationData locationData, LocationData locationData1) {
        double radLat1 = locationData.Latitude * (Math.PI / 180);
        double radLat2 = locationData1.Latitude * (Math.PI / 180);
        double radLng1 = locationData.Longitude * (Math.PI / 180);
        double radLng2 = locationData1.Longitude * (Math.PI / 180);
        // Spherical law of cosines with a 6371 km radius, in meters. Example: two points one
        // degree of latitude apart on one meridian give acos(cos 1°) = 0.017453 rad, about 111195
        // m. For identical points, rounding can push the acos argument just above 1, which gives
        // NaN. Callers check for NaN or let it become 0 when cast to long.
        double d2 = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)) * 6371 * 1000;
        return d2;
    }

    @Override
    public String addMarker(MarkerItem markerItem, int zindex, boolean isEnter) {
        // isEnter only changes the vertical anchor. The marker is untilted.
        return addOverlay(markerItem.locationData, markerItem.getBitmapDescriptorGmap(), 0, zindex, isEnter);
    }

    @Override
    public String addMarker(MarkerItem markerItem, int zindex, OnMarkerClickListener listener) {
        // Replaces the shared listener the SDK click handler calls. It receives 0 for markers
        // added this way, because they carry no tag.
        mOnMarkerClickListener = listener;
        return addOverlay(markerItem.locationData, markerItem.getBitmapDescriptorGmap(), 0, zindex, true);
    }


    @Override
    public String addMarker(LocationData locationData, int resid, int zindex) {
        return addOverlay(locationData, BitmapDescriptorFactory.fromResource(resid), 0, zindex, false);
    }

    @Override
    public String addMarker(LocationData locationData, int resid, float angen, int zindex) {
        // The angle is negated because SDK rotation is clockwise, so a positive angen turns the
        // icon counter-clockwise.
        return addOverlay(locationData, BitmapDescriptorFactory.fromResource(resid), -angen, zindex, false);
    }

    private String addOverlay(LocationData locationData, BitmapDescriptor resid, float angen, int zindex, boolean isEnter) {
        float y;
        // The anchor is a fraction of icon height. At 1.0 the bottom centre sits on the point; at
        // 0.7 the point is 70% of the way down the icon.
        if (isEnter) {
            y = 0.7f;
        } else {
            y = 1.0f;
        }
        MarkerOptions options = new MarkerOptions()
                .zIndex(zindex)
                .icon(resid)
                .anchor(0.5f, y)
                .rotation(angen)
                .position(new LatLng(locationData.Latitude, locationData.Longitude));
        Marker overlay = mGoogleMap.addMarker(options);
        // The SDK id doubles as the handle for removeMarker, cleanMarker and moveMarker.
        mMarkers.put(overlay.getId(), overlay);
        return overlay.getId();
    }

    @Override
    public void addMoreMarker(List<MarkerItem> markerItems, int zindex, OnMarkerClickListener listener) {
        addMoreMarker(markerItems, zindex, listener, false);
    }

    @Override
    public void addMoreMarker(List<MarkerItem> markerItems, int zindex, OnMarkerClickListener listener, boolean isEnter) {
        // Leaves cluster mode. Clearing the items and clustering again takes the cluster markers
        // off the map before the manager is dropped.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            mClusterManager = null;
        }
        // An empty list hides all batch markers instead of removing them. They keep their tags and
        // show again if a later call names those tags.
        if (markerItems.isEmpty()) {
            for (Marker marker : mManyMarkers.keySet()) {
                marker.setVisible(false);
            }
            return;
        }

        // The shared marker listener is replaced even when the new markers turn out to match the
        // existing ones.
        mOnMarkerClickListener = listener;

        List<MarkerOptions> options = new ArrayList<>();

        List<Long> longs = new ArrayList<>();
        List<Long> longsCluster = new ArrayList<>();
        for (MarkerItem markerItem : markerItems) {
            if (markerItem == null) {
                continue;
            }
            // Reconciles by tag id. For example, with tags {1,2} shown and a call with {2,3}: 2 is
            // reused, 3 is queued for creation, and 1 is removed below. Tag ids should be unique
            // within a call, because new markers are added only after the loop and a repeated id
            // would get a second marker.
            Marker marker = mMarkerList.get(markerItem.tagId);
            if (marker == null) {
                float y;
                if (isEnter) {
                    y = 0.7f;
                } else {
                    y = 1.0f;
                }
                MarkerOptions option = new MarkerOptions()
                        .zIndex(zindex)
                        .icon(markerItem.getBitmapDescriptorGmap())
                        .rotation(markerItem.rotate)
                        .anchor(0.5f, y)
                        .position(markerItem.getPositionGmap());
                options.add(option);
                longs.add(markerItem.tagId);
            } else {
                // Without needChange a reused marker keeps its old position and icon and is only
                // made visible again.
                if (markerItem.needChange) {
                    marker.setVisible(true);
                    marker.setPosition(markerItem.getPositionGmap());
                    marker.setIcon(markerItem.getBitmapDescriptorGmap());
                } else {
                    marker.setVisible(true);
                }
            }
            // Holds every tag in this request, both reused and new, for the removal pass.
            // contains() is a linear scan, so the pass costs markers × items.
            longsCluster.add(markerItem.tagId);
        }

        Set<Map.Entry<Marker, Long>> entries = mManyMarkers.entrySet();
        // Removes each batch marker whose tag is missing from the request: from both indexes and
        // from the map.
        for (Map.Entry<Marker, Long> entry : entries) {
            if (!longsCluster.contains(entry.getValue())) {
                mManyMarkers.remove(entry.getKey());
                mMarkerList.remove(entry.getValue());
                entry.getKey().remove();
            }
        }

        // New markers are added last. options and longs were filled in step, so index i pairs each
        // option with its tag.
        for (int i = 0; i < options.size(); i++) {
            Marker marker = mGoogleMap.addMarker(options.get(i));
            mManyMarkers.put(marker, longs.get(i));
            mMarkerList.put(longs.get(i), marker);
        }
    }

    @Override
    public boolean removeMarker(String markerId) {
        // Looks only in mMarkers, so batch, circle and line handles return false.
        Marker marker = mMarkers.get(markerId);
        if (marker != null) {
            marker.remove();
            mMarkers.remove(markerId);
            return true;
        }
        return false;
    }

    @Override
    public boolean cleanMarker(String markerId) {
        Marker marker = mMarkers.get(markerId);
        if (marker != null) {
            marker.remove();
            mMarkers.remove(markerId);
            // Also drops the animation marker reference, whichever marker was removed, so
            // initAnimation creates a new one next time.
            mAnimaMarker = null;
            return true;
        }
        return false;
    }

    @Override
    public void moveMarker(String markerId, LocationData locationData) {
        // Unknown ids are ignored. The marker keeps its icon and rotation.
        Marker marker = mMarkers.get(markerId);
        if (marker != null) {
            marker.setPosition(new LatLng(locationData.Latitude, locationData.Longitude));
        }
    }

    @Override
    public void moveMarker(String markerId, MarkerItem markerItem) {
        Marker marker = mMarkers.get(markerId);
        if (marker != null) {
            marker.setIcon(markerItem.getBitmapDescriptorGmap());
            marker.setPosition(markerItem.getPositionGmap());
        }
    }

    @Override
    public String addMarkerAnim(LocationData locationData, int[] resid, int zindex) {
        return "";
    }
    /**
     * Switches to cluster mode. initCluster either empties the current manager or builds a new
     * one, then every item is added and clustered at once.
     */
    @Override
    public void addMoreMarkerGather(List<MarkerItem> markerItems, final OnMarkerClickListener listener) {
        initCluster(listener);
        mClusterManager.addItems(markerItems);
        mClusterManager.cluster();

    }

    private void initCluster(final OnMarkerClickListener listener) {
        // With a manager already present, only its items are reset. Its click listeners stay, so
        // the listener from the first call remains in effect.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            return;
        }

        // Batch markers are removed and both indexes emptied, so they do not sit on the map next
        // to the cluster markers.
        Set<Marker> markers = mManyMarkers.keySet();
        for (Marker marker : markers) {
            marker.remove();
        }
        mMarkerList.clear();
        mManyMarkers.clear();

        mClusterManager = new ClusterManager(mContext, mGoogleMap);
        // The manager gets the camera idle and move events so it can recluster as the view
        // changes. These replace any earlier listeners of those kinds on the map.
        mGoogleMap.setOnCameraIdleListener(mClusterManager);
        mGoogleMap.setOnCameraMoveListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(new OnClusterClickListener<MarkerItem>() {
            @Override
            public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                try {
                    // Fits the camera to the bounds of the cluster's items.
                    List<MarkerItem> items = (List<MarkerItem>) cluster.getItems();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (ClusterItem item : items) {
                        builder = builder.include(item.getPositionGmap());
                    }
                    LatLngBounds latLngBounds = builder.build();
                    // Items within 0.0002° of each other on both axes, about 22 m of latitude,
                    // would sit on top of each other at any fitted zoom. So the camera centres on
                    // them and zooms in one step instead.
                    if (Math.abs(latLngBounds.northeast.longitude - latLngBounds.southwest.longitude) < 0.0002 &&
                            Math.abs(latLngBounds.northeast.latitude - latLngBounds.southwest.latitude) < 0.0002) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLngBounds.northeast));
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                    } else {

                        // Otherwise the cluster is fitted with 200 px padding.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                        mGoogleMap.animateCamera(cameraUpdate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true stops the SDK's default click handling for cluster markers.
                return true;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new OnClusterItemClickListener<MarkerItem>() {
            @Override
            public boolean onClusterItemClick(MarkerItem item) {
                // Reports the item's tag id. Returning false leaves the SDK's default marker
                // handling in place.
                listener.onMarkerClick(item.tagId);
                return false;
            }
        });
    }

    @Override
    public void showInfoWindow(final View viewWindow, LocationData locationData, final List<Long> list) {
        // The adapter is set for the whole map. It returns the custom view only for batch markers
        // whose tag is in list.
        GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                Long l = mManyMarkers.get(marker);
                boolean containsKey = list.contains(l);
                if (!containsKey) {
                    // Returning null makes the SDK call getInfoContents. That also returns null
                    // here, so the SDK's default window is used.
                    return null;
                }
                return viewWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        };
        mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);
        // Opens the window only on the last clicked marker. Without a previous click, only the
        // adapter is set.
        if (LatitudestSelectedMarker != null) {
            LatitudestSelectedMarker.showInfoWindow();
            isInfoWindowShowing = true;
        }
    }

    @Override
    public void hideInfoWindow() {
        // Does nothing if no marker has been clicked yet.
        if (LatitudestSelectedMarker != null) {
            LatitudestSelectedMarker.hideInfoWindow();
            isInfoWindowShowing = false;
        }
    }

    @Override
    public boolean isInfoWindowShow() {
        return isInfoWindowShowing;
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener onMapStatusChangeListener) {
        mOnMapStatusChangeListener = onMapStatusChangeListener;
    }

    @Override
    public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
        this.onMapTouchListener = onMapTouchListener;
    }

    @Override
    public String drawCircle(LocationData locationData, int radius, int resid) {
        // resid is used as the fill colour value, and the stroke width is 0, so only the fill
        // shows. radius is in meters.
        CircleOptions options = new CircleOptions()
                .fillColor(resid)
                .center(new LatLng(locationData.Latitude, locationData.Longitude))
                .radius(radius)
                .strokeWidth(0);
        Circle circle = mGoogleMap.addCircle(options);
        // The handle is the creation time in milliseconds as a string.
        String k = String.valueOf(System.currentTimeMillis());
        mCircles.put(k, circle);
        return k;
    }

    @Override
    public void moveCircle(String markerId, LocationData locationData, int resid) {
        Circle circle = mCircles.get(markerId);
        // Unknown handles are ignored, with no error.
        if (circle == null) return;
        circle.setCenter(new LatLng(locationData.Latitude, locationData.Longitude));
        // Every value except the -1 sentinel changes the fill.
        if (resid != -1) {
            circle.setFillColor(resid);
        }
    }

    @Override
    public void moveCircle(String markerId, int radius, LocationData locationData) {
        Circle circle = mCircles.get(markerId);
        if (circle == null) return;
        circle.setCenter(new LatLng(locationData.Latitude, locationData.Longitude));
        // The fill colour stays as it was.
        circle.setRadius(radius);
    }

    @Override
    public void moveCircle(String markerId, LocationData locationData) {
        // Passes the -1 value, so only the centre moves.
        moveCircle(markerId, locationData, -1);
    }

    @Override
    public void removeCircle(String markerId) {
        Circle circle = mCircles.get(markerId);
        if (circle != null) {
            circle.remove();
            mCircles.remove(markerId);
        }
    }

    @Override
    public String drawLine(List<LocationData> listLocation, int lineColor) {
        return drawLine(listLocation, lineColor, 8);
    }

    @Override
    public String drawLine(List<LocationData> mlocation, int colour, int width) {
        // Fewer than two points draws nothing and returns an empty handle.
        if (mlocation == null || mlocation.size() <= 1) return "";

        List<LatLng> list = new ArrayList<>();
        for (LocationData l : mlocation) {
            list.add(new LatLng(l.Latitude, l.Longitude));
        }

        PolylineOptions options = new PolylineOptions()
                .width(width)
                .color(colour)
                .addAll(list);
        Polyline polyline = mGoogleMap.addPolyline(options);
        // The handle is the creation time string, usable with moveLine and removeLine.
        String k = String.valueOf(System.currentTimeMillis());
        mPolylines.put(k, polyline);
        return k;
    }

    @Override
    public String drawLine(List<LocationData> mlocation, List<Integer> colour, int width) {
        if (mlocation == null || mlocation.size() <= 1) return "";
        RoundCap roundCap = new RoundCap();
        // the index advances inside the segment's second point
        for (int i = 0; i < mlocation.size() - 1; ) {
            // Segment i runs from point i to point i+1 in colour.get(i), so colour needs at least
            // size-1 entries. For example, 4 points make 3 segments using colours 0, 1 and 2. Java
            // evaluates arguments left to right, so the Longitude lookup already sees the
            // incremented i.
            PolylineOptions options = new PolylineOptions()
                    .width(width)
                    .color(colour.get(i))
                    .add(new LatLng(mlocation.get(i).Latitude, mlocation.get(i).Longitude),
                            new LatLng(mlocation.get(++i).Latitude, mlocation.get(i).Longitude));
            Polyline polyline = mGoogleMap.addPolyline(options);
            // Round joints and caps make the separate segments look like one continuous line.
            polyline.setJointType(JointType.ROUND);
            polyline.setStartCap(roundCap);
            polyline.setEndCap(roundCap);
            // Segments are keyed by SDK polyline id, which is never returned to the caller. They
            // go away only through removeLine or removeAllLine.
            mPolylines.put(polyline.getId(), polyline);
        }
        // Always returns an empty handle, because no single key covers all the segments.
        return "";
    }

    public int getStrokeColor(double val) {
        // Four fixed bands: below 30, below 60, below 90, and everything else. For example, 59.9
        // falls in the second band and 60 in the third. NaN fails every test and gets the last
        // colour.
        if (val < 30) {

            return Color.parseColor("#02be02");
        } else if (val < 60) {

            return Color.parseColor("#409fff");
        } else if (val < 90) {

            return Color.parseColor("#ff8000");
        } else {

            return Color.parseColor("#ea0101");

        }
    }

    @Override
    public void moveLine(String markerId, List<LocationData> mlocationData) {
        moveLine(markerId, mlocationData, -1);
    }

    @Override
    public void moveLine(String markerId, List<LocationData> mlocationData, int colour) {
        // Fewer than two points or an unknown handle leaves the line unchanged.
        if (mlocationData == null || mlocationData.size() <= 1) return;
        Polyline polyline = mPolylines.get(markerId);
        if (polyline == null) return;
        List<LatLng> list = new ArrayList<>();
        for (LocationData l : mlocationData) {
            list.add(new LatLng(l.Latitude, l.Longitude));
        }
        // Replaces the whole point list at once.
        polyline.setPoints(list);
        // Every colour except the -1 sentinel is applied.
        if (colour != -1) {
            polyline.setColor(colour);
        }
    }

    @Override
    public void removeLine(String markerId) {
        Polyline polyline = mPolylines.get(markerId);
        if (polyline != null) {
            // After the keyed line, removeAllLine runs anyway, so any removeLine call clears every
            // polyline in mPolylines. animLine, mJumpLine, movingLine and the route line are not
            // in that table and stay.
            if (mPolylines.get(markerId) != null) {
                mPolylines.get(markerId).remove();
            }
            mPolylines.remove(markerId);
        }
        removeAllLine();
    }

    public void removeAllLine() {
        if (mPolylines != null) {
            Set<String> set = mPolylines.keySet();
            for (String id : set) {
                // Each line is removed from the map while iterating. The table is cleared only
                // afterwards, because removing from a HashMap during keySet iteration would throw.
                mPolylines.get(id).remove();
            }
            mPolylines.clear();
        }
    }

    @Override
    public void initAnimation(LocationData from, LocationData to, int resIcon, AnimationListener animationListener, int speed, int lineColor, boolean isFollowLocation) {
        initAnimation(from, to, resIcon, 0, animationListener, speed, lineColor, 7, isFollowLocation);
    }

    @Override
    public void initAnimation(LocationData from, final LocationData to, int resIcon, float iconRotate, final AnimationListener animationListener, final int speed, final int lineColor, final int lineWidth, final boolean isFollowLocation) {
        if (mGoogleMap == null) {
            return;
        }

        // The marker is created once with this icon and rotation. On later calls the existing
        // marker is reused where it stands, and the icon and rotation arguments are ignored.
        if (mAnimaMarker == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(from.Latitude, from.Longitude))
                    .anchor(0.5f, 0.5f)
                    .zIndex(2)
                    .rotation(-iconRotate)
                    .icon(BitmapDescriptorFactory.fromResource(resIcon));
            mAnimaMarker = mGoogleMap.addMarker(options);
        }

        // The trail starts at from and gains one interpolated point per animation frame.
        final List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(new LatLng(from.Latitude, from.Longitude));

        if (isFollowLocation) {
            // atan2 of the longitude and latitude deltas gives a compass heading in degrees, with
            // 0 north and 90 east, clockwise like SDK rotation. For example, (0,0) to (0,1) gives
            // 90. Degrees of longitude and latitude are treated as equal lengths.
            float rotat = (float) (Math.atan2(to.Longitude - from.Longitude, to.Latitude - from.Latitude) * (180 / Math.PI));
            // A heading of exactly 0, meaning due north or no movement, keeps the previous
            // rotation.
            if (rotat != 0f) {
                mAnimaMarker.setRotation(rotat);
            }
        }

        double dis = getDistance(from, to);
        float zoom = 15;
        try {
            zoom = mGoogleMap.getCameraPosition().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Duration in ms is distance × 1000 ÷ (speed × 14 ÷ zoom), so zooming out shortens it.
        // Example: 100 m at speed 50 and zoom 14 gives 2000, capped below to 1500; at zoom 7 it
        // gives 1000. Identical points give 0 or NaN, and both become 0 as a long.
        long duration2 = (long) ((dis * 1000) / (speed * (14 / zoom)));
        long duration = 0;
        // Speed 100 is a special case with a fixed 9000 ms duration and no 1500 ms cap.
        if (speed == 100) {
            duration = 9000;
        } else {
            if (duration2 > 1500) {
                duration = 1500;
            } else {
                duration = duration2;
            }
        }

        // Linear interpolation of latitude and longitude, not a great-circle path. The animator is
        // only built here; startAnimation starts it.
        mAnimator = ValueAnimator.ofObject(new TypeEvaluator<LocationData>() {
            @Override
            public LocationData evaluate(float fraction, LocationData startValue, LocationData endValue) {
                LocationData location = new LocationData();
                location.Latitude = startValue.Latitude + (endValue.Latitude - startValue.Latitude) * fraction;
                location.Longitude = startValue.Longitude + (endValue.Longitude - startValue.Longitude) * fraction;
                return location;
            }
        }, from, to);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame gives the interpolated position, which is added to the trail before
                // the camera and marker are updated.
                LocationData temp = (LocationData) animation.getAnimatedValue();
                LatLng latlng = new LatLng(temp.Latitude, temp.Longitude);
                latLngs.add(latlng);
                if (latLngs.size() < 2) {
                    return;
                }

                try {
                    Projection projection = mGoogleMap.getProjection();
                    Point point = projection.toScreenLocation(latlng);
                    // The bottom 100 px are treated as off-screen. When the point leaves this area
                    // the camera recentres on it, and projection errors are ignored.
                    int mHeight = mMapView.getHeight() - 100;
                    int mWidth = mMapView.getWidth();
                    if (point.x < 0 || point.x > mWidth || point.y < 0 || point.y > mHeight) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
                    }
                } catch (Exception e) {
                }

                // The trail is added as a polyline on the first frame and then replaced as a whole
                // on each later frame.
                if (animLine == null) {
                    PolylineOptions options = new PolylineOptions()
                            .width(lineWidth)
                            .color(lineColor)
                            .addAll(latLngs).zIndex(1);
                    if (mGoogleMap == null) {
                        return;
                    }
                    animLine = mGoogleMap.addPolyline(options);
                } else {
                    animLine.setPoints(latLngs);
                }

                // Moves the marker after the trail, so both match the same frame.
                if (mAnimaMarker != null) {
                    mAnimaMarker.setPosition(latlng);
                }

            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The trail lasts only for the run; the marker stays where the animation left it.
                // stopAnimation calls end(), which sets the final value and also reaches this
                // handler.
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

    @Override
    public void jumpToPoint(List<LocationData> mLocationData, int i, int lineColor, boolean isFollowLocation) {
        jumpToPoint(mLocationData, i, lineColor, 7, isFollowLocation);
    }

    @Override
    public String jumpToPoint(List<LocationData> mLocationData, int i, int lineColor, int lineWidth, boolean isFollowLocation) {
        // Needs the marker from initAnimation and at least two points; otherwise it returns null
        // and does nothing. i must be a valid index.
        if (mAnimaMarker == null || mLocationData.size() < 2) {
            return null;
        }
        LocationData last;
        LocationData current = mLocationData.get(i);
        mAnimaMarker.setPosition(new LatLng(current.Latitude, current.Longitude));
        // At index 0 there is no previous point, so the heading uses points 0→1. Otherwise it uses
        // i-1→i.
        if (i < 1) {
            current = mLocationData.get(i + 1);
            last = mLocationData.get(i);
        } else {
            last = mLocationData.get(i - 1);
        }
        if (isFollowLocation) {
            float rotat = (float) (Math.atan2(current.Longitude - last.Longitude, current.Latitude - last.Latitude) * (180 / Math.PI));
            if (rotat != 0f) {
                mAnimaMarker.setRotation(rotat);
            }
        }

        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }

        // Jumping to index 0 clears the drawn path. Any later index redraws the path from point 0
        // through point i.
        if (i < 1) {
            if (mJumpLine != null) {
                mJumpLine.remove();
                mJumpLine = null;
            }
            return null;
        } else {
            // subList end is exclusive, so i+1 includes point i. For example, i=3 draws points 0
            // to 3.
            List<LocationData> subList = mLocationData.subList(0, i + 1);
            List<LatLng> latLngs = new ArrayList<>();
            for (LocationData l : subList) {
                latLngs.add(new LatLng(l.Latitude, l.Longitude));
            }
            if (mJumpLine == null) {
                PolylineOptions options = new PolylineOptions()
                        .width(lineWidth)
                        .color(lineColor)
                        .addAll(latLngs).zIndex(1);
                if (mGoogleMap != null) {
                    mJumpLine = mGoogleMap.addPolyline(options);
                }
            } else {
                mJumpLine.setPoints(latLngs);
            }
        }

        // Registers the animation marker under its SDK id, so removeMarker or cleanMarker can take
        // it off the map with the returned handle.
        mMarkers.put(mAnimaMarker.getId(), mAnimaMarker);
        return mAnimaMarker.getId();
    }

    @Override
    public void startAnimation() {
        if (mAnimator != null) {
            // Does nothing until initAnimation has built an animator.
            mAnimator.start();
        }
    }

    @Override
    public void stopAnimation() {
        if (mAnimator != null) {
            // end() jumps to the final position and runs the end listener, so the trail is removed
            // and animationEnd is reported.
            mAnimator.end();
        }
    }

    @Override
    public void cleanAnimation() {
        // Removes both animation lines but leaves the marker, so the next run reuses it.
        if (mJumpLine != null) {
            mJumpLine.remove();
            mJumpLine = null;
        }
        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }
    }

    /**
     * Drives movingMarker along the point list. It is built by initNewAnim and started, stopped or
     * destroyed by the methods below.
     */
    private MovingPointOverlay movingPointOverlay;
    private Marker movingMarker;
    private Polyline movingLine;
    /**
     * The full point list from the last initNewAnim. setProgress indexes into it.
     */
    private List<LocationData> mPoints;
    /**
     * Whether setProgress rotates the marker to face the path.
     */
    private boolean hasRadian;

    @Override
    public void initNewAnim(List<LocationData> pointsAll, int resId, float iconRotate, final int speed, final NewAnimListener newAnimListener, final int currentIndex, boolean isFollowLocation) {
        initNewAnim(pointsAll, resId, iconRotate, speed, newAnimListener, currentIndex, 7, 0, isFollowLocation);
    }

    @Override
    public void initNewAnim(List<LocationData> pointsAll, int resId, float iconRotate, final int speed, final NewAnimListener newAnimListener, final int currentIndex, int lineWidth, int duration, boolean isFollowLocation) {
        initNewAnim(pointsAll, resId, iconRotate, speed, newAnimListener, currentIndex, lineWidth, duration, isFollowLocation, 0);
    }

    @Override
    public void initNewAnim(List<LocationData> pointsAll, int resId, float iconRotate, final int speed, final NewAnimListener newAnimListener, final int currentIndex, final int lineWidth, int duration, boolean isFollowLocation, int lineColor) {
        // resId 0 means no icon, and the whole animation is skipped. lineColor is forwarded to
        // the view-based overload.
        if (resId == 0) {
            return;
        }
        // Renders resId through an ImageView layout, then uses the view-based form with a centred
        // anchor.
        ImageView view = (ImageView) android.view.View.inflate(mContext, R.layout.view_amap_image, null);
        view.setImageResource(resId);
        initNewAnim(pointsAll, view, iconRotate, speed, newAnimListener, currentIndex, lineWidth, duration, isFollowLocation, lineColor, true);
    }

    @Override
    public void initNewAnim(final List<LocationData> pointsAll, View resView, float iconRotate, final int speed, final NewAnimListener newAnimListener, final int currentIndex, final int lineWidth, int duration, boolean isFollowLocation, final int lineColor, boolean isUnLocation) {
        // Fewer than two points leaves everything unchanged.
        if (pointsAll.size() < 2) {
            return;
        }
        hasRadian = isFollowLocation;
        mPoints = pointsAll;
        LatLng startLatLng = new LatLng(pointsAll.get(0).Latitude, pointsAll.get(0).Longitude);
        // The marker is created once from a snapshot of resView. Later calls reuse it and ignore
        // the new view, rotation and anchor.
        if (movingMarker == null) {
            BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromBitmap(viewToBitmap(resView));
            MarkerOptions options = new MarkerOptions()
                    .position(startLatLng)
                    .anchor(0.5f, isUnLocation ? 0.5f : 1f)
                    .zIndex(2)
                    .rotation(iconRotate)
                    .icon(locationIcon);
            movingMarker = mGoogleMap.addMarker(options);
        }
        List<LatLng> latLngs = new ArrayList<>();
        long duration2 = 0;
        // Holds the previous point, so each step measures one path segment.
        LocationData tempLocationData = pointsAll.get(0);
        float zoom = 15;
        try {
            zoom = mGoogleMap.getCameraPosition().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < pointsAll.size(); i++) {
            LocationData locationData = pointsAll.get(i);
            latLngs.add(new LatLng(locationData.Latitude, locationData.Longitude));
            // Durations are summed only for segments from the one ending at currentIndex onward.
            // Each segment uses the initAnimation formula, capped at 1500 ms. Example: zoom 14,
            // speed 50, segments of 100 m and 300 m after index 0 give 1500 + 1500 = 3000 ms; the
            // i=0 step measures a point to itself and adds 0.
            if (i >= currentIndex) {
                if (duration == 0) {
                    double dis = getDistance(tempLocationData, locationData);
                    // A NaN distance becomes 0 ms when cast, so that segment adds nothing.
                    if (Double.isNaN(dis)) {
                        locationData = tempLocationData;
                    }
                    long duration1 = (long) ((dis * 1000) / (speed * (14 / zoom)));

                    if (duration1 > 1500) {
                        duration1 = 1500;
                    }
                    duration2 = duration1 + duration2;
                }
            }
            tempLocationData = locationData;
        }
        // A non-zero duration argument overrides the computed total.
        if (duration != 0) {
            duration2 = duration;
        }
        // A new overlay is built on every call, for the marker and the remaining points from
        // currentIndex onward.
        movingPointOverlay = new MovingPointOverlay(mMapView, movingMarker, mContext);
        movingPointOverlay.enableRotate(isFollowLocation);
        //设置所有的经纬度集合，大于1个的时候才初始化,这个点到终点的，车标平移是  根据当前距离生成的动画时长，执行 滑动动画
        movingPointOverlay.setPoints(latLngs.subList(currentIndex, latLngs.size()));
        movingPointOverlay.setTotalDuration(duration2);
        // temp remembers the last reported index, so animationEnd fires once per index change and
        // not on every callback.
        movingPointOverlay.setMoveListener(new MovingPointOverlay.MoveListener() {
            int temp = 0;

            @Override
            public void move(int i, LatLng latLng) {
                // Moves the overlay's index onto pointsAll by adding currentIndex + 1. For
                // example, with currentIndex 5, callback index 0 becomes 6. Progress is reported
                // only while that index is valid in mPoints.
                int finalJ = i + (currentIndex + 1);
                if (mPoints.size() > finalJ) {
                    newAnimListener.progress(finalJ);
                }
                // animationEnd fires when the index first reaches the last point of pointsAll.
                if (finalJ != temp) {
                    temp = finalJ;
                    int size = pointsAll.size();
                    if (temp == size - 1) {
                        newAnimListener.animationEnd();
                    }
                }


                // Same off-screen check as initAnimation, but recentres with a 10 ms animation.
                // Projection errors are ignored.
                try {
                    Projection projection = mGoogleMap.getProjection();
                    Point point = projection.toScreenLocation(latLng);
                    int mHeight = mMapView.getHeight() - 100;
                    int mWidth = mMapView.getWidth();
                    if (point.x < 0 || point.x > mWidth || point.y < 0 || point.y > mHeight) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 10, null);
                    }
                } catch (Exception e) {
                }

                // The trail is every point before finalJ plus the marker's current position, so it
                // ends exactly under the marker.
                List<LatLng> latLngs1 = new ArrayList<>();
                latLngs1.addAll(latLngs.subList(0,finalJ));
                latLngs1.add(latLng);
                if (movingLine == null) {
                    // lineColor 0 means no trail. A non-zero value draws the trail in lineColor.
                    if (mGoogleMap == null || lineColor == 0){
                        return;
                    }
                    PolylineOptions options = new PolylineOptions()
                            .width(lineWidth)
                            .color(lineColor)
                            .addAll(latLngs1).zIndex(1);
                    movingLine = mGoogleMap.addPolyline(options);
                } else {
                    movingLine.setPoints(latLngs1);
                }

            }
        });
    }

    @Override
    public void startNewAnim() {
        if (movingPointOverlay != null) {
            movingPointOverlay.startSmoothMove();
        }
    }

    @Override
    public void stopNewAnim(boolean isDestroy) {
        // Destroying drops the overlay, so startNewAnim does nothing until initNewAnim runs again.
        // Otherwise the overlay is only stopped and keeps its state.
        if (movingPointOverlay != null) {
            if (isDestroy) {
                movingPointOverlay.destroy();
                movingPointOverlay = null;
            } else {
                movingPointOverlay.stopMove();
            }
        }
    }

    @Override
    public void setProgress(int pos) {
        // Needs a previous initNewAnim. pos must be a valid index, and the marker must exist.
        if (mPoints == null || mPoints.isEmpty()) {
            return;
        }
        // Puts the marker directly on point pos, with no animation.
        LocationData current = mPoints.get(pos);
        movingMarker.setPosition(new LatLng(current.Latitude, current.Longitude));

        LocationData last;
        if (pos < 1) {
            current = mPoints.get(pos + 1);
            last = mPoints.get(pos);
        } else {
            last = mPoints.get(pos - 1);
        }

        // Same heading rule as jumpToPoint, applied only when rotation was enabled at init.
        float rotat = (float) (Math.atan2(current.Longitude - last.Longitude, current.Latitude - last.Latitude) * (180 / Math.PI));
        if (rotat != 0f) {
            if (hasRadian) {
                movingMarker.setRotation(rotat);
            }
        }

        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i <= pos; i++) {
            LocationData locationData = mPoints.get(i);
            latLngs.add(new LatLng(locationData.Latitude, locationData.Longitude));
        }
        // At pos 0 the single point is doubled, so the line still has two points.
        if (pos < 1) {
            latLngs.add(latLngs.get(0));
        }
        if (movingLine != null) {
            movingLine.setPoints(latLngs);
        }

    }

    @Override
    public void cleanNewAnim() {
        if (movingPointOverlay != null) {
            movingPointOverlay.destroy();
        }
        // Empties the batch marker indexes, because the clear below removes those markers;
        // addMoreMarker then creates them again instead of reusing removed ones.
        mMarkerList.clear();
        mManyMarkers.clear();
        movingPointOverlay = null;
        movingMarker = null;
        movingLine = null;
        mMyLocationMarker = null;
        googleRouteLine = null;
        googleRouteStartMarker = null;
        googleRouteEndMarker = null;
        // Removes everything from the map. The location marker and route fields are reset so they
        // are created again; entries still held in mMarkers, mCircles and mPolylines are left
        // pointing at removed objects.
        mGoogleMap.clear();
    }

    @Override
    public void initRoutePlanSerach(int resIdStart, int resIdEnd, int pathResId, RoutePlanListener routePlanListener) {

    }

    private Marker googleRouteStartMarker;
    private Marker googleRouteEndMarker;
    private Polyline googleRouteLine;

    @Override
    public void serachPlan(int startPoint, int endPoint, LocationData starLocation, LocationData endLocation, String routLine) {
        try {
            // routLine is in the encoded polyline format that PolyUtil decodes. An empty or
            // unreadable route fails at build() or earlier, and the catch only prints it.
            List<LatLng> decode = PolyUtil.decode(routLine);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : decode) {
                builder.include(latLng);
            }
            // Fits the whole route with 100 px padding before drawing it.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
            mGoogleMap.animateCamera(cameraUpdate);
            // The route line and its end markers are created together and then only updated.
            // serachPlanDestory removes them and clears the references, so the next call creates
            // them again.
            if (googleRouteLine == null) {
                PolylineOptions circleOptions = new PolylineOptions()
                        .width(8)
                        .color(Color.BLUE)
                        .addAll(decode).zIndex(1);
                googleRouteLine = mGoogleMap.addPolyline(circleOptions);

                //路线起始点
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(starLocation.Latitude, starLocation.Longitude))
                        .anchor(0.5f, 1.0f)
                        .zIndex(2)
                        .icon(BitmapDescriptorFactory.fromResource(startPoint));
                googleRouteStartMarker = mGoogleMap.addMarker(options);
                //路线的终点
                MarkerOptions options1 = new MarkerOptions()
                        .position(new LatLng(endLocation.Latitude, endLocation.Longitude))
                        .anchor(0.5f, 1.0f)
                        .zIndex(2)
                        .icon(BitmapDescriptorFactory.fromResource(endPoint));
                googleRouteEndMarker = mGoogleMap.addMarker(options1);
            } else {
                // Updates keep the start and end icons from the first call, and the new resource
                // ids are ignored.
                googleRouteLine.setPoints(decode);
                googleRouteStartMarker.setPosition(new LatLng(starLocation.Latitude, starLocation.Longitude));
                googleRouteEndMarker.setPosition(new LatLng(endLocation.Latitude, endLocation.Longitude));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void serachPlanDestory() {
        // Removes each piece and nulls its reference, so the next serachPlan draws a fresh route.
        if (googleRouteLine != null) {
            googleRouteLine.remove();
            googleRouteLine = null;
        }
        if (googleRouteStartMarker != null) {
            googleRouteStartMarker.remove();
            googleRouteStartMarker = null;
        }
        if (googleRouteEndMarker != null) {
            googleRouteEndMarker.remove();
            googleRouteEndMarker = null;
        }
    }




    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        // Also receives clicks on markers hidden by addMoreMarker.
        mOnMapClickListener = listener;
    }

    private PlacesClient placesClient;

    @Override
    public void searchAddress(String locationKeyword, String cityCode, OnSearchAddressListener listener) {

        // Filled inside the success callback and passed to the listener when results arrive.
        final List<Address> addressList = new ArrayList<>();
        final OnSearchAddressListener l = listener;
        // Initialize the SDK
        Places.initialize(mContext.getApplicationContext(), mContext.getResources().getString(R.string.googlemap_key));
        // Create a new Places client instance
        placesClient = Places.createClient(mContext);
        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // Use the builder to create a FindAutocompletePredictionsRequest.
        List<Place.Field> placeFields = new ArrayList<>();
        // These fields are collected but not passed to the autocomplete request built below.
        placeFields.add(Place.Field.ADDRESS);
        placeFields.add(Place.Field.LAT_LNG);
        placeFields.add(Place.Field.NAME);
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(token)
                .setQuery(locationKeyword);
        // The query is sent with only a fresh session token and the keyword. The result arrives
        // later through the task listeners.
        Task<FindAutocompletePredictionsResponse> responses = placesClient.findAutocompletePredictions(builder.build());
        responses.addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                // Each prediction becomes an Address with its primary text, secondary text and
                // place id. Coordinates are not included; searchPlaceIdForLatlon looks them up by
                // place id.
                for (AutocompletePrediction autocompletePrediction : response.getAutocompletePredictions()) {
                    Address address = new Address();
                    address.keyword = String.valueOf(autocompletePrediction.getPrimaryText(null));
                    address.address = String.valueOf(autocompletePrediction.getSecondaryText(null));
                    address.placeId = autocompletePrediction.getPlaceId();
                    LogUtil.e("response--- " + autocompletePrediction.toString());
                    addressList.add(address);
                }
                // Runs once with all predictions, and the list may be empty.
                l.success(addressList);
            }
        });
        responses.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any failure of the request is passed on as fail(), without the exception.
                l.fail();
            }
        });
    }

    @Override
    public void setMaxAndMinZoomLevel(float min, float max) {

    }

    @Override
    public void searchPlaceIdForLatlon(String placeId, final OnSearchPlaceIdForLanlonListener listener) {
        // Specify the fields to return.
        List<Place.Field> placeFields = new ArrayList<>();
        // Requests only the id and coordinates, so the Address passed back has only latitude and
        // longitude set.
        placeFields.add(Place.Field.ID);
        placeFields.add(Place.Field.LAT_LNG);
        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();
        // Initialises Places and creates a new client on each call, like searchAddress.
        Places.initialize(mContext.getApplicationContext(), mContext.getResources().getString(R.string.googlemap_key));
        // Create a new Places client instance.
        placesClient = Places.createClient(mContext);
        Task<FetchPlaceResponse> placeResponse = placesClient.fetchPlace(request);
        placeResponse.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                // Copies the fetched place's coordinates into a new Address for the listener.
                LatLng chat = fetchPlaceResponse.getPlace().getLatLng();
                Address address = new Address();
                address.latitude = chat.latitude;
                address.longitude = chat.longitude;
                listener.success(address);
            }
        });
        placeResponse.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ((ApiException) e).getStatusCode();
                listener.fail();
            }
        });
    }

    @Override
    public void clear() {

    }
}
