// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.core;

/** A place found by a search. */
public class PoiItem {
    private final String mTitle;
    private final String mCityName;
    private final String mAdName;
    private final LatLonPoint mPoint;

    public PoiItem(String title, String cityName, String adName, LatLonPoint point) {
        mTitle = title;
        mCityName = cityName;
        mAdName = adName;
        mPoint = point;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getAdName() {
        return mAdName;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }
}
