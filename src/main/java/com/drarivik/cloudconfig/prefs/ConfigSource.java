/*
 * Contract a host provides through ConfigFacade.setDelegate: fixed string getters, keyed string
 * and long storage, and an enabled flag that ConfigFacade reads once when the source is installed.
 */
package com.drarivik.cloudconfig.prefs;

public interface ConfigSource {
	
	public String getChannelName();
	public String getPackageName();
	public String getCfgStringC();
	public String getLauncherName();
	public String getJuheConfigString();
	public String getConfigVersion();
	public String getCfgStringA();
		
	public void putCfgString(String key,String value);
	public String getCfgString(String key, String defaultValue);
	
	public void putCfgLong(String key,Long value);
	public long getCfgLong(String key, long defaultValue);
	
	public boolean isEnabled();
	
}
