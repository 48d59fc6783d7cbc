// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/** Distance on the sphere. */
public class DistanceUtil {
    /** Great-circle distance in metres (haversine, earth radius 6378137 m); -1 for a missing point. */
    public static double getDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return -1;
        }
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
