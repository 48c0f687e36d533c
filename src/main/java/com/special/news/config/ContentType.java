package com.special.news.config;

/**
 * Content types the client accepts, as one bit mask (NewsSdk.getCount).
 */
public class ContentType {
    private int value = 0;

    public ContentType addType(int type) {
        value |= type;
        return this;
    }

    public int getValue() {
        return value;
    }
}
