// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

/** A change of map status, worked out against the map it is applied to. */
public final class MapStatusUpdate {
    interface Move {
        MapStatus apply(BaiduMap map);
    }

    final Move mMove;

    MapStatusUpdate(Move move) {
        mMove = move;
    }
}
