// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps;

/** Which gestures and controls the map offers; the stand-in pans by drag only. */
public final class UiSettings {
    boolean mRotateGestures = true;
    boolean mTiltGestures = true;
    boolean mZoomControls = true;
    boolean mScaleControls;

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControls = enabled;
    }
}
