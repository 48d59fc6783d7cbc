// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on the map. */
public final class Polyline {
    private final String mId;
    private final Collection<Object> mOwner;
    private final Runnable mInvalidate;
    private List<LatLng> mPoints;
    private final float mWidth;
    private int mColor;
    private final List<Integer> mColorValues;
    private final float mZIndex;

    public Polyline(String id, PolylineOptions options, Collection<Object> owner, Runnable invalidate) {
        mId = id;
        mOwner = owner;
        mInvalidate = invalidate;
        mPoints = new ArrayList<>(options.mPoints);
        mWidth = options.mWidth;
        mColor = options.mColor;
        mColorValues = options.mColorValues;
        mZIndex = options.mZIndex;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
        mInvalidate.run();
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        mInvalidate.run();
    }

    /** The colour of segment i: from the colour list when one was given. */
    public int getSegmentColor(int i) {
        if (mColorValues != null && !mColorValues.isEmpty()) {
            return mColorValues.get(Math.min(i, mColorValues.size() - 1));
        }
        return mColor;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public String getId() {
        return mId;
    }

    public void remove() {
        mOwner.remove(this);
        mInvalidate.run();
    }
}
