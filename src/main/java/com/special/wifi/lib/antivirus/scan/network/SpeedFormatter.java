/*
 * Turns a bytes-per-second rate into a number string and a unit label, using steps of 1024 and
 * choosing the decimals so about three significant digits show; for example, 2,000,000 gives
 * 1953.1 KB, which passes 999.5, so the result is 1.91 and MB/s.
 */
package com.special.wifi.lib.antivirus.scan.network;

import androidx.core.util.Pair;

import java.text.DecimalFormat;

public class SpeedFormatter {
    public static Pair<String, String> format2(float bytes) {
        String unit;

        float value = bytes / 1024;
        // The 999.5 limit moves values that would round to 1000 up to the next unit.
        if (value < 999.5) {
            unit = "KB/s";
        } else if (value < 1024 * 999.5) {
            value /= 1024;
            unit = "MB/s";
        } else {
            value /= 1024 * 1024;
            unit = "GB/s";
        }

        String format;
        if (value < 9.995) {
            format = "0.00";
        } else if (value < 99.5) {
            format = "#0.0";
        } else {
            format = "##0";
        }
        DecimalFormat df = new DecimalFormat(format);
        return Pair.create(df.format(value), unit);
    }
}
