// Stand-in for the AMap (Gaode) location SDK, written for this app: only the members the app calls.
package com.amap.api.location;

/**
 * A fix in GCJ-02 degrees. Error code 0 is a good fix, 12 means the app lacks the location
 * permission. The stand-in has no address data, so the address parts are empty.
 */
public class AMapLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final float mAccuracy;
    private final int mErrorCode;

    /**
     * Fixes are built only inside this package, from these four values; the AMap SDK's
     * AMapLocation instead extends android.location.Location and has public constructors.
     */
    AMapLocation(double latitude, double longitude, float accuracy, int errorCode) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mErrorCode = errorCode;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getAddress() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }
}
