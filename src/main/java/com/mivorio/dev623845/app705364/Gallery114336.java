/*
 * Shows a grid of photo thumbnails loaded from app assets, and handles taps and long-press context
 * menus on them. onCreate sizes square thumbnails from the display and builds a RecyclerView with
 * a PhotoAdapter. A tap passes the adapter position to onItemClick, which opens a content screen
 * for that index. The wallpaper menu entry first checks the storage write permission, keeping the
 * index in pendingPhotoIndex until onRequestPermissionsResult, then copies the asset into the
 * public pictures folder and offers it to a chooser, with WallpaperManager as a fallback. The
 * share entry sends the asset through a content URI. isWallpaperPending connects a direct
 * wallpaper set to the receiver registered in onCreate, which shows a success toast when the
 * change is reported.
 */
package com.mivorio.dev623845.app705364;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery114336 extends MivorioActivity implements PhotoClickListener {
    /**
     * Read once when the class loads. It gates the wallpaper menu entry, whether holders get a
     * context menu listener, and every path in setWallpaper.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Nothing in this class changes it, so the share entry is offered.
     */
    private static boolean canShare = true;
    /**
     * Holds the photo index across a permission request, because onRequestPermissionsResult does
     * not receive the index.
     */
    private int pendingPhotoIndex;
    /**
     * Set to 2 before a request is made; case 2 in onRequestPermissionsResult matches it.
     */
    int permissionRequestCode;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;

    /**
     * -1 means the theme is not resolved yet; onCreate fills it in once.
     */
    int themeId = -1;
    private int lastIndex = -1;
    private static MivorioActivity.AdManager adManager = new MivorioActivity.AdManager();
    /**
     * Set to true just before WallpaperManager.setStream and cleared on failure or by the
     * receiver, so only a direct set by this screen produces the success toast.
     */
    private boolean isWallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Width and height in pixels of each square thumbnail. onCreate computes it together with
     * spanCount.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spanCount columns and spacing. 0 or any other value selects a plain
     * vertical list.
     */
    private int layoutType = 1;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. Wallpaper changes from other sources produce no toast
     * because the flag is false, and clearing the flag keeps it to one toast per set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery114336.this.isWallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery114336.this.isWallpaperPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The content screen class is looked up by name at run time, so a renamed or removed
            // class throws ClassNotFoundException and is silently ignored.
            Intent intent = new Intent(this, Class.forName("com.mivorio.dev623845.app705364.Gallery114336_Content"));
            // CLEAR_TOP brings back an existing content screen instead of stacking a
            // new one. If the class cannot be found, the click does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position is passed under the key index_position.
            intent.putExtra("index_position", position);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected final boolean isAdSupported() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class names are read from a string array resource, so changing that resource changes
        // the result without any code change.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenTitle() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery114336_activity_title);
    }

    @Override
    protected final boolean shouldShowAd() {
        // Asks the shared static AdManager with the key none.
        return adManager.shouldShow(this, "none");
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAd() {
        super.loadAd();
        // Runs the base ad logic, then loads into the contentAdLayout view of this screen.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position that onCreateContextMenu passed to menu.add,
        // and the group id picks the action: 1 is wallpaper, 3 is share.
        int id = item.getItemId();
        // NO_POSITION means the holder had no adapter position when the menu was built, so there
        // is no photo to act on.
        if (id == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    // The code and index are stored before any branch, so the rationale dialog's
                    // listener and the later result callback both find them.
                    this.permissionRequestCode = 2;
                    this.pendingPhotoIndex = id;
                    // If permission is already granted the wallpaper is set at once. Otherwise a
                    // rationale dialog is shown when the system advises one, and a plain request
                    // is made when it does not.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setWallpaper(this.pendingPhotoIndex);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // One listener serves both dialog buttons. Only the positive button goes
                        // on to request the permission, and any other button does nothing.
                        DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery114336.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery114336.this.permissionRequestCode);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, requestListener).setNegativeButton(android.R.string.cancel, requestListener).create().show();
                    } else {
                        // Uses the literal 2, the same value stored in permissionRequestCode, so
                        // the result reaches case 2.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
                // The item counts as handled even when canSetWallpaper is false.
                return true;
            case 2:
                return true;
            case 3:
                if (canShare) {
                    Intent intent = null;
                    if (canShare) {
                        // Builds an ACTION_SEND of type image/jpeg. The stream URI is the asset
                        // path appended to a content URI, so the receiving app reads the image
                        // through that provider and not through a file path.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String assetPath = getPhotoAssetPath(id);
                        if (assetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623845.app705364.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    // intent stays null when the asset path is empty, and then nothing is started.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Looks up the position in the photo_files array and prefixes the asset folder, so an entry
     * a.jpg becomes Gallery114336/gallery_705364_623845_114336/a.jpg. A position outside the array
     * throws. The adapter reads photo_index_files, so the two arrays must match position by
     * position.
     */
    private String getPhotoAssetPath(int pos) {
        String[] fileList = getResources().getStringArray(R.array.Gallery114336_photo_files);
        if (fileList[pos] != "") {
            return "Gallery114336/gallery_705364_623845_114336/" + fileList[pos];
        }
        return "";
    }

    /**
     * On Gingerbread and later, or when WallpaperFallback prefers a chooser, the image is copied
     * to a file, registered in the media store and offered to an ATTACH_DATA chooser. On older
     * builds the asset is streamed straight into WallpaperManager.
     */
    private void setWallpaper(final int index) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser()) {
                if (canSetWallpaper) {
                    String wallpaperPath = getPhotoAssetPath(index);
                    if (wallpaperPath != "") {
                        // Returns a file URI; its path is matched against the media store _data
                        // column below.
                        Uri destUri = copyPhotoToGallery(index, canSetWallpaper);
                        File file = new File(destUri.getPath());
                        String path = file.getAbsolutePath();
                        Uri wallpaperUri = null;
                        // Reuse the media store entry of the copied file, or register it.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // A matching row gives a content URI ending in its _id, for example
                            // .../images/media/42 for _id 42.
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("_data", path);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whether or not a row matched.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (wallpaperUri != null) {
                            // ATTACH_DATA lets the user pick the app that applies the image. The
                            // flags grant that app read and write access to the URI, and the
                            // chooser needs NEW_TASK.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the chooser, WallpaperFallback is tried
                                // first. If it has no handler, the asset is set directly.
                                if (WallpaperFallback.hasHandler()) {
                                    WallpaperFallback.launch(this);
                                    return;
                                }
                                try {
                                    if (wallpaperPath != "") {
                                        // Set before setStream so the change broadcast, if it
                                        // comes, shows the success toast.
                                        this.isWallpaperPending = true;
                                        // try-with-resources closes the asset stream even if
                                        // setStream throws.
                                        try (InputStream stream = getResources().getAssets().open(wallpaperPath)) {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        }
                                    }
                                } catch (IOException exception) {
                                    this.isWallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            } else {
                // This path needs no copy, no media store entry and no storage permission; it
                // reads the asset directly.
                String wallpaperPath = getPhotoAssetPath(index);
                if (wallpaperPath != "") {
                    try {
                        this.isWallpaperPending = true;
                        try (InputStream stream = getResources().getAssets().open(wallpaperPath)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                    } catch (IOException e) {
                        this.isWallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Copies the photo asset into the public pictures folder and returns its file URI.
    private Uri copyPhotoToGallery(int index, boolean isWallpaper) {
        Uri galleryUri = null;
        // An empty asset path skips everything and returns null.
        String wallpaperPath = getPhotoAssetPath(index);
        if (wallpaperPath != "") {
            Uri wallpaperUri = Uri.parse(wallpaperPath);
            if (wallpaperUri != null) {
                String wallpaperFilename = wallpaperUri.getLastPathSegment();
                // The extension keeps its dot, so a.jpg gives .jpg.
                String wallpaperExt = wallpaperFilename.substring(wallpaperFilename.lastIndexOf("."));
                String wallpaperBase = wallpaperFilename;
                // For a wallpaper the base becomes wallpaper and the asset's extension is kept, so
                // a.png is saved as wallpaper.png, or with a counter if that name is taken.
                if (isWallpaper) {
                    if (wallpaperFilename == null || "".equals(wallpaperFilename)) {
                        wallpaperExt = ".jpg";
                        wallpaperBase = "wallpaper";
                    } else {
                        wallpaperExt = wallpaperFilename.substring(wallpaperFilename.lastIndexOf("."));
                        wallpaperBase = "wallpaper";
                    }
                } else if (wallpaperFilename == null || "".equals(wallpaperFilename)) {
                    wallpaperBase = "image";
                    wallpaperExt = ".jpg";
                }
                File wallpaperDir;
                // Froyo and later use the public pictures directory. Older builds build the same
                // Pictures path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Santa Claus Wallpaper");
                } else {
                    wallpaperDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Santa Claus Wallpaper");
                }
                if (!wallpaperDir.exists()) {
                    // Creates the folder and any missing parent folders before a file name is
                    // chosen.
                    wallpaperDir.mkdirs();
                }
                String galleryPath = wallpaperDir.getAbsolutePath();
                if (galleryPath != null) {
                    galleryPath = uniqueFileUri(galleryPath, wallpaperBase, wallpaperExt);
                }
                if (galleryPath != null) {
                    galleryUri = Uri.parse(galleryPath);
                }
                File galleryFile = null;
                if (galleryUri != null) {
                    galleryFile = new File(galleryUri.getPath());
                }
                if (galleryFile != null) {
                    try {
                        // After the bytes are copied, the media scanner broadcast asks the system
                        // to index the new file. On IOException the trace is printed and the URI
                        // is still returned.
                        copyStream(getResources().getAssets().openFd(wallpaperPath), galleryFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, galleryUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return galleryUri;
    }

    // Appends a counter to the base name until no file of that name exists.
    private static String uniqueFileUri(String path, String newBase, String newExt) {
        // The counter starts at 1 and is placed between base and extension. If wallpaper.jpg and
        // wallpaper1.jpg both exist, the result names wallpaper2.jpg.
        String filename = newBase + newExt;
        File newFile = new File(path, filename);
        int i = 0;
        while (newFile.exists()) {
            i++;
            filename = newBase + i + newExt;
            newFile = new File(path, filename);
        }
        // The result is a file URI string, not a plain path, so callers must parse it.
        return "file://" + path + File.separator + filename;
    }

    /**
     * Copies the asset to the file in 8192-byte chunks through buffered streams and closes both
     * streams in finally. Any IOException is printed and thrown again to the caller.
     */
    private static void copyStream(AssetFileDescriptor fd, File toFile) throws IOException {
        InputStream bufferedInput = null;
        OutputStream bufferedOutput = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInput = new BufferedInputStream(fd.createInputStream());
            bufferedOutput = new BufferedOutputStream(new FileOutputStream(toFile));
            while (true) {
                int len = bufferedInput.read(buffer);
                // read returns -1 at end of stream, and any other value is the number of bytes to
                // write.
                if (len == -1) {
                    break;
                }
                bufferedOutput.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
                if (bufferedOutput != null) {
                    bufferedOutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }
        applyTheme();
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Fit at least three thumbnails along the shorter side of the screen.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Ceiling division of width by size. On a 1000×1600 display the size is min(333, 533)
            // = 333, and 1000 / 333 = 3 is less than 3.003, so spanCount becomes 4.
            this.spanCount = display.getWidth() / this.thumbnailSize;
            if (this.spanCount < ((double) display.getWidth()) / this.thumbnailSize) {
                this.spanCount++;
            }
            // Recomputed so the columns fill the width; in the example above 1000 / 4 gives 250.
            this.thumbnailSize = display.getWidth() / this.spanCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.photoAdapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if (this.layoutType == 1) {
                // Spacing between cells is added only for the grid layout.
                this.recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.photoAdapter);
        }
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the code used by both request paths and continues with the stored
            // pendingPhotoIndex.
            case 2:
                // If permission is denied or the request is cancelled (empty results), nothing
                // happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.pendingPhotoIndex);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds one holder per entry of photo_index_files, so the item count is the length of that
     * array. Each thumbnail is drawn through the AssetBitmapLoader.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private PhotoClickListener clickListener;
        private final LayoutInflater inflater;
        private AssetBitmapLoader imageCache = null;
        Resources resources;
        int fileArrayId = R.array.Gallery114336_photo_index_files;
        String[] photoFiles;
        private int thumbnailSize;

        public PhotoAdapter(Context ctx, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(ctx);
            this.imageCache = AssetBitmapLoader.create(ctx);
            this.resources = ctx.getResources();
            this.photoFiles = this.resources.getStringArray(this.fileArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets the thumbnail size and click listener at creation, so a size change
            // needs new holders.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.thumbnailSize, this.clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                String assetPath = "Gallery114336/gallery_705364_623845_114336/" + this.photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(photoHolder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for. If load returns a
                // drawable, it is shown at once and the tag is cleared. Otherwise the tag stays
                // set, and the ImageLoadTask given the view and path is handed to the loader.
                photoHolder.thumbnail.setTag(assetPath);
                BitmapDrawable bitmapDrawable = this.imageCache.load(assetPath, imageLoadTask);
                if (bitmapDrawable != null) {
                    photoHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * The whole item view takes clicks. A context menu listener is attached only when at least
         * one menu action is enabled.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if (Gallery114336.canSetWallpaper || Gallery114336.canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                // The square size is applied only if the layout has a thumbnail view.
                if (this.thumbnail != null) {
                    // Square thumbnail of the size computed in onCreate. The WRAP_CONTENT values
                    // are overwritten right away.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.width = thumbnailSize;
                    lp.height = thumbnailSize;
                    this.thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.clickListener != null) {
                    // The position is passed on as it is, so NO_POSITION can reach onItemClick if
                    // the item is no longer bound.
                    this.clickListener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each entry's item id, and groups 1 and 3 mark the action,
                // which is how onContextItemSelected finds the photo and the choice.
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery114336.canSetWallpaper) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery114336.canShare) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
