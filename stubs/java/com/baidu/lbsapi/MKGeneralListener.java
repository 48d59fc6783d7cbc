// Stand-in for the Baidu panorama (street view) SDK, written for this app: only the members the app calls.
package com.baidu.lbsapi;

/** Hears whether the SDK key was accepted. */
public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
