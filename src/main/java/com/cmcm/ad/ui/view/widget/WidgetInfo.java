/*
 * Holds a widget's title, subtitle and label strings together with rank and count integers; the
 * strings have getters and setters, while rank and count have setters only.
 */
package com.cmcm.ad.ui.view.widget;

public class WidgetInfo {

    /**
     * Every field stays null or zero until its setter is called.
     */
    private String title;
    private String subtitle;
    private String label;
    private int rank;
    private int count;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
