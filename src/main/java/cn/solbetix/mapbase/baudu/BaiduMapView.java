/*
 * Wraps the Baidu Android map SDK behind IMapView. createMapView builds the MapView and wires the
 * map-level callbacks, and later calls add, move and remove markers, circles and polylines through
 * string keys kept in one map per overlay kind. A separate many-marker path indexes markers both
 * by tag id and by Marker, so batch updates reuse existing markers and clicks report tag ids; a
 * ClusterManager path replaces it when grouped markers are requested. Two playback paths move a
 * marker along a track while drawing a trail: a ValueAnimator between two points (initAnimation,
 * then startAnimation) and a MovingPointOverlay over a point list (initNewAnim, then
 * startNewAnim). Most methods dereference mBaiduMap, so createMapView must run before them.
 * Driving-route and address-suggestion searches report back through callbacks.
 */
package cn.solbetix.mapbase.baudu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.solbetix.base.bean.Address;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.R;
import cn.solbetix.mapbase.baudu.clusterutil.clustering.ClusterManager;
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

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance owns one MapView and its BaiduMap. The fields below are the state shared by the
 * overlay methods, the SDK callbacks registered in createMapView and the two animation paths.
 */
public class BaiduMapView implements IMapView {

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private Context mContext;
    /**
     * Markers added one at a time, keyed by the SDK marker id that addOverlay and addMarkerAnim
     * return. jumpToPoint also registers the animation marker here. moveMarker, removeMarker and
     * cleanMarker look keys up only in this map.
     */
    HashMap<String, Marker> mMarkers = new HashMap<>();
    /**
     * Circles keyed by the millisecond string from freeTimeKey. Keys are unique only within this
     * map, so a circle and a line may share the same key.
     */
    HashMap<String, Circle> mCircles = new HashMap<>();
    /**
     * Polylines from drawLine, keyed the same way as mCircles.
     */
    HashMap<String, Polyline> mPolylines = new HashMap<>();
    /**
     * Tag id to marker index for addMoreMarker, kept in step with mManyMarkers so an incoming item
     * can find its existing marker.
     */
    private LongSparseArray<Marker> mMarkerList = new LongSparseArray<>();
    /**
     * Reverse index, marker to tag id, used by the marker-click callback. Being a
     * ConcurrentHashMap lets addMoreMarker remove entries while it iterates entrySet without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<Marker, Long> mManyMarkers = new ConcurrentHashMap<>();
    private InfoWindow mInfoWindow;
    /**
     * Tracks only shows and hides made through this class and through map clicks, because
     * isInfoWindowShow reads this flag rather than asking the SDK.
     */
    private boolean isInfoWindowShowing = false;
    /**
     * Built by initAnimation and run by startAnimation. Each initAnimation call replaces it.
     */
    private ValueAnimator mAnimator;
    /**
     * Created by the first initAnimation and reused by later calls. cleanMarker and cleanNewAnim
     * set it to null, so the next initAnimation adds a fresh marker.
     */
    private Marker mAnimaMarker;
    /**
     * Trail of the ValueAnimator run. It is removed when the animation ends, in jumpToPoint and in
     * cleanAnimation.
     */
    Polyline animLine;
    /**
     * Non-null means cluster mode: marker clicks are forwarded to it instead of being resolved
     * through mManyMarkers. addMoreMarker clears it and sets it back to null.
     */
    private ClusterManager mClusterManager;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    private RoutePlanSearch mRoutePlanSearch;
    /**
     * Created on the first successful setMyLocation and moved on later calls.
     */
    private Marker mMyLocationMarker;

    /**
     * Line drawn by jumpToPoint from the first point up to the chosen index.
     */
    private Polyline mJumpLine;
    /**
     * Trail of the MovingPointOverlay playback. It is created on the first move callback, so it
     * stays null when runColor is 0.
     */
    private Polyline movingLine;
    /**
     * True only when the last map status change started with reason value 1.
     * onMapStatusChangeFinish reports the new center only in that case.
     */
    boolean isHand = false;

    private LatLng end;

    /**
     * Built anew by each initNewAnim and driven by startNewAnim and stopNewAnim.
     */
    private MovingPointOverlay movingPointOverlay;
    /**
     * Reused across initNewAnim calls until cleanNewAnim resets it, so the icon, anchor and
     * rotation apply only when it is first created.
     */
    private Marker movingMarker;
    /**
     * Reference to the list passed to initNewAnim, kept so that setProgress can index into it.
     */
    private List<LocationData> mPoints;
    /**
     * Copied from initNewAnim so that setProgress rotates the marker only when playback was set up
     * to follow the heading.
     */
    private boolean hasRadian;

    /**
     * Runs SDK initialization with the given context. It has to happen before any MapView is
     * constructed in createMapView.
     */
    public BaiduMapView(Context context) {
        if (this.mContext == null) {
            mContext = context;
            SDKInitializer.initialize(mContext);
        }
    }

    /**
     * Creates the MapView and forwards the saved state to its onCreate. It turns off rotate and
     * overlook gestures, the zoom buttons and the scale bar, enables the location layer, limits
     * zoom to 4.5–21 and registers every SDK callback that feeds the listener fields. The returned
     * view is what the caller must place in its layout.
     */
    @Override
    public ViewGroup createMapView(Context context, Bundle savedInstanceState, OnMapLoadListener listener) {
        mMapView = new MapView(context);
        mMapView.onCreate(context, savedInstanceState);
        mBaiduMap = mMapView.getMap();
        //设置是否允许旋转手势
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        //设置是否允许俯视手势
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //去掉缩放控制控件
        mMapView.showZoomControls(false);
        //去掉缩放尺
        mMapView.showScaleControl(false);
        //允许mBaiduMap定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //设置缩放层级
        mBaiduMap.setMaxAndMinZoomLevel(21f, 4.5f);
        //地图加载完成监听
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                listener.onMapLoaded();
            }
        });
        //地图状态变化监听
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // Last zoom forwarded to the listener. It starts at 0, which is below the 4.5 minimum,
            // so the first status change always reports its zoom.
            float zoomLevel = 0;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if (mClusterManager != null) {
                    mClusterManager.onMapStatusChangeStart(mapStatus);
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                if (mClusterManager != null) {
                    mClusterManager.onMapStatusChangeStart(mapStatus, i);
                }

                // Records the reason for the change that is starting, so that
                // onMapStatusChangeFinish can decide whether to report the center.
                if (i == 1) {
                    isHand = true;
                } else {
                    isHand = false;
                }

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                if (mClusterManager != null) {
                    mClusterManager.onMapStatusChange(mapStatus);
                }

                // Forwards zoom only when it differs from the last value seen. For example,
                // panning at a steady zoom of 15 produces no onMapStatusChange calls to the
                // listener.
                if (zoomLevel != mapStatus.zoom) {
                    zoomLevel = mapStatus.zoom;
                    if (mOnMapStatusChangeListener != null) {
                        mOnMapStatusChangeListener.onMapStatusChange(mapStatus.zoom);
                    }
                }

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (mClusterManager != null) {
                    mClusterManager.onMapStatusChangeFinish(mapStatus);
                }
                // The center target is reported only for changes whose start reason was 1. Changes
                // made in code through setCenter and similar calls come with other reasons.
                if (isHand) {
                    if (mOnMapStatusChangeListener != null) {
                        LocationData locationData = new LocationData(mapStatus.target.latitude, mapStatus.target.longitude);
                        mOnMapStatusChangeListener.onMapStatusChangeFinish(locationData);
                    }
                }

                // Zoom is reported on every finish, whatever the reason.
                if (mOnMapStatusChangeListener != null) {
                    mOnMapStatusChangeListener.onMapStatusChangeFinish(mapStatus.zoom);
                }
            }
        });
        //mBaiduMap点击监听
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mOnMapClickListener != null) {
                    mOnMapClickListener.OnMapClick();
                }
                // mInfoWindow stays non-null after the window is hidden, so once any window has
                // been shown, every map click calls hideInfoWindow.
                if (mInfoWindow != null) {
                    mBaiduMap.hideInfoWindow();
                    isInfoWindowShowing = false;
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        //Marker点击监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // addMoreMarker hides markers instead of removing them when it gets an empty list,
                // so a tap on a hidden marker is turned into a map click. When no map-click
                // listener is set, the tap falls through to the normal marker path below.
                if (!marker.isVisible() && mOnMapClickListener != null) {
                    mOnMapClickListener.OnMapClick();
                    return false;
                }
                LogUtil.e(marker.getId() + " marker.isVisible() " + marker.isVisible());
                // In cluster mode the manager resolves the tap. Otherwise the tag id comes from
                // mManyMarkers, and a marker added through addMarker (not in that map) reports 0.
                if (mClusterManager != null) {
                    mClusterManager.onMarkerClick(marker);
                } else {
                    Long tagId = mManyMarkers.get(marker);
                    if (mOnMarkerClickListener != null) {
                        mOnMarkerClickListener.onMarkerClick(tagId != null ? tagId : 0L);
                    }
                }
                return false;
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
     * Releases the SDK view and drops the references. Methods that use mBaiduMap without a null
     * check throw NullPointerException after this.
     */
    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
        mBaiduMap = null;
        mContext = null;
    }

    /**
     * 设置地图模式
     *
     * @param isNormal true 普通 false 卫星
     */
    @Override
    public void setMapType(boolean isNormal) {
        // true selects the normal map type and false the satellite type.
        mBaiduMap.setMapType(isNormal ? BaiduMap.MAP_TYPE_NORMAL : BaiduMap.MAP_TYPE_SATELLITE);
    }

    /**
     * 是否显示是路况
     *
     * @param isTraffic
     */
    @Override
    public void setTrafficEnabled(boolean isTraffic) {
        mBaiduMap.setTrafficEnabled(isTraffic);
    }

    /**
     * 地图放大缩小
     *
     * @param zoom
     */
    @Override
    public void setZoom(float zoom) {
        // Builds a MapStatus carrying only the zoom and animates to it.
        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build());
        mBaiduMap.animateMapStatus(status);
    }

    /**
     * 显示Marker图标
     *
     * @param item
     * @param zIndex
     * @param isADS
     */
    @Override
    public String addMarker(MarkerItem item, int zIndex, boolean isADS) {
        // isADS only changes the vertical anchor (0.7 instead of 1.0) in addOverlay. Click
        // handling is whatever listener is already set.
        return addOverlay(item.locationData, item.getBitmapDescriptorBmap(), 0, zIndex, isADS);
    }

    /**
     * Replaces the shared mOnMarkerClickListener, which addMoreMarker also uses. The marker itself
     * goes into mMarkers, so outside cluster mode its clicks report tag id 0.
     */
    @Override
    public String addMarker(MarkerItem item, int zIndex, OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
        return addOverlay(item.locationData, item.getBitmapDescriptorBmap(), 0, zIndex, true);
    }

    /**
     * position is a drawable resource id, used as the icon with no rotation and the bottom-center
     * anchor.
     */
    @Override
    public String addMarker(LocationData data, int position, int zIndex) {
        return addOverlay(data, BitmapDescriptorFactory.fromResource(position), 0, zIndex, false);
    }

    /**
     * 显示Marker图标
     *
     * @param data
     * @param position
     * @param rotate
     * @param zIndex
     */
    @Override
    public String addMarker(LocationData data, int position, float rotate, int zIndex) {
        // Same as the overload above, but with a rotation angle passed to MarkerOptions.rotate.
        return addOverlay(data, BitmapDescriptorFactory.fromResource(position), rotate, zIndex, false);
    }

    /**
     * 显示Marker图标动画
     *
     * @param data
     * @param positions
     * @param zIndex
     */
    @Override
    public String addMarkerAnim(LocationData data, int[] positions, int zIndex) {
        // Each resource id becomes one frame. The SDK cycles through the frames with period 7, and
        // the anchor 0.5/0.2 puts the point near the top of the icon.
        List<BitmapDescriptor> giflist = new ArrayList<>();
        for (int position : positions) {
            giflist.add(BitmapDescriptorFactory.fromResource(position));
        }
        MarkerOptions option = new MarkerOptions()
                .zIndex(zIndex).icons(giflist).anchor(0.5f, 0.2f)
                .position(new LatLng(data.Latitude, data.Longitude))
                .period(7);
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        mMarkers.put(marker.getId(), marker);
        return marker.getId();
    }

    /**
     * Shared builder for single markers. An anchor x of 0.5 centers the icon horizontally. A y of
     * 1.0 places the icon's bottom edge on the point, and 0.7 places the point 70% of the way
     * down. The SDK id it returns is also the key in mMarkers.
     */
    private String addOverlay(LocationData data, BitmapDescriptor descriptor, float rotate, int zIndex, boolean isADMarker) {
        MarkerOptions option = new MarkerOptions()
                .zIndex(zIndex)
                .icon(descriptor)
                .anchor(0.5f, isADMarker ? 0.7f : 1.0f)
                .rotate(rotate)
                .position(new LatLng(data.Latitude, data.Longitude));
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        mMarkers.put(marker.getId(), marker);
        return marker.getId();
    }

    /**
     * 移动Marker
     *
     * @param markerKey
     * @param data
     */
    @Override
    public void moveMarker(String markerKey, LocationData data) {
        // Unknown keys are ignored, including the empty key and keys of markers already removed.
        Marker marker = mMarkers.get(markerKey);
        if (marker == null) {
            return;
        }
        marker.setPosition(new LatLng(data.Latitude, data.Longitude));
    }

    @Override
    public void moveMarker(String markerKey, MarkerItem item) {
        Marker marker = mMarkers.get(markerKey);
        if (marker == null) {
            return;
        }
        // The item's icon and position are both applied, even if only one of them changed.
        marker.setIcon(item.getBitmapDescriptorBmap());
        marker.setPosition(item.getPositionBmap());
    }

    /**
     * 删除Marker
     *
     * @param markerKey
     * @return
     */
    @Override
    public boolean removeMarker(String markerKey) {
        // Removes the marker from the map and from mMarkers. It returns false, with no effect,
        // when the key is unknown.
        Marker marker = mMarkers.get(markerKey);
        if (marker != null) {
            marker.remove();
            mMarkers.remove(markerKey);
            return true;
        }
        return false;
    }

    @Override
    public boolean cleanMarker(String markerKey) {
        // Like removeMarker, but it also drops the mAnimaMarker reference on any successful
        // removal, whichever marker the key named. The next initAnimation then creates a new
        // animation marker.
        Marker marker = mMarkers.get(markerKey);
        if (marker != null) {
            marker.remove();
            mMarkers.remove(markerKey);
            mAnimaMarker = null;
            return true;
        }
        return false;
    }

    /**
     * 显示多个Marker
     *
     * @param items    位置列表
     * @param zIndex   层级
     * @param listener 点击监听
     */
    @Override
    public void addMoreMarker(List<MarkerItem> items, int zIndex, OnMarkerClickListener listener) {
        // Uses the bottom-center anchor (non-AD).
        addMoreMarker(items, zIndex, listener, false);
    }

    @Override
    public void addMoreMarker(List<MarkerItem> items, int zIndex, OnMarkerClickListener listener, boolean isADMarker) {
        // Leaves cluster mode: the items are cleared and reclustered, then the manager is dropped,
        // so marker clicks go back to the tag-id lookup.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            mClusterManager = null;
        }

        // An empty list hides every batch marker instead of removing it. The markers stay in both
        // indexes and become visible again when their tag id returns in a later call. The click
        // listener is not replaced in this case.
        if (items.isEmpty()) {
            for (Marker marker : mManyMarkers.keySet()) {
                marker.setVisible(false);
            }
            return;
        }
        mOnMarkerClickListener = listener;

        List<OverlayOptions> options = new ArrayList<>();
        List<Long> nowTagID = new ArrayList<>();
        List<Long> addTagID = new ArrayList<>();
        // Null items are skipped. An item whose tag id already has a marker is reused and made
        // visible, and needChange also moves it and swaps its icon. Other items are queued so they
        // can all be added in one addOverlays call.
        for (MarkerItem item : items) {
            if (item == null) continue;
            Marker marker = mMarkerList.get(item.tagId);
            if (marker == null) {
                options.add(new MarkerOptions()
                        .zIndex(zIndex)
                        .icon(item.getBitmapDescriptorBmap())
                        .rotate(item.rotate)
                        .anchor(0.5f, isADMarker ? 0.7f : 1.0f)
                        .position(item.getPositionBmap()));
                addTagID.add(item.tagId);
            } else {
                if (item.needChange) {
                    marker.setVisible(true);
                    marker.setPosition(item.getPositionBmap());
                    marker.setIcon(item.getBitmapDescriptorBmap());
                } else {
                    marker.setVisible(true);
                }
            }
            nowTagID.add(item.tagId);
        }

        // Any batch marker whose tag id is absent from this call is removed from the map and from
        // both indexes. For example, if the last call had ids 1, 2, 3 and this one has 2, 3, 4,
        // then marker 1 is removed and 4 is queued.
        for (Map.Entry<Marker, Long> entry : mManyMarkers.entrySet()) {
            if (!nowTagID.contains(entry.getValue())) {
                mManyMarkers.remove(entry.getKey());
                mMarkerList.remove(entry.getValue());
                entry.getKey().remove();
            }
        }

        // Pairs each returned overlay with addTagID by list position. This relies on the order of
        // options and addTagID matching. It returns early when nothing new was queued.
        List<Overlay> markers = mBaiduMap.addOverlays(options);
        if (markers == null || markers.size() <= 0) return;
        for (int i = 0; i < markers.size(); i++) {
            mManyMarkers.put((Marker) markers.get(i), addTagID.get(i));
            mMarkerList.put(addTagID.get(i), (Marker) markers.get(i));
        }
    }

    /**
     * 显示InfoWindow
     *
     * @param view
     * @param data
     */
    @Override
    public void showInfoWindow(View view, LocationData data, List<Long> tagIds) {
        // Replaces any earlier window with one anchored at the point and a y offset of -60. Only
        // one SDK info window is shown at a time.
        mInfoWindow = new InfoWindow(view, new LatLng(data.Latitude, data.Longitude), -60);
        mBaiduMap.showInfoWindow(mInfoWindow);
        isInfoWindowShowing = true;
    }

    /**
     * 隐藏infoWindow
     */
    @Override
    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
        isInfoWindowShowing = false;
    }

    @Override
    public boolean isInfoWindowShow() {
        // Reflects only showInfoWindow, hideInfoWindow and map clicks. It does not query the SDK.
        return isInfoWindowShowing;
    }

    @Override
    public void setCenter(LocationData data) {
        // The only setCenter overload that checks for a missing map. The others throw if called
        // before createMapView or after onDestroy.
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.Latitude, data.Longitude)));
        }
    }

    @Override
    public void setCenter(LocationData data, float zoom) {
        // Always animates, changing both the center and the zoom.
        setCenter(data, true, zoom);
    }

    @Override
    public void setCenter(LocationData data, boolean isAnim) {
        // Animates or jumps to the new center and keeps the current zoom.
        if (isAnim) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.Latitude, data.Longitude)));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.Latitude, data.Longitude)));
        }
    }

    @Override
    public void setCenter(LocationData data, boolean isAnim, float zoom) {
        // Same as above, but with a zoom level included in the update.
        if (isAnim) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(data.Latitude, data.Longitude), zoom));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(data.Latitude, data.Longitude), zoom));
        }
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        // Receives zoom changes, finish zooms and, for reason-1 changes, the finish center from
        // the callback set in createMapView.
        mOnMapStatusChangeListener = listener;
    }

    @Override
    public String drawCircle(LocationData data, int radius, int color) {
        // Fill color only, no stroke setting. The key returned is the one to pass to moveCircle
        // and removeCircle.
        CircleOptions circle = new CircleOptions()
                .fillColor(color)
                .center(new LatLng(data.Latitude, data.Longitude))
                .radius(radius);
        Circle mCircle = (Circle) mBaiduMap.addOverlay(circle);
        String currTime = freeTimeKey(mCircles);
        mCircles.put(currTime, mCircle);
        return currTime;
    }

    /** The current millisecond time as a key, moved forward past any key already in use. */
    private static String freeTimeKey(Map<String, ?> overlays) {
        // Keys are removed only by removeCircle and removeLine, so a key bumped earlier can still
        // block a later time.
        long time = System.currentTimeMillis();
        // For example, if "5000" and "5001" are both taken at time 5000, the loop returns "5002".
        while (overlays.containsKey(String.valueOf(time))) {
            time++;
        }
        return String.valueOf(time);
    }

    @Override
    public void moveCircle(String circleKey, LocationData data) {
        // -1 keeps the current fill. Because -1 equals 0xFFFFFFFF, opaque white cannot be applied
        // through this parameter.
        moveCircle(circleKey, data, -1);
    }

    @Override
    public void moveCircle(String circleKey, LocationData data, int color) {
        Circle mCircle = mCircles.get(circleKey);
        if (mCircle == null) {
            return;
        }
        mCircle.setCenter(new LatLng(data.Latitude, data.Longitude));
        // -1 means keep the color. Any other value is applied.
        if (color != -1) {
            mCircle.setFillColor(color);
        }
    }

    @Override
    public void moveCircle(String circleKey, int radius, LocationData data) {
        // Changes the center and radius and keeps the fill color. Unknown keys are ignored.
        Circle mCircle = mCircles.get(circleKey);
        if (mCircle == null) {
            return;
        }
        mCircle.setCenter(new LatLng(data.Latitude, data.Longitude));
        mCircle.setRadius(radius);
    }

    @Override
    public void removeCircle(String circleKey) {
        // Unknown keys are ignored.
        Circle mCircle = mCircles.get(circleKey);
        if (mCircle != null) {
            mCircle.remove();
            mCircles.remove(circleKey);
        }
    }

    @Override
    public void zoomIn(boolean isZoomIn) {
        // Animates one SDK zoom step in or out. The limits come from the min and max zoom levels
        // set on the map.
        mBaiduMap.animateMapStatus(isZoomIn ? MapStatusUpdateFactory.zoomIn() : MapStatusUpdateFactory.zoomOut());
    }

    @Override
    public void setMapBoundsAndCenter(LocationData data, int r, boolean isAnima) {
        // Converts the radius in meters to an angle in degrees on a 6371 km sphere. For r = 1000:
        // 1000 / 6371000 × 57.2958 ≈ 0.00899°. The same degree offset is used for longitude, and
        // east-west that spans only r·cos(latitude) meters.
        double c = 6371000;            //地球平均半径
        double dr = r / c * ((180 / Math.PI));    //求出地面点到中心地面点的经纬度
        LatLng latLng1 = new LatLng(data.Latitude + dr, data.Longitude); //上
        LatLng latLng2 = new LatLng(data.Latitude - dr, data.Longitude); //下
        LatLng latLng3 = new LatLng(data.Latitude, data.Longitude + dr); //右
        LatLng latLng4 = new LatLng(data.Latitude, data.Longitude - dr); //左

        // The four points north, south, east and west of the center define the box that
        // newLatLngBounds fits into the view.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng1);
        builder.include(latLng2);
        builder.include(latLng3);
        builder.include(latLng4);

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        if (isAnima) {
            mBaiduMap.animateMapStatus(status);
        } else {
            mBaiduMap.setMapStatus(status);
        }
    }

    @Override
    public void setMapBoundsAndCenter(List<LocationData> list, LocationData center, int r, boolean isAnima) {
        // Finds the farthest listed point from the center and skips NaN distances. An empty list
        // leaves maxDistance at 0, which gives the same result as the single-point overload.
        double maxDistance = 0;
        LatLng mLatLng = new LatLng(center.Latitude, center.Longitude);
        for (LocationData data : list) {
            LatLng mLatLng1 = new LatLng(data.Latitude, data.Longitude);
            double mDistance = DistanceUtil.getDistance(mLatLng, mLatLng1);
            if (!Double.isNaN(mDistance) && mDistance > maxDistance) {
                maxDistance = mDistance;
            }
        }

        double c = 6371000;            //地球平均半径
        // Pads the farthest distance by r. For example, with r = 500 and a farthest point 1500 m
        // away, the 2000 m total becomes ≈ 0.01799°.
        double dr = (r + maxDistance) / c * ((180 / Math.PI));    //求出地面点到中心地面点的经纬度
        LatLng latLng1 = new LatLng(center.Latitude + dr, center.Longitude); //上
        LatLng latLng2 = new LatLng(center.Latitude - dr, center.Longitude); //下
        LatLng latLng3 = new LatLng(center.Latitude, center.Longitude + dr); //右
        LatLng latLng4 = new LatLng(center.Latitude, center.Longitude - dr); //左

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng1);
        builder.include(latLng2);
        builder.include(latLng3);
        builder.include(latLng4);

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        if (isAnima) {
            mBaiduMap.animateMapStatus(status);
        } else {
            mBaiduMap.setMapStatus(status);
        }
    }

    @Override
    public void setMapBounds(List<LocationData> list, int x, int y, boolean isAnima) {
        // Fits every listed point. x and y are passed as the two int arguments of newLatLngBounds.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LocationData data : list) {
            builder.include(new LatLng(data.Latitude, data.Longitude));
        }
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(builder.build(), x, y);
        if (isAnima) {
            mBaiduMap.animateMapStatus(status);
        } else {
            mBaiduMap.setMapStatus(status);
        }
    }

    @Override
    public void setMyLocation(LocationData locationData) {
        // Returns quietly when there is no location or the map is gone.
        if (locationData == null || mBaiduMap == null) return;

        if (mMyLocationMarker == null) {
            // The first call builds the icon from the baidu_mine_location layout. Later calls only
            // move the existing marker.
            View view = View.inflate(mContext.getApplicationContext(), R.layout.baidu_mine_location, null);
            BitmapDescriptor descriptor = null;
            try {
                descriptor = BitmapDescriptorFactory.fromView(view);
                MarkerOptions option = new MarkerOptions()
                        .zIndex(0)
                        .icon(descriptor)
                        .position(new LatLng(locationData.Latitude, locationData.Longitude));
                mMyLocationMarker = (Marker) mBaiduMap.addOverlay(option);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        } else {
            mMyLocationMarker.setPosition(new LatLng(locationData.Latitude, locationData.Longitude));
        }
    }

    @Override
    public double getDistance(LocationData start, LocationData end) {
        // Distance in meters from DistanceUtil. Other methods here treat a NaN result as invalid.
        return DistanceUtil.getDistance(new LatLng(start.Latitude, start.Longitude),
                new LatLng(end.Latitude, end.Longitude));
    }

    /**
     * 画点画线
     *
     * @param points
     * @param color
     */
    @Override
    public String drawLine(List<LocationData> points, int color) {
        // Width 8 by default.
        return drawLine(points, color, 8);
    }

    @Override
    public String drawLine(List<LocationData> points, int color, int lineWidth) {
        // A line needs at least two points. With fewer, no overlay is added and an empty key is
        // returned.
        if (points == null || points.size() <= 1) {
            return "";
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (LocationData data : points) {
            latLngs.add(new LatLng(data.Latitude, data.Longitude));
        }
        // zIndex 0 keeps these lines below the animation trails (1) and the moving markers (2).
        PolylineOptions option = new PolylineOptions()
                .width(lineWidth)
                .color(color)
                .points(latLngs)
                .zIndex(0);
        Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(option);
        // Same millisecond-based key as drawCircle, moved forward past any key already in use.
        String currTime = freeTimeKey(mPolylines);
        mPolylines.put(currTime, mPolyline);
        return currTime;
    }

    @Override
    public String drawLine(List<LocationData> points, List<Integer> colorsValues, int width) {
        if (points == null || points.size() <= 1) {
            return "";
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (LocationData data : points) {
            latLngs.add(new LatLng(data.Latitude, data.Longitude));
        }
        // colorsValues is passed to the SDK in place of a single color.
        PolylineOptions option = new PolylineOptions()
                .width(width)
                .colorsValues(colorsValues)
                .points(latLngs)
                .zIndex(0);
        Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(option);
        String currTime = freeTimeKey(mPolylines);
        mPolylines.put(currTime, mPolyline);
        return currTime;
    }

    @Override
    public void moveLine(String lineKey, List<LocationData> lineDatas) {
        // -1 keeps the line's current color.
        moveLine(lineKey, lineDatas, -1);
    }

    @Override
    public void moveLine(String lineKey, List<LocationData> lineDatas, int newColor) {
        // Fewer than two points leaves the existing line untouched.
        if (lineDatas == null || lineDatas.size() <= 1) {
            return;
        }
        Polyline mPolyline = mPolylines.get(lineKey);
        if (mPolyline == null) {
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (LocationData data : lineDatas) {
            latLngs.add(new LatLng(data.Latitude, data.Longitude));
        }
        mPolyline.setPoints(latLngs);
        if (newColor != -1) {
            mPolyline.setColor(newColor);
        }
    }

    @Override
    public void removeLine(String lineKey) {
        // Unknown keys are ignored.
        Polyline mPolyline = mPolylines.get(lineKey);
        if (mPolyline != null) {
            mPolylines.get(lineKey).remove();
            mPolylines.remove(lineKey);
        }
    }

    /**
     * 初始化动画
     *
     * @param startData
     * @param endData
     * @param image
     * @param listener
     * @param speed
     * @param isR
     */
    @Override
    public void initAnimation(LocationData startData, LocationData endData, int image, AnimationListener listener, int speed, int runColor, boolean isR) {
        // Defaults: rotation 0 and trail width 7.
        initAnimation(startData, endData, image, 0, listener, speed, runColor, 7, isR);
    }

    @Override
    public void initAnimation(final LocationData startData, final LocationData endData,
                              int image, float rotate, final AnimationListener listener,
                              int speed, int runColor, int runWidth, boolean isR) {
        // Sets up the animation only. startAnimation runs it. Nothing happens without a map.
        if (mBaiduMap == null) {
            return;
        }
        // An existing animation marker is reused, so image and rotate only take effect when the
        // marker is first created.
        if (mAnimaMarker == null) {
            MarkerOptions option = new MarkerOptions()
                    .position(new LatLng(startData.Latitude, startData.Longitude))
                    .anchor(0.5f, 0.5f)
                    .zIndex(2)
                    .rotate(rotate)
                    .icon(BitmapDescriptorFactory.fromResource(image));
            mAnimaMarker = (Marker) mBaiduMap.addOverlay(option);
        }

        // Starts the trail at the start point. Each frame then appends its position, so the trail
        // grows by one point per frame.
        final List<LatLng> runLatLngs = new ArrayList<>();
        runLatLngs.add(new LatLng(startData.Latitude, startData.Longitude));
        if (isR) {
            // atan2(Δlongitude, Δlatitude) is the bearing clockwise from north, which is then
            // negated. For example, a target due east gives atan2(1, 0) = 90°, so the rotation is
            // -90. Due north gives 0, which is skipped, so the marker keeps its previous rotation.
            float newRotate = (float) -(Math.atan2(endData.Longitude - startData.Longitude, endData.Latitude - startData.Latitude) * (180 / Math.PI));
            if (newRotate != 0) mAnimaMarker.setRotate(newRotate);
        }


        final double dis = DistanceUtil.getDistance(new LatLng(startData.Latitude, startData.Longitude), new LatLng(endData.Latitude, endData.Longitude));

        // Falls back to zoom 15 if reading the map status throws.
        float z = 15;
        try {
            z = mBaiduMap.getMapStatus().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Duration = distance × 1000 / (speed × 14/zoom) ms. For example, 100 m at speed 10 and
        // zoom 14 gives 10000 ms, which is capped to 1500. Speed 0 divides to infinity, which
        // casts to Long.MAX_VALUE and is then capped.
        long time = (long) (dis * 1000 / (speed * (14 / z)));

        // Speed 100 is a special case with a fixed 9000 ms, which bypasses the 1500 ms cap.
        if (speed == 100) {
            time = 9000;
        } else if (time > 1500) {
            time = 1500;
        }

        // Interpolates latitude and longitude linearly and creates a new LocationData for each
        // frame. With LinearInterpolator the marker moves at constant speed.
        mAnimator = ValueAnimator.ofObject(new TypeEvaluator<LocationData>() {
            @Override
            public LocationData evaluate(float fraction, LocationData startValue, LocationData endValue) {
                LocationData data = new LocationData();
                data.Latitude = startValue.Latitude + (endValue.Latitude - startValue.Latitude) * fraction;
                data.Longitude = startValue.Longitude + (endValue.Longitude - startValue.Longitude) * fraction;
                return data;
            }
        }, startData, endData);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(time);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                LocationData value = (LocationData) animator.getAnimatedValue();
                LatLng latLng = new LatLng(value.Latitude, value.Longitude);
                runLatLngs.add(latLng);
                if (runLatLngs.size() < 2) {
                    return;
                }
                try {
                    // If the frame's point falls outside the view, or into the bottom 100 px, the
                    // map jumps (without animation) to center on it. Projection errors are
                    // ignored.
                    Point poi = mBaiduMap.getProjection().toScreenLocation(latLng);
                    int mapHeight = mMapView.getHeight() - 100;
                    int mapWidth = mMapView.getWidth();
                    if(poi.x < 0 || poi.x > mapWidth || poi.y < 0 || poi.y > mapHeight) {
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                    }
                }catch (Exception e) {
                }

                // The trail is added on the first frame at zIndex 1, between drawn lines and the
                // marker. Later frames replace its points with the grown list.
                if (animLine == null) {
                    PolylineOptions runOption = new PolylineOptions()
                            .width(runWidth)
                            .color(runColor)
                            .points(runLatLngs)
                            .zIndex(1);
                    if (mBaiduMap != null) {
                        animLine = (Polyline) mBaiduMap.addOverlay(runOption);
                    } else {
                        return;
                    }
                } else {
                    animLine.setPoints(runLatLngs);
                }
                if (mAnimaMarker != null) {
                    mAnimaMarker.setPosition(latLng);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs both after a natural finish and after stopAnimation's end(). The trail is
                // removed, but the marker stays at the end point.
                if (animLine != null) {
                    animLine.remove();
                    animLine = null;
                }
                if (listener != null) {
                    listener.animationEnd();
                }
            }
        });
    }

    @Override
    public void jumpToPoint(List<LocationData> locationDatas, int position, int runColor, boolean isR) {
        // Trail width 7 by default.
        jumpToPoint(locationDatas, position, runColor, 7, isR);
    }

    @Override
    public String jumpToPoint(List<LocationData> list, int index, int runColor, int runWidth, boolean isR) {
        // Needs the marker created by initAnimation and at least two points, otherwise it returns
        // null. index must be a valid position in list.
        if (mAnimaMarker == null || list.size() < 2) return null;

        LocationData endData = list.get(index);
        // The marker jumps directly to the chosen point.
        mAnimaMarker.setPosition(new LatLng(endData.Latitude, endData.Longitude));

        LocationData startData;
        // Heading is taken from the previous point to this one. At index 0 it is taken from point
        // 0 toward point 1.
        if (index < 1) {
            startData = list.get(index);
            endData = list.get(index + 1);
        } else {
            startData = list.get(index - 1);
        }
        if (isR) {
            float newRotate = (float) -(Math.atan2(endData.Longitude - startData.Longitude, endData.Latitude - startData.Latitude) * (180 / Math.PI));
            if (newRotate != 0) mAnimaMarker.setRotate(newRotate);
        }

        // Removes any trail left by a running ValueAnimator, so only the jump line remains.
        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }

        // At index 0 there is no path walked yet, so any earlier jump line is removed and null is
        // returned.
        if (index < 1) {
            if (mJumpLine != null) {
                mJumpLine.remove();
                mJumpLine = null;
            }
            return null;
        }


        // Points 0 through index inclusive. For example, index 3 draws points 0–3.
        List<LocationData> jumpList = list.subList(0, index + 1);

        List<LatLng> runLatLngs = new ArrayList<>();
        for (LocationData data : jumpList) {
            runLatLngs.add(new LatLng(data.Latitude, data.Longitude));
        }
        // The jump line is created once at zIndex 1. Later calls only replace its points, so
        // runColor and runWidth apply only to the first call.
        if (mJumpLine == null) {
            PolylineOptions runOption = new PolylineOptions()
                    .width(runWidth)
                    .color(runColor)
                    .points(runLatLngs)
                    .zIndex(1);
            if (mBaiduMap != null) {
                mJumpLine = (Polyline) mBaiduMap.addOverlay(runOption);
            }
        } else {
            mJumpLine.setPoints(runLatLngs);
        }

        // Registers the animation marker under its SDK id so that moveMarker, removeMarker and
        // cleanMarker can address it by the returned key.
        mMarkers.put(mAnimaMarker.getId(), mAnimaMarker);
        return mAnimaMarker.getId();
    }

    @Override
    public void startAnimation() {
        // Does nothing before initAnimation. Starting the same animator again restarts it from the
        // start point.
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    @Override
    public void stopAnimation() {
        if (mAnimator != null) {
            // end() jumps to the final value and fires onAnimationEnd, so the trail is removed and
            // the listener is told the animation ended.
            mAnimator.end();
        }
    }

    @Override
    public void cleanAnimation() {
        // Removes both trails but keeps the animation marker and the animator.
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
     * 初始化动画
     *
     * @param points            位置点
     * @param incon             Marker图片
     * @param rotate            旋转角度
     * @param second            动画速度
     * @param listener          动画状态监听器
     * @param playStartPosition 开始播放的位置
     * @param hasRadian         是否随方向旋转
     */
    @Override
    public void initNewAnim(List<LocationData> points, int incon, float rotate,
                            int second, NewAnimListener listener,
                            int playStartPosition, boolean hasRadian) {
        // Defaults: trail width 7, duration computed from distances (0), and runColor 0, which
        // means no trail line is drawn.
        initNewAnim(points, incon, rotate, second, listener, playStartPosition, 7, 0, hasRadian);
    }

    @Override
    public void initNewAnim(List<LocationData> points, int incon, float rotate,
                            int second, NewAnimListener listener, int playStartPosition,
                            int runWidth, int movePlaysBackDuration, boolean hasRadian) {
        // runColor 0 means no trail line.
        initNewAnim(points, incon, rotate, second, listener, playStartPosition, runWidth, movePlaysBackDuration, hasRadian, 0);
    }


    @Override
    public void initNewAnim(List<LocationData> points, int inconRes, float rotate,
                            int second, NewAnimListener listener, int playStartPosition,
                            int runWidth, int movePlaysBackDuration, boolean hasRadian, int runColor) {
        // A resource id of 0 skips setup entirely. Otherwise the resource is shown in an ImageView
        // inflated from view_amap_image, and that view is used as the icon.
        if (inconRes == 0) {
            return;
        }

        ImageView img = (ImageView) View.inflate(mContext, R.layout.view_amap_image, null);
        img.setImageResource(inconRes);

        // 线条颜色使用 runColor，Marker 锚点居中
        initNewAnim(points, img, rotate, second, listener, playStartPosition, runWidth, movePlaysBackDuration, hasRadian, runColor, true);
    }

    @Override
    public void initNewAnim(List<LocationData> points,
                            View inconView,
                            float rotate,
                            int second,
                            final NewAnimListener listener,
                            int playStartPosition,
                            int runWidth,
                            int movePlaysBackDuration,
                            boolean hasRadian,
                            int runColor,
                            boolean centerAnchor) {
        // At least two points are needed. Shorter lists leave the previous playback state as it
        // was.
        if (points.size() < 2) {
            return;
        }
        this.hasRadian = hasRadian;

        mPoints = points;
        final List<LatLng> runLatLngs = new ArrayList<>();
        LatLng curPos = new LatLng(points.get(0).Latitude, points.get(0).Longitude);
        // The moving marker is created only when none exists, from the given view. The anchor is
        // centered when centerAnchor is set, otherwise at the bottom center.
        if (movingMarker == null) {
            //定义Maker坐标点
            LatLng point = curPos;
            //构建Marker图标
            BitmapDescriptor bitmap = null;
            bitmap = BitmapDescriptorFactory.fromView(inconView);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(point).anchor(0.5f, (centerAnchor ?
                    0.5f : 1.0f)).zIndex(2).rotate(rotate).icon(bitmap);
            //在地图上添加Marker，并显示
            movingMarker = (Marker) mBaiduMap.addOverlay(option);
        }

        long totalDuration = 0;

        // Falls back to zoom 15 if reading the map status throws.
        float z = 15;
        try {
            z = mBaiduMap.getMapStatus().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Puts every point into runLatLngs. When no fixed duration is given, it also sums one
        // capped duration per segment ending at index playStartPosition or later. For example, a 5
        // m segment at second 10 and zoom 14 adds 5 × 1000 / 10 = 500 ms.
        for (int i = 0; i < points.size(); i++) {
            LocationData data = points.get(i);

            LatLng nextPos = new LatLng(data.Latitude, data.Longitude);
            runLatLngs.add(nextPos);

            if (i >= playStartPosition && movePlaysBackDuration == 0) {
                double dis = DistanceUtil.getDistance(curPos, nextPos);
                // A NaN distance adds no time, and the next segment is measured from the earlier
                // point instead.
                if (Double.isNaN(dis)) {
                    // 距离无效时保持上一个起点
                    nextPos = curPos;
                } else {
                    long time = (long) (dis * 1000 / (second * (14 / z)));
                    if (time > 1500) {
                        time = 1500;
                    }

                    totalDuration += time;
                }
            }
            curPos = nextPos;
        }


        // A non-zero movePlaysBackDuration replaces the computed total as the whole playback
        // length.
        if (movePlaysBackDuration != 0) {
            totalDuration = movePlaysBackDuration;
        }

        // The overlay moves only through points from playStartPosition on, so playStartPosition
        // must not exceed the list size.
        movingPointOverlay = new MovingPointOverlay(mMapView, movingMarker);
        movingPointOverlay.enableRotate(hasRadian);
        movingPointOverlay.setPoints(runLatLngs.subList(playStartPosition, runLatLngs.size()));
        movingPointOverlay.setTotalDuration(totalDuration);
        movingPointOverlay.setMoveListener(new MovingPointOverlay.MoveListener() {

            // Last progress seen, so that animationEnd fires once when progress first reaches the
            // last index.
            int temp = 0;

            @Override
            public void move(int progress, LatLng point) {
                // Overlay progress counts from the start of the sublist. Adding playStartPosition
                // + 1 maps it into the full list. For example, with start 3, overlay progress 0
                // becomes index 4. Progress is forwarded only while it is a valid index.
                progress += (playStartPosition + 1);
                if (mPoints.size() > progress) {
                    listener.progress(progress);
                }
                if (progress != temp) {
                    temp = progress;
                    if (progress == points.size() - 1) {
                        listener.animationEnd();
                    }
                }

                try {
                    Point poi = mBaiduMap.getProjection().toScreenLocation(point);
                    // Recenters without animation when the point leaves the view or enters the
                    // bottom 200 dp.
                    int mapHeight = mMapView.getHeight() - ScreenUtil.dip2px(mContext, 200);
                    int mapWidth = mMapView.getWidth();
                    if(poi.x < 0 || poi.x > mapWidth || poi.y < 0 || poi.y > mapHeight) {
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                    }
                }catch (Exception e) {

                }


                // Trail shape: the points passed so far plus the current interpolated position.
                List<LatLng> finishedPoints = new ArrayList<LatLng>();
                finishedPoints.addAll(runLatLngs.subList(0, progress));
                finishedPoints.add(point);

                // The first callback draws the full track at zIndex 1, and later callbacks trim it
                // to the finished part. With runColor 0 the line is never created.
                if (movingLine == null) {
                    if (mBaiduMap != null && runColor != 0) {
                        PolylineOptions runOption = new PolylineOptions()
                                .width(runWidth)
                                .color(runColor)
                                .points(runLatLngs)
                                .zIndex(1);
                        movingLine = (Polyline) mBaiduMap.addOverlay(runOption);
                    } else {
                        return;
                    }
                } else {
                    movingLine.setPoints(finishedPoints);
                }
            }
        });
    }

    @Override
    public void startNewAnim() {
        if (movingPointOverlay != null) {
            // Does nothing until initNewAnim has built an overlay, and nothing after
            // stopNewAnim(true).
            movingPointOverlay.startSmoothMove();
        }
    }

    @Override
    public void stopNewAnim(boolean isClean) {
        // isClean destroys and forgets the overlay, so playback needs a new initNewAnim. Otherwise
        // the move is only stopped.
        if (movingPointOverlay != null) {
            if (isClean) {
                movingPointOverlay.destroy();
                movingPointOverlay = null;
            } else {
                movingPointOverlay.stopMove();
            }
        }
    }

    @Override
    public void setProgress(int index) {
        // Scrubs to a point without touching the overlay's playback. It needs movingMarker from
        // initNewAnim and a valid index. Index 0 also reads point 1, which initNewAnim guarantees
        // exists.
        if (mPoints == null || mPoints.isEmpty()) return;
        LocationData data = mPoints.get(index);
        movingMarker.setPosition(new LatLng(data.Latitude, data.Longitude));
        LocationData data2 = null;
        if (index < 1) {
            data = mPoints.get(index + 1);
            data2 = mPoints.get(index);
        } else {
            data2 = mPoints.get(index - 1);
        }
        // Same bearing formula as initAnimation. It is applied only when non-zero and when
        // hasRadian was requested.
        float newRotate = (float) -(Math.atan2(data.Longitude - data2.Longitude, data.Latitude - data2.Latitude) * (180 / Math.PI));
        if (newRotate != 0 && hasRadian) {
            movingMarker.setRotate(newRotate);
        }

        List<LatLng> temp = new ArrayList<>();
        for (int i = 0; i <= index; i++) {
            LocationData temData = mPoints.get(i);
            temp.add(new LatLng(temData.Latitude, temData.Longitude));
        }

        // At index 0 the single point is duplicated, so the list passed to setPoints has two
        // entries.
        if (index < 1) {
            temp.add(temp.get(0));
        }

        if (movingLine != null) {
            movingLine.setPoints(temp);
        }
    }

    @Override
    public void cleanNewAnim() {
        // Resets the playback, batch-marker, location and animation-marker references before
        // clearing the map, so later calls create those overlays again.
        if (movingPointOverlay != null) {
            movingPointOverlay.destroy();
        }
        mMarkerList.clear();
        mManyMarkers.clear();
        movingPointOverlay = null;
        movingMarker = null;
        movingLine = null;
        mMyLocationMarker = null;
        mAnimaMarker = null;
        // Clearing the map removes every overlay. Only the moving-animation, many-marker, location
        // and animation marker references are reset here. mMarkers, mCircles and mPolylines still
        // hold keys for removed overlays.
        mBaiduMap.clear();
    }

    @Override
    public void setMaxAndMinZoomLevel(float maxZoomLevel, float minZoomLevel) {
        // Replaces the 4.5–21 range set in createMapView.
        mBaiduMap.setMaxAndMinZoomLevel(maxZoomLevel, minZoomLevel);
    }

    @Override
    public void setOnMapTouchListener(final OnMapTouchListener onMapTouchListener) {
        // Forwards every touch event without its MotionEvent. A later call replaces the earlier
        // listener.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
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
        // Converts the argument in place from GPS coordinates into the map's coordinates and
        // overwrites its latitude and longitude.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(data.Latitude, data.Longitude));
        LatLng desLatLng = converter.convert();
        data.Latitude = desLatLng.latitude;
        data.Longitude = desLatLng.longitude;
    }

    @Override
    public void addMoreMarkerGather(List<MarkerItem> mMarkerItems, OnMarkerClickListener onMarkerClickListener) {
        // Enters cluster mode, then adds the items and clusters them.
        initCluster(onMarkerClickListener);
        mClusterManager.addItems(mMarkerItems);
        mClusterManager.cluster();
    }

    private void initCluster(final OnMarkerClickListener onMarkerClickListener) {
        // When a manager already exists, its items are cleared and it is reused. The click
        // listener captured on first creation stays, and the one passed to this call is not used.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            return;
        }

        // Entering cluster mode removes every batch marker from addMoreMarker and empties both
        // indexes.
        for (Marker marker : mManyMarkers.keySet()) {
            marker.remove();
        }
        mMarkerList.clear();
        mManyMarkers.clear();

        mClusterManager = new ClusterManager<MarkerItem>(mContext, mBaiduMap);
        mClusterManager.setOnClusterClickListener(new OnClusterClickListener<MarkerItem>() {
            @Override
            public boolean onClusterClick(Cluster<MarkerItem> cluster) {

                // Computes the bounding box of the cluster's items.
                List<MarkerItem> items = (List<MarkerItem>) cluster.getItems();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (ClusterItem clusterItem : items) {
                    builder = builder.include(clusterItem.getPositionBmap());
                }
                LatLngBounds latLngBounds = builder.build();

                // A span under 0.0002° in both directions (about 22 m of latitude) cannot be
                // spread apart by fitting. The map centers on the box corner and zooms in one
                // step. Otherwise it animates to fit the box into 80% of the view.
                if (Math.abs(latLngBounds.northeast.longitude - latLngBounds.southwest.longitude) < 0.0002
                        && Math.abs(latLngBounds.northeast.latitude - latLngBounds.southwest.latitude) < 0.0002) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLngBounds.northeast));
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                } else {
                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(latLngBounds,
                            (int) (mMapView.getWidth() * 0.8), (int) (mMapView.getHeight() * 0.8));
                    mBaiduMap.animateMapStatus(status);
                }
                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new OnClusterItemClickListener<MarkerItem>() {
            @Override
            public boolean onClusterItemClick(MarkerItem markerItem) {
                // A tap on a single item reports its tag id through the listener captured when the
                // manager was created.
                onMarkerClickListener.onMarkerClick(markerItem.tagId);
                return false;
            }
        });

    }


    @Override
    public void initRoutePlanSerach(final int startResId, final int entResId, final int color,
                                    final RoutePlanListener listener) {
        // Each call creates a new search object. Only driving results are handled, and the
        // listener receives a flag plus the distance of the first route line.
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        mRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            // Start marker, end marker and route line from the last result. They are removed
            // before a new result is drawn.
            Overlay overlay, overlay1, overlay2;

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                if (mBaiduMap == null) return;
                // Only the first route line is used. Its waypoints are concatenated across all
                // steps.
                List<DrivingRouteLine> lines = drivingRouteResult.getRouteLines();
                if (lines == null || lines.size() < 1) return;
                DrivingRouteLine line = lines.get(0);
                int distance = line.getDistance();

                List<LatLng> mLatLngList = new ArrayList<>();
                for (DrivingRouteLine.DrivingStep step : line.getAllStep()) {
                    for (LatLng latLng : step.getWayPoints()) {
                        mLatLngList.add(latLng);
                    }
                }
                // Reports success only when more than two waypoints were collected. The distance
                // is reported either way.
                listener.routePlanResult(mLatLngList.size() > 2, distance);

                if (mLatLngList.size() > 2) {
                    MarkerOptions option = new MarkerOptions()
                            .position(mLatLngList.get(0))
                            .zIndex(2)
                            .icon(BitmapDescriptorFactory.fromResource(startResId));

                    if (overlay != null) {
                        overlay.remove();
                        overlay = null;
                    }

                    if (overlay1 != null) {
                        overlay1.remove();
                        overlay1 = null;
                    }

                    if (overlay2 != null) {
                        overlay2.remove();
                        overlay2 = null;
                    }

                    overlay = mBaiduMap.addOverlay(option);

                    MarkerOptions options1 = new MarkerOptions()
                            .position(mLatLngList.get(mLatLngList.size() - 1))
                            .zIndex(2)
                            .icon(BitmapDescriptorFactory.fromResource(entResId));
                    overlay1 = mBaiduMap.addOverlay(options1);

                    PolylineOptions options2 = new PolylineOptions().width(7).color(color).points(mLatLngList);
                    overlay2 = mBaiduMap.addOverlay(options2);

                    // Fits the map to the route once, for the first drawn result, using 360 dp for
                    // both bounds dimensions. Later results redraw the route without moving the
                    // map.
                    if (isF) {
                        isF = false;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng latLng : mLatLngList) {
                            builder = builder.include(latLng);
                        }
                        LatLngBounds latLngBounds = builder.build();
                        int px = ScreenUtil.dip2px(mContext, 360);
                        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(latLngBounds, px, px);
                        mBaiduMap.animateMapStatus(status);
                    }
                }

            }
            // Field of the anonymous listener, starting true, that gates the one-time map fit
            // above.
            boolean isF = true;

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
    }

    @Override
    public void serachPlan(int startResId, int entResId, LocationData startPoint, LocationData endPoint, String city) {
        // initRoutePlanSerach must run first. The result arrives through the listener set there,
        // and the map draws it.
        end = new LatLng(endPoint.Latitude, endPoint.Longitude);

        PlanNode stNode = PlanNode.withLocation(new LatLng(startPoint.Latitude, startPoint.Longitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(endPoint.Latitude, endPoint.Longitude));
        mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
    }

    @Override
    public void serachPlanDestory() {
        // After destroy, a new initRoutePlanSerach is needed before the next search.
        mRoutePlanSearch.destroy();
    }

    @Override
    public void clear() {
        // Removes every overlay from the map, but the key maps and marker references here still
        // point to the removed overlays.
        mBaiduMap.clear();
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener l) {
        mOnMapClickListener = l;
    }

    @Override
    public void searchAddress(String keyword, String city, final OnSearchAddressListener listener) {
        // Each call creates a new search object. A null result or a null suggestion list is
        // reported as failure.
        SuggestionSearch search = SuggestionSearch.newInstance();
        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                if (suggestionResult != null) {
                    List<SuggestionResult.SuggestionInfo> list = suggestionResult.getAllSuggestions();
                    if (list == null) {
                        listener.fail();
                        return;
                    }
                    List<Address> addresses = new ArrayList<>();
                    for (SuggestionResult.SuggestionInfo info : list) {
                        // Suggestions without a coordinate are skipped. The address field joins
                        // city and district.
                        if (info == null) continue;
                        if (info.pt == null) continue;

                        Address address = new Address();
                        address.keyword = info.key;
                        address.address = info.city + info.district;
                        address.latitude = info.pt.latitude;
                        address.longitude = info.pt.longitude;
                        addresses.add(address);
                    }
                    listener.success(addresses);
                } else {
                    listener.fail();
                }
            }
        });

        // With a null city no request is sent, so the listener is never called.
        if (city != null) {
            search.requestSuggestion(new SuggestionSearchOption()
                    .keyword(keyword).city(city));
        }
    }

    @Override
    public void searchPlaceIdForLatlon(String placeid, OnSearchPlaceIdForLanlonListener listener) {

    }


}
