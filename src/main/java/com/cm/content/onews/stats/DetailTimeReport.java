package com.cm.content.onews.stats;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class DetailTimeReport extends InfocRecord {
    public DetailTimeReport() {
        super("cm_cn_news_detailtime");
    }

    public DetailTimeReport setNewsType(int paramInt) {
        putInt("newstype", paramInt);
        setImmediate();
        return this;
    }

    public DetailTimeReport setNewsId(String paramString) {
        putString("newsid", paramString);
        return this;
    }

    public DetailTimeReport setNetwork() {
        putInt("network", NewsPluginUtils.getNetworkStatus(AppEnvUtils.getAppContext()));
        return this;
    }

    public DetailTimeReport setNewsTitle(String paramString) {
        if (paramString == null) {
            paramString = "";
        }
        putString("newstitle", paramString);
        return this;
    }

    public DetailTimeReport setDetailTime(int paramInt) {
        putInt("newsdetailtime", paramInt);
        return this;
    }

    public DetailTimeReport setFrom(byte paramByte) {
        putByte("from_", paramByte);
        return this;
    }

    @Override
    public void setupDefaults() {
        setDetailTime(0);
        setNewsId("");
    }
}
