/*
 * Holds the reporting state for one scenario: pending content items, pending share items and a
 * UsageTimer. flush sends the drained pending items through NewsReporter. When the timer has
 * counted any seconds, flush also reports them as dwell, preceded once per buffer by a scenario
 * report that uses the time from markStart. onStop stops the timer and then flushes.
 */
package com.cm.content.onews.report;

import com.cm.content.onews.icon.UsageTimer;
import com.cm.content.onews.ui.item.NewsItemBase;
import com.cm.content.onews.view.FeedItem;
import com.cm.content.onews.view.NewsItem;
import com.cm.content.onews.view.NewsReporter;
import com.cm.content.onews.view.ScenarioStatsUtil;
import com.special.news.model.ONewsScenario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportBuffer {
    boolean reported = false;
    private Map<String, FeedItem> pendingNewsItems = new HashMap<>();
    private Map<String, NewsItemBase> pendingContentItems = new HashMap<>();
    private Map<String, NewsItemBase> pendingShareItems = new HashMap<>();
    private Map<String, FeedItem> pendingOpenItems = new HashMap<>();
    protected UsageTimer timer = new UsageTimer();
    ONewsScenario scenario;
    long startTime = 0;

    public ReportBuffer(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    public void markStart() {
        // Stored in seconds since the epoch.
        startTime = System.currentTimeMillis() / 1000;
    }

    public void onPause() {
        timer.start();
    }

    public void onStop() {
        timer.stop();
        flush();
    }

    @Deprecated
    private void reportPercent(int percent, long startTime) {
        if (scenario != null) {
            // The reported flag makes the scenario report go out once per buffer, while dwell is
            // reported on every call.
            if (!reported) {
                ScenarioStatsUtil.reportScenario(scenario, startTime);
                reported = true;
            }
            ScenarioStatsUtil.reportDwell(scenario, percent);
        }
    }


    private void flushPending() {
        NewsReporter.reportItems(scenario, drainToList(pendingContentItems), drainToList(pendingShareItems));
        pendingContentItems.clear();
        pendingShareItems.clear();
    }

    /**
     * Keeps only non-null values and casts each one to NewsItem. It then nulls the entry, so a
     * second drain before clearing adds nothing twice.
     */
    private List<NewsItem> drainToList(Map<String, NewsItemBase> items) {
        List<NewsItem> list = new ArrayList<>();
        for (Map.Entry<String, NewsItemBase> entry : items.entrySet()) {
            if (entry.getValue() instanceof NewsItemBase) {
                NewsItemBase item = entry.getValue();
                NewsItem news = (NewsItem) item;
                list.add(news);
                entry.setValue(null);
            }
        }
        return list;
    }

    public void flush() {
        flushPending();
        // With 12 elapsed seconds, 12 is passed as the percent argument, and the timer is reset so
        // the next flush counts from zero.
        if (timer.getElapsedSeconds() > 0) {
            reportPercent(timer.getElapsedSeconds(), startTime);
            timer.reset();
        }
    }

    /**
     * Drops the pending items without reporting them and leaves the timer untouched.
     */
    public void clearPending() {
        pendingContentItems.clear();
        pendingShareItems.clear();
    }

}
