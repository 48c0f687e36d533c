package com.cm.content.onews.ui;

/**
 * Callback for ObservableScrollView. New and previous origins arrive together, so a delta is
 * simply y − oldy.
 */
public interface ScrollListener {

	/**
	 * Called when the scroll position of this view changes.
	 * @param scrollView The view whose scroll position changed.
	 * @param x Current horizontal scroll origin.
	 * @param y Current vertical scroll origin.
	 * @param oldx Previous horizontal scroll origin.
	 * @param oldy Previous vertical scroll origin.
	 */
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
