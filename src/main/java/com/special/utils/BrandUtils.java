/*
 * Identifies the device vendor from Build fields and system properties, reads display metrics, and
 * fetches device identifiers. Vendor checks are recomputed on every call, except hasSmartBar,
 * which caches its answer in two static flags after the first call. needsLockScreenWorkaround and
 * skipShowWhenLocked map vendor checks to behaviours. The identifier getters return null or an
 * empty string when the context, the permission or the lookup fails.
 */
package com.special.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class BrandUtils {
	private static final String model = Build.MODEL.toLowerCase();
	private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
	private static final String brand = Build.BRAND.toLowerCase();

    /**
     * Density is the dp-to-px factor, for example 2.0 on a 320 dpi screen. A null context gives 0.
     */
    public static float getDensity(Context context) {
        if(context == null)
            return 0f;

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

	public static boolean isXiaomi() {
		String xiaomi = null;
		try {
			// Build.DISPLAY is read inside a try, so a NoSuchFieldError leaves xiaomi null and
			// only the other checks decide.
			xiaomi = Build.DISPLAY;
		} catch (NoSuchFieldError e) {
			// this phone has not such filed "Build.DISPLAY"
			e.printStackTrace();
		}
		// One match is enough: a MIUI display string, an MI-ONE model, a mione device or product,
		// or a xiaomi manufacturer or board. Because && binds tighter than ||, the first null
		// check and contains form a clause of their own.
		if (xiaomi != null && xiaomi.toUpperCase().contains("MIUI")
				|| (Build.MODEL != null && Build.MODEL.contains("MI-ONE"))
				|| (Build.DEVICE != null && Build.DEVICE.contains("mione"))
				|| (manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi"))
				|| (Build.PRODUCT != null && Build.PRODUCT.contains("mione"))
				|| (!TextUtils.isEmpty(Build.BOARD) && Build.BOARD.equalsIgnoreCase("xiaomi")))
			return true;
		return false;
	}

	public static boolean isSamsung() {
		boolean isSamsung = false;
		// Reads the manufacturer from a system property instead of Build. The fallback value
		// unknown never equals samsung, and the comparison is case-sensitive.
		if ("samsung".equals(SystemProperties2.getProperty("ro.product.manufacturer", "unknown")))
			isSamsung = true;
		return isSamsung;
	}

	public static boolean isVivo(){
		// This is a substring match on the lower-cased brand, so any brand containing vivo
		// matches.
		return (android.os.Build.BRAND.toLowerCase()).contains("vivo");
	}
	
	public static boolean isMeizu(){
		return (android.os.Build.BRAND.toLowerCase()).contains("meizu");
	}

	public static boolean isSamsungDevice() {
		boolean isSamsung = false;
		if ("samsung".equals(SystemProperties2.getProperty("ro.product.manufacturer", "unknown")))
			isSamsung = true;
		return isSamsung;
	}

	@SuppressLint("MissingPermission")
	public static String getDeviceId(Context context) {

		if(context == null)
			return null;

		// From API 23 the phone-state permission is checked at runtime, and without it null is
		// returned before TelephonyManager is touched.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if(androidx.core.content.ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				return null;
		}

		try {
			return ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
		} catch (Exception e) {
			// Any exception in the lookup gives an empty string, unlike the null returned by the
			// checks above.
			return "";
		}
	}
	
	public static String getAndroidId(Context context){
		try{
			ContentResolver cr = context.getContentResolver();
			return Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
		}catch(Exception e){}
		return "";
	}
	
	/**
	 * Cache for hasSmartBar: once smartBarChecked is true, later calls return smartBarResult
	 * without probing again. The two flags are not synchronized.
	 */
	private static boolean smartBarChecked = false;
	private static boolean smartBarResult = false;

	public static boolean hasSmartBar(){
		
		if(smartBarChecked)
			return smartBarResult;
		
		// Only a manufacturer string exactly equal to Meizu reaches the probe. Every other path
		// stores false.
		if (Build.MANUFACTURER.equals("Meizu")) {
			if(Build.VERSION.SDK_INT >= 14){
			    try {
		            // Reflectively invokes a static hasSmartBar method on android.os.Build. If it
		            // is missing or fails, control moves to the fallback in the catch block.
		            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
		            smartBarResult = (Boolean) method.invoke(null);
		            smartBarChecked = true;
		            return smartBarResult;
		        } catch (final Exception e) {
		        	// In the fallback, a ROM build number of 5130 or more means no smart bar.
		        	// Otherwise a device name that contains mx but is not exactly mx means one.
		        	if(BuildProps.getBuildNumber(DeviceInfo.getInstance().getRomInfo().toLowerCase()) >= 5130){
		        		smartBarChecked = true;
		        		smartBarResult = false;
		        		return smartBarResult;
		        	}
		        	
		        	if(!Build.DEVICE.equals("mx") && Build.DEVICE.contains("mx")){
		        		smartBarResult = true;
		        		smartBarChecked = true;
		        		return smartBarResult;
		        	}
		        	
		        	//检查智能bar策略
		        	smartBarResult = false;
		        	smartBarChecked = true;
		        	return smartBarResult;
		        }
			}
			smartBarResult = false;
			smartBarChecked = true;
			return smartBarResult;
		}
		smartBarResult = false;
		smartBarChecked = true;
		return smartBarResult;
	}

	/**
	 * MIUI keeps an activity started from the lock screen behind the keyguard unless it is started
	 * through a PendingIntent and dismisses the keyguard itself.
	 */
	public static boolean needsLockScreenWorkaround() {
		return isXiaomi();
	}

	/**
	 * Vivo's ROM refuses show-when-locked windows of ordinary apps.
	 */
	public static boolean skipShowWhenLocked() {
		return isVivo();
	}

	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5, which truncates to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenLayout(Context context) {
		// Keeps only the size bits, giving one of the SCREENLAYOUT_SIZE constants such as small,
		// normal, large or xlarge.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

}
