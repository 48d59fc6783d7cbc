// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.model;

/** A point in BD-09 degrees. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
