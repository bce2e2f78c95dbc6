/*
 * Robolectric tests of the photo viewer screen Gallery114336_Content, which pages through three
 * photos. Each test builds the activity through viewer(), then reads a page's views through the
 * adapter's fragmentRefs. Menu actions go through TestSupport, which fills the options menu afresh
 * and selects an item. Results are checked against the asset bytes, the wallpaper copy under
 * Pictures or the intent inside the started chooser. Permission and wallpaper-allowed state are
 * set on Robolectric shadows before the activity is built, because the screen reads them when it
 * acts or fills its menu.
 */
package com.mivorio.dev623845.app705364;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null index leaves the "index_position" extra out entirely rather than passing a value.
     * setup() takes the activity through create, start and resume.
     */
    private static ActivityController<Gallery114336_Content> viewer(Integer index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery114336_Content.class);
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        ActivityController<Gallery114336_Content> controller = Robolectric.buildActivity(Gallery114336_Content.class, intent).setup();
        // Draining the main looper runs posted work, so the pager's pages exist before a test
        // reads fragmentRefs.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View page(Gallery114336_Content viewer, int position) {
        // The position must hold a live fragment whose view is created, or this throws. Only pages
        // the pager has built can be read.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static int captionVisibility(Gallery114336_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption).getVisibility();
    }

    private static byte[] wallpaperCopy() throws Exception {
        // This is where the wallpaper action writes its copy of the current photo. If nothing was
        // written, opening it throws FileNotFoundException and the test fails.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Santa Claus Wallpaper/wallpaper.jpg");
        return TestSupport.bytes(new FileInputStream(copy));
    }

    @Test
    public void opensAtTheGivenPhotoWithItsTitleAndCaption() throws Exception {
        Gallery114336_Content viewer = viewer(2).get();
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals(16, viewer.pager.getPageMargin());

        View page = page(viewer, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue placeholder photo", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView photo = page.findViewById(R.id.photo);
        // Photos decode off the main thread, so the drawable is null until awaitImages has let the
        // load finish.
        TestSupport.awaitImages(photo);
        assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withoutAnIndexOrOutsideThePhotosOpensAtAnEnd() {
        assertEquals(0, viewer(null).get().pager.getCurrentItem());
        // There are three photos, positions 0 to 2, so an index of 7 lands on the last one, 2.
        assertEquals(2, viewer(7).get().pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() throws Exception {
        ActivityController<Gallery114336_Content> controller = viewer(1);
        // One toggle, made while page 1 is current, hides the caption on all three pages, not just
        // the current one.
        TestSupport.clickOptionsItem(controller.get(), R.id.captions);
        for (int position = 0; position < 3; position++) {
            assertEquals(View.GONE, captionVisibility(controller.get(), position));
        }

        // recreate() destroys and rebuilds the activity. The hidden captions must therefore come
        // back from saved state, and the new pages must be drained into place again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Gallery114336_Content recreated = controller.get();
        for (int position = 0; position < 3; position++) {
            assertEquals(View.GONE, captionVisibility(recreated, position));
        }
        TestSupport.awaitImages((ImageView) page(recreated, 1).findViewById(R.id.photo));

        // A second toggle shows the captions again, on the current page and its neighbour.
        TestSupport.clickOptionsItem(recreated, R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(recreated, 1));
        assertEquals(View.VISIBLE, captionVisibility(recreated, 2));
    }

    @Test
    public void setAsWallpaperActsOnTheCurrentPhoto() throws Exception {
        // The permission is granted before the build, so the action copies at once without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery114336_Content viewer = viewer(1).get();
        TestSupport.clickOptionsItem(viewer, R.id.set_as_wallpaper);
        // Position 1 is photo_green.jpg, and the copy must match the asset byte for byte.
        assertArrayEquals(TestSupport.asset("photo_green.jpg"), wallpaperCopy());
        assertEquals(Intent.ACTION_ATTACH_DATA, TestSupport.chosen(shadowOf(viewer).getNextStartedActivity()).getAction());
    }

    @Test
    public void withoutPermissionAsksWithCode2ThenSetsTheCurrentPhoto() throws Exception {
        Gallery114336_Content viewer = viewer(2).get();
        TestSupport.clickOptionsItem(viewer, R.id.set_as_wallpaper);
        // Robolectric only records the request, so the test delivers the grant itself with the
        // same code 2. The copy then proceeds for the current photo, position 2, photo_blue.jpg.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(TestSupport.asset("photo_blue.jpg"), wallpaperCopy());
    }

    @Test
    public void offersNoWallpaperWhenTheUserMayNotSetOne() {
        // Setting this before the build matters, because the menu is filled from the wallpaper
        // manager's answer.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        Menu menu = TestSupport.optionsMenu(viewer(0).get());
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share));
    }

    @Test
    public void shareCopiesThePhotoAndSharesItThroughTheFileProvider() throws Exception {
        Gallery114336_Content viewer = viewer(2).get();
        TestSupport.clickOptionsItem(viewer, R.id.share);
        Intent send = TestSupport.chosen(shadowOf(viewer).getNextStartedActivity());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider".
        assertEquals("com.mivorio.dev623845.app705364.provider", stream.getAuthority());
        // Reading the URI back through the content resolver yields the asset's bytes. This shows
        // the provider serves the copy written into the files directory.
        assertArrayEquals(TestSupport.asset("photo_blue.jpg"), TestSupport.bytes(app.getContentResolver().openInputStream(stream)));

        // When the copy cannot be written, Share starts nothing.
        File files = viewer.getFilesDir();
        // The directory must be emptied first, because File.delete fails on a directory that still
        // has entries.
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // Putting a plain file where the directory was makes writing the copy under it fail.
        assertTrue(files.delete() && files.createNewFile());
        TestSupport.clickOptionsItem(viewer, R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShare() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery114336_Content viewer = viewer(0).get();
        View photo = page(viewer, 0).findViewById(R.id.photo);

        // Share from this menu runs the same createChooserIntent as the options menu's Share.
        assertEquals(3, TestSupport.contextItem(photo, R.string.photo_context_menu_share).getGroupId());
        // Selecting the item under FEATURE_CONTEXT_MENU sends it down the activity's context-item
        // path. Page 0's photo is photo_red.jpg.
        viewer.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, TestSupport.contextItem(photo, R.string.photo_context_menu_wallpaper));
        assertArrayEquals(TestSupport.asset("photo_red.jpg"), wallpaperCopy());
        assertEquals(Intent.ACTION_ATTACH_DATA, TestSupport.chosen(shadowOf(viewer).getNextStartedActivity()).getAction());
    }
}
