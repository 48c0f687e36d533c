/*
 * Formats byte counts for display, dividing by 1024 into B, KB, MB or GB and rendering the number
 * with a DecimalFormat pattern. formatSizeWithPattern, getSizeUnit and formatSizeValue use the
 * same cascade, which keeps dividing while the value reaches 1024, so they agree on the unit and
 * the number. splitSize uses its own thresholds and returns the number, its text and its unit
 * together in a SizeInfo.
 */
package com.special.widgets.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 将字节数格式化为带单位（B/KB/MB/GB）的字符串
 */
public class FileSizeFormatter {
    public static String formatSize(long inSize) {
        String pattern = "#0.0";
        return formatSizeWithPattern(inSize, pattern);
    }

    /**
     * Non-positive sizes give 0; otherwise the result is rounded half-up to two decimals, so
     * 1572864 bytes gives 1.5.
     */
    public static float toMegabytes(long inSize) {
        if (inSize <= 0) {
            return 0;
        }
        float size = 1024f * 1024f;
        float mbSize = inSize / size;
        BigDecimal bd = new BigDecimal(mbSize);
        BigDecimal result = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return result.floatValue();
    }

    public static String formatMegabytes(long inSize) {
        if (inSize <= 0) {
            return "0MB";
        }
        float size = 1024f * 1024f;
        float mbSize = inSize / size;
        DecimalFormat df = new DecimalFormat("#0.##");
        // The int cast drops the fraction before formatting, so 1.9 MB prints as 1MB and no
        // decimals ever appear.
        return df.format((int)mbSize) + "MB";
    }

    public static String formatSizeWithPattern(long inSize, String pattern) {
        float sizeFloat = inSize;
        String sizeType = null;
        // Below 1024 the raw count keeps unit B: 512 gives 512.0B with the default pattern.
        if (inSize >= 1024) {
            // kb
            sizeType = "KB";
            sizeFloat = (float) (inSize / 1024.0d);
            if (sizeFloat >= 1024) {
                // mb
                sizeType = "MB";
                sizeFloat = sizeFloat / 1024;
            }
            // Checked after the MB step, so a value that reaches 1024 MB moves on to GB; nothing
            // goes past GB.
            if (sizeFloat >= 1024) {
                sizeType = "GB";
                sizeFloat = sizeFloat / 1024;
            }
        }
        DecimalFormat df = new DecimalFormat(pattern);
        String string = new StringBuilder(df.format(sizeFloat)).toString();
        StringBuilder builder = new StringBuilder(string);
        if (sizeType != null) {
            builder.append(sizeType);
        } else {
            builder.append("B");
        }
        return builder.toString();
    }

    public static SizeInfo splitSize(long inSize) {
        SizeInfo result = null;
        String sizeType = null;

        float sizeFloat = 0.0f;
        // Thresholds are 1000 of the smaller unit, not 1024, so 1024000 bytes already reports as
        // about 0.98 MB; anything smaller, negatives included, is shown in KB.
        if (inSize >= 1024 * 1024 * 1000) {
            sizeType = "GB";
            sizeFloat = (float) (inSize / (1024.0d * 1024.0d * 1024.0d));
        }else if (inSize >= 1024 * 1000) {
            sizeType = "MB";
            sizeFloat = (float) (inSize / (1024.0d * 1024.0d));
        } else {
            // kb
            sizeType = "KB";
            sizeFloat = (float) (inSize / (1024.0d));
        }

        String pattern;
        // Fewer decimals as the number grows: 123.4 gives 123, 12.34 gives 12.3, 1.234 gives 1.23.
        if(sizeFloat >= 100) {
            pattern = "#0";
        }else if(sizeFloat >= 10) {
            pattern = "#0.0";
        }else {
            pattern = "#0.00";
        }

        DecimalFormat df = new DecimalFormat(pattern);
        DecimalFormatSymbols decimalFormatSymbols = df.getDecimalFormatSymbols();
        // Forcing '.' keeps the separator the same under any default locale.
        decimalFormatSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(decimalFormatSymbols);
        String string = new String(df.format(sizeFloat)).replaceAll("-", ".");

        // size keeps only the truncated whole number, so 1.75 MB stores 1.
        result = new SizeInfo((int) sizeFloat, string, sizeType);
        return result;
    }


    /**
     * Returns just the unit that formatSizeWithPattern would choose.
     */
    public static String getSizeUnit(long inSize) {
        String sizeType = "B";
        float sizeFloat = inSize;
        if (inSize >= 1024) {
            // kb
            sizeType = "KB";
            sizeFloat = (float) (inSize / 1024.0d);
            if (sizeFloat >= 1024) {
                // mb
                sizeType = "MB";
                sizeFloat = sizeFloat / 1024;
            }
            if (sizeFloat >= 1024) {
                sizeType = "GB";
                sizeFloat = sizeFloat / 1024;
            }
        }
        return sizeType;
    }

    /**
     * Returns just the number, formatted as #0.0 and without a unit.
     */
    public static String formatSizeValue(long inSize) {
        float sizeFloat = inSize;
        if (inSize >= 1024) {
            // kb
            sizeFloat = (float) (inSize / 1024.0d);
            if (sizeFloat >= 1024) {
                // mb
                sizeFloat = sizeFloat / 1024;
            }
            if (sizeFloat >= 1024) {
                sizeFloat = sizeFloat / 1024;
            }
        }
        DecimalFormat df = new DecimalFormat("#0.0");
        return new StringBuilder(df.format(sizeFloat)).toString();
    }
}
