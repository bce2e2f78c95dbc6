/*
 * Single entry point for starting screens; it passes the intent straight to startActivity.
 */
package com.mivorio.dev623845.app705364;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
