// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

/** Which gestures the map offers; the stand-in pans by drag only. */
public final class UiSettings {
    boolean mRotate = true;
    boolean mOverlooking = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlooking = enabled;
    }
}
