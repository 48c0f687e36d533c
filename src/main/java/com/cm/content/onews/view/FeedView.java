package com.cm.content.onews.view;

/**
 * The view a feed batch is built for (NewsItemFactory.buildItems).
 */
public interface FeedView {
}
