package com.cmcm.ad.interfaces;

/**
 * 键值对存储
 */
public interface KeyValueStore {
    /**
     * 存储
     *
     * @param key
     * @param value
     */
    public void putInt(String key, int value);

    /**
     * 读取
     *
     * @param key
     * @param defValue
     * @return
     */
    public int getInt(String key, int defValue);

    /**
     * 存储
     *
     * @param key
     * @param value
     */
    public void putLong(String key, long value);

}
