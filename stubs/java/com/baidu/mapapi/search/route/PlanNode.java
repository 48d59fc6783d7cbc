// Stand-in for the Baidu search SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** A start or end of a route. */
public class PlanNode {
    final LatLng mLocation;

    private PlanNode(LatLng location) {
        mLocation = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }
}
