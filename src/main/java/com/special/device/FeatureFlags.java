/*
 * Named checks on single bits of FlagCache's OEM distribute control value. Each check is true when
 * its bit is clear, and that includes every call made while the stored previous version code is
 * nonzero, because getFlagBit then returns 0.
 */
package com.special.device;

public class FeatureFlags {
    public static boolean isFlag28Clear() {
        return FlagCache.getFlagBit(28) == 0L;
    }

    public static boolean isFlag37Clear() {
        return FlagCache.getFlagBit(37) == 0L;
    }

    public static boolean isFlag25Clear() {
        return FlagCache.getFlagBit(25) == 0L;
    }

    public static boolean isFlag41Clear() {
        return FlagCache.getFlagBit(41) == 0L;
    }
}
