/*
 * Reads the power-scan settings from a cloud value provider under the "boost_power" scene and
 * turns each one into a checked value, list or filter set. Each public getter asks the provider
 * when one was given and otherwise uses a hard-coded or caller default. Some getters then replace
 * out-of-range results with that default. List-valued settings go through getStringArray, which
 * splits the raw string, and then through parseAppFilters or getLongList, which map the tokens to
 * filter constants or numbers. The reader keeps no state beyond its constructor arguments, so its
 * getters can be called in any order.
 */
package com.cmcm.powerscan;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;
import com.cmcm.powerscan.PowerCloudConfig.CloudValueProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CloudSettingsReader {

	/**
	 * May be null; each getter then skips the lookup and uses its default.
	 */
	private CloudValueProvider cloudValues = null;
	private Context context = null;

	public CloudSettingsReader(Context context, CloudValueProvider cloudValue) {
		this.context = context;
		this.cloudValues = cloudValue;
	}

	/**
	 * Uses the cloud hour count, or 48 when there is no provider or the value is zero or negative,
	 * e.g. -5 becomes 48.
	 */
	public int getRecentUseHour() {
		int recentHour = 0;

		if (null != this.cloudValues) {
			recentHour = this.cloudValues.getInt("boost_power", 
					"power_recent_use_hour", 
					48);
		}

		if (recentHour <= 0) {
			recentHour = 48;
		}
		
		return recentHour;
	}

	/**
	 * Only 1 and 2 are accepted; anything else becomes the branch default, which is 1 for
	 * preinstalled apps and 2 for local apps. A cloud value of 3 therefore yields 1 or 2 depending
	 * on preInstApp.
	 */
	public int getCleanStrategy(boolean preInstApp) {
		int cleanStrategy = 0;

		if (preInstApp) {
			// preinst app default clean strategy
			if (null != this.cloudValues) {
				cleanStrategy = this.cloudValues.getInt("boost_power", 
						"power_preinst_clean_stratety", 
						1);
			}

			if ((2 != cleanStrategy)
					&& (1 != cleanStrategy)) {
				cleanStrategy = 1;
			}
		} else {
			// local app default clean strategy
			if (null != this.cloudValues) {
				cleanStrategy = this.cloudValues.getInt("boost_power", 
						"power_local_clean_strategy", 
						2);
			}

			if ((2 != cleanStrategy)
					&& (1 != cleanStrategy)) {
				cleanStrategy = 2;
			}
		}
		return cleanStrategy;
	}

	/**
	 * The accepted range is 0 to 7 inclusive; e.g. a cloud value of 9 or -1 becomes 6.
	 */
	public int getCloudQueryDataType() {
		int dataType = 6;

		if (null != this.cloudValues) {
			dataType = this.cloudValues.getInt("boost_power", 
					"power_cloud_query_data_type", 
					6);
		}

		if ((dataType < 0) || (dataType > 7)) {
			dataType = 6;
		}

		return dataType;
	}

	/**
	 * Picks one of four setting names from the two flags: page names for fast scans and cloud
	 * names otherwise, each in a connect or a read form. It then clamps the value: anything at or
	 * below 0 or above 90000 becomes 10000, so 120000 ms falls back to 10000 ms.
	 */
	public int getConnectTimeOutMS(boolean fastScan, boolean bConnect) {
		int nTimeMS = 0;

		// get setting's name
		String szSettingName;
		if (bConnect) {
			szSettingName = fastScan ? "power_page_conn_time_out_ms": 
					"power_cloud_conn_time_out_ms";
		} else {
			szSettingName = fastScan ? "power_page_read_time_out_ms": 
					"power_cloud_read_time_out_ms";
		}

		// get form cloud.
		if (null != this.cloudValues) {
			nTimeMS = this.cloudValues.getInt("boost_power", szSettingName, 
					10000);
		}

		// if invalid, use default.
		if ((nTimeMS <= 0) || (nTimeMS > 90000)) {
			nTimeMS = 10000;
		}

		return nTimeMS;
	}

	/**
	 * Defaults in seconds: an auto scan gets 0 for the normal cache and one day for the died
	 * cache. A manual scan gets one day for the normal cache and seven days (604800 s) for the
	 * died cache. The default is also passed to the provider as its fallback.
	 */
	public long getCacheTimeMS(boolean bDiedCache, boolean bAutoScan) {
		
		// default config
		long lDefault_S = 24 * 3600;
		if (bAutoScan) {
			lDefault_S = 0;
			if (bDiedCache) {
				lDefault_S = 24 * 3600;
			}
		} else {
			if (bDiedCache) {
				lDefault_S = 7 * 24 * 3600;
			}
		}
				
		// get cloudSeconds.
		long lCacheTime_S = lDefault_S;
		if (null != this.cloudValues) {
			String szSettingName;
			if (bAutoScan) {
				szSettingName = bDiedCache ? "power_cloud_auto_cache_died_time_s": 
					"power_cloud_auto_cache_time_out_s";
			} else {
				szSettingName = bDiedCache ? "power_cloud_cache_died_time_s" :
					"power_cloud_cache_time_out_s";
			}
			

			lCacheTime_S = this.cloudValues.getLong("boost_power", 
					szSettingName, lCacheTime_S);
		}
		
		// if invalid, set to default, unit change to MS.
		if(lCacheTime_S < 0L) {
			lCacheTime_S = lDefault_S;
		} 
		
		// Zero is kept as a valid time; only negative values reset to the default. Seconds are
		// scaled to milliseconds, e.g. 86400 s gives 86400000 ms.
		return lCacheTime_S * 1000;
	}

	/**
	 * The raw default "default" expands to the hide, syscore and sysnoupdate filters. Null is
	 * returned only when no tokens come back, such as when the cloud string is empty.
	 */
	public List<CLOUD_APP_FILTER> getCloudAppFilters() {
		String[] szFilterNames = this.getStringArray("boost_power", "power_cloud_app_filters",
				"default", ";");
		
		if ((null != szFilterNames) && (szFilterNames.length > 0)) {
			List<CLOUD_APP_FILTER> listMinum = new ArrayList<>();
			listMinum.add(CLOUD_APP_FILTER.FILTER_HIDE_APP);
			listMinum.add(CLOUD_APP_FILTER.FILTER_SYSCORE_APP);
			listMinum.add(CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP);
			return parseAppFilters(szFilterNames, listMinum);
		}
		return null;
	}

	/**
	 * This getter and the two after it pass the caller's default straight to the provider, and
	 * return it unchanged when there is no provider.
	 */
	public boolean isCheckNoRunningUsrApp(boolean bDefault) {
		if (null != this.cloudValues) {
			return this.cloudValues.getBoolean("boost_power",
					"power_cloud_check_norunning_usr_app", bDefault);
		}
		return bDefault;
	}

	public boolean isCheckNoRunningPreinstApp(boolean bDefault) {
		if (null != this.cloudValues) {
			return this.cloudValues.getBoolean("boost_power",
					"power_cloud_check_norunning_preinst_app", bDefault);
		}
		return bDefault;
	}

	public boolean isScanNoRunningOnlyNetwork(boolean bDefault) {
		if (null != this.cloudValues) {
			return this.cloudValues.getBoolean("boost_power",
					"power_cloud_scan_norunning_only_network", bDefault);
		}
		return bDefault;
	}

	/**
	 * Because the default is empty, an unset setting gives null rather than an empty array.
	 */
	public String[] getScanNoRunningAppTypes() {
		return this.getStringArray("boost_power",
				"power_cloud_scan_norunning_app_types", "", ";");
	}

	public String[] getAutoScanNoRunningAppTypes() {
		return this.getStringArray("boost_power",
				"power_cloud_auto_scan_norunning_app_types", "", ";");
	}

	/**
	 * The value is returned without range checks; the caller has to handle negative values.
	 */
	public long getAudioProtectTimeM(long lDefault) {
		if (null != this.cloudValues) {
			return this.cloudValues.getLong("boost_power",
					"power_cloud_audio_protect_time_m", lDefault);
		}
		return lDefault;
	}

	public List<Long> getScanRunningPkgCrcList() {
		return getLongList("boost_power",
				"power_cloud_scan_running_pkgcrc_list", "", ";");
	}

	/**
	 * Rule JSONs are separated by "##", not by ";".
	 */
	public String[] getCommonCtrlRuleJsons() {
		return this.getStringArray("boost_power",
				"power_cloud_common_ctrl_rule_jsons", "", "##");
	}

	/**
	 * bCommon selects the common rule setting name over the plain one. The caller's default is
	 * used when there is no provider.
	 */
	public int getCtrlRuleMinUid(int nDefaultUid, boolean bCommon) {
		String szSettingName = bCommon ? "power_cloud_common_ctrl_rule_min_uid" : 
				"power_cloud_ctrl_rule_min_uid";
		
		if (null != this.cloudValues) {
			return this.cloudValues.getInt("boost_power", szSettingName, nDefaultUid);
		}
		return nDefaultUid;
	}

	public boolean isWhiteCacheDependAppStart(boolean bDefault) {
		if (null != this.cloudValues) {
			return this.cloudValues.getBoolean("boost_power", 
					"power_cloud_wcache_depend_appstart", bDefault);
		}
		return bDefault;
	}

	public boolean isBlackCacheDependAppStart(boolean bDefault) {
		if (null != this.cloudValues) {
			return this.cloudValues.getBoolean("boost_power", 
					"power_cloud_bcache_depend_appstart", bDefault);
		}
		return bDefault;
	}

	public List<Long> getBlackBoxPkgCrcFilters() {
		return getLongList("boost_power", 
				"power_cloud_blackbox_pkgcrc_filters", "", ";");
	}

	/**
	 * A null default is treated as an empty string. The "default" token maps to an empty set here,
	 * so it adds no filters. An empty setting gives an empty list, not null.
	 */
	public List<CLOUD_APP_FILTER> getBlackBoxTypeFilters(String bDefaultValue) {
		String[] szFilterNames =  this.getStringArray("boost_power", 
				"power_cloud_blackbox_type_filters", bDefaultValue != null ? bDefaultValue : "", ";");
		
		List<CLOUD_APP_FILTER> defFilter = new ArrayList<>();
		return parseAppFilters(szFilterNames, defFilter);
	}
	
	/**
	 * Tokens are compared ignoring case, and empty or unknown tokens are skipped; "default" adds
	 * every entry of defFilter. The HashSet removes duplicates, so "h;H;default" with the
	 * three-filter default gives three entries. The order of the returned list is not defined.
	 */
	private List<CLOUD_APP_FILTER> parseAppFilters(String[] filterTypes, List<CLOUD_APP_FILTER> defFilter) {
		Set<CLOUD_APP_FILTER> listReturn = new HashSet<>();
		if (null != filterTypes) {
			for(String szName : filterTypes) {
				if (!TextUtils.isEmpty(szName)) {
					if (szName.equalsIgnoreCase("default")) {
						if (null != defFilter) {
							listReturn.addAll(defFilter);
						}
					} else if (szName.equalsIgnoreCase("h")) {
						listReturn.add(CLOUD_APP_FILTER.FILTER_HIDE_APP);
					} else if (szName.equalsIgnoreCase("s")) {
						listReturn.add(CLOUD_APP_FILTER.FILTER_SYSTEM_APP);
					} else if (szName.equalsIgnoreCase("sc")) {
						listReturn.add(CLOUD_APP_FILTER.FILTER_SYSCORE_APP);
					} else if (szName.equalsIgnoreCase("su")) {
						listReturn.add(CLOUD_APP_FILTER.FILTER_SYSUPDATE_APP);
					} else if (szName.equalsIgnoreCase("snu")) {
						listReturn.add(CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP);
					}
				}
			}
		}
		
		return new ArrayList<>(listReturn);
	}
	
	/**
	 * Returns null when scene, name or separator is empty, or when the resolved setting is empty.
	 * The separator is a regular expression passed to String.split.
	 */
	private String[] getStringArray(String scene, String settingName, String szDefault, String szSplit) {
		if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(settingName)
				|| TextUtils.isEmpty(szSplit)) {
			return null;
		}

		String[] strArray = null;
		String szSetting = szDefault;
		if (null != this.cloudValues) {
			szSetting = this.cloudValues.getString(scene, settingName, szDefault);
		}

		if (!TextUtils.isEmpty(szSetting)) {
			try {
				strArray = szSetting.split(szSplit);
				// split drops trailing empty strings, so a value made only of separators, e.g.
				// ";;", gives an empty array. The whole raw string is then returned as the single
				// element.
				if (null == strArray || strArray.length <= 0) {
					strArray = new String[] { szSetting };
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!TextUtils.isEmpty(szDefault)) {
					strArray = new String[] { szDefault };
				}
			}
		}
		return strArray;
	}
	
	/**
	 * Never returns null. Each non-empty token is parsed as a long, and tokens that fail to parse
	 * count as 0.
	 */
	private List<Long> getLongList(String scene, String settingName, String szDefault, String szSplit) {
		String[] szArray =  this.getStringArray(scene, settingName, szDefault != null ? szDefault : "", ";");
		
		List<Long> listReturn = new ArrayList<>();
		if (null != szArray) {
			for(String szName : szArray) {
				if (!TextUtils.isEmpty(szName)) {
					long lValue = 0;
					try {
						lValue = Long.parseLong(szName);
					} catch (Exception e) {
					}

					// Zero also marks a parse failure, so a literal "0" entry is dropped too; e.g.
					// "12;x;0;7" gives [12, 7].
					if (0 != lValue) {
						listReturn.add(lValue);
					}
				}
			}
		}
		
		return listReturn;
	}
}
