/*
 * Converts between latitude/longitude and flat spherical-Mercator coordinates in a square world of
 * side mWorldWidth, and toLatLng inverts toPoint.
 */
package cn.solbetix.mapbase.amap.clusterutil.projection;

import com.amap.api.maps.model.LatLng;

public class SphericalMercatorProjection {

    final double mWorldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        mWorldWidth = worldWidth;
    }

    public Point toPoint(LatLng latLng) {

        double x = latLng.longitude / 360 + .5;

        double siny = Math.sin(Math.toRadians(latLng.latitude));
        // The negated divisor makes y grow southward, so latitude 0 gives y 0.5 and northern
        // latitudes give y below 0.5.
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;

        // With worldWidth 256, the point at latitude 0 and longitude 0 gives x 0.5 and y 0.5, so
        // it maps to (128, 128).
        return new Point(x * mWorldWidth, y * mWorldWidth);
    }

    public LatLng toLatLng(Point point) {

        double x = point.x / mWorldWidth - 0.5;
        double lng = x * 360;

        double y = .5 - (point.y / mWorldWidth);
        double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);

        return new LatLng(lat, lng);
    }
}
