// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** A marker image. */
public final class BitmapDescriptor {
    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
