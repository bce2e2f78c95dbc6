/*
 * Shared helpers for the screen tests. They read asset photos into byte arrays, wait on the main
 * looper for background image loads, open a view's context menu, fill and click options menus, and
 * unwrap chooser intents.
 */
package com.mivorio.dev623845.app705364;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What the screen tests share: the assets' bytes, waiting for photos, context menus, choosers.
 */
final class TestSupport {
    /**
     * The path ends in a slash, so an asset file name is simply appended to it.
     */
    static final String PHOTO_FOLDER = "Gallery114336/gallery_705364_623845_114336/";

    private TestSupport() {
    }

    /**
     * try-with-resources closes the given stream even when a read throws. The stream is read in
     * 4096-byte chunks until read returns -1, and an empty stream gives an empty array.
     */
    static byte[] bytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static byte[] asset(String fileName) throws IOException {
        return bytes(RuntimeEnvironment.getApplication().getAssets().open(PHOTO_FOLDER + fileName));
    }

    /**
     * Runs the main looper until every view shows an image; the loader decodes off the main
     * thread.
     */
    static void awaitImages(ImageView... views) throws InterruptedException {
        // The wait has a ten-second deadline. Each round drains the main looper to run posted
        // results, then sleeps 20 ms so background decoding can advance. With no views passed it
        // returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (ImageView view : views) {
                all &= view.getDrawable() != null;
            }
            if (all) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("images not loaded");
    }

    /**
     * Opens the view's context menu and returns its item with the given title.
     */
    static MenuItem contextItem(View view, int titleRes) {
        // Robolectric shows the context menu as an AlertDialog listing its items. The assertion
        // fails if the view has no context menu.
        assertTrue(view.showContextMenu());
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        String title = RuntimeEnvironment.getApplication().getString(titleRes);
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            // contentEquals compares the title as a CharSequence, and the first item that matches
            // is returned.
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    /**
     * The screen's options menu, as its onCreateOptionsMenu fills it.
     */
    static Menu optionsMenu(Activity activity) {
        // A new RoboMenu is built on every call, so the menu reflects the activity's current
        // state. onPrepareOptionsMenu is not run.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Picks the item of the screen's options menu; fails when the menu lacks it.
     */
    static void clickOptionsItem(Activity activity, int id) {
        MenuItem item = optionsMenu(activity).findItem(id);
        assertNotNull(item);
        // The activity must report the selection as handled by returning true.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
    }

    /**
     * The intent that a started chooser offers.
     */
    static Intent chosen(Intent chooser) {
        // This fails unless the intent is a chooser. The result is its EXTRA_INTENT, which is null
        // if that extra is missing.
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
