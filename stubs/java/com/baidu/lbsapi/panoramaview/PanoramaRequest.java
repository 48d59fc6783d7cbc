// Stand-in for the Baidu panorama (street view) SDK, written for this app: only the members the app calls.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;

/**
 * Asks whether a point has a street view. The stand-in draws its own plain view for any point
 * on the globe, so every valid coordinate has one.
 */
public class PanoramaRequest {
    private static PanoramaRequest sInstance;

    private PanoramaRequest() {
    }

    public static synchronized PanoramaRequest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PanoramaRequest();
        }
        return sInstance;
    }

    public BaiduPanoData getPanoramaInfoByLatLon(double lon, double lat) {
        return new BaiduPanoData(Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && !(lat == 0 && lon == 0));
    }
}
