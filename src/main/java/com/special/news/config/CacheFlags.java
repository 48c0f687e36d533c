package com.special.news.config;

/**
 * Cache spec flags as one bit mask, rendered as hex like ContentFlags ("0x07").
 */
public class CacheFlags {
    private int bits = 0;

    public CacheFlags addType(int type) {
        bits |= type;
        return this;
    }

    public String getHexValue() {
        String hex = Integer.toHexString(bits);
        if (hex.length() == 1) {
            return String.format("0x0%s", hex);
        }
        return String.format("0x%s", hex);
    }
}
