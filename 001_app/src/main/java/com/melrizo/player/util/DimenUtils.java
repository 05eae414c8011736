/*
 * Converts dp to pixels with the system display density, rounded: 10 dp at density 1.5 gives 15
 * px.
 */
package com.melrizo.player.util;

import android.content.res.Resources;

/** Sizes in screen pixels. */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
