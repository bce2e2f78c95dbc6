/*
 * Loads bitmaps from the app's assets by path without blocking the caller. load returns a drawable
 * at once when the soft-referenced cache still holds the bitmap. Otherwise it queues a request and
 * makes sure a worker thread is running. The worker drains the shared queue, decodes and caches
 * each asset, and posts the callback through the handler to the thread that built the loader.
 */
package com.mivorio.dev623845.app705364;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("FieldCanBeLocal")
public class AssetBitmapLoader {
	/**
	 * Shared by callers and the worker. Every access is synchronized on it, and requests are
	 * served first-in, first-out.
	 */
	private final ArrayList<LoadRequest> queue;
    final BitmapCache cache;
	private final Handler handler = new Handler();
	private final LoaderTask loaderTask = new LoaderTask();
	/**
	 * Held weakly so the loader does not keep the context alive. Once the context is collected,
	 * queued requests are dropped.
	 */
	private WeakReference<Context> contextRef = null;
	private Thread thread = new Thread(loaderTask);
	private static final String TAG = AssetBitmapLoader.class.getName();

	public interface LoadCallback {
		void onLoaded(BitmapDrawable bitmap);
	}

    protected interface BitmapCache {
        Bitmap get(String path);
        void put(String path, Bitmap bitmap);
		boolean contains(String path);
    }

    /**
     * Entries hold soft references, so the system may reclaim a bitmap while its key stays.
     * contains can then be true while get returns null.
     */
    protected static final class SoftBitmapCache implements BitmapCache {
        private final HashMap<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

        @Override
        public final synchronized Bitmap get(final String path) {
            // Assumes the key is present. Every caller in this class checks contains first.
            return map.get(path).get();
        }

        @Override
        public final synchronized void put(final String path, final Bitmap bitmap) {
            map.put(path, new SoftReference<Bitmap>(bitmap));
        }

		@Override
		public final synchronized boolean contains(String path) {
			return map.containsKey(path);
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	private AssetBitmapLoader(final BitmapCache cache, final Context context) {
        this.cache = cache;
		this.queue = new ArrayList<LoadRequest>();
		this.contextRef = new WeakReference<Context>(context);
	}

	@SuppressWarnings("UnusedDeclaration")
	public static AssetBitmapLoader create(final Context context) {
		return new AssetBitmapLoader(new SoftBitmapCache(), context);
	}

	/**
	 * Returns null when the bitmap must be loaded, and the callback receives it later on the
	 * handler's thread. On a cache hit the drawable is returned directly and the callback is never
	 * invoked.
	 */
	public final BitmapDrawable load(final String path, final LoadCallback callback) {

		if (cache.contains(path)) {
			final Bitmap bitmap = cache.get(path);
			if (bitmap != null) {
				return new BitmapDrawable(bitmap);
			}
        }

		final LoadRequest req = new LoadRequest(path, callback);
		synchronized (queue) {
			queue.add(req);

			// A Thread can start only once, so a finished worker is replaced with a new one. A
			// worker counts as finished once it has found the queue empty, before it terminates.
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
			} else if (loaderTask.finished) {
				loaderTask.finished = false;
				thread = new Thread(loaderTask);
				thread.start();
			}
		}

		return null;
	}

	final class LoadRequest {
		final String path;
		final LoadCallback callback;

		public LoadRequest(String path, LoadCallback callback) {
			this.path = path;
			this.callback = callback;
		}
	}

	final class LoaderTask implements Runnable {
		/**
		 * Guarded by queue: set when the worker finds the queue empty and stops taking requests.
		 */
		boolean finished = false;

		@Override
		public final void run() {
			synchronized (this) {
				while (true) {
					final LoadRequest request;
					synchronized (queue) {
						if (queue.isEmpty()) {
							finished = true;
							return;
						}
						request = queue.remove(0);
					}

					if (request == null)
						return;

					// A repeated request for an already cached path is answered from the cache. If
					// the bitmap is reclaimed before the posted runnable runs, the callback is not
					// called.
					if (cache.contains(request.path) && (cache.get(request.path) != null)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (request.callback != null) {
									final Bitmap bitmap = cache.get(request.path);
									if (bitmap != null) {
										request.callback.onLoaded(new BitmapDrawable(bitmap));
									}
								}
							}
						});
						continue;
					}

					Context context = null;
					if (contextRef != null) {
						context = contextRef.get();
					}

					// Without a live context the request is discarded and its callback never runs.
					if (context == null) {
						continue;
					}

					try {
                        InputStream stream = context.getResources().getAssets().open(request.path);
                        try {
							// Unless BitmapUtils reports a size already set, the decode bound is
							// taken from the display. A non-positive size leaves BitmapUtils'
							// current bounds in place.
							if (!BitmapUtils.isSizeSet()) {
								int maxSize = DisplayUtils.getMaxImageSize();
								if (maxSize > 0) {
									BitmapUtils.maxWidth = BitmapUtils.maxHeight = maxSize;

								}
							}
							final Bitmap bitmap = BitmapUtils.decode(stream, BitmapUtils.getMaxWidth(), BitmapUtils.getMaxHeight());
							if (bitmap != null) {
								cache.put(request.path, bitmap);
								final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (request.callback != null) {
											request.callback.onLoaded(drawable);
										}
									}
								});
							}
						} finally {
							// Closed in finally so that a failed decode still releases the asset
							// stream.
							stream.close();
						}
					} catch (IOException e) {
						// an asset that cannot be read is skipped
					}
				}
			}
		}
	}
}
