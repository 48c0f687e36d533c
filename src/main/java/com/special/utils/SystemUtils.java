/*
 * Reads device and SIM details: the Android ID, operator codes, the model, running services,
 * whether su exists, and the device ID. It also builds a hex-encoded DES-encrypted signature from
 * that device ID. The device ID, network code and signature are kept in static fields once
 * non-empty, so later calls skip the system lookups. getSignature depends on getImei, DesEncryptor
 * and HexUtils.
 */
package com.special.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SystemUtils {

    private static String imei;

    private static String encryptedSignature;

    private static String mnc;

    public static String getAndroidId(Context context) {
        if (context != null) {
            try {
                ContentResolver cr = context.getContentResolver();
                return Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static boolean isRooted() {
        // Root is reported when an su binary exists in any directory that findBinaryPath checks.
        String path = findBinaryPath("su");
        if (path != null) {
            return true;
        }

        return false;
    }

    private static String findBinaryPath(String binaryName) {
        String[] places = {"/system/sbin/", "/system/xbin/",
                "/system/bin/"};
        String path = null;

        // A name containing a slash is returned as a path even if no such file exists, unless a
        // directory match overwrites it. The loop doesn't break, so the last match wins and
        // /system/bin/ takes priority over /system/xbin/.
        if (binaryName.indexOf('/') != -1) {
            path = binaryName;
        }

        // Construct the path... (/system/bin/ + binaryName)
        for (int i = 0; i < places.length; i++) {
            try {
                String tmp = places[i] + binaryName;
                if ((new File(tmp)).exists()) {
                    path = tmp;
                }
            } catch (Exception e) {
            }
        }

        return path;
    }

    public static String getMcc(Context context) {

        if(context == null)
            return "";

        StringBuilder sb = new StringBuilder();

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSimOperator returns the MCC followed by the MNC, so a five-digit 12345 yields 123.
        // Strings shorter than three characters give an empty result.
        String mcc = manager.getSimOperator();

        if ((mcc != null) && (mcc.length() >= 3))
            sb.append(mcc.substring(0, 3));

        return sb.toString();
    }

    public static String getMnc(Context context) {

        // With a null context, the cached value is returned, which may still be null.
        if(context == null)
            return mnc;

        if (TextUtils.isEmpty(mnc)) {

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String mcc = manager.getSimOperator();

            // The MNC is everything after the third digit. Strings shorter than five characters
            // leave mnc unset, so the next call retries.
            if ((mcc != null) && (mcc.length() >= 5))
                mnc = mcc.substring(3);
        }

        return mnc;
    }

    public static String getModelOrDefault(String key, String def) {
        String value;
        // get model
        value = SystemProperties2.getProperty(key);
        // Falls back from the system property to Build.MODEL, and then to def when both are empty.
        if (TextUtils.isEmpty(value)) {
            value = Build.MODEL;
        }
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        return value;
    }

    public static boolean isServiceRunning(Context context, String className) {
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for every running service. Any exception is swallowed and reported as false.
            List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
            if (runningServices == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                // The class name must match exactly, so className has to be fully qualified.
                if (service.service.getClassName().equals(className)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static String getSignature(Context context) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (TextUtils.isEmpty(encryptedSignature)) {
            // The plaintext is attach= followed by getImei's result, encoded as UTF-8 before
            // encryption. The hex result is cached, so a later change in the device ID is not
            // reflected.
            String src = "attach=" + getImei(context);
            byte[] seed = "7069636b733230313531313034".getBytes();
            byte[] byteData = DesEncryptor.desEncrypt(seed, src.getBytes("UTF-8"));
            encryptedSignature = HexUtils.toHexString(byteData);
        }

        return encryptedSignature;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {

        if(context == null)
            return "";

        // The lookup runs on each call until a non-empty value is cached. An exception, for
        // example a denied permission, stores an empty string, which is retried on the next call.
        if(TextUtils.isEmpty(imei)) {
            try {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                imei = "";
            }
        }

        return imei;
    }

}
