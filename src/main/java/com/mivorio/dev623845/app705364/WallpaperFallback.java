/*
 * Asks the package manager, through the application context, which wallpaper intents an installed
 * app would handle, and starts the system picker.
 */
package com.mivorio.dev623845.app705364;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper picker, for when no app takes a photo through the "Set as" chooser.
 */
public final class WallpaperFallback {
    private WallpaperFallback() {
    }

    /**
     * Whether an app takes an image through ATTACH_DATA, so that the "Set as" chooser is worth
     * showing.
     */
    public static boolean prefersChooser() {
        // Only the MIME type is set, so any activity that takes image data counts.
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * Whether an app answers ACTION_SET_WALLPAPER.
     */
    public static boolean hasHandler() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void launch(Activity activity) {
        // launch does not check hasHandler itself; with no handler, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
