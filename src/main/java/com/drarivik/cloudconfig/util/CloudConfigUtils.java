/*
 * Static helpers that read device details (locale, SIM codes, screen, memory, Android ID, brand)
 * and keep cloud configuration in MMKV. Config values live under keys of the form
 * mmkey_{funcType}_{section}_{subkey}, and each one has a twin key with a "priority_" prefix that
 * records the priority of the last writer. saveConfigItem and saveConfigItems write under these
 * keys, getAllData reads a section back as JSON text, getDataPriority reads its stored priority,
 * and deleteKeys removes keys such as the lists the save methods return. A write only replaces a
 * stored value when none exists or the stored priority is greater than or equal to the new one, so
 * lower numbers win and an absent priority counts as getDefaultPriority().
 */
package com.drarivik.cloudconfig.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.drarivik.cloudconfig.model.ConfigInfo;
import com.special.utils.SystemProperties2;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigUtils {
    /**
     * Monitor for getAndroidId's second check, so only one thread at a time queries the settings
     * provider.
     */
    private static Object lock = new Object();
    /**
     * An empty string means "not loaded yet"; an empty lookup result leaves it empty, so later
     * calls query again.
     */
    private static String cachedAndroidId = "";

    /**
     * Hashes the bytes of str in the platform default charset and returns lowercase hex, 32
     * characters for MD5; any exception, including a null str, yields null.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            return toHex(digest.digest());
        } catch (Exception e) {
        }
        return null;
    }

    public static String toHex(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        // Each byte becomes two characters, high nibble first; e.g. byte -85 (0xAB) masks to 0xA0,
        // shifts to 10 and gives "a", then 0x0B gives "b". The masks also drop the sign extension
        // of negative bytes.
        final String HEX_CHARS = "0123456789abcdef";
        StringBuilder result = new StringBuilder(2*buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            result.append(HEX_CHARS.charAt((buffer[i] & 0xF0) >>> 4));
            result.append(HEX_CHARS.charAt((buffer[i] & 0x0F)));
        }
        return result.toString();
    }

    /**
     * Reads the language from the resources' configuration locale and falls back to the JVM
     * default locale when resources or that locale are missing; getCountry below uses the same
     * fallback.
     */
    public static String getLanguage(Context context) {
        Resources resources= context.getResources();
        Locale locale = null;
        if(resources != null){
            Configuration config = resources.getConfiguration();
            if (config != null) {
                locale = config.locale;
            }
            if (locale == null) {
                locale = Locale.getDefault();
            }
        }else{
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    public static String getCountry(Context context) {
        Resources resources= context.getResources();
        Locale locale = null;
        if(resources != null){
            Configuration config = resources.getConfiguration();
            if (config != null) {
                locale = config.locale;
            }
            if (locale == null) {
                locale = Locale.getDefault();
            }
        }else{
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }

    /**
     * Returns the first three characters of the SIM operator string, e.g. "46001" gives "460"; a
     * null context or a shorter or missing operator gives "".
     */
    public static String getSimOperatorMcc(Context context) {
        if (context == null) {
            return "";
        }
        String networkOperator = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if(simOperator != null && simOperator.length() >= 3){
            networkOperator = simOperator.substring(0,3);
        }
        return networkOperator;
    }
    /**
     * 获得手机卡运营商的移动网络代码（MNC）
     *
     * @return MNC; 未知时为空串, context 为 null 时为 null
     **/
    public static String getSimOperatorMnc(Context context) {
        if (context == null) {
            return null;
        }
        String networkOperator = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if(simOperator != null && simOperator.length() >= 5){
            // Takes the two or three characters after the MCC, e.g. "46001" gives "01". Shorter strings
            // give "".
            networkOperator = simOperator.substring(3);
        }
        return networkOperator;
    }

    /**
     * Reports the default display as height*width, e.g. "1920*1080" on a portrait phone; any
     * failure, such as a null context, gives "Unknown".
     */
    public static String getScreenResolution(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int heigth = dm.heightPixels;
            return heigth + "*" + width;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    @SuppressLint("NewApi")
    public static long getTotalMemory(Context context) {
        // From API 16 the ActivityManager reports total RAM in bytes; older versions fall back to
        // parsing /proc/meminfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem;
        } else {
            return getTotalMemoryFromProc();
        }
    }

    /**
     * Expects a first line like "MemTotal: 2048000 kB", which splits on whitespace into exactly
     * three fields; 2048000 kB then becomes 2097152000 bytes. Any other shape or any read or parse
     * error leaves the result at 0.
     */
    public static long getTotalMemoryFromProc() {
        long totalInitialMemory = 0;
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fstream, 8192);
            String[] fields = reader.readLine().split("\\s+");
            if (fields.length == 3) {
                // the value in /proc/meminfo is given in kB
                totalInitialMemory = Integer.valueOf(fields[1]).intValue() * 1024L;
            }
            reader.close();
        } catch (Exception e) {
        }

        return totalInitialMemory;
    }

    /**
     * Divides by 1048576 and rounds to the nearest whole number, e.g. 2097152000 bytes gives 2000.
     */
    public static int bytesToMb(long bytes) {
        return Math.round(bytes / 1048576.0f);
    }

    /**
     * The ComponentName takes its package from the context, so this returns the context's package
     * name.
     */
    public static String getPackageName2(Context mContext) {
        ComponentName cn = new ComponentName(mContext, mContext.getClass());
        return cn.getPackageName();
    }

    /**
     * Double-checked caching: the unlocked test skips the lock once an ID is cached, and the
     * second test inside the lock stops threads that waited from querying again. Exceptions are
     * swallowed, so the result may be "".
     */
    public static String getAndroidId(Context context) {
        if (TextUtils.isEmpty(cachedAndroidId)) {
            synchronized (lock) {
                if (TextUtils.isEmpty(cachedAndroidId)) {
                    try {
                        String androiId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
                        if (!TextUtils.isEmpty(androiId)) {
                            cachedAndroidId = androiId;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return cachedAndroidId;
    }

    /**
     * Prefers the ro.product.brand system property, falls back to Build.MODEL, and finally to the
     * literal "unknow", so the result is never empty.
     */
    public static String getDeviceBrand() {
        String brand = SystemProperties2.getProperty2("ro.product.brand");
        if (TextUtils.isEmpty(brand)) {
            brand = Build.MODEL;
        }
        if (TextUtils.isEmpty(brand)) {
            brand = "unknow";
        }
        return brand;
    }

    /**
     * Returns the display density as text, e.g. "2.75"; any failure gives "".
     */
    public static String getScreenDensity(Context context) {
        try {
            return String.valueOf(context.getResources().getDisplayMetrics().density);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Gives the section-level key, e.g. funcType 3 and section "ads" give "mmkey_3_ads". It
     * returns null when the info, its section or its data is missing or empty, so nothing is
     * stored for an empty payload.
     */
    public static final String getConfigKeyPrefix(ConfigInfo configInfo) {
        if (configInfo == null) return null;
        if (TextUtils.isEmpty(configInfo.getSection())) return null;
        if (TextUtils.isEmpty(configInfo.getData())) return null;
        return buildMmkvKey(configInfo.getFuncType(), configInfo.getSection());
    }

    @NonNull
    public static String buildMmkvKey(int func_type, String section) {
        return "mmkey_" + func_type + "_" + section;
    }

    public static String buildFullKey(ConfigInfo configInfo, String mmKey) {
        //basekey = mmkey_{FuncType}_{Section}, fullkey = mmkey_{FuncType}_{Section}_key
        if (mmKey == null) return null;
        // An empty mmKey still adds the underscore, giving e.g. "mmkey_3_ads_". That is the
        // whole-section key saveConfigItem writes and getAllData looks up first.
        String tMmkkey = getConfigKeyPrefix(configInfo);
        if (TextUtils.isEmpty(tMmkkey)) return null;
        return String.format("%s_%s", tMmkkey, mmKey);
    }


    /**
     * A cheap brace check on the trimmed text rejects arrays and plain values before the full
     * JSONObject parse decides; only a successful parse returns true.
     */
    public static final boolean isValidJsonObject(String jsonStr) {
        boolean success = false;
        try {
            if (TextUtils.isEmpty(jsonStr)) return false;
            String jString = jsonStr.trim();
            if (!jString.startsWith("{") || !jString.endsWith("}")) return false;
            JSONObject jsonObject = new JSONObject(jsonStr);
            success = true;
        } catch (JSONException e) {
            success = false;
        }
        return success;
    }

    /**
     * 将配置数据整体保存为一条记录
     */
    public static List<String> saveConfigItem(MMKV mmkv, ConfigInfo configInfo) {
        if (mmkv == null) {
            return null;
        }
        List<String> lst = new ArrayList<String>();
        try {
            // Stores the whole data string under the section key that ends with "_". Both this key
            // and its priority key go into the returned list whether or not the write happens.
            String mmkey = buildFullKey(configInfo, "");
            String oldValue = configInfo.getData();
            String mmvalue = valueToString(oldValue);

            String oldMmkvValue = mmkv.getString(mmkey, null);
            String mmkeyPriority = "priority_" + mmkey;
            lst.add(mmkey);
            lst.add(mmkeyPriority);

            int priority = configInfo.getPriority();
            // Priority rule: with a stored priority of 5, an incoming 3 or 5 overwrites and an
            // incoming 7 is ignored. A value stored without a priority key counts as 99, so any
            // priority up to 99 replaces it.
            if (oldMmkvValue == null || mmkv.getInt(mmkeyPriority, CloudConfigUtils.getDefaultPriority()) >= priority) {
                mmkv.putString(mmkey, mmvalue);
                mmkv.putInt(mmkeyPriority, priority);
            }
        } catch (Exception e) {
            // On failure the list holds only the keys added before the exception, and any earlier
            // write stays in place.
            e.printStackTrace();
        }
        return lst;
    }


    /**
     * 保存一整个Section
     */
    public static List<String> saveConfigItems(MMKV mmkv, ConfigInfo configInfo){
        List<String> lst = new ArrayList<String>();
        if(configInfo == null || mmkv == null){
            DebugLog.debug("cloudConfig", "cloudconfig is finally");
            return lst;
        }
        // Splits the section's JSON object into one MMKV entry per top-level key. Nested objects
        // and arrays are stored as their JSON text, and a data string that does not parse stores
        // nothing and returns an empty list.
        try{
            String jsonData = configInfo.getData();
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> keys = jsonObject.keys();
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                if (value == null) continue;
                String mmkey = CloudConfigUtils.buildFullKey(configInfo, key);
                String mmvalue = valueToString(value);

                String oldMmkvValue = mmkv.getString(mmkey, null);
                String mmkeyPriority = "priority_" + mmkey;
                int priority = configInfo.getPriority();
                lst.add(mmkey);
                lst.add(mmkeyPriority);

                // Each key is checked on its own, so within one section some keys may be
                // overwritten while others keep a higher-ranked value.
                if (oldMmkvValue == null || mmkv.getInt(mmkeyPriority, CloudConfigUtils.getDefaultPriority()) >= priority) {
                    DebugLog.info("cloudconfig_insert_1", "mmKey=" + mmkey + ",mmValue=" + mmvalue);
                    mmkv.putString(mmkey, mmvalue);
                    mmkv.putInt(mmkeyPriority, priority);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DebugLog.debug("cloudConfig", "cloudconfig is finally");
        }
        return lst;
    }

    @NonNull
    private static String valueToString(Object value) {
        String mmvalue = null;
        if (value instanceof Integer || value.getClass() == int.class) {
            mmvalue = String.valueOf(((Integer) value).intValue());
        } else if (value instanceof Long || value.getClass() == long.class) {
            mmvalue = String.valueOf(((Long) value).longValue());
        } else if (value instanceof Float || value.getClass() == float.class) {
            mmvalue = String.valueOf(((Float) value).floatValue());
        } else if (value instanceof Boolean || value.getClass() == boolean.class) {
            mmvalue = String.valueOf(((Boolean) value).booleanValue());
        }
        if (TextUtils.isEmpty(mmvalue)) {
            mmvalue = value + "";
        }
        return mmvalue;
    }


    /**
     * 构建某项配置的Key：mmkey_{functype}_{section}_{subkey}
     */
    public static String buildDataKey(Integer funcType, String section, String subkey) {
        // A null funcType is concatenated as the text "null" rather than failing.
        return "mmkey_" + funcType + "_" + section + "_" + subkey;
    }

    /**
     * Scans every MMKV key and returns the priority stored under the first key, in allKeys order,
     * that starts with "priority_mmkey_{funcType}_{section}_". With no match, no store or an error
     * it returns 99.
     */
    public static int getDataPriority(MMKV mmkv, Integer funcType, String section) {
        if (mmkv == null) return CloudConfigUtils.getDefaultPriority();
        String[] allKeys = mmkv.allKeys();
        if (allKeys == null) return CloudConfigUtils.getDefaultPriority();
        try {
            String keyprefix = buildPriorityKey(funcType, section);
            for (String key : allKeys) {
                if (!TextUtils.isEmpty(key) && key.startsWith(keyprefix)) {
                    int v = mmkv.getInt(key, CloudConfigUtils.getDefaultPriority());
                    DebugLog.info("cloudconfig", "_getDataPriority funcType=" + funcType + ",section=" + section + ",Priority=" + v);
                    return v;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CloudConfigUtils.getDefaultPriority();
    }

    @NonNull
    private static String buildPriorityKey(Integer funcType, String section) {
        String keyprefix = buildDataKey(funcType, section, "");
        return "priority_" + keyprefix;
    }

    /**
     * 读取某个Section的全部配置数据，以JSON字符串返回
     */
    public static String getAllData(MMKV mmkv, Integer funcType, String section) {
        if (mmkv == null) return null;
        String dataJsonString = null;
        try {
            // The prefix ends in "_", e.g. "mmkey_3_ads_", and is also the exact key
            // saveConfigItem uses. When that key exists, its stored whole-section JSON is returned
            // as is.
            String keyprefix = buildDataKey(funcType, section, "");
            boolean startsWithExist = mmkv.containsKey(keyprefix);
            if (startsWithExist) {
                return mmkv.getString(keyprefix, null);
            }

            // Otherwise it rebuilds a JSON object from per-key entries saved by saveConfigItems,
            // using the text after the prefix as the JSON key. Priority keys start with
            // "priority_" and so never match.
            String[] allKeys = mmkv.allKeys();
            if (allKeys == null) return null;
            JSONObject jsonObject = null;
            boolean exist = false;
            for (String key : allKeys) {
                if (!TextUtils.isEmpty(key) && key.startsWith(keyprefix)) {
                    exist = true;
                    // The bare prefix key has nothing after it and is skipped; if only such keys
                    // match, the method returns null.
                    if(key.length() - keyprefix.length() > 0) {
                        String subkey = key.substring(keyprefix.length());
                        String subvalue = mmkv.getString(key, null);
                        if (jsonObject == null) {
                            jsonObject = new JSONObject();
                        }
                        jsonObject.put(subkey, subvalue);
                    }
                }
            }
            if (exist && jsonObject != null) {
                dataJsonString = jsonObject.toString();
                return dataJsonString;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The log shows null whenever the whole-section shortcut returned or nothing was
            // assembled, since dataJsonString is set only on the assembled path.
            DebugLog.info("cloudconfig_getAllData", "funcType=" + funcType + ",section=" + section + ",dataJsonString=" + dataJsonString);
        }

        return null;
    }


    /**
     * Logs the requested keys before the null checks, then removes each key one at a time; keys
     * that are not stored are passed to MMKV the same way.
     */
    public static void deleteKeys(MMKV mmkv, Collection<String> keys) {
        DebugLog.info("cloudconfig_delete", "keys = " + keys);
        if (mmkv == null) return;
        if (keys == null) return;
        Iterator<String> iterator = keys.iterator();
        while (iterator != null && iterator.hasNext()) {
            String key = iterator.next();
            mmkv.removeValueForKey(key);
        }
    }

    /**
     * Used as the priority when none is stored, so a new write with priority 99 or lower
     * overwrites an entry that has no priority key.
     */
    public static int getDefaultPriority() {
        return 99;
    }

}
