/*
 * Works out how far to scale images down before decoding them, using a size limit that other code
 * stores in the static fields. decode reads the whole stream into memory and measures the image
 * with a bounds-only pass. It then picks a power-of-two sample size and decodes the same bytes a
 * second time with that size.
 */
package com.mivorio.dev623845.app705364;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    /**
     * The largest bitmap that decode is asked for; 0 until it is set.
     */
    static int maxWidth;
    static int maxHeight;

    private BitmapUtils() {
    }

    /**
     * Both sides must be positive; setting only one side still counts as unset.
     */
    static boolean isSizeSet() {
        return maxWidth > 0 && maxHeight > 0;
    }

    static int getMaxWidth() {
        return maxWidth;
    }

    static int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Decodes the stream, sampled down by powers of two until it fits maxWidth by maxHeight. A
     * limit of 0 or less leaves that side unlimited. Returns null when the data is no image.
     */
    static Bitmap decode(InputStream stream, int maxWidth, int maxHeight) throws IOException {
        // Inside decode, maxWidth and maxHeight are the parameters, which hide the static fields
        // of the same names. The stream is read to its end but is not closed here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        byte[] data = bytes.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Each side is rounded up at each step. For a 4000x3000 image with limits of 1080 by 1080,
        // the width is 4000 at 1 and 2000 at 2, then 1000 and 750 at 4, which both fit, so sample
        // is 4.
        while ((maxWidth > 0 && (options.outWidth + sample - 1) / sample > maxWidth)
                || (maxHeight > 0 && (options.outHeight + sample - 1) / sample > maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
