package com.cmcm.rtstub;

import android.content.Context;

/**
 * Because this returns true, RTApiManager always attempts the first bind.
 */
public class PackageChecker {
	
	// Always reports the package as installed.
	public static boolean isInstalled(Context context, String pkgName) {
		return true;
	}
}
