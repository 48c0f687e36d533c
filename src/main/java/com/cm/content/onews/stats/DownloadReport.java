/*
 * Builds a record named cm_cn_news_download with action, pull state, news count, news type and
 * network fields, each written by a chained setter.
 */
package com.cm.content.onews.stats;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class DownloadReport extends InfocRecord{
    public DownloadReport() {
        super("cm_cn_news_download");
        // The network status is captured at construction. setupDefaults writes network 0, so any
        // call to it replaces this value.
        setNetwork(NewsPluginUtils.getNetworkStatus(AppEnvUtils.getAppContext()));
    }

    public DownloadReport setAction(int action) {
        putInt("action", action);
        return this;
    }

    public DownloadReport setPullState(int pullState) {
        putInt("pullstate", pullState);
        return this;
    }

    public DownloadReport setNewsCount(int newsCount) {
        putInt("newscount", newsCount);
        return this;
    }

    public DownloadReport setNewsType(int newsType) {
        putInt("newstype", newsType);
        return this;
    }

    public DownloadReport setNetwork(int network) {
        putInt("network", network);
        return this;
    }

    @Override
    public void setupDefaults() {
        setAction(0);
        setPullState(0);
        setNewsCount(0);
        setNewsType(0);
        setNetwork(0);
    }
}
