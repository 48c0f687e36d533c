/*
 * Sets up the ad SDK once. initialize() initializes AdSdkManager with the application context,
 * registers this package's action handler, reporters, UrlFormatter and config adapter with it, and
 * sets AdEventSender as the AdDelegate facade. Last, it posts loadSdkConfig to BackgroundThread.
 * The posted task reads CMAdSDKCfg.json from assets and hands it to startService, so the service
 * starts only after every callback is registered.
 */
package com.special.commerce;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.platform.AggregationSwitch;
import com.special.base.application.BaseApplication;
import com.special.commerce.adapter.CloudConfigAdapter;
import com.special.commerce.adapter.StatsReporter;
import com.special.commerce.stats.AdEventSender;
import com.special.commerce.stats.JsonReporter;
import com.special.common.break_animation.ActivityLauncher;
import com.special.concurrent.background.BackgroundThread;

public class AdSdkInitializer {
    private static boolean configLoaded = false;
    private static boolean sdkInitialized = false;

    public static void initialize() {
        if (!sdkInitialized) {
            // The flag is set before any work, so a repeat call, including one made during setup,
            // returns at once.
            sdkInitialized = true;
            initStubs();
            initByteModule();
            AdSdkManager.getInstance().init(BaseApplication.getAppContext(), "");
            AdSdkManager.getInstance().setRequestCallback(new JsonReporter());
            AdSdkManager.getInstance().setHandlerCallback(new AdActionHandler());
            AdSdkManager.getInstance().addEventListener(new TokenQueryBuilder());
            AdSdkManager.getInstance().setConfigProvider(new CloudConfigAdapter());
            AdSdkManager.getInstance().setPreloadListener(new StatsReporter());
            AdDelegate.setAdFacade(AdEventSender.getInstance());

            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    loadSdkConfig();
                }
            });
        }
    }

    private static void initByteModule() {
        AggregationSwitch.isPlatformSwitchOn();
    }

    private static void initStubs() {
        initStub1();
        initStub2();
        initStub3();
        initStub4();
        initStub5();
    }

    private static void initStub1() {
    }

    private static void initStub2() {
    }

    private static void initStub3() {
    }

    private static void initStub4() {
    }

    private static void initStub5() {
    }

    private static void loadSdkConfig() {
        if (!configLoaded) {
            // Setting the flag first keeps startService to a single call even if this task is
            // posted again.
            configLoaded = true;
            // load local config
            String config = ActivityLauncher.readAssetFile("CMAdSDKCfg.json");
            AdSdkManager.getInstance().startService(config);
        }
    }

}
