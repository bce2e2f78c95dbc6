/*
 * Keeps a RecyclerView grid's column count near the column width a normal screen would get,
 * picking more columns when the view is wide on large screens. onAttachedToWindow stores a weak
 * reference to the view and sets the span count from computeSpanCount. If the view has no width
 * yet, computeSpanCount returns the minimum and registers a ColumnLayoutListener. That listener
 * runs once after layout, then recomputes using the current span count as the floor.
 */
package com.mivorio.dev623845.app705364;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * GridLayoutManager that can compute the best number of columns from the device's screen size.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * Mirrors the last value passed to setSpanCount, so the layout listener can use it as the
	 * floor for its recomputation.
	 */
	protected int spanCount;
	/** The column count given at construction, the least that computeSpanCount may return. */
	private final int minSpanCount;
	/**
	 * Starts empty, so computeSpanCount returns the minimum until the manager is attached; it is
	 * cleared again on detach.
	 */
	protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		this.minSpanCount = spanCount;
	}

	@Override public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		recyclerRef = new WeakReference<>(recyclerView);
		setSpanCount(computeSpanCount(minSpanCount));
	}

	@Override public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(recyclerView, recycler);
		recyclerRef = new WeakReference<>(null);
	}

	@Override public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	/**
	 * Tries counts from minSpanCount up to minSpanCount + 8 and keeps the count whose column width
	 * is closest to the screen width divided by minSpanCount.
	 */
	protected final int computeSpanCount(final int minSpanCount) {
		RecyclerView recyclerView = recyclerRef.get();
		if (recyclerView == null) {
			return minSpanCount;
		}

		// If the grid has not yet been laid out, come back later
		if (recyclerView.getWidth() == 0) {
			// The listener calls back into this method once layout gives the view a real width.
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
			return minSpanCount;
		}

		// Only compute the span count on large screens.
		Context context = recyclerView.getContext();
		if (!ScreenUtils.isLargeScreen(context)) {
			return minSpanCount;
		}

		int width = recyclerView.getWidth();
		// Example: minSpanCount 2 on a 1080-pixel screen gives a target of 540; a 1600-pixel view
		// then yields 800 (delta 260), 533 (delta 7), 400 (delta 140), so the search stops and
		// returns 3.
		final int itemWidth = ScreenUtils.getScreenWidth(context) / minSpanCount;
		int delta = Integer.MAX_VALUE;
		int bestCount = minSpanCount;
		// lastDelta starts at Integer.MAX_VALUE, so the first count is always accepted; an equal
		// delta neither replaces the best count nor ends the loop.
		for (int i = 0, lastDelta = delta; i < 9; i++) {
			int count = minSpanCount + i;
			int countWidth = width / count;
			delta = Math.abs(countWidth - itemWidth);
			if (delta < lastDelta) {
				lastDelta = delta;
				bestCount = count;
            } else if (delta > lastDelta) {
                // spanCount has diverged already, no need to keep computing
			    break;
            }
		}
		return bestCount;
	}

	protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		public ColumnLayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		/**
		 * Unregisters itself first, so the recomputation runs only once per registration.
		 */
		@Override public final void onGlobalLayout() {
			@SuppressWarnings("deprecation") RecyclerView v = recyclerView;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			layoutManager.setSpanCount(computeSpanCount(spanCount));
		}
	}
}
