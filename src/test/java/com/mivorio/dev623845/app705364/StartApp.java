/*
 * Finds the launcher activity from the package manager's launch intent, builds it through resume
 * with Robolectric, and prints its title followed by the text of each item the dashboard's
 * recycler shows.
 */
package com.mivorio.dev623845.app705364;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as Android does from the launcher, and prints what the
 * dashboard shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch component's class must be an Activity subclass, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity dashboard = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + dashboard.getTitle() + " ==");
        RecyclerView screens = dashboard.findViewById(R.id.recycler);
        // getChildCount counts only the item views laid out, so items beyond the visible area are
        // not printed. Each one is cast to TextView.
        for (int i = 0; i < screens.getChildCount(); i++) {
            System.out.println("  " + ((TextView) screens.getChildAt(i)).getText());
        }
    }
}
