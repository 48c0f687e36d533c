package com.special.privacysecurity.task.bean;

/**
 * What a risk category row shows: its icon, title and subtitle.
 */
public class ItemDisplayInfo {

    private int iconResID;

    private String title;

    private String subTitle;

    public ItemDisplayInfo(int iconResID, String title, String subTitle) {
        this.iconResID = iconResID;
        this.title = title;
        this.subTitle = subTitle;
    }

    public int getIconResID() {
        return iconResID;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
