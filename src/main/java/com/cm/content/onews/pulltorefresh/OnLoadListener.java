package com.cm.content.onews.pulltorefresh;

public interface OnLoadListener {
    /**
     * The list was pulled down past the header, or setRefreshing was called.
     */
    void onPullDownRefresh();

    /**
     * The list was pulled up past its end.
     */
    void onPullUpLoad();

    /**
     * The last row came into view.
     */
    void onScrollToEnd();
}
