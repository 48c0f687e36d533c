/*
 * Wraps a RecyclerView scroll listener that reports when a user drag begins and how long it lasted
 * once scrolling comes to rest. watch must be called first. It stores the view for isScrolling and
 * installs a listener that keeps the previous state and the drag start time.
 */
package com.special.picturerecovery;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tracks the scroll state of a RecyclerView and reports when dragging starts and scrolling stops.
 */
public class ScrollWatcher {
    public interface ScrollListener {
        void onScrollStarted();

        /**
         * @param duration in milliseconds
         */
        void onScrollStopped(long duration);
    }

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private long scrollStartTime = 0;
    private RecyclerView recyclerView;

    public void watch(RecyclerView recyclerView, ScrollListener listener) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every return to idle reports the time since the last recorded drag start. If no
                // drag was ever seen, that start time is still 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    long duration = System.currentTimeMillis() - scrollStartTime;
                    if (listener != null) {
                        listener.onScrollStopped(duration);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollStartTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onScrollStarted();
                    }
                }
                // The previous state is remembered so the next change can tell a fresh drag from a
                // resumed one.
                scrollState = newState;
            }
        });
    }

    public boolean isScrolling() {
        // Reads the view's live state rather than the tracked state. It is false before watch has
        // been called.
        return recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }
}
