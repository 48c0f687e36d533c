/*
 * Formats like HexFormatter: 10 becomes "0x0a", while 4096 stays "0x1000" because only one-digit
 * results are padded.
 */
package com.special.news.model;

public class HexUtils {

    public static String formatHex(int i) {
        String hex = Integer.toHexString(i);
        if (hex.length() == 1) {
            return String.format("0x0%s", hex);
        }
        return String.format("0x%s", hex);
    }
}
