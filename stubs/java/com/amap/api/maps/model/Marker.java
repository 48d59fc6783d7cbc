// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps.model;

import java.util.Collection;

/** A marker on the map; the map draws it while it is in the map's overlay list. */
public final class Marker {
    private final String mId;
    private final Collection<Object> mOwner;
    private final Runnable mInvalidate;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    /**
     * The anchor and z-index are fixed once the marker is built here, whereas AMap's Marker can
     * change them with setAnchor and setZIndex.
     */
    private final float mAnchorU;
    private final float mAnchorV;
    private final float mZIndex;
    private float mRotate;
    private boolean mVisible = true;
    private Object mObject;

    public Marker(String id, MarkerOptions options, Collection<Object> owner, Runnable invalidate) {
        mId = id;
        mOwner = owner;
        mInvalidate = invalidate;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
        mZIndex = options.mZIndex;
        mRotate = options.mRotate;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mInvalidate.run();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mInvalidate.run();
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public float getRotateAngle() {
        return mRotate;
    }

    public void setRotateAngle(float rotate) {
        mRotate = rotate;
        mInvalidate.run();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mInvalidate.run();
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public void remove() {
        mOwner.remove(this);
        mInvalidate.run();
    }
}
