/*
 * Shows the bundled asset photos in a swipeable pager with captions, and lets the user share the
 * current photo or set it as wallpaper. The launching intent's "index_position" extra picks the
 * first page. The adapter builds one fragment per entry of the photo-file string array, taking the
 * title and caption at the same index from two parallel arrays. Caption visibility is one
 * activity-wide flag: the options menu toggles it, it reaches live fragments through the adapter's
 * weak references, and it is saved when the activity is recreated. A wallpaper request first
 * passes the storage-permission check, then copies the asset into the public Pictures folder,
 * registers it with the media store and offers an "attach data" chooser, with WallpaperManager as
 * the fallback.
 */
package com.mivorio.dev623845.app705364;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery114336_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    private static final int ACTIVITY_GROUP_ID = 0;
    private static final int WALLPAPER_CONTEXT_MENU_ITEM_GROUP_ID = 1;
    private static final int WALLPAPER_CONTEXT_MENU_ITEM_ID = 0;
    /**
     * The options-menu ids reuse the menu resource ids, so onOptionsItemSelected can switch on the
     * inflated items directly.
     */
    private static final int WALLPAPER_OPTIONS_MENU_ITEM_ID = R.id.set_as_wallpaper;
    private static final int SHARE_CONTEXT_MENU_ITEM_GROUP_ID = 3;
    private static final int SHARE_CONTEXT_MENU_ITEM_ID = 0;
    private static final int SHARE_OPTIONS_MENU_ITEM_ID = R.id.share;
    private static final int CAPTIONS_OPTIONS_MENU_ITEM_ID = R.id.captions;
    /**
     * Bundle key for captionsVisible. It is written in onSaveInstanceState and read back in both
     * onCreate and onRestoreInstanceState.
     */
    private static final String CAPTIONS_STATE_EXTRA_KEY = "CaptionState";
    /**
     * Gap between pages in density-independent pixels. onCreate converts it to pixels, so 16dp
     * becomes 32px at density 2.0.
     */
    private static final int PAGE_MARGIN_DP = 16;
    /**
     * Prefix joined to each photo-file array entry to form the path AssetManager opens. The
     * trailing slash lets plain concatenation work.
     */
    private static final String ASSETS_RELATIVE_FOLDER_PATH = "Gallery114336/gallery_705364_623845_114336/";
    /**
     * onRequestPermissionsResult acts only on this request code and passes every other code to the
     * superclass.
     */
    private static final int PERMISSIONS_REQUEST_STORAGE_FOR_WALLPAPER = 2;
    private static final String DOWNLOADS_SUBFOLDER_NAME = "Santa Claus Wallpaper";
    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static MivorioActivity.SettingsHelper settingsHelper = new MivorioActivity.SettingsHelper();
    /**
     * Registered in onCreate and unregistered in onDestroy. It must stay a single instance so that
     * the unregister call matches the registration.
     */
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    /**
     * When true, onCreate honours the page index sent by the launching intent.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Raised just before a direct WallpaperManager write. It is cleared on failure or when the
     * wallpaper-changed broadcast arrives, so the success toast appears once per direct set and
     * not for wallpaper changes made elsewhere.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Starts from captionsEnabled. When the activity is recreated, onCreate replaces it with the
     * saved value.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Every fragment built in getItem shares this loader, so onCreate must assign it before the
     * adapter is attached.
     */
    private AssetBitmapLoader bitmapLoader = null;
    /**
     * Held in a field because the rationale dialog's positive button reads the request code later,
     * when it is clicked.
     */
    private int permissionRequestCode;

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery114336_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isAdSupported() {
        return true;
    }

    @Override
    protected final boolean shouldShowAd() {
        // Ads are shown only when the settings helper reports the "none" setting for this context.
        return settingsHelper.hasSetting(this, "none");
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected final String getScreenTitle() {
        return "Photo";
    }

    @Override
    public final int getThemeResId() {
        // This screen swaps each of the two unpinned themes for its pinned twin; for example,
        // UnpinnedNoImage becomes PinnedNoImage. Any other theme passes through unchanged.
        int theme = super.getThemeResId();

        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return theme;
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // After the base refresh, reloads the content-slot ad into this screen's own ad container.
        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    /**
     * Pushes caption visibility to the fragment at position id and ignores ids out of range, such
     * as position+1 on the last page. instantiateItem returns the fragment the adapter already
     * holds for that position, or creates one, and records it in fragmentRefs.
     */
    private void updateFragmentCaptions(int id, boolean showCaptions, boolean animate) {
        if (id >= 0 && id < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, id);
            if (frag != null) {
                frag.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    private Uri saveToPictures(int id, boolean isWallpaper) {
        Uri fileUri = null;
        File outputFile = null;
        String assetFileName = getPhotoPath(id);
        //noinspection StringEquality
        if (assetFileName != "") {
            Uri assetUri = Uri.parse(assetFileName);
            if (assetUri != null) {
                String assetName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, so "tree.jpg" gives ".jpg".
                String assetExtension = assetName.substring(assetName.lastIndexOf("."));

                if (isWallpaper) {
                    // Use overridden defaults for wallpaper
                    if (assetName != null && !"".equals(assetName)) {
                        assetExtension = assetName.substring(assetName.lastIndexOf("."));
                        assetName = "wallpaper";
                    } else {
                        assetName = "wallpaper";
                        assetExtension = ".jpg";
                    }
                } else if (assetName == null || "".equals(assetName)) {
                    assetName = "image";
                    assetExtension = ".jpg";
                }

                File destFolder = null;

                // From API 8 the method asks the platform for the public Pictures directory. Older
                // versions build the same Pictures/subfolder path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + DOWNLOADS_SUBFOLDER_NAME);
                } else {
                    String extStorageDir = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + DOWNLOADS_SUBFOLDER_NAME;
                    destFolder = new File(extStorageDir);
                }

                if (!destFolder.exists()) {
                    // mkdirs also creates any missing parent folders.
                    destFolder.mkdirs();
                }

                String destFolderUriPrefix = destFolder.getAbsolutePath();

                if (destFolderUriPrefix != null) {
                    String outputFileUri = uniqueFileUri(destFolderUriPrefix,assetName, assetExtension);
                    if (outputFileUri != null) {
                        fileUri = Uri.parse(outputFileUri);
                        if (fileUri != null) {
                            outputFile = new File(fileUri.getPath());
                        }
                    }
                }

                if (outputFile != null) {
                    try {
                        AssetManager am = getResources().getAssets();
                        AssetFileDescriptor fd = am.openFd(assetFileName);
                        copyAssetToFile(fd, outputFile);
                        // Notify the media scanner of the new content
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Streams the whole asset into file through an 8 KB buffer, replacing any existing content.
     * Both streams are closed in the finally block. IOExceptions are logged and rethrown so the
     * caller sees the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len;
            // read returns -1 only at end of stream. Each pass writes exactly the len bytes just
            // read, which can be fewer than the buffer size.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileUri(String prefix, String fileName, String extension) {
        String candidateName = fileName + extension;
        int index = 0;

        File dir = new File(prefix);

        // While a file name matching the candidate exists, add a suffix to try differentiate it
        File existingFile = new File(dir, candidateName);

        while (existingFile.exists()) {
            // If file name exists, bump up suffix by 1
            ++index;
            candidateName = fileName + index + extension;
            existingFile = new File(dir, candidateName);
        }

        return "file://" + prefix + File.separator + candidateName;
    }

    /**
     * Copies the asset at photoIndex into app-private storage under a name built from the current
     * millisecond time plus the asset's extension. That file is wrapped in a FileProvider content
     * Uri, and the read grant lets the receiving app open it. Returns null when sharing is off,
     * when the index has no path, or when any step throws.
     */
    private Intent createShareIntent(int photoIndex) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String path = getPhotoPath(photoIndex);

            //noinspection StringEquality
            if (path != "") {
                String extension = path.substring(path.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File newFile = new File(getFilesDir(), fileName);

                try (InputStream inputStream = getAssets().open(path);
                     FileOutputStream outputStream = new FileOutputStream(newFile)) {
                    byte[] buf = new byte[1024];
                    int len;

                    // read returns -1 at end of stream, so the > 0 test ends the loop there.
                    while ((len = inputStream.read(buf, 0, 1024)) > 0) {
                        outputStream.write(buf, 0, len);
                    }

                    // The provider authority is the package name with ".provider" appended.
                    final Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser. Returns null when sharing is off or the share
     * intent could not be built, and callers then start nothing.
     */
    private Intent createChooserIntent(int photoIndex) {
        Intent chooserIntent = null;

        if (shareEnabled) {
            Intent shareIntent = createShareIntent(photoIndex);

            if (shareIntent != null) {
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooserIntent;
    }

    /**
     * Maps a pager index to its asset path by prefixing the photo-file array entry. Returns "" for
     * an index outside the array or an empty entry, and callers test for that before opening the
     * asset. Example: index 0 with entry "a.jpg" gives ASSETS_RELATIVE_FOLDER_PATH + "a.jpg".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery114336_photo_files);
        if (index >= 0 && index < photoFiles.length) {
            //noinspection StringEquality
            if (photoFiles[index] != "") {
                photoPath = ASSETS_RELATIVE_FOLDER_PATH + photoFiles[index];
            }
        }

        return photoPath;
    }

    /**
     * Sets the photo at index as wallpaper. On API 9+, or when WallpaperFallback prefers a
     * chooser, it saves a copy to Pictures and finds or inserts that file's MediaStore row. It
     * then offers an ACTION_ATTACH_DATA chooser for the content Uri. Only when no activity can
     * handle the chooser does it fall back to WallpaperFallback, or else to
     * WallpaperManager.setStream on the raw asset. Older versions call setStream directly.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser()) {
                if (wallpaperEnabled) {
                    String assetFileName = getPhotoPath(index);

                    //noinspection StringEquality
                    if (assetFileName != "") {
                        Uri fileUri = saveToPictures(index, wallpaperEnabled);

                        File outputFile = new File(fileUri.getPath());
                        String imagePath = outputFile.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        // Looks for a MediaStore image whose DATA column equals the saved file's
                        // absolute path, so a file the media store already knows reuses its row.
                        Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{imagePath}, null);

                        Uri contentUri = null;
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            int id = imageCursor.getInt
                                    (imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the row's content Uri from its _ID; for example, id 42 gives
                            // EXTERNAL_CONTENT_URI followed by "/42".
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // With no row yet, the code inserts a new one holding only the file
                            // path. If the file does not exist, no Uri results and nothing is
                            // launched.
                            if (outputFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, imagePath);

                                contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Read and write grants let whichever app is chosen open the content
                            // Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperFallback.hasHandler()) {
                                    WallpaperFallback.launch(this);
                                } else {
                                    // If we cannot find a compatible app, fall back to setting the wallpaper directly
                                    try {
                                        //noinspection StringEquality
                                        if (assetFileName != "") {
                                            // The flag is raised before setStream because the
                                            // wallpaper-changed broadcast can arrive as soon as
                                            // the write completes.
                                            wallpaperSetPending = true;
                                            AssetManager am = getResources().getAssets();
                                            try (InputStream bitmap = am.open(assetFileName)) {
                                                WallpaperManager.getInstance(this).setStream(bitmap);
                                            }
                                        }
                                    } catch (java.io.IOException exception) {
                                        // Clearing the flag on failure keeps a later unrelated
                                        // wallpaper change from showing the success toast.
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException npe) {
                                        // Nothing to do
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String assetFileName = getPhotoPath(index);

                //noinspection StringEquality
                if (assetFileName != "") {
                    try {
                        wallpaperSetPending = true;
                        AssetManager am = getResources().getAssets();
                        try (InputStream bitmap = am.open(assetFileName)) {
                            WallpaperManager.getInstance(this).setStream(bitmap);
                        }
                    } catch (java.io.IOException e) {
                        // Same rule as the fallback path: a failed write clears the pending flag
                        // and tells the user.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Entry point to setAsWallpaper for the current page. If WRITE_EXTERNAL_STORAGE is granted, it
     * sets the wallpaper at once. Otherwise it requests the permission, showing a rationale dialog
     * first when the platform asks for one, and onRequestPermissionsResult resumes the work once
     * the user grants it.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = PERMISSIONS_REQUEST_STORAGE_FOR_WALLPAPER;
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation if required
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request missing permissions, to be later handled in onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(Gallery114336_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No-op; just close the dialog since the user cancels the permission request
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();
            } else {
                // Directly ask for the permission; the result is handled in onRequestPermissionsResult()
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_STORAGE_FOR_WALLPAPER);
            }
        } else {
            // Uses the page showing at this moment.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Order matters here: the restored caption flag and bitmapLoader must be ready before the
     * adapter is attached, because getItem reads both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout();

        // A recreated activity restores the saved toggle, defaulting to shown. A fresh start takes
        // captionsEnabled.
        captionsVisible = (savedInstanceState != null)
                ? savedInstanceState.getBoolean(CAPTIONS_STATE_EXTRA_KEY, true)
                : captionsEnabled;

        // Must be created before the adapter, because getItem passes bitmapLoader into every
        // fragment it builds.
        bitmapLoader = AssetBitmapLoader.create(this);

        // Register our broadcast receiver for wallpaper changes
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperSetReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Converts the dp margin to whole pixels for the current screen density; the cast
        // truncates any fraction.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PAGE_MARGIN_DP, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Bring up the picture with the matching index (sent by the launching activity), if enabled
        int index = -1;
        if (useIntentIndex) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                index = b.getInt("index_position", -1);
            }

            // If no valid index is supplied to us, default to the ViewPager behavior
            if (index != -1) {
                // Jumps without animation, so the pager opens directly on the chosen photo.
                // ViewPager clamps an index beyond the last page.
                pager.setCurrentItem(index, false);
            }
        }

        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the captions and wallpaper items, and disabled ones are
        // removed. Share is added in code with its icon and is always shown as an action.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Hide menu items that are disabled via configuration
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(ACTIVITY_GROUP_ID, SHARE_OPTIONS_MENU_ITEM_ID, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Both context items have item id 0, so onContextItemSelected tells them apart by group
        // id.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(WALLPAPER_CONTEXT_MENU_ITEM_GROUP_ID, WALLPAPER_CONTEXT_MENU_ITEM_ID, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(SHARE_CONTEXT_MENU_ITEM_GROUP_ID, SHARE_CONTEXT_MENU_ITEM_ID, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Wallpaper goes through the permission check. Captions flips the shared flag, animating only
     * the visible page and updating the other pages the adapter holds without animation. Share
     * launches the chooser for the current page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case WALLPAPER_OPTIONS_MENU_ITEM_ID:
                ensureStoragePermission();
                return true;

            case CAPTIONS_OPTIONS_MENU_ITEM_ID:
                captionsVisible = !captionsVisible;

                int currentPage = pager.getCurrentItem();
                updateFragmentCaptions(currentPage, captionsVisible, true);

                // Update the fragments that are currently held by the adapter
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != currentPage && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;

            case SHARE_OPTIONS_MENU_ITEM_ID:
                Intent chooserIntent = createChooserIntent(pager.getCurrentItem());
                if (chooserIntent != null) {
                    startActivity(chooserIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int pagerPosition = pager.getCurrentItem();

        if (pagerPosition != -1) {
            switch (item.getGroupId()) {
                case WALLPAPER_CONTEXT_MENU_ITEM_GROUP_ID:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;

                // Group 2 is consumed without any action.
                case 2:
                    return true;

                case SHARE_CONTEXT_MENU_ITEM_GROUP_ID:
                    if (shareEnabled) {
                        Intent shareIntent = createChooserIntent(pagerPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Balances the registerReceiver call in onCreate, so the receiver does not outlive the
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister our broadcast receiver
        unregisterReceiver(wallpaperSetReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is read before the superclass restores view and fragment state.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE_EXTRA_KEY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only the caption toggle is written under this key; onCreate and
            // onRestoreInstanceState read it back.
            outState.putBoolean(CAPTIONS_STATE_EXTRA_KEY, captionsVisible);
        }
    }

    /**
     * Refreshes the page at position and the next one; on the last page, the next is dropped by
     * the range check in updateFragmentCaptions.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        pager.pageState = null;

        updateFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo-file array and keeps weak references
     * keyed by position. The activity can reach live fragments this way without keeping them alive
     * after the adapter releases them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object frag = super.instantiateItem(container, position);
            if (frag != null) {
                PhotoViewerFragment pvFrag = (PhotoViewerFragment)frag;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                // Each call replaces the entry, so there is at most one reference per position,
                // pointing at the fragment just returned.
                fragmentRefs.put(position, new WeakReference<Fragment>(pvFrag));
            }
            return frag;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, so looking up this position yields
            // null until instantiateItem stores a new fragment.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * Reads the three parallel arrays at the same position, so they must have matching length
         * and order. The fragment gets the prefixed asset path, the current caption flag and the
         * shared bitmapLoader. Returns null only when resources or an array are unavailable.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();

            if (res != null) {
                String[] photoFileNames = res.getStringArray(R.array.Gallery114336_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery114336_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery114336_photo_captions);

                if (photoFileNames != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance(ASSETS_RELATIVE_FOLDER_PATH + photoFileNames[position], titles[position], captions[position], captionsVisible, bitmapLoader);
                }
            }

            return null;
        }

        @Override
        public final int getCount() {
            // The page count follows the photo-file array length, read again from resources on
            // each call.
            return getResources().getStringArray(R.array.Gallery114336_photo_files).length;
        }
    }

    /**
     * Listens for wallpaper changes. It shows the success toast only when this activity started a
     * direct set, then clears the flag so one set gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }

    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass unchanged.
        if (requestCode != PERMISSIONS_REQUEST_STORAGE_FOR_WALLPAPER) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Set the wallpaper once the storage permission has been granted
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

}
