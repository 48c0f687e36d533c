package com.special.utils;

import android.os.Build;

public class BuildProps {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * The digits of a ROM build string read as one number, e.g. "flyme os 5.1.3.0a" gives 5130. A
     * string without digits gives 0.
     */
    public static int getBuildNumber(String romInfo) {
        if (romInfo == null) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < romInfo.length() && digits.length() < 9; i++) {
            char c = romInfo.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() == 0) {
            return 0;
        }
        return Integer.parseInt(digits.toString());
    }
}
