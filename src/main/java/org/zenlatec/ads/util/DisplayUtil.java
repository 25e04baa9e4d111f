/*
 * Reads sizes from a context's display metrics and converts dp with the system display density.
 */
package org.zenlatec.ads.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size in pixels and dp conversion.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Uses the system density, not the context's, and rounds to nearest: 10 dp at density 2.75
     * gives 27.5, returned as 28.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
