// Stand-in for the Baidu map SDK, written for this app: only the members the app calls.
package com.baidu.mapapi;

import android.content.Context;

/** Keeps the application context that the SDK's image and search parts use. */
public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
