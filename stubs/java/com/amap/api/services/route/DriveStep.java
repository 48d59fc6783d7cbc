// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/** One step of a driving route. */
public class DriveStep {
    private final List<LatLonPoint> mPolyline;

    DriveStep(List<LatLonPoint> polyline) {
        mPolyline = polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }
}
