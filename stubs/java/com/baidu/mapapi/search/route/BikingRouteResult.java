// Stand-in for the Baidu search SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.search.route;

/** A route result of a kind the app does not plan; the stand-in never sends one. */
public class BikingRouteResult {
}
