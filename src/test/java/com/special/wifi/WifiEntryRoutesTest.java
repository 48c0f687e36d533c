package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.connector.wifi.IWifiProvider;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestActivity;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestPortalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How the rest of the program reaches the Wi-Fi screens: the speed-up route of the guide dialog and
 * the home card, and the Wi-Fi provider the home screen looks up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiEntryRoutesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = WifiTestEnv.setUp();
    }

    @Test
    public void theSpeedUpRouteOpensTheSpeedTestThatEndsOnTheBoost() {
        ARouter.getInstance().build("/wifi/WifiSpeedTestPortalActivity").withInt("enter_from", 7).navigation(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiSpeedTestPortalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("enter_from", 0));
        // no page type: the speed test's default, which goes on to the Wi-Fi boost
        assertFalse(started.hasExtra("page_type"));
    }

    @Test
    public void theWifiProviderOpensTheSpeedTestOnlineTheBoostAndThePortalOffline() {
        WifiTestEnv.connectWifi(app);
        IWifiProvider wifi = (IWifiProvider) ARouter.getInstance().build("/wifi/WiFiService").navigation();

        wifi.connectWifi(5, 1);
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiSpeedTestActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(1, check.getIntExtra("page_type", 0));
        assertEquals(5, check.getIntExtra("enter_from", 0));

        wifi.setWifiState(5);
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(WiFiBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertFalse(boost.getBooleanExtra("need_boost", true));

        // without a network the portal opens, its source offset by the page type
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        wifi.connectWifi(5, 2);
        Intent portal = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiSpeedTestPortalActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals(5, portal.getIntExtra("enter_from", 0));
    }
}
