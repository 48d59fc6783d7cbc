// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Distance on the sphere. */
public final class AMapUtils {
    private AMapUtils() {
    }

    /** Great-circle distance in metres (haversine, earth radius 6378137 m). */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
