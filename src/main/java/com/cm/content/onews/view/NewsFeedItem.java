package com.cm.content.onews.view;

import com.special.news.model.ONewsScenario;

/**
 * Base of the news rows: a NewsItem row that remembers whether it has been attached to the list.
 */
public abstract class NewsFeedItem extends NewsItem {
    protected boolean attached = false;

    public NewsFeedItem(com.special.news.model.NewsItem newsItem, ONewsScenario scenario) {
        super(newsItem, scenario);
    }

    /**
     * A news row holds no ad or native resource to free.
     */
    @Override
    public void release() {
    }

    @Override
    public boolean isVisible() {
        return attached;
    }
}
