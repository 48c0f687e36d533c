/*
 * Static config access point with two pieces of shared state: an optional ConfigSource delegate
 * and an enabled flag. Callers should install the delegate with setDelegate before reading values.
 * Until then, the keyless getters return an empty string, and keyed string and long reads and
 * writes go to the PrefStore singleton. The enabled flag is copied from the delegate at install
 * time, and isEnabled reads that copy.
 */
package com.drarivik.cloudconfig.prefs;

/**
 * Static front for config: every call goes to the delegate when one is set; otherwise the keyless
 * string getters return "" and keyed values use PrefStore.
 */
public class ConfigFacade {
	/**
	 * Read on each call, so a later setDelegate redirects every following call, including the
	 * keyed reads and writes.
	 */
	private static ConfigSource delegate = null;
	/**
	 * Starts true, so logging gated on isEnabled is on before any delegate is installed.
	 */
	private static boolean enabled = true;
	
	public static void setDelegate(ConfigSource configSource) {
		delegate = configSource;
		// The flag is sampled only here. Passing null clears the delegate but keeps the last
		// enabled value, and later changes inside the delegate are not picked up.
		if (delegate != null) {
			enabled = delegate.isEnabled();
		}
	}
	
	public static String getChannelName() {
		if(delegate != null){
			return delegate.getChannelName();
		}else{
			return "";
		}
	}
	public static String getPackageName() {
		if(delegate != null){
			return delegate.getPackageName();
		}else{
			return "";
		}
	}
	public static String getCfgStringC() {
		if(delegate != null){
			return delegate.getCfgStringC();
		}else{
			return "";
		}
	}
	public static String getLauncherName() {
		if(delegate != null){
			return delegate.getLauncherName();
		}else{
			return "";
		}
	}
	public static String getJuheConfigString() {
		if(delegate != null){
			return delegate.getJuheConfigString();
		}else{
			return "";
		}
	}
	public static String getConfigVersion() {
		if(delegate != null){
			return delegate.getConfigVersion();
		}else{
			return "";
		}
	}
	public static String getCfgStringA() {
		if(delegate != null){
			return delegate.getCfgStringA();
		}else{
			return "";
		}
	}
	
	public static void putCfgString(String key,String value) {
		if(delegate != null){
			 delegate.putCfgString(key, value);
		}else{
			PrefStore.getInstance().putString(key, value);
		}
	}
	
	public static String getCfgString(String key,String defaultValue) {
		if(delegate != null){
			return delegate.getCfgString(key, defaultValue);
		}else{
			return PrefStore.getInstance().getString(key, defaultValue);
		}
	}
	
	public static void putCfgLong(String key,Long value) {
		if(delegate != null){
			delegate.putCfgLong(key,value);
		}else{
			PrefStore.getInstance().putLong(key, value);
		}
	}
	
	public static long getCfgLong(String key,long defaultValue) {
		if(delegate != null){
			return delegate.getCfgLong(key, defaultValue);
		}else{
			return PrefStore.getInstance().getLong(key, defaultValue);
		}
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
}
