package com.special.utils;

import com.special.utils.rom.MeizuUtils;

/**
 * Device checks under one name: the ROM helpers of com.special.utils.rom.
 */
public class DeviceCheck {

    public static boolean hasSmartBar() {
        return MeizuUtils.hasSmartBar();
    }

    public static class MiuiUtils extends com.special.utils.rom.MiuiUtils {
    }

    public static class VivoUtils extends com.special.utils.rom.VivoUtils {
    }
}
