/*
 * Produces a pair of temperatures, a real value and a displayed value, as whole degrees. The pair
 * comes from the cached AppPrefs values when allowed and valid. Otherwise it comes from the
 * battery reading or a random 35–39, and may then be replaced by a random value above a
 * cloud-configured threshold, with flags recorded in AppPrefs. Within five minutes of a full
 * clean, the displayed value is capped at the stored clean temperature.
 */
package com.ex.boost.temperature;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.base.application.BaseApplication;
import com.special.common.prefs.AppPrefs;

import java.util.Random;

public class TemperatureHelper {

    /**
     * useCache controls three things: whether the cached pair is read, whether a newly computed
     * pair is saved, and whether the post-clean cap applies.
     */
    public static float[] computeTemperatureLevels(boolean useCache) {
        float realTemp = -1.0f;
        float tsTemp = -1.0f;
        int[] maxAndMin = null;
        if (useCache) {
            maxAndMin = AppPrefs.getInstance().getRecentCpuTemperature();
        }
        // The cached pair is used only if it has exactly two positive entries. Anything else is
        // recomputed.
        if (maxAndMin == null || maxAndMin.length != 2 || maxAndMin[0] <= 0 || maxAndMin[1] <= 0) {
            float defaultTemp = getDefaultTemperature();
            // getDefaultTemperature always returns a positive value, and both values start at -1,
            // so both always take the default here.
            if (defaultTemp > 0f) {
                if (realTemp <= 0) {
                    realTemp = defaultTemp;
                }
                if (tsTemp <= 0) {
                    tsTemp = defaultTemp;
                }
            }
            // Defaults are a threshold of 40 and a recovery window of 24 hours, both from
            // CloudConfig group 9.
            final int reinforcedTemp = CloudConfig.getIntValue(9, "cmcooler_homepage_tempture_controller", "tempture_limit", 40);//强化门槛
            int recoveryDuration = CloudConfig.getIntValue(9, "cmcooler_homepage_tempture_controller", "read_head_limit", 24);//恢复时长
            long lastcalTime = AppPrefs.getInstance().getKeyTemptureRedTime();
            // When the reading reaches the threshold, it is kept, the red time is stamped now, and
            // the modify flags are cleared.
            if (tsTemp >= reinforcedTemp) {
                AppPrefs.getInstance().setKeyTemptureRedTime(System.currentTimeMillis());
                AppPrefs.getInstance().putBoolean("key_tempture_is_modify", false);
                AppPrefs.getInstance().putInt("key_tempture_modify", 0);
                AppPrefs.getInstance().putBoolean("key_tempture_is_clean_click", false);
            } else if (lastcalTime != 0 && (System.currentTimeMillis() - lastcalTime) < (recoveryDuration * 60 * 60 * 1000) && (!AppPrefs.getInstance().getBoolean("key_tempture_is_modify", false) || AppPrefs.getInstance().getBoolean("key_tempture_is_clean_click", false))) {
                AppPrefs.getInstance().putBoolean("key_tempture_is_modify", false);
                AppPrefs.getInstance().putInt("key_tempture_modify", 0);
                AppPrefs.getInstance().putBoolean("key_tempture_is_clean_click", false);
            } else {
                // In all other cases, both values become threshold + 1 + nextInt(8). For example,
                // threshold 40, measured 36 and nextInt 3 give 44, and dif = 8 is stored under
                // key_tempture_modify.
                Random random = new Random();
                float randomTempture = reinforcedTemp + 1 + random.nextInt(8);
                int dif = (int) (randomTempture - (int) tsTemp);
                realTemp = (int) randomTempture;
                tsTemp = (int) randomTempture;
                AppPrefs.getInstance().putBoolean("key_tempture_is_modify", true);
                AppPrefs.getInstance().putInt("key_tempture_modify", dif);
                AppPrefs.getInstance().setKeyTemptureRedTime(System.currentTimeMillis());
            }
            if (useCache) {
                // The pair is saved truncated to int, so the next cached call returns it
                // unchanged.
                AppPrefs.getInstance().saveCpuTemperature((int) realTemp, (int) tsTemp);
            }
        } else {
            realTemp = maxAndMin[0];
            tsTemp = maxAndMin[1];
        }

        if (useCache) {
            int tempCache;
            long c_time = AppPrefs.getInstance().getCpuNormalLastAllCleanedTime();
            // Math.abs accepts a clean time up to 300,000 ms on either side of now. Only the
            // displayed value is lowered, and only to a positive, smaller stored clean
            // temperature.
            if (c_time > 0 && Math.abs(System.currentTimeMillis() - c_time) <= (5 * 60 * 1000)) {
                tempCache = AppPrefs.getInstance().getCpuNormalLastCleanTemp();
                if (tempCache > 0 && tsTemp > tempCache) {
                    tsTemp = tempCache;
                }
            }
        }
        return new float[]{realTemp, tsTemp};
    }

    public static float getDefaultTemperature() {
        float defaultTemp;
        // The battery extra is in tenths of a degree, so 372 becomes 37. A failed read of -1
        // becomes 0, which triggers the random 35–39.
        int batteryTemperature = readBatteryTemperature() / 10;
        if (batteryTemperature > 0) {
            defaultTemp = batteryTemperature;
        } else {
            defaultTemp = 35 + new Random().nextInt(5);
        }
        return defaultTemp;
    }

    public static int readBatteryTemperature() {
        int i = -1;
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            try {
                // Registering a null receiver returns the last sticky battery intent without
                // keeping a registration. The method returns -1 when there is no context, no
                // intent, or an exception.
                Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (intent != null) {
                    i = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }
}
