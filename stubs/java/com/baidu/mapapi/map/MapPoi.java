// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

/** A place label on the base map; the stand-in draws none, so it never sends one. */
public class MapPoi {
}
