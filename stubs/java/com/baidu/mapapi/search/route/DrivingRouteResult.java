// Stand-in for the Baidu search SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.search.route;

import java.util.List;

/** The driving routes found. */
public class DrivingRouteResult {
    private final List<DrivingRouteLine> mLines;

    DrivingRouteResult(List<DrivingRouteLine> lines) {
        mLines = lines;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return mLines;
    }
}
