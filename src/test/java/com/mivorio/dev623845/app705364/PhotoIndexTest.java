/*
 * Robolectric tests of the photo index screen, Gallery114336: thumbnail decoding, opening the
 * viewer, and the wallpaper flow with and without storage permission or a handling app. They also
 * cover sharing and the FileAssetProvider that serves the photos. Each test builds a fresh
 * activity and drives context-menu choices through select, as a long press would. Positions 0, 1
 * and 2 are the red, green and blue photos.
 */
package com.mivorio.dev623845.app705364;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {
    /**
     * The URI that other apps receive: the provider's authority, then the photo folder and the
     * file name.
     */
    private static final String SHARED_PHOTO =
            "content://com.mivorio.dev623845.app705364.provider.FileAssetProvider/" + TestSupport.PHOTO_FOLDER + "photo_green.jpg";

    private final Application app = RuntimeEnvironment.getApplication();

    private static Gallery114336 open() {
        // setup runs the activity through create, start and resume, so its views are attached and
        // laid out when this returns.
        return Robolectric.buildActivity(Gallery114336.class).setup().get();
    }

    private static View thumbnail(Gallery114336 index, int position) {
        // getChildAt indexes the laid-out children, which match positions here because all three
        // photos are on screen at once.
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    private static void select(Gallery114336 index, int position, int titleRes) {
        MenuItem item = TestSupport.contextItem(thumbnail(index, position), titleRes);
        // The item goes through onMenuItemSelected with the context-menu feature id, the same path
        // a real pick from the long-press menu takes.
        index.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }

    private static File wallpaperCopy(String name) {
        // Wallpaper copies land in the app's folder under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Santa Claus Wallpaper/" + name);
    }

    @Test
    public void showsEachThumbnailDecodedFromItsOwnAsset() throws Exception {
        Gallery114336 index = open();
        RecyclerView grid = index.findViewById(R.id.recycler);
        // One child per photo asset.
        assertEquals(3, grid.getChildCount());
        ImageView[] thumbnails = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            thumbnails[i] = grid.getChildAt(i).findViewById(R.id.thumbnail);
        }
        // Decoding may finish after setup, so the test waits on TestSupport.awaitImages before
        // reading the drawables.
        TestSupport.awaitImages(thumbnails);
        // The thumbnails are red, green and blue, in that order.
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = ((BitmapDrawable) thumbnails[i].getDrawable()).getBitmap();
            // 24px is the expected width of a decoded thumbnail.
            assertEquals(24, bitmap.getWidth());
            // The centre pixel is sampled. For thumbnail i only channel i is above 128, so photo 1
            // must read as green, with red and blue at 128 or below.
            int pixel = bitmap.getPixel(12, 12);
            int[] rgb = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
            for (int channel = 0; channel < 3; channel++) {
                assertEquals(channel == i, rgb[channel] > 128);
            }
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        Gallery114336 index = open();
        thumbnail(index, 1).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery114336_Content.class.getName(), started.getComponent().getClassName());
        // The viewer receives the tapped position in the index_position extra.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperCopiesThePhotoUnderUniqueNamesAndOffersIt() throws Exception {
        // With write permission granted up front, the copy happens at once, without the rationale
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery114336 index = open();
        select(index, 1, R.string.photo_context_menu_wallpaper);
        // Position 1 copies photo_green.jpg byte for byte as wallpaper.jpg.
        assertArrayEquals(TestSupport.asset("photo_green.jpg"), TestSupport.bytes(new FileInputStream(wallpaperCopy("wallpaper.jpg"))));
        Intent attach = TestSupport.chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The ATTACH_DATA intent taken from the chooser points at a MediaStore row rather than at
        // the file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The first insert into the content resolver registers the copy's absolute path in the
        // DATA column.
        assertEquals(wallpaperCopy("wallpaper.jpg").getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));

        select(index, 2, R.string.photo_context_menu_wallpaper);
        // wallpaper.jpg already exists, so the second copy is named wallpaper1.jpg instead of
        // overwriting it.
        assertArrayEquals(TestSupport.asset("photo_blue.jpg"), TestSupport.bytes(new FileInputStream(wallpaperCopy("wallpaper1.jpg"))));
    }

    @Test
    public void withoutPermissionExplainsAsksWithCode2AndSetsOnlyOnceGranted() {
        // With a rationale due, the screen explains first and does not request the permission yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery114336 index = open();
        select(index, 0, R.string.photo_context_menu_wallpaper);
        assertNull(shadowOf(index).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work that the button click queued, before the request is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 2 is the code that onRequestPermissionsResult is called with below.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        index.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial leaves no copy behind.
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());
        index.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the grant carries out the pending wallpaper copy for photo 0.
        assertTrue(wallpaperCopy("wallpaper.jpg").exists());
    }

    @Test
    public void withoutAChooserStartsThePickerOrSetsTheWallpaperDirectly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes startActivity fail unless some activity resolves the intent, so
        // the device starts with neither a chooser target nor a picker.
        shadowOf(app).checkActivities(true);
        Gallery114336 index = open();
        select(index, 0, R.string.photo_context_menu_wallpaper);
        // With no app for ATTACH_DATA and no picker, nothing is started and the bitmap goes
        // straight to WallpaperManager.
        assertNull(shadowOf(index).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The success toast is shown on the WALLPAPER_CHANGED broadcast, which is delivered once
        // the main looper idles.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // With a wallpaper picker on the device, the picker is started instead.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // An implicit startActivity matches only filters that carry CATEGORY_DEFAULT.
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        select(index, 0, R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
    }

    @Test
    public void shareSendsTheProviderUriOfThePhoto() {
        Gallery114336 index = open();
        select(index, 1, R.string.photo_context_menu_share);
        Intent send = TestSupport.chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // EXTRA_STREAM carries the provider URI of the green photo at position 1, not a file path.
        assertEquals(Uri.parse(SHARED_PHOTO), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void providerServesAssetsToOtherApps() throws Exception {
        // Registers the provider under its authority, so the content resolver routes SHARED_PHOTO
        // to it.
        Robolectric.setupContentProvider(FileAssetProvider.class, "com.mivorio.dev623845.app705364.provider.FileAssetProvider");
        ContentResolver resolver = app.getContentResolver();
        Uri photo = Uri.parse(SHARED_PHOTO);
        byte[] expected = TestSupport.asset("photo_green.jpg");

        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_green.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            // SIZE equals the asset's length in bytes.
            assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
        }
        // The type is image/jpeg for a .jpg name.
        assertEquals("image/jpeg", resolver.getType(photo));
        assertArrayEquals(expected, TestSupport.bytes(resolver.openAssetFileDescriptor(photo, "r").createInputStream()));
        assertArrayEquals(expected, TestSupport.bytes(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));
    }

    @Test
    public void providerRefusesAMissingAsset() {
        Robolectric.setupContentProvider(FileAssetProvider.class, "com.mivorio.dev623845.app705364.provider.FileAssetProvider");
        // The same URI, but with a file name that has no asset behind it.
        Uri missing = Uri.parse(SHARED_PHOTO.replace("photo_green", "nothing"));
        try (Cursor cursor = app.getContentResolver().query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The query still returns a row, but that row has no SIZE column.
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        }
        try {
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            // Reached only if the open did not throw, and then it fails the test.
            throw new AssertionError("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The exception message is the unable_to_open_file string formatted with the URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }
}
