/*
 * Decides whether the device is low end. That is the case when the platform reports a low-RAM
 * device, when total RAM parsed from /proc/meminfo is under 512 MB, or when the default display
 * has fewer than 800 × 480 pixels. Each answer is worked out once and kept in a static boxed
 * field, where null means not yet computed. The RAM path also sets two middle-end flags as a side
 * effect.
 */
package com.special.wifi.antivirus.compat;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.Display;
import android.view.WindowManager;

import com.special.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LowEndDetector {
    /**
     * A null in any of these fields means the value has not been computed yet; once set, it lasts
     * for the life of the process.
     */
    private static Boolean sLowEndDevice;
    private static Boolean sLowRamDevice;
    private static Boolean sLowEndResolution;
    /**
     * These two flags are set only on the RAM-size path, which runs when the platform check did
     * not answer true.
     */
    private static Boolean sMiddleEndDevice;
    private static Boolean sLowMiddleEndDevice;

    /**
     * Cached total RAM in kilobytes as read from /proc/meminfo; 0 until a valid value was read.
     */
    private static int sTotalRamKb = 0;

    /**
     * @return The kilobytes of physical memory on this device, 0 on failure or if the value is not above 1024.
     */
    public static int getTotalRamKb() {
        // Only a successful read is cached; a result of 0 is not stored, so the file is read again
        // on the next call.
        if (sTotalRamKb != 0) {
            return sTotalRamKb;
        }
        StrictMode.ThreadPolicy originalPolicy = null;
        if (Build.VERSION.SDK_INT >= 9) {
            // Lets this thread read a file under StrictMode; the previous policy is restored in
            // the outer finally block.
            originalPolicy = StrictMode.allowThreadDiskReads();
        }
        try {
            final Pattern pattern = Pattern
                    .compile("^MemTotal:\\s+([0-9]+) kB$");
            final FileReader fr = new FileReader("/proc/meminfo");
            try {
                final BufferedReader reader = new BufferedReader(fr);
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final Matcher m = pattern.matcher(line);
                        if (m.find()) {
                            final int totalRamKb = Integer.parseInt(m.group(1));
                            // Values of 1024 or less are rejected, and the loop stops at the first
                            // MemTotal line whether or not it was accepted.
                            if (totalRamKb > 1024) {
                                sTotalRamKb = totalRamKb;
                                return totalRamKb;
                            }
                            break;
                        }
                    }
                    return 0;
                } finally {
                    reader.close();
                }
            } finally {
                fr.close();
            }
        } catch (Exception e) {
            // Any failure, including a NumberFormatException when the digits do not fit in an int,
            // gives 0.
            return 0;
        } finally {
            if (Build.VERSION.SDK_INT >= 9 && originalPolicy != null) {
                StrictMode.setThreadPolicy(originalPolicy);
            }
        }
    }

    private static boolean detectLowEndDevice() {
        if (sLowRamDevice == null) {
            try {
                // If reflection fails, the field stays null and the method falls through to the
                // RAM-size check.
                sLowRamDevice = isLowRamDevice();
            } catch (IllegalArgumentException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        // Only a true answer from the platform ends the check here; false goes on to the
        // memory-size test.
        if (sLowRamDevice != null && sLowRamDevice == true) {
            LogUtils.debug("SysUtils", "detectLowEndDevice: true (by native method)");
            return sLowRamDevice;
        }

        int ramSizeKB = getTotalRamKb();
        // Worked values: 700,000 kB is 683 MB, which is middle and low-middle but not low end.
        // 400,000 kB is 390 MB, which is low end. With 0, every test is false.
        sMiddleEndDevice = (ramSizeKB > 0) && ((ramSizeKB / 1024) <= 1024);
        sLowMiddleEndDevice = (ramSizeKB > 0) && ((ramSizeKB / 1024) < 800);

        int ramSizeMB = ramSizeKB / 1024;
        LogUtils.debug("SysUtils", "detectLowEndDevice: ramSizeKB = " + ramSizeKB + ", ramSizeMB = " + ramSizeMB);
        LogUtils.debug("SysUtils", "detectLowEndDevice: low end? " + (ramSizeKB > 0 && ramSizeMB < 512) + ", threshold = " + 512);
        LogUtils.debug("SysUtils", "detectLowEndDevice: sMiddleEndDevice? " + sMiddleEndDevice + ", threshold = 1024");
        LogUtils.debug("SysUtils", "detectLowEndDevice: sLowMiddleEndDevice? " + sLowMiddleEndDevice + ", threshold = 800");

        return ramSizeKB > 0 && ramSizeMB < 512;
    }

    private static boolean detectLowEndResolution(Context c) {
        if (c == null) {
            LogUtils.debug("SysUtils", "detectLowEndResolution: false (context is null)");
            return false;
        }
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            LogUtils.debug("SysUtils", "detectLowEndResolution: false (WindowManager is null)");
            return false;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            LogUtils.debug("SysUtils", "detectLowEndResolution: false (DefaultDisplay is null)");
            return false;
        }
        // The multiplication is done in int before widening to long, and the product is the same
        // in either orientation. For example, 480 × 800 = 384000 equals the threshold and is not
        // low, while 320 × 480 = 153600 is.
        long wh = display.getWidth() * display.getHeight();
        if (wh <= 0) {
            LogUtils.debug("SysUtils", "detectLowEndResolution: false (width * height <= 0)");
            return false;
        }
        LogUtils.debug("SysUtils", "detectLowEndResolution: width * height = " + wh + ", threshold = " + (800 * 480));
        LogUtils.debug("SysUtils", "detectLowEndResolution: low end resolution? " + (wh < (800 * 480)));
        return wh < (800 * 480);
    }

    private static boolean isLowRamDevice() throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // The hidden static method is looked up by name. Where it does not exist,
        // NoSuchMethodException reaches detectLowEndDevice, which ignores it.
        Method method = ActivityManager.class.getDeclaredMethod(("isLowRamDeviceStatic"));
        if (method == null) {
            LogUtils.debug("SysUtils", "isLowRamDevice: true (method is null)");
            return true;
        }
        // A null receiver is passed because the method is static.
        Object result = method.invoke(null);
        if (result == null) {
            LogUtils.debug("SysUtils", "isLowRamDevice: true (method.invoke returns null)");
            return true;
        }
        LogUtils.debug("SysUtils", "isLowRamDevice: " + result);
        return ((Boolean) result).booleanValue();
    }

    public static boolean isLowEndDevice(Context context) {
        // Both answers are cached after the first call, so the context matters only then. A null
        // context on that call fixes the resolution answer at false for the rest of the process.
        if (sLowEndResolution == null) {
            sLowEndResolution = detectLowEndResolution(context);
        }
        if (sLowEndDevice == null) {
            sLowEndDevice = detectLowEndDevice();
        }
        return sLowEndDevice || sLowEndResolution;
    }
}
