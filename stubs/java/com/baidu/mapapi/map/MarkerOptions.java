// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** How a new marker looks and where it stands; several icons play in turn, one per period. */
public final class MarkerOptions extends OverlayOptions {
    LatLng mPosition;
    List<BitmapDescriptor> mIcons = new ArrayList<>();
    float mAnchorX = 0.5f;
    float mAnchorY = 1f;
    int mZIndex;
    float mRotate;
    int mPeriod = 20;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcons = new ArrayList<>();
        mIcons.add(icon);
        return this;
    }

    public MarkerOptions icons(List<BitmapDescriptor> icons) {
        mIcons = new ArrayList<>(icons);
        return this;
    }

    public MarkerOptions period(int period) {
        // The SDK throws IllegalArgumentException unless the period is above zero; this stub
        // stores any value.
        mPeriod = period;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    /** Counter-clockwise, in degrees. */
    public MarkerOptions rotate(float rotate) {
        mRotate = rotate;
        return this;
    }

    @Override
    Overlay create(BaiduMap map, String id) {
        return new Marker(map, id, this);
    }
}
