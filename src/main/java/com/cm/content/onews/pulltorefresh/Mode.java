package com.cm.content.onews.pulltorefresh;

/**
 * Which pulls NewsListView answers to.
 */
public enum Mode {
    /**
     * Pull down at the top refreshes, pull up at the end (or reaching it) loads more.
     */
    BOTH
}
