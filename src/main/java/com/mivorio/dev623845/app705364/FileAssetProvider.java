/*
 * Serves files packed in the APK assets through content URIs, where the URI path without its
 * leading slash is the asset path. The two open methods return an AssetManager descriptor or throw
 * FileNotFoundException. query returns one row with the name, a JPEG MIME type and, when known,
 * the size. onCreate must set the AssetManager before any of these run; insert, update, delete and
 * openFile do nothing.
 */
package com.mivorio.dev623845.app705364;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides AssetFileDescriptor queries for files that reside in APK assets, with URLs of the
 * form <code>content://AUTHORITY/PATH</code>, where PATH is the relative path in the assets
 * directory to the file.
 */
public class FileAssetProvider extends ContentProvider {
    private static String fileNotFoundMessage(Uri uri) {
        // The message is built from an application string resource that takes the URI as its
        // argument.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assets;

    @Override public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever the asset really holds.
        return "image/jpeg";
    }

    @Override public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (path != null && !path.isEmpty()) {
            path = path.substring(1); // skip leading slash
            try {
                return assets.openFd(path);
            } catch (IOException e) {
            }
        }
        // Reached for an empty or null path and for any asset that openFd cannot open.
        throw new FileNotFoundException(fileNotFoundMessage(uri));
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String s) {
        return null;
    }

    /**
     * The MIME filter and options are ignored; this behaves like openAssetFile.
     */
    @Override public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath();
        if (path != null && !path.isEmpty()) {
            path = path.substring(1); // skip leading slash
            try {
                return assets.openFd(path);
            } catch (IOException e) {
            }
        }
        throw new FileNotFoundException(fileNotFoundMessage(uri));
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        // Zero stands for an unknown size, so a missing asset and an empty one give the same row.
        long fileSize = 0;
        if (path != null && !path.isEmpty()) {
            path = path.substring(1); // skip leading slash
            try {
                final AssetFileDescriptor descriptor = assets.openFd(path);
                if (descriptor != null) {
                    fileSize = descriptor.getLength();
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                        // the size is already known
                    }
                }
            } catch (IOException e) {
                fileSize = 0;
            }
        }
        String[] columns = new String[] {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        // The SIZE column is added only when a nonzero length was read.
        if (fileSize != 0) {
            columns = new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        final MatrixCursor cursor = new MatrixCursor(columns);
        if (fileSize == 0) {
            // Both DISPLAY_NAME and DATA hold the last path segment.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
