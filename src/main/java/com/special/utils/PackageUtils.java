/*
 * Static helpers over the PackageManager for looking up, classifying and launching installed apps.
 * Lookups answer missing input or a failed query with null, false, -1 or an empty string instead
 * of throwing. Several methods reuse getApplicationInfo or getPackageInfo rather than querying the
 * manager themselves.
 */
package com.special.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantLock;

public class PackageUtils {

	private final static ReentrantLock lock = new ReentrantLock();
	/**
	 * getAppType returns 0 when the package or its application info is missing, 1 for system apps
	 * and 2 for user apps.
	 */
	public static int typeUnknown = 0;
	public static int typeUser = 2;
	public static int typeSystem = 1;

	public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName) || null == context) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			// A missing package makes the lookup throw, which ends in null.
			return (packageInfo != null) ? packageInfo.applicationInfo : null;
		} catch (Exception e) {
			return null;
		}
	}


	public static void launchApp(Context context,String pkgName) {
		Intent intent = getLaunchIntent(context, pkgName);
		if(intent != null){
			// Starting an activity from a non-activity context needs a new task, and setFlags
			// replaces any flags the launch intent already carried.
			if(!(context instanceof Activity)){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ActivityUtils.startActivitySafely(context, intent);
		}
	}

	@SuppressLint("NewApi")
	public static Intent getLaunchIntent(Context context,String pkgName) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = null;
		try {
			// Null when the package has no launcher entry, and a thrown exception also gives null.
			intent = packageManager.getLaunchIntentForPackage(pkgName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return intent;
	}

	public static boolean isSystemApp(Context context, String packageName) {
		ApplicationInfo info = getApplicationInfo(context, packageName);
		// Null info, as for a missing package, counts as not a system app.
		return (info != null) && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static boolean hasPackage(Context context, String packageName) {
		if (null == context || null == packageName) {
			return false;
		}
		boolean present = false;
		try {
			PackageManager pm = context.getPackageManager();
			// Presence depends only on whether this lookup throws, and its result is discarded.
			pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
			present = true;
		} catch (Exception ignored) {
		}
		return present;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName) || null == context) {
			return null;
		}

		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}

		return packageInfo;
	}

	public static int getVersionCode(Context context, String packageName) {
		if (context == null || packageName == null || packageName.length() <= 0) {
			// -1 marks an invalid argument or a failed lookup.
			return -1;
		}
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	public static String getVersionName(Context context) {
		// Starts empty, so a failed lookup or an empty or null name returns an empty string.
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * @return <0为未知App版本
	 */
	public static int getOwnVersionCode(Context context) {
		// Uses the caller's own package name, so the result is -1 when that lookup fails.
		return getVersionCode(context, context.getPackageName());
	}

	/**
	 * Google play's official package name is com.android.vending
	 */
	public static boolean isGooglePlayInstalled(Context context) {
		// Besides the Play package, com.google.android.gsf must be installed with the system flag
		// set.
		if (!hasPackage(context, "com.android.vending")) {
			return false;
		}
		PackageInfo gsfPackageInfo = getPackageInfo(context, "com.google.android.gsf");
		if (gsfPackageInfo != null && gsfPackageInfo.applicationInfo != null && (gsfPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			return true;
		}
		return false;
	}

	public static String getAppLabel(Context context, String packageName) {
		if (context == null) {
			// A null context gives null, but a package that cannot be found gives its own name
			// back as the label.
			return null;
		}

		ApplicationInfo appInfo = getApplicationInfo(context, packageName);
		if (appInfo != null) {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationLabel(appInfo).toString();
		}

		return packageName;
	}

	public static int getAppType(Context context, String packageName) {
		PackageInfo packageInfo = getPackageInfo(context, packageName);
		if (packageInfo == null) {
			return typeUnknown;
		}

		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		if (applicationInfo == null) {
			return typeUnknown;
		}

		if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			return typeSystem;
		} else {
			return typeUser;
		}
	}

	/**
	 * Only a missing name is caught, and the result is then false.
	 */
	public static boolean isInstalled(Context context, String pkgName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null;
	}
}
