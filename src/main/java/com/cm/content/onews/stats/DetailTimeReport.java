/*
 * Builds a record named cm_cn_news_detailtime with chained setters. setupDefaults sets only detail
 * time 0 and an empty news id, and leaves the other fields alone.
 */
package com.cm.content.onews.stats;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class DetailTimeReport extends InfocRecord {
    public DetailTimeReport() {
        super("cm_cn_news_detailtime");
    }

    public DetailTimeReport setNewsType(int newsType) {
        putInt("newstype", newsType);
        // Setting the news type also calls setImmediate; no other setter here does.
        setImmediate();
        return this;
    }

    public DetailTimeReport setNewsId(String newsId) {
        putString("newsid", newsId);
        return this;
    }

    /**
     * Uses getNetworkStatus, while ConsumingTimeReport uses getNetworkType.
     */
    public DetailTimeReport setNetwork() {
        putInt("network", NewsPluginUtils.getNetworkStatus(AppEnvUtils.getAppContext()));
        return this;
    }

    public DetailTimeReport setNewsTitle(String newsTitle) {
        // A null title is stored as an empty string.
        if (newsTitle == null) {
            newsTitle = "";
        }
        putString("newstitle", newsTitle);
        return this;
    }

    public DetailTimeReport setDetailTime(int detailTime) {
        putInt("newsdetailtime", detailTime);
        return this;
    }

    public DetailTimeReport setFrom(byte from) {
        putByte("from_", from);
        return this;
    }

    @Override
    public void setupDefaults() {
        setDetailTime(0);
        setNewsId("");
    }
}
