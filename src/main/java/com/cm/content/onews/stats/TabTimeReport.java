package com.cm.content.onews.stats;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class TabTimeReport extends InfocRecord {
    public TabTimeReport() {
        super("cm_cn_news_tabtime");
    }

    public TabTimeReport setNewsType(int paramInt) {
        putInt("newstype", paramInt);
        return this;
    }

    public TabTimeReport setTabTime(int paramInt) {
        putInt("newstabtime", paramInt);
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
