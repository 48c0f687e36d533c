/*
 * Process-wide tracker for ads installed through the market app. The helper registers the install
 * receiver and records each ad's params by package name. The broadcast then calls onInstallResult,
 * which reports the result, may open the installed app, and drops the entry for codes 4 and -2.
 * When no entries remain, the receiver is unregistered and the singleton cleared. The next
 * getInstance then starts with an empty map, registration allowed again and currentActivity reset
 * to null.
 */
package com.cmcm.ad.ui.util.miui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.util.FeatureSwitch;
import com.special.base.application.BaseApplication;
import com.special.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class MiuiShopManager {

    /**
     * Keyed by package name, so a second ad for the same package replaces the first ad's params.
     */
    private Map<String, AdParams> pendingAds = new HashMap<>();
    /**
     * Stops one manager instance from registering the receiver twice.
     */
    private boolean needsRegister = true;
    private BroadcastReceiver receiver;
    private static MiuiShopManager instance;

    private MiuiShopManager() { }

    public static synchronized MiuiShopManager getInstance() {
        if (instance == null) {
            instance = new MiuiShopManager();
        }
        return instance;
    }

    /**
     * Set from outside this class; the helper starts the market intent from this activity when it
     * is non-null.
     */
    public Activity currentActivity;

    public  void registerInstallReceiver() {
        if (!needsRegister) {
            return;
        }
        receiver = new MiuiShopBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        // Highest priority, so this receiver is among the first to get an ordered broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        BaseApplication.getAppContext().registerReceiver(receiver, intentFilter);
        needsRegister = false;
    }

    public void putAd(String packageName,AdParams adParams) {
        pendingAds.put(packageName, adParams);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public AdParams getAd(String packageName) {
        return pendingAds.get(packageName);
    }

    public void onInstallResult(int errorCode,String packageName) {
        // Reporting runs for every code before any entry is removed, so it can still find the
        // params.
        getInstance().markMiuiShopCard(errorCode,packageName);
        // Only codes 4 and -2 end tracking; any other code, such as 2, leaves the entry and the
        // receiver in place. Example: with A and B pending, code 4 for A may open A and removes
        // it, and a later -2 for B empties the map and unregisters.
        if (errorCode == 4 || errorCode == -2) {
            if (errorCode == 4) {
                if (pendingAds.containsKey(packageName) && isInstallActiveEnabled()) {
                    launchMarket(packageName);
                }
            }
            pendingAds.remove(packageName);
            if (pendingAds.isEmpty()) {
                unregisterInstallReceiver();
            }
        }
    }

    public boolean isInstallActiveEnabled() {
        // The feature switch overrides config. Otherwise the setting defaults to off, and no
        // provider also means off.
        if (FeatureSwitch.isEnabled()) {
            return true;
        }

        TypedSettings typedSettings = AdSdkManager.getInstance().getConfigProvider();
        if (typedSettings == null) {
            return false;
        }
        return typedSettings.getBooleanSetting(1,
                "miui_shop_install_active", "switch", false);
    }

    /**
     * Opens the installed app itself through its launch intent, and does nothing if the package
     * has no launch intent.
     */
    private  void launchMarket(String packageName) {
        Intent intent = PackageUtils.getLaunchIntent(BaseApplication.getAppContext(),
                packageName);
        if (intent != null) {
            // NEW_TASK is needed because the start comes from the application context.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                BaseApplication.getAppContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public  void unregisterInstallReceiver() {
        // Must follow registerInstallReceiver, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        BaseApplication.getAppContext().unregisterReceiver(receiver);
        if (instance != null) {
            // Dropping the instance discards the pending entries, the register flag and
            // currentActivity together.
            instance = null;
        }
    }

    public void markMiuiShopCard(int errorCode, String packageName) {
        // Does nothing for packages that were never recorded.
        AdParams adParams = getInstance().getAd(packageName);
        if (adParams == null) {
            return;
        }
        // Tests the pos id against the whole configured list string instead of splitting it into
        // entries.
        if (!MiuiShopHelper.getShopPosIds().contains(adParams.getPosId())) {
            return;
        }
        // The flag is set on the stored params before either report, so the facade sees it.
        adParams.putExtra("is_miui_shop_card", true);
        // Code 2 reports result 1 and code 4 reports result 2; other codes only set the flag.
        if (errorCode == 2) {
            AdDelegate.getFacade().onMiuiShopResult(1,adParams);
        }
        if (errorCode == 4) {
            AdDelegate.getFacade().onMiuiShopResult(2,adParams);

        }

    }


}
