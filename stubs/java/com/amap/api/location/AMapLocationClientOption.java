// Stand-in for the AMap (Gaode) location SDK, written for this app: only the members the app calls.
package com.amap.api.location;

/** How the client locates; the stand-in heeds only once-location. */
public class AMapLocationClientOption {
    public enum AMapLocationPurpose {
        SignIn, Transport, Sport
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    boolean mOnce;

    public void setLocationPurpose(AMapLocationPurpose purpose) {
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
        mOnce = once;
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    /**
     * Ignored here; in the AMap SDK it sets the timeout, in milliseconds, for network locating.
     */
    public void setHttpTimeOut(long timeout) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
