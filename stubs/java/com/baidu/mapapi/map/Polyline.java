// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** A line on the map. */
public final class Polyline extends Overlay {
    List<LatLng> mPoints;
    final int mWidth;
    int mColor;
    final List<Integer> mColors;

    Polyline(BaiduMap map, String id, PolylineOptions options) {
        super(map, id, options.mZIndex);
        mPoints = options.mPoints;
        mWidth = options.mWidth;
        mColor = options.mColor;
        mColors = options.mColors;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setPoints(List<LatLng> points) {
        // Unlike the SDK, which throws IllegalArgumentException for fewer than two points, this
        // accepts any list.
        mPoints = new ArrayList<>(points);
        mMap.changed();
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        mMap.changed();
    }

    int segmentColor(int i) {
        if (mColors != null && !mColors.isEmpty()) {
            return mColors.get(Math.min(i, mColors.size() - 1));
        }
        return mColor;
    }
}
