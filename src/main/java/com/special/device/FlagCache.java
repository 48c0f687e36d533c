/*
 * Resolves two flag values in three tiers: a static field, then AppPrefs, then the "global"
 * section of AssetConfig. A value found in the asset is written back to AppPrefs. Zero doubles as
 * the not-yet-loaded marker, so a real value of 0 is resolved again on every call. getFlagBit
 * tests one bit of the OEM value, and only while the stored previous version code is 0.
 */
package com.special.device;

import com.special.common.prefs.AppPrefs;

public class FlagCache {
    private static int cachedGlobalFlag = 0;
    private static long oemDistributeFlags;
    private static long cachedFlags = 0;

    public static int getGlobalFlag() {
        if (0 != cachedGlobalFlag) {
            return cachedGlobalFlag;
        }
        cachedGlobalFlag = AppPrefs.getInstance().getAssetsCfgFlag();

        if (cachedGlobalFlag != 0) {
            return cachedGlobalFlag;
        }

        String v = AssetConfig.getInstance().getValue("global",
                "flag");
        if (null == v) {
            return 0;
        } else {
            // Integer.valueOf throws NumberFormatException on non-numeric text, and that exception
            // is not caught here.
            cachedGlobalFlag = Integer.valueOf(v);
        }

        if (0 != cachedGlobalFlag) {
            AppPrefs.getInstance().setAssetsCfgFlag(
                    cachedGlobalFlag);
        }
        return cachedGlobalFlag;
    }

    public static long getOemDistributeControl() {
        if (0L != oemDistributeFlags) {
            return oemDistributeFlags;
        }

        oemDistributeFlags = AppPrefs.getInstance().getAssetsCfgFlagOemDistributeControl();
        if (0L != oemDistributeFlags) {
            return oemDistributeFlags;
        }

        String v = AssetConfig.getInstance().getValue("global", "flag_oem_distribute_control");
        if (null == v) {
            return 0;
        } else {
            // Here a bad number is caught and printed, which leaves the field at 0.
            try {
                oemDistributeFlags = Long.valueOf(v);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // This is saved even when it is 0, whereas getGlobalFlag saves only nonzero values.
        AppPrefs.getInstance().setAssetsCfgFlagOemDistributeControl(oemDistributeFlags);

        return oemDistributeFlags;
    }

    public static boolean isFlag6Set() {
        // Math.pow(2, 6) is 64, so this tests bit 6. A flag of 65 (binary 1000001) gives true.
        return (FlagCache.getGlobalFlag() & (int) Math.pow(2, 6)) != 0;
    }

    public static long getFlagBit(int k) {
        // Bits are consulted only when the previous version code is 0. Otherwise every bit reads
        // as clear.
        if (AppPrefs.getInstance().getAppVerCodePrevious() == 0) {
            // The long shift keeps bits above 31 reachable. For k = 37 the mask is 1L<<37, and the
            // result is either that mask or 0.
            return FlagCache.getOemDistributeControl() & (1L << k);
        }

        return 0;
    }

}
