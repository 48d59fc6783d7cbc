/*
 * Groups ClusterItems into markers on a Google map in one greedy pass. onCameraIdle regroups only
 * when the zoom has changed. cluster removes its earlier markers, projects each item, collects the
 * unassigned items lying within half a span of a seed, and records each new marker in mMarkers so
 * that onMarkerClick can route a tap. This manager must be registered as the map's camera
 * listener, and the caller must pass marker clicks to it. Changing the items has no visible effect
 * until cluster runs.
 */
package cn.solbetix.mapbase.google.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.solbetix.mapbase.google.clusterutil.projection.Point;
import cn.solbetix.mapbase.google.clusterutil.projection.SphericalMercatorProjection;
import cn.solbetix.mapbase.model.cluster.Cluster;
import cn.solbetix.mapbase.model.cluster.ClusterItem;
import cn.solbetix.mapbase.model.cluster.OnClusterClickListener;
import cn.solbetix.mapbase.model.cluster.OnClusterItemClickListener;

import com.amap.api.maps.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点聚合
 * Groups the items that lie within 100 px of each other at the current zoom and shows one marker
 * per group: the item's own icon for a group of one, a round count for a larger group. The groups
 * are made again when the zoom changes.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveListener {
    /**
     * Items closer than this many px (at zoom 0, 256 px wide world) share a cluster.
     */
    private static final int MAX_DISTANCE_AT_ZOOM = 100;

    private final Context mContext;
    private final GoogleMap mMap;
    /**
     * Built with width 1, so its points lie on the same unit square that span is measured in.
     */
    private final SphericalMercatorProjection mProjection = new SphericalMercatorProjection(1);
    private final List<T> mItems = new ArrayList<>();
    /**
     * Holds only the markers made by the last cluster call; taps on any other marker return false.
     */
    private final Map<Marker, StaticCluster<T>> mMarkers = new HashMap<>();
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mItemClickListener;
    /**
     * Starts at -1, so the first idle camera at any real zoom groups the items.
     */
    private float mClusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        mContext = context;
        mMap = map;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void addItems(Collection<T> items) {
        // Appends without regrouping; duplicates each get their own slot.
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    /**
     * Does nothing; grouping waits until the camera stops.
     */
    @Override
    public void onCameraMove() {
    }

    /**
     * Groups again once the camera stops at another zoom.
     */
    @Override
    public void onCameraIdle() {
        // Exact float comparison, so a pan without a zoom change keeps the current groups.
        if (mMap.getCameraPosition().zoom != mClusteredZoom) {
            cluster();
        }
    }

    /**
     * A tap on a group of one goes to the item listener, on a larger group to the cluster one.
     */
    public boolean onMarkerClick(Marker marker) {
        StaticCluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.getSize() == 1) {
            // Returns false when no item listener is set, leaving the tap unconsumed.
            return mItemClickListener != null && mItemClickListener.onClusterItemClick(cluster.mItems.get(0));
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }

    /**
     * Groups the items at the map's zoom and replaces the markers shown.
     */
    public void cluster() {
        // Stored first, so an idle camera at this same zoom skips the work.
        mClusteredZoom = mMap.getCameraPosition().zoom;
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        // 100 px as a fraction of a world 256 × 2^zoom px wide. At zoom 15: 100 / 32768 / 256 ≈
        // 0.0000119.
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, mClusteredZoom) / 256;
        List<Point> points = new ArrayList<>();
        for (T item : mItems) {
            points.add(mProjection.toPoint(item.getPositionGmap()));
        }
        // Marks items already placed, so each item lands in exactly one group.
        boolean[] taken = new boolean[mItems.size()];
        for (int i = 0; i < mItems.size(); i++) {
            if (taken[i]) {
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(mItems.get(i));
            taken[i] = true;
            for (int j = i + 1; j < mItems.size(); j++) {
                // Membership is tested against seed i only, inside a box of half a span each way.
                // Two items that are both near a member but not near the seed therefore end up
                // apart.
                if (!taken[j] && Math.abs(points.get(j).x - points.get(i).x) <= span / 2
                        && Math.abs(points.get(j).y - points.get(i).y) <= span / 2) {
                    cluster.mItems.add(mItems.get(j));
                    taken[j] = true;
                }
            }
            // A lone item keeps its own icon, anchored at its bottom centre; a group gets a count
            // disc, anchored at its middle.
            BitmapDescriptor icon = cluster.getSize() == 1 ? cluster.mItems.get(0).getBitmapDescriptorGmap()
                    : BitmapDescriptorFactory.fromBitmap(countIcon(cluster.getSize()));
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(cluster.getPositionGmap())
                    .anchor(0.5f, cluster.getSize() == 1 ? 1f : 0.5f)
                    .icon(icon));
            // Keyed by the Marker returned from addMarker, so onMarkerClick can find the group
            // from a tapped marker.
            mMarkers.put(marker, cluster);
        }
    }

    /**
     * A blue disc with the number of items in white.
     */
    private Bitmap countIcon(int count) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // 40 dp in px, e.g. 120 px at density 3.
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xCC2F7BEA);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of ascent plus descent centres the digits vertically on the
        // disc.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }

    /**
     * A group standing at the position of its first item.
     */
    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        /**
         * Filled by cluster; entry 0 is the seed and gives the group its position.
         */
        final List<T> mItems = new ArrayList<>();

        StaticCluster(T first) {
            mItems.add(first);
        }

        @Override
        public LatLng getPositionAmap() {
            return mItems.get(0).getPositionAmap();
        }

        @Override
        public com.baidu.mapapi.model.LatLng getPositionBmap() {
            return mItems.get(0).getPositionBmap();
        }

        @Override
        public com.google.android.gms.maps.model.LatLng getPositionGmap() {
            return mItems.get(0).getPositionGmap();
        }

        @Override
        public int getSize() {
            return mItems.size();
        }

        @Override
        public Collection<T> getItems() {
            // Returns the internal list itself, not a copy.
            return mItems;
        }
    }
}
