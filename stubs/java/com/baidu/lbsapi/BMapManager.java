// Stand-in for the Baidu panorama (street view) SDK, written for this app: only the members the app calls.
package com.baidu.lbsapi;

import android.content.Context;

/** Starts the panorama SDK; the stand-in needs no key and always reports state 0 (accepted). */
public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
