/*
 * Static helpers for an Android app: opening UTF-8 JSON readers over files or bundled assets,
 * starting activities with failures turned into false, measuring status bar and screen heights,
 * and reading the Android ID. The methods keep no state. getBottomStatusHeight subtracts
 * getScreenHeight from getDpi, and getAndroidIdLastOne parses the value returned by getAndroidId.
 */
package com.alterel.security.accessibilitysuper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.Display;
import android.view.WindowManager;

import com.alterel.security.accessibilitysuper.accessibilityopen.CustomToast;
import com.alterel.security.accessibilitysuper.util.rom.PhoneModelUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class CommonUtils {

	/**
	 *  [获取指定目录下的json文件输入流]
	 *
	 */
	public static JsonReader getJsonReaderFromFile(File dir, String fileName) {
		// Returns null when the file is absent or cannot be opened. Otherwise the caller owns the
		// open stream and must close the returned reader, which closes the file too.
		try {
			File file = new File(dir, fileName);
			if (!file.exists()) {
				return null;
			}

			InputStream in = new FileInputStream(file);
			return new JsonReader(
					new InputStreamReader(in, "UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 *  [获取指定目录下的json文件输入流]
	 *
	 */
	public static JsonReader getJsonReaderFromFile(String dir, String fileName) {
		// Same as the File overload, with the directory given as a path string.
		try {
			File file = new File(dir, fileName);
			if (!file.exists()) {
				return null;
			}

			InputStream in = new FileInputStream(file);
			return new JsonReader(
					new InputStreamReader(in, "UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static JsonReader getJsonReaderFromAssets(Context context, String filePath) {

		// A null context or null resources gives null instead of an exception. Any failure to open
		// the asset, such as a missing path, is logged and also gives null.
		if(context == null || context.getResources() == null){
			return null;
		}

		AssetManager assetManager = context.getResources().getAssets();
		InputStream in = null;
		try {
			in = assetManager.open(filePath);
			return new JsonReader(
					new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean startActivity(Context context, Intent intent) {
		boolean result = false;
		if(context != null && intent != null){
			// Any exception from the launch, such as no matching activity, is swallowed, so the
			// caller only sees false.
			try {
				context.startActivity(intent);
				result = true;
			} catch (Exception e) {
			}
		}

		return result;
	}
	public static boolean isIntentExist(Context context, Intent intent) {
		if (intent == null) {
			return false;
		}

		// Context must be non-null; a null intent returns false before the context is used.
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	public static void clearActivitiesOverMe(final Context context,final Class activityClass,final int fixType) {

		// On a Vivo device with Android 7.0 or later, a toast is shown first and the relaunch
		// waits 40 ms on a Handler bound to the calling thread's looper, so that thread needs a
		// looper. Other devices relaunch at once.
		if (Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT && PhoneModelUtils.isVIVO()){
			CustomToast.getInstance().startToast(context);
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, activityClass);
					// CLEAR_TOP finishes the activities above an existing instance of
					// activityClass. NEW_TASK lets a non-Activity context start it. The fix type
					// travels in the "fixtype" extra.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("fixtype", fixType);
					context.startActivity(intent);
				}
			},40);
		}else {
			Intent intent = new Intent(context, activityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fixtype", fixType);
			context.startActivity(intent);
		}

	}


	public static int getStatusBarHeight(Context context) {
		
		int statusBarHeight = 0;
		// Looks up the platform dimension by name; if it is missing, the id is 0 and the height
		// stays 0.
		int res = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (res > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(res);
		}
		return statusBarHeight;
	} 
	//获取底部状态栏的高度
	public static int getBottomStatusHeight(Context context) {
		// Real height minus usable height gives the bottom area, e.g. 2340 - 2210 = 130 px. If
		// getDpi fails and returns 0, the result is negative.
		int totalHeight = getDpi(context);
		int contentHeight = getScreenHeight(context);
		return totalHeight - contentHeight;
	}

	//获得屏幕的高度，状态栏和活动区域的高度
	public static int getDpi(Context context) {
		int dpi = 0;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class displayClass;
		try {
			// getRealMetrics is reached through reflection, so any lookup or invocation failure is
			// logged and 0 is returned.
			displayClass = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			dpi = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}
	//获取 除底部状态栏以外的高度
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/* get android_id */
	public static String getAndroidId(Context context) {
		if(context == null) return "";

		String androidId = "";
		// This check always passes because androidId starts empty. A null context or a lookup
		// exception gives an empty string.
		if (TextUtils.isEmpty(androidId)) {
			try {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				androidId = "";
			}
		}
		return androidId;
	}

	/*
	 * takes the last hex digit of the Android Id and returns its value
	 */
	public static int getAndroidIdLastOne(Context context) {
		String androidId = getAndroidId(context);
		/* take just one digit */
		int intLastOne = 0;
		if (androidId != null && androidId.length() > 0) {
			try {
				// The last character is parsed as one hex digit, so an id ending in "f" gives 15
				// and results lie in 0..15. An empty id, or a last character that is not hex,
				// leaves 0.
				intLastOne = Integer.parseInt(androidId.substring(androidId.length()-1), 16);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return intLastOne;
	}

	public static boolean startActivityForResult(Activity activity , Intent intent, int requestCode){
		boolean startResult = false;
		try {
			// A null activity raises NullPointerException and gives false, like a missing target
			// or a denied launch; other exceptions still propagate.
			activity.startActivityForResult(intent,requestCode);
			startResult = true;
		} catch (ActivityNotFoundException | SecurityException | NullPointerException e) {
		}
        return startResult;
	}


}
