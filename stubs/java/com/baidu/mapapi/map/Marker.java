// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** A marker on the map. */
public final class Marker extends Overlay {
    LatLng mPosition;
    List<BitmapDescriptor> mIcons;
    final float mAnchorX;
    final float mAnchorY;
    float mRotate;

    Marker(BaiduMap map, String id, MarkerOptions options) {
        super(map, id, options.mZIndex);
        mPosition = options.mPosition;
        mIcons = options.mIcons;
        mAnchorX = options.mAnchorX;
        mAnchorY = options.mAnchorY;
        mRotate = options.mRotate;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mMap.changed();
    }

    /**
     * The SDK throws IllegalArgumentException for a null icon; this stub stores it, and icon()
     * then returns null.
     */
    public void setIcon(BitmapDescriptor icon) {
        mIcons = new ArrayList<>();
        mIcons.add(icon);
        mMap.changed();
    }

    public float getRotate() {
        return mRotate;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
        mMap.changed();
    }

    /** The icon shown now: the first one (the stand-in does not play the others). */
    BitmapDescriptor icon() {
        return mIcons.isEmpty() ? null : mIcons.get(0);
    }
}
