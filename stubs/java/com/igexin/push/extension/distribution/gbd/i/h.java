package com.igexin.push.extension.distribution.gbd.i;

import android.util.Log;

/**
 * Stand-in for the Getui push SDK's logger: a(tag, message) writes a debug line.
 */
public class h {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
