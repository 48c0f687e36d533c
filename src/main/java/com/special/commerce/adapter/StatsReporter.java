/*
 * Backs the ad module's key-value store with the shared AppPrefs instance: ints are written and
 * read there, and longs are written there.
 */
package com.special.commerce.adapter;

import com.cmcm.ad.interfaces.KeyValueStore;
import com.special.common.prefs.AppPrefs;

/**
 * 功能缩述：将kv统计直接写入pref中
 */
public class StatsReporter implements KeyValueStore{
    @Override
    public void putInt(String key, int value) {
        AppPrefs.getInstance().putInt(key,value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return AppPrefs.getInstance().getInt(key,defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        AppPrefs.getInstance().putLong(key,value);
    }
}
