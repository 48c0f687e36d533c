/*
 * Supplies the power-scan engine with its settings by overriding the PowerWrapper callbacks. Most
 * getters return a constructor argument unchanged, a constant, or the result of a static helper
 * such as TimeWindowHelper, ProcessListManager, MemoryUtils or AppUtils. The constructor resolves
 * a channel id and key once from checkCode, and getChannelId and getChannelKey return them.
 * setDependencies must run before the engine asks for the wrapper or the app-open client, or those
 * getters return null. getChecker and getReportData build a new object on each call.
 */
package com.cmcm.boostsdk.scan2;

import android.content.Context;
import android.util.Log;

import com.alterel.boost.powerengine.deps.IDetectAppOpenClient;
import com.alterel.boost.powerengine.deps.IReportData;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapperChecker;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.cmcm.boostsdk.app.api.AppOpenObserver;
import com.cmcm.boostsdk.app.timing.TimeWindowHelper;
import com.cmcm.boostsdk.memory.MemoryUtils;
import com.cmcm.boostsdk.memory.ProcessListManager;
import com.cmcm.boostsdk.util.AppUtils;
import com.cmcm.powerscan.PowerCloudConfig;

import java.util.List;

/**
 * Boost config implementation from params
 */
public class BoostEngineConfig extends PowerCloudConfig.PowerWrapper {

	/**
	 * Set only by selectFilterCode, which the constructor runs once, and returned unchanged as the
	 * channel key and channel id.
	 */
	private String filterFile;
	private short filterCode;

	private Context context = null;
	private int processLimit = 0;
	private int reportType = 0;
	private boolean scanAllowed = false;
	private boolean cloudEnabled = false;
	private boolean lazyLoad = false;
	private boolean skipSystemApps = false;
	private ScanStats scanListener = null;
	private int checkCode;

	private IWhiteListsWrapper whiteListWrapper = null;
	private AppOpenObserver detectClient = null;

	/**
	 * Each argument goes into a field that a getter returns under a different name: processLimit
	 * from getTaskType, reportType from getCloudQueryType, scanAllowed from isUseDataManager,
	 * cloudEnabled from isGetAppName, lazyLoad from isIgnoreLastCleanTime, skipSystemApps from
	 * isCheckLastApp.
	 */
	public BoostEngineConfig(Context context, int processLimit, int reportType, boolean scanAllowed,
			boolean cloudEnabled, boolean lazyLoad, boolean skipSystemApps, ScanStats scanListener, int checkCode) {
		this.context = context;
		this.processLimit = processLimit;
		this.reportType = reportType;
		this.scanAllowed = scanAllowed;
		this.cloudEnabled = cloudEnabled;
		this.lazyLoad = lazyLoad;
		this.skipSystemApps = skipSystemApps;
		this.scanListener = scanListener;
		this.checkCode = checkCode;

		// Must come after checkCode is assigned, because selectFilterCode reads that field.
		selectFilterCode();
	}

	/**
	 * Until this is called, getWrapper and getDetectAppOpenClient return null and getLocalLibPath
	 * returns null.
	 */
	public void setDependencies(AppOpenObserver client, IWhiteListsWrapper wlh) {
		this.whiteListWrapper = wlh;
		this.detectClient = client;
	}

	@Override
	public boolean isUseDataManager() {
		return scanAllowed;
	}

	@Override
	public boolean isGetAppName() {
		return cloudEnabled;
	}

	@Override
	public boolean isIgnoreLastCleanTime() {
		return lazyLoad;
	}

	@Override
	public boolean isCheckLastApp() {
		return skipSystemApps;
	}

	@Override
	public int getTaskType() {
		return processLimit;
	}

	@Override
	public int getCloudQueryType() {
		return reportType;
	}

	@Override
	public List<String> getCurrentScenes() {
		return null;
	}

	@Override
	public IWhiteListsWrapperChecker getChecker() {
		return new UserStateChecker();
	}

	@Override
	public IWhiteListsWrapper getWrapper() {
		return whiteListWrapper;
	}

	@Override
	public IDetectAppOpenClient getDetectAppOpenClient() {
		return detectClient;
	}

	/**
	 * Pairs the stored scanListener, which may be null, with reportType in a new listener on every
	 * call.
	 */
	@Override
	public IReportData getReportData() {
		return new ReportDataListener(scanListener, reportType);
	}

	@Override
	public boolean isCleanProtect(int type) {
		return TimeWindowHelper.isWithinWindow(type);
	}

	/**
	 * Only two flag types yield a list: the cache flag asks ProcessListManager with false and the
	 * foreground flag asks with true. Any other type returns null.
	 */
	@Override
	public List<String> getCleanProtectPkgNames(int type) {
		if (type == ScanFlags.FLAG_CACHE) {
			return ProcessListManager.getInstance().getPackageList(false);
		}

		if (type == ScanFlags.FLAG_FOREGROUND) {
			return ProcessListManager.getInstance().getPackageList(true);
		}

		return null;
	}

	@Override
	public boolean isScanDataValid(int type) {
		return TimeWindowHelper.shouldThrottle(type);
	}

	@Override
	public void updateLastScanTime(int type) {
		TimeWindowHelper.refreshTimestamp(type);
	}

	@Override
	public long getAvailableMemoryByte() {
		return MemoryUtils.getAvailableMemory();
	}

	@Override
	public int getVersionCode() {
		return AppUtils.getVersionCode(context);
	}

	@Override
	public boolean isSupportCtrlRule() {
		return false;
	}

	@Override
	public String getUriString() {
		return "content://com.alterel.provider.database_cn/powercloud";
	}

	@Override
	public boolean isDefaultRuleEnabled() {
		return false;
	}

	/**
	 * Returns null while no observer has been set through setDependencies; otherwise it returns
	 * the observer's foreground package.
	 */
	@Override
	public String getLocalLibPath() {
		if (detectClient == null) {
			return null;
		}

		return detectClient.getForegroundPackage();
	}

	@Override
	public String getLocalLibName() {
		return "clearprocess_cn_5.10.2.filter";
	}

	@Override
	public short getChannelId() {
		return filterCode;
	}

	@Override
	public String getChannelKey() {
		return filterFile;
	}

	@Override
	public boolean isMemoryBeforePreFinish() {
		return false;
	}

	@Override
	public boolean isBlackBoxSupported() {
		return false;
	}

	// picks the channel id and key that belong to the configured channel code
	private void selectFilterCode() {
		// Each array groups the checkCode values that share one channel id and key. The arrays are
		// rebuilt on each call, and the constructor makes that call once per instance.
		int taskArray[] = {
				2010001873,
				2010002633,
				2010002230,
				2010002368,
				2010002399,
				2010002634,
				2010003494,
				2010003495,
				2010003638,
		};

		int mmsArray[] = {
				2010001043,
				2010001359,
				2010001360,
				2010001361,
				2010001362,
				2010001363,
				2010001628,
		};

		int newstabArray[] = {
				2010004897,
		};

		int appsArray[] = {
				2010001550,
		};

		int standardArray[] = {
				2010001259,
				2010001365,
				2010001947,
				2010002426,
				2010002627,
				2010002628,
				2010002629,
				2010002630,
				2010002631,
				2010002661,
				2010002662,
				2010002714,
				2010002715,
				2010003320,
				2010003321,
				2010003322,
				2010004012,
				2010004062,
				2010004163,
		};

		int downloadsArray[] = {
				2010004142
		};

		int channel = checkCode;

		// The lists are tested in a fixed order and the first match wins. For example, 2010001550
		// appears only in appsArray, so the id is 6003. A code found in no list falls to the else
		// branch and gets id 6009.
		if (containsCode(channel, taskArray)) {
			filterCode = 6002;
			filterFile = ")N3!g*.$fztH1Y^T";

		}
		else if (containsCode(channel, appsArray)) {
			filterCode = 6003;
			filterFile = "PFh+GYXTcDu$N[V=";
		}
		else if (containsCode(channel, mmsArray)) {
			filterCode = 6004;
			filterFile = "MX*@aGB5^M4E2#r9";
		}
		else if(containsCode(channel, newstabArray)) {
			filterCode = 6012;
			filterFile = "BWR8%5rTR&@ACDki";
		}
		else if(containsCode(channel, standardArray)) {
			filterCode = 6005;
			filterFile = "[CxSFx(XjxF)0hYq";
		}
		else if(containsCode(channel, downloadsArray)) {
			filterCode = 6006;
			filterFile = "w[jOYqIO52A0X(l#";
		}
		else {
			filterCode = 6009;
			filterFile = "n83$@@&RC@8SWo&L";
		}

		// Logs only when the shared engine debug flag is on; ProcessScanHelper.syncDebugFlag
		// copies that flag from debugEnabled.
		if (ProcCloudDefine.DEBUG) {
			Log.d("cm_power_cloud", "c:" + filterCode + ", ch:" + channel);
		}
	}

	/**
	 * Does a linear search. A null array gives false, and so does an empty one.
	 */
	private boolean containsCode(int code, int[] alld)
	{
		if(alld != null)
		{
			for(int i : alld)
			{
				if(i == code)
					return true;
			}
		}
		return false;
	}
}
