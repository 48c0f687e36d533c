/*
 * Each constant pairs an icon-font glyph with an ARGB color and a size in dp, which
 * IconDrawable.createFromType reads. Two constants share one glyph and differ only in color.
 */
package com.cm.content.onews.icon;

public enum NewsIconType {
    
    CM_NEWS_DETAIL_SHARE("\ue657", 0xFFFFFFFF, 25),
    CM_NEWS_DETAIL_TEXT_ADJUST("\ue65b", 0xFFFFFFFF, 25),
    
    CM_NEWS_GAGS_VIDEO_SHARE("\ue657", 0xFF2763E1, 25),
    CM_NEWS_GAGS_VIDEO_LENGTH("\ue653", 0xFFFFFFFF, 16),
    CM_NEWS_GAGS_VIDEO_VIEWS("\ue654", 0xFFFFFFFF, 16),
    ;
    
    private String text;
    private int color;
    private float size;
    
    private NewsIconType(String text, int color, float size) {
        this.text = text;
        this.color = color;
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }
    
}
