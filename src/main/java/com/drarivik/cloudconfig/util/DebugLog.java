/*
 * Debug and info logging wrappers that write to Android's Log only while ConfigFacade.isEnabled()
 * returns true.
 */
package com.drarivik.cloudconfig.util;

import android.util.Log;

import com.drarivik.cloudconfig.prefs.ConfigFacade;

public class DebugLog {

	public static void debug(String tag, String msg){
		if(ConfigFacade.isEnabled()){
			Log.d(tag, msg);
		}
	}
	
	public static void info(String tag, String msg){
		if(ConfigFacade.isEnabled()){
			Log.i(tag, msg);
		}
	}

}
