/*
 * Callback for one asynchronous image load, matched to its view through the view's tag.
 */
package com.mivorio.dev623845.app705364;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded bitmap in its view while the view's tag is still the path it waits for; a view
 * bound to another path since then is left alone.
 */
final class ImageLoadTask implements AssetBitmapLoader.LoadCallback {
    private final ImageView view;
    private final String path;

    ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void onLoaded(BitmapDrawable bitmap) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(bitmap);
            // Clearing the tag marks the view as no longer waiting, so any later callback for this
            // view finds no match and leaves the image as it is.
            view.setTag(null);
        }
    }
}
