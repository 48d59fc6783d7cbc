// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.route;

/** A route result of a kind the app does not plan; the stand-in never sends one. */
public class BusRouteResult {
}
