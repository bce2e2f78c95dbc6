/*
 * Stateless helpers shared by the screens: the theme lookup behind MivorioActivity.getThemeResId,
 * and handling of up navigation.
 */
package com.mivorio.dev623845.app705364;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.MenuItem;

/**
 * Finds the theme that the manifest gives an activity, and handles the options items common to
 * all screens.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /**
     * The activity's own theme, or the application's when the activity names none.
     */
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /**
     * Home (up) closes the screen; any other item is left to the caller and gives false.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes this screen rather than navigating to a parent, so the back stack
            // decides what shows next.
            activity.finish();
            return true;
        }
        return false;
    }
}
