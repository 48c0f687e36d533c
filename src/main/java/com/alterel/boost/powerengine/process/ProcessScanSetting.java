/*
 * Plain holder of public, mutable fields with defaults and no methods. Nothing here checks the
 * values or ties them together. ProcCloudScanSetting.from copies every field one by one, so a
 * field added here must also be added there to reach the cloud pass.
 */
package com.alterel.boost.powerengine.process;

import com.alterel.boost.powerengine.deps.IDetectAppOpenClient;
import com.alterel.boost.powerengine.deps.IProcessHelper;
import com.alterel.boost.powerengine.deps.IReportData;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapperChecker;
import com.alterel.boost.powerengine.depsdefaultimpl.laucherfilter.LauncherProcFilteImpl;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;
import com.alterel.boost.powerengine.scan.BoostScanTask;
import com.cmcm.rtstub.RTApiManager;

import java.util.List;

/**
 * Everything one process scan runs with: the host's switches, the cloud settings and the
 * helpers it consults. PowerScanController fills it.
 */
public class ProcessScanSetting {
    public boolean isUseDataManager = false;
    public int taskType = 0;
    public boolean mbIgnoreLastCleanTime = false;
    public boolean mbGetMemoryBeforePreFinish = false;
    public boolean checkLastApp = false;
    public boolean mbSupportCtrlRule = false;
    public int mnCloudQueryType = 0;
    public boolean mbGetAppName = true;
    public boolean mbRetryIfTimeOut = true;

    /**
     * Defaults: 48 for the recent-use check, strategy 2 for user apps and strategy 1 for
     * preinstalled apps.
     */
    public int recentUseCheckTime = 48;
    public int userAppDefaultCleanStrategy = 2;
    public int preinstAppDefaultCleanStratety = 1;
    public Object accountScan = null;

    public int mnCloudScanDataCollectionType = 0;
    /**
     * Timeouts and cache ages start at 0. A ProcCloudCacheDB CacheTimeCfg built with an age of 0
     * marks no cached entry stale or dead.
     */
    public int mnConnectTimeOutMS = 0;
    public int mnReadDatTimeOutMS = 0;
    public long mlCloudCacheTimeOutMS = 0;
    public long mlCloudCacheDiedTimeMS = 0;
    public boolean mbWhiteCacheDependAppStart = false;
    public boolean mbBlackCacheDependAppStart = false;
    public boolean mbCheckDynamicWhite = false;
    /**
     * Null by default. ProcScanUtil.isFilter returns false for every package when given a null or
     * empty list, so nothing is filtered until one is set.
     */
    public List<CLOUD_APP_FILTER> mlistCloudAppFilter = null;

    public boolean mbScanNoRunningUsrInstPkg = false;
    public boolean mbScanNoRunningPreInstPkg = false;
    public boolean mbScanStoppedPkg = false;
    public boolean mbDefaultCheckNoRunningUsrApp = false;
    public boolean mbDefaultCheckNoRunningSysApp = false;
    public List<CLOUD_APP_FILTER> mlistScanNoRunningPreInstFilter = null;

    /**
     * The helpers and clients start as null and nothing here fills or checks them, so code that
     * reads them meets null unless the host set them.
     */
    public IWhiteListsWrapper wrapper = null;
    public IWhiteListsWrapperChecker checker = null;
    public IDetectAppOpenClient detectAppOpenClient = null;
    public LauncherProcFilteImpl launcherProcFilter = null;
    public IProcessHelper processHelper = null;
    public IReportData reportData = null;
    public RTApiManager mRTApiClient = null;
    public BoostScanTask.IScanTaskCallback miCloudScanCallBack = null;

    /**
     * Identity and library fields default to null for strings and 0 for numbers; channelId is a
     * short.
     */
    public String uuid = null;
    public int versionCode = 0;
    public String uriString = null;
    public String localLibName = null;
    public String localLibPath = null;
    public short channelId = 0;
    public String channelKey = null;
}
