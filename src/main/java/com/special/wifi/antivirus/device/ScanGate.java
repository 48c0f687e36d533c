/*
 * Returns true as soon as one of four ROM checks matches, testing them in order and skipping the
 * rest, and returns false when none match.
 */
package com.special.wifi.antivirus.device;

import com.special.utils.rom.HuaweiUtils;
import com.special.utils.rom.MiuiUtils;
import com.special.utils.rom.VivoUtils;

public class ScanGate {
    public static boolean isSuspicious() {
        if (HuaweiUtils.isEmui4()) return true;
        if (VivoUtils.isOsBetween2And4()) return true;
        if (MiuiUtils.isMiuiV10()) return true;
        if (HuaweiUtils.isEmui9()) return true;
        return false;
    }
}
