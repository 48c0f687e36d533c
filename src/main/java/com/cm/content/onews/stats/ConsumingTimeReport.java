/*
 * Builds a timing record named cm_cn_news_consuming_time with scene, action, consuming_act,
 * consuming_time and network fields. The constructor writes defaults first, and chained setters
 * then overwrite them. Each static helper measures the milliseconds since a start time and reports
 * with scene 1. The three helpers differ only in consuming_act, which is 1, 2 or 4.
 */
package com.cm.content.onews.stats;

import com.cm.content.newsplugin.network.NewsPluginUtils;
import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;

public class ConsumingTimeReport extends InfocRecord {
    public ConsumingTimeReport() {
        super("cm_cn_news_consuming_time");
        setupDefaults();
    }

    @Override
    public void setupDefaults() {
        setScene((byte) 0);
        setAction((byte) 0);
        setConsumingAct((byte) 0);
        setConsumingTime(0);
        // The network type is read from the device when the record is built, not when it is
        // reported.
        setNetwork();
    }


    public ConsumingTimeReport setScene(byte scene) {
        putByte("scene", scene);
        return this;
    }

    public ConsumingTimeReport setAction(byte action) {
        putByte("action", action);
        return this;
    }

    public ConsumingTimeReport setConsumingAct(byte consumingAct) {
        putByte("consuming_act", consumingAct);
        return this;
    }

    public ConsumingTimeReport setConsumingTime(int consumingTime) {
        putInt("consuming_time", consumingTime);
        return this;
    }

    public ConsumingTimeReport setNetwork() {
        putInt("network", NewsPluginUtils.getNetworkType(AppEnvUtils.getAppContext()));
        return this;
    }

    /**
     * Example: a start time 1,500 ms ago reports consuming_time 1500. A zero or negative gap sends
     * nothing. The cast to int wraps for gaps above 2^31−1 ms.
     */
    public static void reportListConsuming(long startTime, byte action) {
        long elapsed = System.currentTimeMillis() - startTime;
        if(elapsed > 0){
            new ConsumingTimeReport().setScene((byte) 1).setAction(action).setConsumingAct((byte) 1).setConsumingTime((int)elapsed).report();
        }
    }

    public static void reportDetailConsuming(long startTime, byte action) {
        long elapsed = System.currentTimeMillis() - startTime;
        if(elapsed > 0){
            new ConsumingTimeReport().setScene((byte) 1).setAction(action).setConsumingAct((byte) 2).setConsumingTime((int)elapsed).report();
        }

    }

    public static void reportWebConsuming(long startTime, byte action) {
        long elapsed = System.currentTimeMillis() - startTime;
        if(elapsed > 0){
            new ConsumingTimeReport().setScene((byte) 1).setAction(action).setConsumingAct((byte) 4).setConsumingTime((int)elapsed).report();
        }
    }

}
