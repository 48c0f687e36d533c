/*
 * Decides on a background thread whether the device needs lock-screen adaptation. The brand must
 * be OPPO, vivo or Meizu, a cloud switch must be on and SDK_INT must fall in a cloud-supplied
 * range. The device must also be OPPO on API 27 or have its model on a cloud whitelist. needsAdapt
 * returns a cached answer and starts a recheck only after a backoff that doubles after each check.
 * Once the answer is true it is never rechecked.
 */
package com.special.common.screen;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.concurrent.background.BackgroundThread;
import com.special.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个模块主要用于检测手机系统是否是Oppo或者Vivo或者Meizu并需要做锁屏适配
 */
public class OppoScreenAdapterChecker {

    /**
     * 检查间隔翻倍的上限阈值（1小时）
     **/
    private static final long MAX_BACKOFF_TIME = (1000 * 60 * 60);

    /**
     * Uptime when the last background check started; it begins at 0, so the first call checks
     * unless uptime is still under one second.
     */
    private static long lastCheckTime;

    private static boolean adaptResult;

    private volatile static boolean checking;

    /**
     * Starts at 1000 ms and doubles after each check while it is at most one hour: 1000, 2000, up
     * to 2,048,000, then 4,096,000, where it stays.
     */
    private static long backoffMs = 1000;

    public static boolean needsAdapt() {
        // A true result is final; while a check is running, the previous value is returned.
        if (adaptResult || checking) {
            return adaptResult;
        }
        if (SystemClock.uptimeMillis() - lastCheckTime < backoffMs) {
            return false;
        }

        Logger.errorWithTag("OppoScreenStateWatcher","SystemClock.uptimeMillis():"
                + SystemClock.uptimeMillis() + "  mLastCheckTime:" + lastCheckTime);
        checking = true;
        // The check runs asynchronously, so this call returns the old result and the new one shows
        // up on a later call.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                lastCheckTime = SystemClock.uptimeMillis();
                adaptResult = computeAdaptResult();
                if (backoffMs <= MAX_BACKOFF_TIME) {
                    backoffMs = backoffMs << 1;
                }
                Logger.errorWithTag("OppoScreenStateWatcher", "PAST_DUE_TIME:"
                        + backoffMs + "  shouldAdapt:" + adaptResult);
                checking = false;
            }
        });
        return adaptResult;
    }

    private static boolean computeAdaptResult() {
        // 1 检查是否是Oppo或者Vivo或者Meizu
        if (!isOppo() && !isVivo() && !isMeizu()) {
            return false;
        }
        // 2 检查云控开关
        if (!CloudConfig.getBooleanValue(1, "oppo_screensaver_adapter", "adapter_switch", false)) {
            return false;
        }
        // 3 检查系统版本是否在合适范围内
        String version = CloudConfig.getStringValue(1, "oppo_screensaver_adapter", "adapter_version", "");
        if (!isVersionInRange(version)) {
            return false;
        }
        // 4 Oppo 且系统版本为 27 时，任何型号都执行
        if ((isOppo() && Build.VERSION.SDK_INT == 27)) {
            return true;
        }
        // 5 其他机型采用白名单判断
        String models = CloudConfig.getStringValue(1, "oppo_screensaver_adapter", "adapter_model", "");
        Logger.errorWithTag("Plugged_locker", "models:" + models);
        if (!isModelListed(models)) {
            return false;
        }
        return true;
    }


    /**
     * 判断当前系统手机版本号是否处于白名单界定范围内
     */
    private static boolean isVersionInRange(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        int minVersion = 0;
        int maxVersion = 0;
        try {
            JSONObject selector = new JSONObject(scheme);
            minVersion = selector.optInt("min_version", 0);
            maxVersion = selector.optInt("max_version", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ((Build.VERSION.SDK_INT >= minVersion) && (Build.VERSION.SDK_INT <= maxVersion));
    }

    /**
     * Expects a JSON array of model names and compares each to Build.MODEL exactly, including
     * case; empty or unparsable input gives false.
     */
    private static boolean isModelListed(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        try {
            JSONArray selector = new JSONArray(scheme);
            for (int length = selector.length(), i = 0; i < length; ++i) {
                if (TextUtils.equals(Build.MODEL, selector.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The brand checks ignore case, so oppo and OPPO both match.
     */
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return "VIVO".equalsIgnoreCase(Build.BRAND);
    }
}
