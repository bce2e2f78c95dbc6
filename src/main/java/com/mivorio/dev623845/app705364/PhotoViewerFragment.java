/*
 * Builds one viewer page from its arguments and loads the photo through an AssetBitmapLoader. The
 * view tag is the handshake with ImageLoadTask, so a late load never overwrites a reused view.
 * Caption visibility lives in a field: setCaptionsVisible changes it, onSaveInstanceState stores
 * it and onCreate restores it, so it survives recreation. The title and caption text always come
 * from the arguments.
 */
package com.mivorio.dev623845.app705364;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private AssetBitmapLoader loader;
    private boolean captionsVisible;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, AssetBitmapLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so a caption toggle made after creation
        // is kept. When neither holds the key, captions default to visible.
        Bundle state = (savedInstanceState != null) ? savedInstanceState : getArguments();
        captionsVisible = state.getBoolean(ARG_CAPTIONS_VISIBLE, true);
        // A page that Android restores after the activity is recreated comes without a loader.
        if (loader == null) {
            loader = AssetBitmapLoader.create(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        captionView.setVisibility(captionsVisible ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        getActivity().registerForContextMenu(photo);
        String path = args.getString(ARG_PATH);
        // The tag is set before the load, because an asynchronous callback compares it to its path
        // to know the view still waits for this photo.
        photo.setTag(path);
        BitmapDrawable drawable = loader.load(path, new ImageLoadTask(photo, path));
        // A non-null result means the bitmap was ready at once. Clearing the tag then makes any
        // later callback for this view find no match and do nothing.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
    }

    /**
     * Before onCreateView runs, captionView is null, so only the field changes and the new value
     * is applied when the view is created.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        captionsVisible = visible;
        if (captionView != null) {
            if (animate) {
                // fade_in is used for showing and fade_out for hiding, and the animation starts
                // before the visibility change below.
                captionView.startAnimation(AnimationUtils.loadAnimation(captionView.getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
