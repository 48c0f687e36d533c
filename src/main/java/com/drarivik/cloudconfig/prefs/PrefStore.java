/*
 * Lazily created singleton wrapping the private SharedPreferences file named cloudconfig, used by
 * ConfigFacade when no delegate is set; each put writes synchronously through commit before
 * returning.
 */
package com.drarivik.cloudconfig.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.state.CloudConfigState;

public class PrefStore {

	private static volatile PrefStore instance = null;
	
	private final String prefsName = "cloudconfig";
	private SharedPreferences prefs;
	private Context context;

	/**
	 * CloudConfigState.getContext() must return a Context before the first getInstance call,
	 * otherwise getSharedPreferences is invoked on null.
	 */
	private PrefStore(){
		context = CloudConfigState.getContext();
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static PrefStore getInstance() {
		// Double-checked locking on the volatile field builds a single instance even when several
		// threads make the first call at once.
		if (null == instance) {
			synchronized (PrefStore.class) {
				if (null == instance) {
					instance = new PrefStore();
				}
			}
		}
		return instance;
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
	
	public void putLong(String key, Long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key,value);
		editor.commit();
	}
	
	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

}
