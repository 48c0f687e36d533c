package com.cm.content.onews.stats;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class DownloadReport extends InfocRecord{
    public DownloadReport() {
        super("cm_cn_news_download");
        setNetwork(NewsPluginUtils.getNetworkStatus(AppEnvUtils.getAppContext()));
    }

    public DownloadReport setAction(int paramInt) {
        putInt("action", paramInt);
        return this;
    }

    public DownloadReport setPullState(int paramInt) {
        putInt("pullstate", paramInt);
        return this;
    }

    public DownloadReport setNewsCount(int paramInt) {
        putInt("newscount", paramInt);
        return this;
    }

    public DownloadReport setNewsType(int paramInt) {
        putInt("newstype", paramInt);
        return this;
    }

    public DownloadReport setNetwork(int paramInt) {
        putInt("network", paramInt);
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
