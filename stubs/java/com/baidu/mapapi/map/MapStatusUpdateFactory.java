// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Status changes: a status, a new centre, zoom steps, or a box to fit. */
public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(map -> new MapStatus(
                status.target != null ? status.target : map.getMapStatus().target,
                Float.isNaN(status.zoom) ? map.getMapStatus().zoom : status.zoom));
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(map -> new MapStatus(latLng, map.getMapStatus().zoom));
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(map -> new MapStatus(latLng, zoom));
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(map -> new MapStatus(map.getMapStatus().target, map.getMapStatus().zoom + 1));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(map -> new MapStatus(map.getMapStatus().target, map.getMapStatus().zoom - 1));
    }

    /** Fits the box into the whole map view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(map -> fit(bounds, map.viewWidth(), map.viewHeight()));
    }

    /** Fits the box into a width x height area at the centre of the map view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return new MapStatusUpdate(map -> fit(bounds, width, height));
    }

    private static MapStatus fit(LatLngBounds b, int width, int height) {
        double x1 = Projection.worldX(b.southwest.longitude, 0);
        double x2 = Projection.worldX(b.northeast.longitude, 0);
        double y1 = Projection.worldY(b.northeast.latitude, 0);
        double y2 = Projection.worldY(b.southwest.latitude, 0);
        LatLng center = Projection.toLatLng((x1 + x2) / 2, (y1 + y2) / 2, 0);
        double zx = x2 - x1 <= 0 ? BaiduMap.MAX_ZOOM : Math.log(Math.max(1, width) / (x2 - x1)) / Math.log(2);
        double zy = y2 - y1 <= 0 ? BaiduMap.MAX_ZOOM : Math.log(Math.max(1, height) / (y2 - y1)) / Math.log(2);
        return new MapStatus(center, (float) Math.min(zx, zy));
    }
}
