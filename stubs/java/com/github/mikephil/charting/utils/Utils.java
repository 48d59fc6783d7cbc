// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/** Unit conversion. */
public final class Utils {

    private Utils() {
    }

    /** Converts dp to pixels with the system display density. */
    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init, whereas the library returns dp unchanged until init is called.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
