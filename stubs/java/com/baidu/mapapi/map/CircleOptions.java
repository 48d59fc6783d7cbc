// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A circle of a radius in metres around a centre. */
public final class CircleOptions extends OverlayOptions {
    LatLng mCenter;
    int mRadius;
    int mFillColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    @Override
    Overlay create(BaiduMap map, String id) {
        return new Circle(map, id, this);
    }
}
