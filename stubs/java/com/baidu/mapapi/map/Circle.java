// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A circle on the map. */
public final class Circle extends Overlay {
    LatLng mCenter;
    int mRadius;
    int mFillColor;

    Circle(BaiduMap map, String id, CircleOptions options) {
        super(map, id, 0);
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
        mMap.changed();
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
        mMap.changed();
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mMap.changed();
    }
}
