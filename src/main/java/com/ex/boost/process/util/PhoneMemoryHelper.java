/*
 * Asks ActivityManager for the device's available and total memory and its low-memory flag. It
 * wraps them in a PhoneMemoryInfo that callers receive as IPhoneMemoryInfo.
 */
package com.ex.boost.process.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ex.boost.aidl.PhoneMemoryInfo;
import com.special.base.application.BaseApplication;

/**
 * Reads the phone's memory figures from the system.
 */
public class PhoneMemoryHelper {
    private static final PhoneMemoryHelper INSTANCE = new PhoneMemoryHelper();

    public static PhoneMemoryHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the system cannot be asked.
     */
    public IPhoneMemoryInfo getPhoneMemoryInfo() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return null;
        }
        // Any exception, such as a null activity service, yields null rather than partial figures.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            PhoneMemoryInfo memoryInfo = new PhoneMemoryInfo(info.availMem, info.totalMem);
            memoryInfo.lowMemory = info.lowMemory;
            return memoryInfo;
        } catch (Exception e) {
            return null;
        }
    }
}
