// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.route;

import java.util.List;

/** A driving route: its length in metres, the part of it on toll roads, and its steps. */
public class DrivePath {
    private final float mDistance;
    private final float mTollDistance;
    private final List<DriveStep> mSteps;

    DrivePath(float distance, float tollDistance, List<DriveStep> steps) {
        mDistance = distance;
        mTollDistance = tollDistance;
        mSteps = steps;
    }

    public float getDistance() {
        return mDistance;
    }

    public float getTollDistance() {
        return mTollDistance;
    }

    public List<DriveStep> getSteps() {
        return mSteps;
    }
}
