// Stand-in for the Baidu panorama (street view) SDK, written for this app: only the members the app calls.
package com.baidu.lbsapi.model;

/** What is known of the street view at a point. */
public class BaiduPanoData {
    private final boolean mHasStreetPano;

    public BaiduPanoData(boolean hasStreetPano) {
        mHasStreetPano = hasStreetPano;
    }

    public boolean hasStreetPano() {
        return mHasStreetPano;
    }
}
