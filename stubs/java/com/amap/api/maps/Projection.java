// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/** Web Mercator: 256 px for the world at zoom 0, doubling with each zoom level. */
public final class Projection {
    private final AMap mMap;

    Projection(AMap map) {
        mMap = map;
    }

    /**
     * Works from the camera's target and zoom only, so screen points here ignore map rotation and
     * tilt, which AMap's own projection takes into account.
     */
    public Point toScreenLocation(LatLng latLng) {
        double[] p = toScreen(mMap, latLng);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(mMap, point.x, point.y);
    }

    static double[] toScreen(AMap map, LatLng latLng) {
        LatLng c = map.getCameraPosition().target;
        float z = map.getCameraPosition().zoom;
        return new double[] {
                worldX(latLng.longitude, z) - worldX(c.longitude, z) + map.getViewWidth() / 2.0,
                worldY(latLng.latitude, z) - worldY(c.latitude, z) + map.getViewHeight() / 2.0};
    }

    static LatLng fromScreen(AMap map, double x, double y) {
        LatLng c = map.getCameraPosition().target;
        float z = map.getCameraPosition().zoom;
        return toLatLng(worldX(c.longitude, z) + x - map.getViewWidth() / 2.0,
                worldY(c.latitude, z) + y - map.getViewHeight() / 2.0, z);
    }

    static double worldX(double lng, double zoom) {
        return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double lat, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    static LatLng toLatLng(double x, double y, double zoom) {
        double size = 256 * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}
