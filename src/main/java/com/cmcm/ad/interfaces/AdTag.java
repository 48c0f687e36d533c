/*
 * Slot tag that holds a numeric code and a name. Nothing in this class assigns the name, so
 * getName returns null.
 */
package com.cmcm.ad.interfaces;

/**
 * 广告位标签
 */
public class AdTag {
    private int code;
    private String name;

    public AdTag() {
    }

    public AdTag(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
