/*
 * Static helpers that read either the app-wide context or a context they are given.
 * isWallpaperDisabled depends on MivorioApplication having run onCreate, because it gets its
 * context from there.
 */
package com.mivorio.dev623845.app705364;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Which of the app's features this device and user allow, and the app's own share intent.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * True when this device has no wallpaper, or the user may not change it.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // Before Android N (API 24) this always gives false, because the short-circuit skips both
        // checks. From N on, a missing wallpaper or a user restriction disables the feature.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }

    /**
     * A chooser that shares the app itself.
     */
    public static Intent createShareIntent(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text));
        // The chooser title comes from R.string.share_using, and the subject and text come from
        // the app's own strings.
        return Intent.createChooser(sendIntent, context.getString(R.string.share_using));
    }
}
