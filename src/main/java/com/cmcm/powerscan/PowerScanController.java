/*
 * Turns a host wrapper and cloud settings into a ProcessScanSetting and starts a BoostScanEngine
 * with it. The constructor rejects null arguments and creates a CloudSettingsReader over the same
 * provider. buildScanSetting fills the setting once: it copies plain options from the wrapper and
 * checked values from the reader, and installs an IProcessHelper that forwards later engine
 * queries back to both. startScan builds the setting on first use, attaches the task callback,
 * keys the setting by task type and launches the scan. The same built setting object is reused by
 * every later startScan call.
 */
package com.cmcm.powerscan;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.deps.IProcessHelper;
import com.alterel.boost.powerengine.depsdefaultimpl.laucherfilter.LauncherProcFilteImpl;
import com.alterel.boost.powerengine.process.ProcScanUtil;
import com.alterel.boost.powerengine.process.ProcessScanSetting;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.alterel.boost.powerengine.scan.BoostScanSetting;
import com.alterel.boost.powerengine.scan.BoostScanTask;
import com.alterel.utilext.NetworkUtil;
import com.cmcm.powerscan.PowerCloudConfig.CloudValueProvider;
import com.cmcm.powerscan.PowerCloudConfig.PowerWrapper;
import com.cmcm.rtstub.RTApiManager;
import com.cmcm.rtstub.RTBatteryStats;

import java.util.ArrayList;
import java.util.List;

public class PowerScanController {

	private Context context = null;
	private PowerWrapper wrapper = null;
	private CloudValueProvider cloudValues = null;
	
	/**
	 * Fast scans turn off timeout retries and use the page timeout settings instead of the cloud
	 * ones.
	 */
	private boolean fastScan = false;

	private CloudSettingsReader settingsReader = null;
	private ProcessScanSetting scanSetting = null;
	/**
	 * Set only at the end of a full build; later builds return the cached scanSetting.
	 */
	private boolean settingBuilt = false;
	
	
	/**
	 * Throws RuntimeException if context, wrapper or cloudValue is null, so the null check in
	 * buildScanSetting does not fire for an instance made here.
	 */
	public PowerScanController(Context context, PowerWrapper wrapper, CloudValueProvider cloudValue,
			boolean fastScan) {
		if ((null == context) || (null == wrapper) || (null == cloudValue)) {
			throw new RuntimeException("power wrapper scan, args invalid");
		}
		
		this.context = context;
		this.wrapper = wrapper;
		this.cloudValues = cloudValue;
		
		this.fastScan = fastScan;
		this.settingsReader = new CloudSettingsReader(context, cloudValue);
	}
	
	public ProcessScanSetting buildScanSetting() {
		if ((null == this.wrapper) || (null == this.cloudValues)) {
			return null;
		}

		// avoid build setting more once
		if (this.settingBuilt) {
			return this.scanSetting;
		}

		// If an earlier build threw partway, settingBuilt is still false and this same instance is
		// refilled rather than replaced.
		if (null == this.scanSetting) {
			this.scanSetting = new ProcessScanSetting();
		}

		// -------------------------------------------------------------------------
		// set base 'must-used' variables
		// -------------------------------------------------------------------------
		this.scanSetting.isUseDataManager = this.wrapper.isUseDataManager();
		this.scanSetting.taskType = this.wrapper.getTaskType();
		
		this.scanSetting.mbIgnoreLastCleanTime = this.wrapper.isIgnoreLastCleanTime();
		this.scanSetting.mbGetMemoryBeforePreFinish = this.wrapper.isMemoryBeforePreFinish();
		
		this.scanSetting.checkLastApp = this.wrapper.isCheckLastApp();
		this.scanSetting.mbSupportCtrlRule = this.wrapper.isSupportCtrlRule();
		this.scanSetting.mnCloudQueryType = this.wrapper.getCloudQueryType();
		this.scanSetting.mbGetAppName = this.wrapper.isGetAppName();
		
		this.scanSetting.mbRetryIfTimeOut = !fastScan;
		
		// -------------------------------------------------------------------------
		// set base cloud setting's variables
		// -------------------------------------------------------------------------
		this.scanSetting.recentUseCheckTime = this.settingsReader.getRecentUseHour();
		// These values come through the reader, so out-of-range cloud values arrive here already
		// replaced by defaults.
		this.scanSetting.userAppDefaultCleanStrategy = this.settingsReader.getCleanStrategy(false);
		this.scanSetting.preinstAppDefaultCleanStratety = this.settingsReader.getCleanStrategy(true);
		this.scanSetting.accountScan = null;

		this.scanSetting.mnCloudScanDataCollectionType = this.settingsReader.getCloudQueryDataType();
		// The reader clamps both timeouts to 1..90000 ms, with 10000 ms as the fallback.
		this.scanSetting.mnConnectTimeOutMS = this.settingsReader.getConnectTimeOutMS(fastScan, true);
		this.scanSetting.mnReadDatTimeOutMS = this.settingsReader.getConnectTimeOutMS(fastScan, false);
		
		// task type 32 is the auto scan
		boolean bAutoScan = this.scanSetting.taskType == 32;
		// With no cloud override, an auto scan gets 0 ms for the normal cache and one day for the
		// died cache. Other task types get one day and seven days.
		this.scanSetting.mlCloudCacheTimeOutMS = this.settingsReader.getCacheTimeMS(false, bAutoScan);
		this.scanSetting.mlCloudCacheDiedTimeMS = this.settingsReader.getCacheTimeMS(true, bAutoScan);
		
		this.scanSetting.mbWhiteCacheDependAppStart = this.settingsReader.isWhiteCacheDependAppStart(false);
		this.scanSetting.mbBlackCacheDependAppStart = this.settingsReader.isBlackCacheDependAppStart(false);
		
		this.scanSetting.mbCheckDynamicWhite = true;
		// Null when the cloud filter string is empty; otherwise the parsed filter list.
		this.scanSetting.mlistCloudAppFilter = this.settingsReader.getCloudAppFilters();

		// -------------------------------------------------------------------------
		// set no-running app related variables
		// -------------------------------------------------------------------------
		
		// initial vars
		this.scanSetting.mbScanNoRunningUsrInstPkg = false;
		// The no-running scan flags start false on every build, and only the task-type block below
		// turns them on.
		this.scanSetting.mbScanNoRunningPreInstPkg = false;
		this.scanSetting.mbScanStoppedPkg = false;
		this.scanSetting.mbDefaultCheckNoRunningUsrApp = this.settingsReader.isCheckNoRunningUsrApp(false);
		this.scanSetting.mbDefaultCheckNoRunningSysApp = this.settingsReader.isCheckNoRunningPreinstApp(false);

		// check network
		boolean bNetworkOK;
		// The setting's default is !bAutoScan. Manual scans therefore need a network unless the
		// cloud says otherwise, while auto scans skip the check by default. Only task types 16 and
		// 32 go on to enable no-running scans.
		bNetworkOK = !this.settingsReader.isScanNoRunningOnlyNetwork(!bAutoScan) 
					|| NetworkUtil.IsNetworkAvailable(this.context);

		// scan no running packages
		if (bNetworkOK 
				&& ((this.scanSetting.taskType == 16)
				|| (this.scanSetting.taskType == 32))) {
			// cloud control
			String[] arrTypes = null;
			// Type 16 reads the manual type list and type 32 the auto list; both are ";"-separated
			// tokens.
			if (this.scanSetting.taskType == 16) {
				arrTypes = this.settingsReader.getScanNoRunningAppTypes();
			} else if (this.scanSetting.taskType == 32) {
				arrTypes = this.settingsReader.getAutoScanNoRunningAppTypes();
			}

			// The pre-install filter starts with both system filters. "snu" and "su" each enable
			// pre-install scanning and remove their own filter; "u" and "stp" set the user and
			// stopped flags. Tokens are case-sensitive here. For example, "u;snu" enables user and
			// pre-install scanning and leaves only FILTER_SYSUPDATE_APP. With no tokens, type 16
			// enables nothing.
			if ((null != arrTypes) && (arrTypes.length > 0)) {
				this.scanSetting.mlistScanNoRunningPreInstFilter = new ArrayList<>();
				this.scanSetting.mlistScanNoRunningPreInstFilter.add(CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP);
				this.scanSetting.mlistScanNoRunningPreInstFilter.add(CLOUD_APP_FILTER.FILTER_SYSUPDATE_APP);
				
				for (String szTypeName : arrTypes) {
					if (!TextUtils.isEmpty(szTypeName)) {
						if (szTypeName.equals("u")) {
							scanSetting.mbScanNoRunningUsrInstPkg = true;
						} else if (szTypeName.equals("snu")) {
							scanSetting.mbScanNoRunningPreInstPkg = true;
							scanSetting.mlistScanNoRunningPreInstFilter.remove(CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP); 
						} else if (szTypeName.equals("su")) {
							scanSetting.mbScanNoRunningPreInstPkg = true;
							scanSetting.mlistScanNoRunningPreInstFilter.remove(CLOUD_APP_FILTER.FILTER_SYSUPDATE_APP); 
						} else if (szTypeName.equals("stp")) {
							scanSetting.mbScanStoppedPkg = true;
						}
					}
				}
			} else 	if (this.scanSetting.taskType == 32) {
				// when autoscan without cloud's app types, default set to {'u','stp'}
				scanSetting.mbScanNoRunningUsrInstPkg = true;
				scanSetting.mbScanStoppedPkg = true;
			}
		}

		this.scanSetting.wrapper = this.wrapper.getWrapper();
		this.scanSetting.checker = this.wrapper.getChecker();
		
		this.scanSetting.detectAppOpenClient = this.wrapper.getDetectAppOpenClient();
		this.scanSetting.launcherProcFilter = new LauncherProcFilteImpl(this.context);
		// The engine calls this helper during the scan, so the helper reads the wrapper and cloud
		// settings at call time rather than using the values copied above.
		this.scanSetting.processHelper = new IProcessHelper() {
			
			@Override
			public boolean isScanDataVaild(int timeHour) {
				return wrapper.isScanDataValid(timeHour);
			}

			@Override
			public boolean isCleanProtect(int type) {
				return wrapper.isCleanProtect(type);
			}

			@Override
			public List<String> cleanProtectPkgNameList(int type) {
				return wrapper.getCleanProtectPkgNames(type);
			}

			@Override
			public void updateLastScanTime(int timeHour) {
				wrapper.updateLastScanTime(timeHour);
			}

			@Override
			public long getAppProtectTimeMS(int nCategory) {
				long lMillSeconds = 0;
				// Only category 20 gets a protect time: the cloud minutes, with negatives treated
				// as 0, times 60000. For example, 5 minutes gives 300000 ms. Every other category
				// returns 0.
				if(20 == nCategory) {
					long lProtectTime = settingsReader.getAudioProtectTimeM(0);
					if (0 <= lProtectTime) {
						lMillSeconds = lProtectTime;
					}

					lMillSeconds = lMillSeconds * 60 * 1000;
				}
				return lMillSeconds;
			}

			@Override
			public long getAvailableMemoryByte() {
				return wrapper.getAvailableMemoryByte();
			}

			@Override
			public List<String> getCurrentScenes() {
				return wrapper.getCurrentScenes();
			}

			@Override
			public byte[] getBatterystatsData(boolean bRefresh) {
				// Any Throwable from the runtime API, or a null stats object, yields null.
				try {
					RTBatteryStats stats = RTApiManager.getInstance().getBatteryStats();
					if (null != stats) {
						return stats.data;
					}
				} catch (Throwable t) {
				}
				return null;
			}

			@Override
			public List<Long> getQueryCloudPkgCrcList() {
				return settingsReader.getScanRunningPkgCrcList();
			}

			@Override
			public String[] getBlackBoxCtrlRuleJsons() {
				String[] szJsons = null;
				// Returns null when the wrapper reports no black box support.
				if (!wrapper.isBlackBoxSupported()) {
					// black box unsupported.
					if (ProcCloudDefine.DEBUG) {
						Log.d("cm_power_cloud__bbox", "get commonrule, isSupportBlackBox return false");
					}
				} else {
					// get from cloud
					szJsons = settingsReader.getCommonCtrlRuleJsons();
					
					// Falls back to the built-in rule, split on "##", only when the cloud gives no
					// JSONs and the wrapper allows default rules; otherwise the result stays null.
					if ((null == szJsons) || (szJsons.length <= 0)) {
						// default local json
						if (wrapper.isDefaultRuleEnabled()) {
							szJsons = ProcScanUtil.getSignList("{\"e\":[{\"r\":[{\"o\":\"c_sc\",\"s\":\"1\",\"t\":\"delaytime\",\"c\":\"=\",\"e\":\"0\"},{\"o\":\"c_tp\",\"e\":\"1\",\"t\":\"disable\",\"s\":\"c_al;c_wl;c_nw;c_lc;c_as\",\"c\":\"=\"}]},{\"r\":[{\"o\":\"c_sc\",\"s\":\"2\",\"t\":\"delaytime\",\"c\":\"=\",\"e\":\"0\"},{\"o\":\"c_tp\",\"e\":\"1\",\"t\":\"disable\",\"s\":\"c_al;c_as\",\"c\":\"=\"},{\"o\":\"c_tp\",\"e\":\"0\",\"t\":\"bgtime\",\"s\":\"c_lc\",\"c\":\"=\"}]}],\"m\":\"blackbox\",\"p\":5,\"t\":-1}",
									"##");
						}
					}
				}
				return szJsons;
			}

			@Override
			public List<Long> getBlackBoxCtrlRuleFilterPkgCrcList() {
				return settingsReader.getBlackBoxPkgCrcFilters();
			}

			@Override
			public List<CLOUD_APP_FILTER> getBlackBoxCtrlRuleFilterTypeList() {
				// The reader maps the "default" token to an empty set, so only explicit tokens
				// produce filters.
				return settingsReader.getBlackBoxTypeFilters("default");
			}

			@Override
			public int getCtrlRuleMinUid() {
				// 10000 is the fallback passed to the provider; any cloud value is passed through
				// unchecked.
				return settingsReader.getCtrlRuleMinUid(10000, false);
			}

			@Override
			public int getSpecListResult(String szArgs) {
				// Always reports 0, whatever the argument.
				return 0;
			}
		};

		this.scanSetting.reportData = this.wrapper.getReportData();

		// rtapi start
		this.scanSetting.mRTApiClient = RTApiManager.getInstance();
		// rtapi end

		this.scanSetting.uuid = this.getAndroidId();
		this.scanSetting.versionCode = this.wrapper.getVersionCode();
		this.scanSetting.uriString = this.wrapper.getUriString();
		this.scanSetting.localLibName = this.wrapper.getLocalLibName();
		this.scanSetting.localLibPath = this.wrapper.getLocalLibPath();

		this.scanSetting.channelId = this.wrapper.getChannelId();
		this.scanSetting.channelKey = this.wrapper.getChannelKey();

		// Set only after every field is filled, so if an earlier step throws, the next call
		// rebuilds.
		this.settingBuilt = true;

		return this.scanSetting;
	}

	/**
	 * Returns null only when the build fails. The scan callback is written into the shared setting
	 * on every call, so a later call overwrites the callback stored on that object.
	 */
	public BoostScanEngine startScan(BoostScanEngine.IScanEngineCallback engineCallback, BoostScanTask.IScanTaskCallback miCloudScanCallBack) {
		if (!this.settingBuilt) {
			ProcessScanSetting buildedSetting =  this.buildScanSetting();
			if (null == buildedSetting) {
				return null;
			}
		}
		
		BoostScanSetting boostSetting = new BoostScanSetting();
		boostSetting.taskType = scanSetting.taskType;
		scanSetting.miCloudScanCallBack = miCloudScanCallBack;
		// The setting is keyed by its own task type, which is also copied to
		// boostSetting.taskType.
		boostSetting.mSettings.put(boostSetting.taskType, scanSetting);
		
		BoostScanEngine scanEngine = new BoostScanEngine(context, boostSetting);
		scanEngine.scan(engineCallback);
		
		return scanEngine;
	}

	private String getAndroidId() {
		try {
			return Settings.System.getString(context.getContentResolver(),"android_id");
		} catch (Exception e) {
			return "";
		}
	}

}
