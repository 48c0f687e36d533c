package com.cm.content.onews.pulltorefresh;

public interface OnLoadMoreListener {
    /**
     * The load-more footer was tapped.
     */
    void onLoadMoreClick();
}
