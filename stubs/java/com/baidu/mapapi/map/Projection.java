// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Web Mercator: 256 px for the world at zoom 0, doubling with each zoom level. */
public final class Projection {
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] p = toScreen(mMap, latLng);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(mMap, point.x, point.y);
    }

    static double[] toScreen(BaiduMap map, LatLng latLng) {
        MapStatus s = map.getMapStatus();
        // Only zoom and target enter here, so the map status's rotation and overlooking never move
        // a point, whereas the SDK projection follows them.
        return new double[] {
                worldX(latLng.longitude, s.zoom) - worldX(s.target.longitude, s.zoom) + map.viewWidth() / 2.0,
                worldY(latLng.latitude, s.zoom) - worldY(s.target.latitude, s.zoom) + map.viewHeight() / 2.0};
    }

    static LatLng fromScreen(BaiduMap map, double x, double y) {
        MapStatus s = map.getMapStatus();
        return toLatLng(worldX(s.target.longitude, s.zoom) + x - map.viewWidth() / 2.0,
                worldY(s.target.latitude, s.zoom) + y - map.viewHeight() / 2.0, s.zoom);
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
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
    }
}
