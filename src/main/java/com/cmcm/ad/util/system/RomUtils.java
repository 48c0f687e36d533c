/*
 * Detects Xiaomi devices from Build fields and the MIUI major version from the
 * ro.miui.ui.version.name system property. It also tests whether the incremental build version
 * fails to match the JLB5 pattern. Every method is static and reads device properties on each call
 * without caching.
 */
package com.cmcm.ad.util.system;

import android.os.Build;

import com.special.utils.SystemProperties2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 具体的rom工具类
 * 根据不同版本的rom去定制的
 */
public class RomUtils {

	/**
	 * 是否小米设备
	 */
	public static boolean isXiaomiDevice() {
		String romInfo = Build.DISPLAY;
		// Five independent checks run in order, and the first one that passes returns true; only
		// when all five fail is the result false.
		if (romInfo != null && romInfo.toUpperCase().contains("MIUI"))
			return true;
		String hardware = Build.MODEL;
		if (hardware != null && hardware.contains("MI-ONE"))
			return true;
		String boardInfo = Build.DEVICE;
		if (boardInfo != null && boardInfo.contains("mione"))
			return true;
		String manufacturerInfo = Build.MANUFACTURER;
		if (manufacturerInfo != null && manufacturerInfo.equalsIgnoreCase("Xiaomi"))
			return true;
		String productInfo = Build.PRODUCT;
		
		if (productInfo != null && productInfo.contains("mione"))
			return true; 
		
		return false;
	}
	
	/**
	 * 小米系统版本V5
	 */
	public static boolean isMiuiV5() {
		// Compared case-sensitively, so only V5 passes, while the V6 to V8 checks ignore case.
		return getMiuiVersionName().equals("V5");
	}
	
	/**
	 * 获取小米系统的版本名 
	 */
	private static String getMiuiVersionName() {
		// A missing property yields UNKNOWN, which fails every version check, and the null guard
		// ensures the callers never call equals on null.
		String miuiVersionName = SystemProperties2.get("ro.miui.ui.version.name", "UNKNOWN");
		return null == miuiVersionName ? "" : miuiVersionName;
	}
	
	/**
	 * 小米系统版本V6
	 */
	public static boolean isMiuiV6() {
		return getMiuiVersionName().equalsIgnoreCase("V6");
	}
	
	/**
	 * 小米系统版本V7
	 */
	public static boolean isMiuiV7() {
		return getMiuiVersionName().equalsIgnoreCase("V7");
	}
	
	/**
	 * 小米系统版本V8
	 */
	public static boolean isMiuiV8() {
		return getMiuiVersionName().equalsIgnoreCase("V8");
	}
	
	/**
	 * 小米系统版本V5到V8的版本
	 */
	public static boolean isAnyMiuiV5To8() {
		return isMiuiV5() || isMiuiV6() || isMiuiV7() || isMiuiV8();
	}

	/**
	 * Whole-string pattern: JLB5, one digit, any single character, then 0; for example JLB51.0
	 * matches, so isNotJlb5Build returns false for it.
	 */
	private static final String PATTERN_OF_JLB5 = "JLB5\\d.0";

	/**
	 * 判断是否不是jlb5的版本，出错时返回false
	 */
	public static boolean isNotJlb5Build() {
		try {
			// A missing property gives UNKNOWN, which does not match, so the method returns true.
			String incrementalVersion = SystemProperties2.get("ro.build.version.incremental", "UNKNOWN");
			Pattern pattern = Pattern.compile(PATTERN_OF_JLB5);
			Matcher matcher = pattern.matcher(incrementalVersion);

			return !matcher.matches();
		} catch (Exception e) {
			// On any exception the result is false, the same answer as for a JLB5 build.
			return false;
		}
	}
}
