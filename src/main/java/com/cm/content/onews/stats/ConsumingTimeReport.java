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
        setNetwork();
    }


    public ConsumingTimeReport setScene(byte paramByte) {
        putByte("scene", paramByte);
        return this;
    }

    public ConsumingTimeReport setAction(byte paramByte) {
        putByte("action", paramByte);
        return this;
    }

    public ConsumingTimeReport setConsumingAct(byte paramByte) {
        putByte("consuming_act", paramByte);
        return this;
    }

    public ConsumingTimeReport setConsumingTime(int paramInt) {
        putInt("consuming_time", paramInt);
        return this;
    }

    public ConsumingTimeReport setNetwork() {
        putInt("network", NewsPluginUtils.getNetworkType(AppEnvUtils.getAppContext()));
        return this;
    }

    public static void reportListConsuming(long paramLong, byte paramByte) {
        long currentTime = System.currentTimeMillis() - paramLong;
        if(currentTime > 0){
            new ConsumingTimeReport().setScene((byte) 1).setAction(paramByte).setConsumingAct((byte) 1).setConsumingTime((int)currentTime).report();
        }
    }

    public static void reportDetailConsuming(long paramLong, byte paramByte) {
        long currentTime = System.currentTimeMillis() - paramLong;
        if(currentTime > 0){
            new ConsumingTimeReport().setScene((byte) 1).setAction(paramByte).setConsumingAct((byte) 2).setConsumingTime((int)currentTime).report();
        }

    }

    public static void reportWebConsuming(long paramLong, byte paramByte) {
        long currentTime = System.currentTimeMillis() - paramLong;
        if(currentTime > 0){
            new ConsumingTimeReport().setScene((byte) 1).setAction(paramByte).setConsumingAct((byte) 4).setConsumingTime((int)currentTime).report();
        }
    }

}
