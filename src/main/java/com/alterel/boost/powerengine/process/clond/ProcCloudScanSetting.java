package com.alterel.boost.powerengine.process.clond;

import android.app.ActivityManager;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.ProcessScanSetting;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.EXECUTE_TYPE;
import com.alterel.utilext.AppInfo;
import com.alterel.utilext.DownloadScanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the cloud pass runs with: the process scan's setting, the models the local scan made and
 * what the device state tells about them.
 */
public class ProcCloudScanSetting extends ProcessScanSetting {
    /** how the cloud is asked */
    public EXECUTE_TYPE mQueryCloud = EXECUTE_TYPE.SYNC;
    /** use the rules cached from earlier answers */
    public boolean mbUseCache = true;
    /** apply the cached rules (not only skip asking again) */
    public boolean mbApplyCacheRule = true;
    /** only store the cloud's answers, change no model */
    public boolean mbOnlySaveCache = false;
    /** run the rules on a thread pool */
    public boolean mbAsyncExcuteRules = false;
    /** the scan runs for automatic processing (queries the auto interface) */
    public boolean mbAutoProcess = false;
    /** attempts after the first when a query fails */
    public int mnRetryCount = 1;

    public List<ProcessModel> mlistModels = new ArrayList<ProcessModel>();
    public List<RunningAppProcessInfo> mlistRunningAppProcInfos = new ArrayList<RunningAppProcessInfo>();
    public List<ActivityManager.RunningServiceInfo> mlistRunningSvcInfos = new ArrayList<ActivityManager.RunningServiceInfo>();
    public Map<String, AppInfo> mmapAppInfo = null;
    public DownloadScanUtil mDownloadScanUtil = null;
    public BatteryStatsHelper mBatteryStatsHelper = null;

    /**
     * A cloud setting carrying the process setting's values.
     */
    public static ProcCloudScanSetting from(ProcessScanSetting s) {
        ProcCloudScanSetting c = new ProcCloudScanSetting();
        c.isUseDataManager = s.isUseDataManager;
        c.taskType = s.taskType;
        c.mbIgnoreLastCleanTime = s.mbIgnoreLastCleanTime;
        c.mbGetMemoryBeforePreFinish = s.mbGetMemoryBeforePreFinish;
        c.checkLastApp = s.checkLastApp;
        c.mbSupportCtrlRule = s.mbSupportCtrlRule;
        c.mnCloudQueryType = s.mnCloudQueryType;
        c.mbGetAppName = s.mbGetAppName;
        c.mbRetryIfTimeOut = s.mbRetryIfTimeOut;
        c.recentUseCheckTime = s.recentUseCheckTime;
        c.userAppDefaultCleanStrategy = s.userAppDefaultCleanStrategy;
        c.preinstAppDefaultCleanStratety = s.preinstAppDefaultCleanStratety;
        c.accountScan = s.accountScan;
        c.mnCloudScanDataCollectionType = s.mnCloudScanDataCollectionType;
        c.mnConnectTimeOutMS = s.mnConnectTimeOutMS;
        c.mnReadDatTimeOutMS = s.mnReadDatTimeOutMS;
        c.mlCloudCacheTimeOutMS = s.mlCloudCacheTimeOutMS;
        c.mlCloudCacheDiedTimeMS = s.mlCloudCacheDiedTimeMS;
        c.mbWhiteCacheDependAppStart = s.mbWhiteCacheDependAppStart;
        c.mbBlackCacheDependAppStart = s.mbBlackCacheDependAppStart;
        c.mbCheckDynamicWhite = s.mbCheckDynamicWhite;
        c.mlistCloudAppFilter = s.mlistCloudAppFilter;
        c.mbScanNoRunningUsrInstPkg = s.mbScanNoRunningUsrInstPkg;
        c.mbScanNoRunningPreInstPkg = s.mbScanNoRunningPreInstPkg;
        c.mbScanStoppedPkg = s.mbScanStoppedPkg;
        c.mbDefaultCheckNoRunningUsrApp = s.mbDefaultCheckNoRunningUsrApp;
        c.mbDefaultCheckNoRunningSysApp = s.mbDefaultCheckNoRunningSysApp;
        c.mlistScanNoRunningPreInstFilter = s.mlistScanNoRunningPreInstFilter;
        c.wrapper = s.wrapper;
        c.checker = s.checker;
        c.detectAppOpenClient = s.detectAppOpenClient;
        c.launcherProcFilter = s.launcherProcFilter;
        c.processHelper = s.processHelper;
        c.reportData = s.reportData;
        c.mRTApiClient = s.mRTApiClient;
        c.miCloudScanCallBack = s.miCloudScanCallBack;
        c.uuid = s.uuid;
        c.versionCode = s.versionCode;
        c.uriString = s.uriString;
        c.localLibName = s.localLibName;
        c.localLibPath = s.localLibPath;
        c.channelId = s.channelId;
        c.channelKey = s.channelKey;
        return c;
    }
}
