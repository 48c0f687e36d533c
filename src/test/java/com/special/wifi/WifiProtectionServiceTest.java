package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alterel.wifi.R;
import com.special.base.application.BaseApplication;
import com.special.home.router.HomeRouter;
import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.common.wifi.state.InvokerDispatcher;
import com.special.wifi.common.wifi.state.WifiListeners;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.boot.AntivirusBootstrap;
import com.special.wifi.lib.antivirus.protection.RealTimeProtection;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiAssistantSettingActivity;
import com.special.wifi.lib.antivirus.scan.reset.ScanReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The Wi-Fi protection service behind ScanServiceProxy: the Wi-Fi screens bring it up as they open,
 * and what the screens report reaches its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiProtectionServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = WifiTestEnv.setUp();
        WifiTestEnv.framesFollowTheClock();
        WifiTestEnv.connectWifi(app);
        WifiPrefs.getInstance().setWifiOptimizeSwitch(true);
        // the dispatcher is process-wide: start from a process in which no Wi-Fi screen has run yet
        Field invokers = InvokerDispatcher.class.getDeclaredField("invokers");
        invokers.setAccessible(true);
        ((Map<?, ?>) invokers.get(null)).clear();
    }

    @Test
    public void theSpeedOptimizeToggleReachesTheServiceTheWifiScreensStart() {
        assertFalse(ScanServiceProxy.isInitialized());

        // the home Wi-Fi button opens the boost, which starts the service
        HomeRouter.getInstance().startWifiScan();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(WiFiBoostActivity.class.getName(), boost.getComponent().getClassName());
        Robolectric.buildActivity(WiFiBoostActivity.class, boost).setup();
        assertTrue(ScanServiceProxy.isInitialized());
        assertTrue("the service takes the stored switch", ScanServiceProxy.isEnabled());

        WifiAssistantSettingActivity settings = Robolectric.buildActivity(WifiAssistantSettingActivity.class).setup().get();
        settings.findViewById(R.id.speed_optimize_item).performClick();
        assertFalse(ScanServiceProxy.isEnabled());
        assertFalse(WifiPrefs.getInstance().isWifiOptimizeSwitchOn());
        settings.findViewById(R.id.switch_wifi_speed_optimize_toggle_layout).performClick();
        assertTrue(ScanServiceProxy.isEnabled());
    }

    @Test
    public void theProtectionRunsOnlyWhileStartedSwitchedOnAndNoWifiScreenHoldsIt() throws Exception {
        AntivirusBootstrap.start();
        WifiListeners.StateListener state = ScanServiceProxy.getService().getStateListener();

        // a Wi-Fi screen suspends it as the screen is created, and lets it go when the screen stops
        ActivityController<WifiAssistantSettingActivity> screen = Robolectric.buildActivity(WifiAssistantSettingActivity.class).create();
        for (int i = 0; i < 100 && state.isActive(); i++) {
            Thread.sleep(20);
        }
        assertFalse(state.isActive());
        screen.start().resume().pause().stop();
        assertTrue(state.isActive());

        // a new scan stops it until the next screen starts it again
        ScanReset.resetScan();
        assertFalse(state.isActive());
        AntivirusBootstrap.start();
        assertTrue(state.isActive());

        // switched off, it stays off until the stored switch is on again and a Wi-Fi screen starts
        RealTimeProtection.applyProtection(false);
        assertFalse(state.isActive());
        WifiPrefs.getInstance().setWifiOptimizeSwitch(true);
        assertFalse(ScanServiceProxy.isEnabled());
        screen.restart();
        assertTrue(ScanServiceProxy.isEnabled());
        assertTrue(state.isActive());
    }
}
