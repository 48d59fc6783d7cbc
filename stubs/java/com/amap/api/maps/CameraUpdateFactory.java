// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Camera moves: zoom steps, a new centre, or a box to fit. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target,
                map.getCameraPosition().zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target,
                map.getCameraPosition().zoom - 1));
    }

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return newLatLng(latLng);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> new CameraPosition(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom));
    }

    /** Fits the box into the map view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> fit(bounds, map.getViewWidth(), map.getViewHeight(), padding));
    }

    /** Fits the box into a width x height area less the padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> fit(bounds, width, height, padding));
    }

    private static CameraPosition fit(LatLngBounds b, int width, int height, int padding) {
        double x1 = Projection.worldX(b.southwest.longitude, 0);
        double x2 = Projection.worldX(b.northeast.longitude, 0);
        double y1 = Projection.worldY(b.northeast.latitude, 0);
        double y2 = Projection.worldY(b.southwest.latitude, 0);
        LatLng center = Projection.toLatLng((x1 + x2) / 2, (y1 + y2) / 2, 0);
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double zx = x2 - x1 <= 0 ? AMap.MAX_ZOOM : Math.log(w / (x2 - x1)) / Math.log(2);
        double zy = y2 - y1 <= 0 ? AMap.MAX_ZOOM : Math.log(h / (y2 - y1)) / Math.log(2);
        return new CameraPosition(center, (float) Math.min(zx, zy));
    }
}
