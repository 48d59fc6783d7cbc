// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A camera move, worked out against the map it is applied to. */
public final class CameraUpdate {
    interface Move {
        CameraPosition apply(AMap map);
    }

    final Move mMove;

    CameraUpdate(Move move) {
        mMove = move;
    }
}
