/*
 * Holds what FileSizeFormatter.splitSize returns: the whole number, its formatted text and its
 * unit.
 */
package com.special.widgets.utils;

public class SizeInfo {
    public long size;
    public String text;
    public String unit;

    public SizeInfo(long size, String text, String unit) {
        this.size = size;
        this.text = text;
        this.unit = unit;
    }
}
