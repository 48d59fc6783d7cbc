// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** A line through points, in one colour or one colour per segment. */
public final class PolylineOptions extends OverlayOptions {
    List<LatLng> mPoints = new ArrayList<>();
    int mWidth = 5;
    int mColor = 0xFF000000;
    List<Integer> mColors;
    int mZIndex;

    public PolylineOptions points(List<LatLng> points) {
        // Unlike the SDK, which throws IllegalArgumentException for fewer than two points, this
        // stub accepts any non-null list.
        mPoints = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions colorsValues(List<Integer> colors) {
        mColors = colors;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay create(BaiduMap map, String id) {
        return new Polyline(map, id, this);
    }
}
