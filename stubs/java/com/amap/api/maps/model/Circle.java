// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps.model;

import java.util.Collection;

/** A circle on the map. */
public final class Circle {
    private final String mId;
    private final Collection<Object> mOwner;
    private final Runnable mInvalidate;
    private LatLng mCenter;
    private double mRadius;
    private int mFillColor;
    /**
     * Fixed once the circle is built here, whereas AMap's Circle can change it with
     * setStrokeWidth.
     */
    private final float mStrokeWidth;

    public Circle(String id, CircleOptions options, Collection<Object> owner, Runnable invalidate) {
        mId = id;
        mOwner = owner;
        mInvalidate = invalidate;
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
        mStrokeWidth = options.mStrokeWidth;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
        mInvalidate.run();
    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double radius) {
        mRadius = radius;
        mInvalidate.run();
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mInvalidate.run();
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public String getId() {
        return mId;
    }

    public void remove() {
        mOwner.remove(this);
        mInvalidate.run();
    }
}
