// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

/** What to add to the map: a marker, a circle or a line. */
public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map, String id);
}
