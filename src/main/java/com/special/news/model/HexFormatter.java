/*
 * Formats an int as lowercase hex with a "0x" prefix and pads one-digit values to two digits, so 5
 * gives "0x05" and 255 gives "0xff".
 */
package com.special.news.model;

/**
 * <p>
 * HEX码格式化
 */

public class HexFormatter {

    public static String defaultFlag = "0x67";

    public static String formatHex(int i) {
        String hex = Integer.toHexString(i);
        if (hex.length() == 1) {
            return String.format("0x0%s", hex);
        }
        return String.format("0x%s", hex);
    }
}
