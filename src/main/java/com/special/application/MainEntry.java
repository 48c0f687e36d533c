/*
 * Runs the app's startup in every process it is launched in. attachBaseContext installs MultiDex,
 * records the process name and sets up crash reporting, and onCreate then runs a fixed series of
 * init helpers. Most helpers read AppFlags and only act in the main, service or worker process, so
 * one helper may act in one process and do nothing in another. JPush starts in onCreate only when
 * no privacy prompt is due, and otherwise waits for the onInitialize hook.
 */
package com.special.application;

import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.keniu.security.MoSecurityApplication;
import com.getkeepsafe.relinker.ReLinker;
import com.drarivik.cloudconfig.prefs.ConfigFacade;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfig;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigLoader;
import com.special.accountdetect.DetectBootstrap;
import com.special.application.install.InstallReportEvent;
import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;
import com.special.base.service.WifiPermanentService;
import com.special.bugly.CrashReporter;
import com.special.cloud.AppInfoProvider;
import com.special.commerce.AdSdkInitializer;
import com.special.common.break_animation.ActivityLauncher;
import com.special.common.break_animation.ForegroundTracker;
import com.special.common.break_animation.ProductIdReader;
import com.special.common.break_animation.SessionStamp;
import com.special.common.onePxForTask.KeepTaskOnepxActivity;
import com.special.common.prefs.AppPrefs;
import com.special.common.version.AppStorage;
import com.special.concurrent.background.BackgroundThread;
import com.special.kinfoc.InfocReporter;
import com.special.news.NewsManager;
import com.special.news.channel.AppEnvUtils;
import com.special.permission.accessibility.AccessibilityInitializer;
import com.special.picturerecovery.helper.PhotoAdvanceScanner;
import com.special.push.umeng.PushInitializer;
import com.special.push.getui.GeTuiInitializer;
import com.special.splash.view.SplashDefLayout;
import com.special.utils.ProcessUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

public class MainEntry extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so BaseApplication can store the base context before anything reads
        // getAppContext.
        super.attachBaseContext(base);
        MultiDex.install(this);
        // The process name must be set before CrashReporter.init, because isMainProcess is read
        // from it.
        AppFlags.setProcessName(ProcessUtils.getCurrentProcessName(this));
        CrashReporter.init(base,
            AppFlags.isMainProcess(),
            String.valueOf(ActivityLauncher.getVersionCode()),
            ActivityLauncher.getVersionName(),
            String.valueOf(AppStorage.getBuildId())
        );
    }

    /**
     * There is no process check at this level, so every process runs each helper, and each helper
     * decides whether to act.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initArouter();
        initMmkv();
        initCloudConfig();
        startWifiService();
        initAdDownload();
        initCommerce();
        startNewsService();
        startPictureRecovery();
        reportInstallInfo();
        startKeepAliveService();
        initPush();
        initGetui();
        KeepTaskOnepxActivity.init(this);
        if (AppFlags.isWorkerProcess()) {
            doNothingExtra();
        }
        doNothing();
        initCleanupTasks();
        initSecurity();
        saveProcessId();
        startAccountDetect();
        postAccessibilityCheck();
        checkFirstLaunch();
        boolean showPrivacy = SplashDefLayout.shouldShowPrivacy();
        // If the splash layout still needs to show the privacy prompt, JPush is not started here.
        if (!showPrivacy) {
            initJPush();
        }
    }

    /**
     * Overrides the base class's empty hook so that JPush can start once the privacy step allows
     * it; in a process other than main, initJPush returns without doing anything.
     */
    @Override
    public void onInitialize() {
        initJPush();
    }

    private void checkFirstLaunch() {
        long installTime = AppPrefs.getInstance().getNewUserInstallTime();
        // A stored value of 0 means no install time has been saved yet, so the time is written on
        // the first launch only and stays the same after that.
        if (installTime == 0) {
            AppPrefs.getInstance().setNewUserInstallTime();
        }
    }

    private void saveProcessId() {
        // This runs in every process, so the stored pid belongs to whichever process ran onCreate
        // last.
        int pid = android.os.Process.myPid();
        AppPrefs.getInstance().setUiPid(pid);
    }

    private void reportInstallInfo() {
        String env = ProductIdReader.getProductIdText();
        String ch = ActivityLauncher.getChannel();
        InfocReporter.init(this, AppFlags.isServiceProcess(), env, ch);
    }

    private void startNewsService() {
        // News runs in the worker and main processes and is skipped in the service process.
        if (AppFlags.isWorkerProcess() || AppFlags.isMainProcess()) {
            NewsManager.getInstance().init();
        }
    }

    private void startPictureRecovery() {
        if (AppFlags.isServiceProcess()) {
            PhotoAdvanceScanner.getInstance().startScan(AppEnvUtils.getAppContext());
        }
    }

    private void initArouter() {
        ARouter.init(this);
    }

    private void initMmkv() {
        // MMKV keeps its files under the app's private files directory, in an "mmkv" folder.
        String dir = getFilesDir().getAbsolutePath() + "/mmkv";
        MMKV.LibLoader callback = new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                // The MMKV native libraries are loaded through ReLinker and not through the
                // default system loader.
                ReLinker.loadLibrary(MainEntry.this, libName);
            }
        };
        MMKV.initialize(dir, callback, MMKVLogLevel.LevelInfo);
    }

    /**
     * Sets the context and channel first, then the loader with the process flags, then the
     * delegate. Only in the service process is the deep config updated when it is due and then
     * loaded. The state is marked initialized in every process.
     */
    private void initCloudConfig() {
        CloudConfigState.initContext(BaseApplication.getAppContext());
        CloudConfigState.init(ActivityLauncher.getChannel(), "yhcooler", true, false);
        DeepCloudConfigLoader.getInstance().init(AppFlags.isMainProcess(), AppFlags.isServiceProcess());
        ConfigFacade.setDelegate(new AppInfoProvider());
        DeepCloudConfig deepConfig = DeepCloudConfig.getInstance();
        boolean isDebug = AppFlags.isServiceProcess();
        if (isDebug) {
            boolean shouldUpdate = deepConfig.shouldUpdate();
            if (shouldUpdate) {
                deepConfig.update();
            }
            DeepCloudConfigLoader.getInstance();
            DeepCloudConfigLoader.loadConfig();
        }
        CloudConfigState.markInitialized();
    }

    private void initCommerce() {
        AdSdkInitializer.initialize();
    }

    private void initAdDownload() {
        com.cmcm.ad.download.DownloadHelper dh = com.cmcm.ad.download.DownloadHelper.getInstance();
        String pkg = BaseApplication.getAppContext().getPackageName();
        dh.init(this, pkg);
    }

    public void startWifiService() {
        // The service is started only in the main process, with service type 1 in its extras.
        boolean isLite = AppFlags.isMainProcess();
        if (!isLite) {
            return;
        }
        Intent intent = new Intent(this, WifiPermanentService.class);
        intent.putExtra("key_service_type", 1);
        // startService can throw, for example when background starts are not allowed, so the error
        // is caught and printed and onCreate goes on.
        try {
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startKeepAliveService() {
        boolean isLite = AppFlags.isMainProcess();
        boolean isNeutral = AppFlags.isWorkerProcess();
        // Activity lifecycle tracking is registered in the main and worker processes only.
        if (isLite || isNeutral) {
            ForegroundTracker.registerLifecycle(this);
        }
    }

    private void postAccessibilityCheck() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Context context = BaseApplication.getAppContext();
                AccessibilityInitializer.initAccessibilitySdk(context);
            }
        };
        // Accessibility SDK setup is posted to BackgroundThread's handler, so it runs later
        // rather than inside onCreate.
        BackgroundThread.getHandler().post(task);
    }

    private void initJPush() {
        boolean isLite = AppFlags.isMainProcess();
        if (!isLite) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        JPushInterface.init(context);
    }

    private void initPush() {
        boolean isLite = AppFlags.isMainProcess();
        if (!isLite) {
            return;
        }
        PushInitializer.initPush();
    }

    private void initGetui() {
        boolean isLite = AppFlags.isMainProcess();
        if (!isLite) {
            return;
        }
        GeTuiInitializer.initGeTui();
    }

    private void initSecurity() {
        new MoSecurityApplication(getApplicationContext());
    }

    private void doNothing() {
    }

    private void doNothingExtra() {
    }

    private void initCleanupTasks() {
        boolean isLite = AppFlags.isMainProcess();
        boolean isCool = AppFlags.isServiceProcess();
        // The report can only go out from the main or service process, and only while SessionStamp
        // reports idle.
        boolean canRun = isLite || isCool;
        // Sends the install report only once
        if (canRun && !AppPrefs.getInstance().isAppInstallReport() && SessionStamp.isIdle()) {
            // The flag is set before the report is sent, so even if report() fails it will not be
            // tried again on a later launch.
            AppPrefs.getInstance().setAppInstallReport(true);
            InstallReportEvent event = new InstallReportEvent();
            event.report();
        }
    }

    private void startAccountDetect() {
        boolean isDebug = AppFlags.isServiceProcess();
        // Account detection starts only in the service process.
        if (isDebug) {
            DetectBootstrap.start();
        }
    }
}
