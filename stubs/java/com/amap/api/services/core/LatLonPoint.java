// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.core;

/** A point of the search SDK, in GCJ-02 degrees. */
public class LatLonPoint {
    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
