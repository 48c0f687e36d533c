/*
 * Chainable builder for "cm_cn_news_channel" records with channel, network and per-tab lookup,
 * click, play and time counters. Each setter writes one typed field (byte, short or int) and
 * returns the record, so a caller chains the fields it knows before reporting.
 */
package com.cm.content.newsplugin.news.report;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class NewsChannelReport extends InfocRecord {

    public NewsChannelReport() {
        super("cm_cn_news_channel");
    }

    public NewsChannelReport setChannel(byte channel) {
        putByte("channel", channel);
        return this;
    }

    /**
     * The network field is written only when this is called; unlike several sibling records, the
     * constructor does not call setImmediate.
     */
    public NewsChannelReport fillNetwork() {
        putByte("network", getNetwork());
        return this;
    }

    public NewsChannelReport setNewsTabTime(int newstabtime) {
        putInt("newstabtime", newstabtime);
        return this;
    }

    public NewsChannelReport setNewsLookup(short news_lookup) {
        putShort("news_lookup", news_lookup);
        return this;
    }

    public NewsChannelReport setNewsClick(short news_click) {
        putShort("news_click", news_click);
        return this;
    }

    public NewsChannelReport setVideoLookup(short video_lookup) {
        putShort("video_lookup", video_lookup);
        return this;
    }

    public NewsChannelReport setVideoPlay(short video_play) {
        putShort("video_play", video_play);
        return this;
    }

    public NewsChannelReport setVideoTime(int video_time) {
        putInt("video_time", video_time);
        return this;
    }

    private byte getNetwork() {
        // The int network type is narrowed to a byte, keeping only its low eight bits.
        byte networkType = (byte) NewsPluginUtils.getNetworkType(AppEnvUtils.getAppContext());
        // an unknown network type (0) is reported as 64
        return networkType == 0 ? (byte) 64 : networkType;
    }
}
