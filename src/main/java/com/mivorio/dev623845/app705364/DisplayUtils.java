/*
 * Gives one pixel bound for image decoding from the whole display's metrics, and the bound is the
 * same in both orientations.
 */
package com.mivorio.dev623845.app705364;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * The display's longer side in pixels: no image needs to be decoded larger than that.
     */
    public static int getMaxImageSize() {
        // Resources.getSystem() needs no context, so this works before any activity exists.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
