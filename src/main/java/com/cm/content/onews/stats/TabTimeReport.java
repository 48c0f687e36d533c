/*
 * Builds a record named cm_cn_news_tabtime with news type, tab time and network status set by
 * chained setters. setupDefaults zeroes tab time and news type but leaves network unset.
 */
package com.cm.content.onews.stats;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class TabTimeReport extends InfocRecord {
    public TabTimeReport() {
        super("cm_cn_news_tabtime");
    }

    public TabTimeReport setNewsType(int newsType) {
        putInt("newstype", newsType);
        return this;
    }

    public TabTimeReport setTabTime(int tabTime) {
        putInt("newstabtime", tabTime);
        return this;
    }

    public TabTimeReport setNetwork() {
        putInt("network", NewsPluginUtils.getNetworkStatus(AppEnvUtils.getAppContext()));
        return this;
    }

    @Override
    public void setupDefaults() {
        setTabTime(0);
        setNewsType(0);
    }
}
