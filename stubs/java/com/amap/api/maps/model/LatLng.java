// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps.model;

/** A point in GCJ-02 degrees. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * The values are stored as given, without the SDK's clamping of latitude and wrapping of
     * longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
