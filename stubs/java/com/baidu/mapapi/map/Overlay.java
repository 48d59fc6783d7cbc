// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

/** Something drawn on the map until it is removed. */
public abstract class Overlay {
    final BaiduMap mMap;
    final String mId;
    int mZIndex;
    boolean mVisible = true;

    Overlay(BaiduMap map, String id, int zIndex) {
        mMap = map;
        mId = id;
        mZIndex = zIndex;
    }

    public String getId() {
        return mId;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mMap.changed();
    }

    public void remove() {
        mMap.mOverlays.remove(this);
        mMap.changed();
    }
}
