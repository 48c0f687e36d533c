/*
 * Small helpers for reading string resources and testing for blank text.
 */
package com.special.utils;

import android.content.Context;

public class Strings {

	private static boolean enabled = true;

	public static String getString(Context context, int id, Object... args){
		if(context == null ){
			return "";
		}
		return context.getString(id, args);
	}
	
	public static boolean isBlank(String str) {
		// Whitespace only, such as "  ", counts as blank.
		return str == null || str.trim().length() < 1;
	}
}
