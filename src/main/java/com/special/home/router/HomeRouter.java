package com.special.home.router;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.clean.ICleanProvider;
import com.special.connector.wifi.IWifiProvider;

/**
 * Opens the features that the home header, the header row and the cards lead to, by their
 * ARouter routes. A feature whose route is not registered is skipped: navigation() then finds
 * nothing and the provider lookups return null.
 */
public class HomeRouter {

    /**
     * enter_from value the Wi-Fi pages receive when they are opened from home.
     */
    private static final int ENTER_FROM_HOME = 1;
    /**
     * page_type values of the Wi-Fi check page: 1 safety check, 2 speed test.
     */
    private static final int PAGE_TYPE_SAFETY_CHECK = 1;
    private static final int PAGE_TYPE_SPEED_TEST = 2;

    private static final HomeRouter INSTANCE = new HomeRouter();

    private HomeRouter() {
    }

    public static HomeRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Wi-Fi header button: the Wi-Fi boost scan.
     */
    public void startWifiScan() {
        IWifiProvider provider = getWifiProvider();
        if (provider != null) {
            provider.setWifiState(ENTER_FROM_HOME);
        }
    }

    /**
     * Header row "speed test".
     */
    public void showWifiOptimize() {
        IWifiProvider provider = getWifiProvider();
        if (provider != null) {
            provider.connectWifi(ENTER_FROM_HOME, PAGE_TYPE_SPEED_TEST);
        }
    }

    /**
     * Header row "safety check".
     */
    public void showWifiSecurity() {
        IWifiProvider provider = getWifiProvider();
        if (provider != null) {
            provider.connectWifi(ENTER_FROM_HOME, PAGE_TYPE_SAFETY_CHECK);
        }
    }

    /**
     * Stops the background junk pre-scan; the clean page opened next runs its own scan.
     */
    public void scanGarbage(Context context) {
        ICleanProvider provider = (ICleanProvider) ARouter.getInstance().build("/clean/service").navigation();
        if (provider != null) {
            provider.scanJunk(context);
        }
    }

    public void openCleanGarbage() {
        ARouter.getInstance().build("/clean/CleanGarbageActivity").navigation();
    }

    public void openPrivacyCheck() {
        ARouter.getInstance().build("/privacysecurity/PrivacySecurityCheckActivity").navigation();
    }

    public void openSpeedTestPortal() {
        ARouter.getInstance().build("/wifi/WifiSpeedTestPortalActivity")
                .withInt("enter_from", ENTER_FROM_HOME)
                .navigation();
    }

    public void openPictureRecovery() {
        ARouter.getInstance().build("/picturerecovery/PictureRecoveryHomeActivity").navigation();
    }

    public void openAccountDetect() {
        ARouter.getInstance().build("/accountdetect/DetectMainActivity").navigation();
    }

    private IWifiProvider getWifiProvider() {
        return (IWifiProvider) ARouter.getInstance().build("/wifi/WiFiService").navigation();
    }
}
