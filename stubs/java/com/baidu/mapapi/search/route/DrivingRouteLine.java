// Stand-in for the Baidu search SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A driving route: its length in metres and its steps. */
public class DrivingRouteLine {
    private final int mDistance;
    private final List<DrivingStep> mSteps;

    DrivingRouteLine(int distance, List<DrivingStep> steps) {
        mDistance = distance;
        mSteps = steps;
    }

    public int getDistance() {
        return mDistance;
    }

    public List<DrivingStep> getAllStep() {
        return mSteps;
    }

    /** One step of the route. */
    public static class DrivingStep {
        private final List<LatLng> mWayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            mWayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }
    }
}
