package com.cm.content.onews.view;

/**
 * Exposure counters of one channel feed, handed to the item factory as its feed view.
 */
public class ExposureStats extends ItemInfo implements FeedView {
}
