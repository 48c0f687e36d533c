/*
 * Feed row that wraps one model news item together with the scenario it was shown in; both are
 * fixed at construction, and the view methods are still left to subclasses.
 */
package com.cm.content.onews.view;

import com.special.news.model.ONewsScenario;

public abstract class NewsItem extends FeedItem {
    private final com.special.news.model.NewsItem newsItem;
    private final ONewsScenario scenario;

    public NewsItem(com.special.news.model.NewsItem newsItem_, ONewsScenario scenario_) {
        newsItem = newsItem_;
        scenario = scenario_;
    }

    public com.special.news.model.NewsItem getNewsItem() {
        return newsItem;
    }

    public ONewsScenario getScenario() {
        return scenario;
    }
}
