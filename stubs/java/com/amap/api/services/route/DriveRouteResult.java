// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.route;

import java.util.List;

/** The driving routes found. */
public class DriveRouteResult {
    private final List<DrivePath> mPaths;

    DriveRouteResult(List<DrivePath> paths) {
        mPaths = paths;
    }

    public List<DrivePath> getPaths() {
        return mPaths;
    }
}
