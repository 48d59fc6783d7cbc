// Stand-in for the AMap (Gaode) location SDK, written for this app: only the members the app calls.
package com.amap.api.location;

/** Hears each fix. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
