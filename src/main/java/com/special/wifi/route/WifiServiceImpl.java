/*
 * Routed Wi-Fi provider that starts Wi-Fi screens from the application context. Both entry points
 * first check network availability; when the network is missing, they open the speed-test portal
 * with a code and stop. Otherwise they build an intent flagged NEW_TASK and start it through
 * ActivityLauncher. setWifiState also turns optimization back on after its notification has been
 * ignored five or more times.
 */
package com.special.wifi.route;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.base.application.BaseApplication;
import com.special.common.break_animation.ActivityLauncher;
import com.special.connector.wifi.IWifiProvider;
import com.special.utils.NetworkUtils;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.lib.antivirus.protection.RealTimeProtection;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestActivity;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestPortalActivity;

@Route(path = "/wifi/WiFiService")
public class WifiServiceImpl implements IWifiProvider {

    @Override
    public void init(Context context) {

    }

    @Override
    public void setWifiState(int enterType) {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            // Portal code 3 here, while connectWifi passes 3 plus its page type, so page type 1
            // gives 4.
            WifiSpeedTestPortalActivity.launch(BaseApplication.getAppContext(), 3);
            return;
        }

        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        Intent findBoostIntent = new Intent(BaseApplication.getAppContext(), WiFiBoostActivity.class);
        findBoostIntent.putExtra("need_boost", false);
        findBoostIntent.putExtra("from", 3);
        // The SSID is read with ContextHolder's context rather than the application context used
        // elsewhere in this method.
        String connectedSsid = WifiUtils.getConnectedSsid(ContextHolder.getContext());
        findBoostIntent.putExtra("ssid", connectedSsid);
        findBoostIntent.putExtra("enter_from", enterType);
        findBoostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(BaseApplication.getAppContext(), findBoostIntent);
        int count = WifiPrefs.getInstance().getWifiOptimizeNotifyIgnoreCount();
        // This check runs after the boost screen has been started. A stored count of 5 or more
        // calls applyProtection(true), which turns the optimize switch on, resets the count to 0
        // and enables the scan service.
        if (count >= 5) {
            RealTimeProtection.applyProtection(true);
        }
    }

    @Override
    public void connectWifi(int enterType, int pageType) {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            WifiSpeedTestPortalActivity.launch(BaseApplication.getAppContext(), 3 + pageType);
            return;
        }
        Intent intent = new Intent(BaseApplication.getAppContext(), WifiSpeedTestActivity.class);
        intent.putExtra("enter_from", enterType);
        intent.putExtra("page_type", pageType);
        intent.putExtra("need_boost", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(BaseApplication.getAppContext(), intent);
    }
}
