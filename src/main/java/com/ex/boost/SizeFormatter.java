/*
 * Splits a byte count into a number and a unit by dividing by 1024 up to three times. formatSize
 * and getSizeUnit use the same thresholds, so their outputs pair up.
 */
package com.ex.boost;

import java.text.DecimalFormat;

public class SizeFormatter {

    public static String getSizeUnit(long rawSize) {
        String unit = "";


        if (rawSize >= 1024) {
            float size = (float) (rawSize / 1024.0);

            if (size >= 1024) {
                unit = "MB";
                size = size / 1024;
            } else {
                unit = "KB";
            }
            if (size >= 1024) {
                unit = "GB";
            }
        } else {
            unit = "B";
        }

        return unit;
    }

    public static String formatSize(long rawSize) {

        float size = rawSize;

        String formatString = "#0.0";

        // Example: 5,242,880 bytes gives 5120 KB, then 5 MB, formatted as "5.0" with unit MB.
        // Below 1024, negatives included, the raw value is formatted with unit B.
        if (rawSize >= 1024) {
            size = (float) (rawSize / 1024.0);

            if (size >= 1024)
                size = size / 1024;
            // match the "GB" unit chosen by getSizeUnit
            if (size >= 1024)
                size = size / 1024;
        }
        final DecimalFormat format = new DecimalFormat(formatString);
        String text = new StringBuilder(format.format(size))
                .toString();
        return text;
    }
}
