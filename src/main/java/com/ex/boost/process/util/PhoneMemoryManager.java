/*
 * Gives static access to the current memory snapshot held by the PhoneMemoryHelper singleton.
 */
package com.ex.boost.process.util;

public class PhoneMemoryManager {
    private static long lastRefreshTime = -1;
    public static IPhoneMemoryInfo getMemoryInfo() {
        return PhoneMemoryHelper.getInstance().getPhoneMemoryInfo();
    }

}
