/*
 * Robolectric tests of WifiPermanentService. setUp resets process-wide singletons through
 * newProcess, then initializes MMKV and ARouter. The battery test runs the service with the start
 * intent MainEntry uses, sends battery broadcasts, and reads the stored values from AppPrefs. It
 * sends one more broadcast after destroy to show the service stops listening. The report test
 * starts a fresh reporting process through ReportingJobTest. It creates the service and waits for
 * the device row the service reports. await pumps the main looper and sleeps between checks
 * because the service's work crosses threads.
 */
package com.special.base.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.common.broadcast.CMBroadcastManager;
import com.special.common.prefs.AppPrefs;
import com.special.common.screen.ScreenStateWatcher;
import com.special.common.stats.DeviceInfoReporter;
import com.special.kinfoc.InfocReporter;
import com.special.kinfoc.ReportingJobTest;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.ReportServer;
import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiPermanentServiceTest {

    private BaseApplication app;

    @Before
    public void setUp() {
        // The application is a BaseApplication, set by @Config; the cast lets newProcess reset its
        // static context.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        newProcess(app);
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
    }

    /**
     * Up to 100 rounds of idle plus a 20 ms sleep, about two seconds of real time, before the wait
     * fails.
     */
    private static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** A fresh process: the process-wide singletons that hold the application start over. */
    static void newProcess(BaseApplication app) {
        ReflectionHelpers.setStaticField(BaseApplication.class, "appContext", app);
        ReflectionHelpers.setStaticField(CMBroadcastManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenStateWatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceInfoReporter.class, "reportTimer", null);
    }

    @Test
    public void thePermanentServiceKeepsTheBatteryStateInThePrefs() throws Exception {
        // Zeroing both values makes the checks below pass only through the broadcast.
        AppPrefs.getInstance().setCurrentBatteryPercentage(0);
        AppPrefs.getInstance().setCurrentBatteryVoltage(0);

        // as MainEntry.startWifiService starts it
        Intent start = new Intent(app, WifiPermanentService.class).putExtra("key_service_type", 1);
        // create() then startCommand(0, 1) runs the service as started, not just created, with the
        // start intent's service type 1.
        ServiceController<WifiPermanentService> service = Robolectric.buildService(WifiPermanentService.class, start).create().startCommand(0, 1);

        // Level 37 on scale 50 is 37 * 100 / 50 = 74 percent, the value awaited below; the voltage
        // is stored as given.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        app.sendBroadcast(battery);

        await("battery in prefs", () -> AppPrefs.getInstance().getCurrentBatteryPercentage() == 74);
        assertEquals(4100, AppPrefs.getInstance().getCurrentBatteryVoltage());

        // After destroy, the broadcast below uses level 10, which would store 20 percent; the
        // value must stay 74, so the service stops handling battery changes once destroyed.
        service.destroy();
        app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 10));
        shadowOf(Looper.getMainLooper()).idle();
        // The real-time pause gives any background work time to finish before the unchanged value
        // is checked.
        Thread.sleep(100);
        assertEquals(74, AppPrefs.getInstance().getCurrentBatteryPercentage());
    }

    @Test
    public void thePermanentServiceReportsAPhoneWithoutAVendorUiAsAndroid() throws Exception {
        // The returned server collects the reporter's packets; its host is removed in the finally
        // block whether or not the test passes.
        ReportServer server = ReportingJobTest.freshProcess();
        try {
            InfocReporter.init(app, true, "128", "201001");
            // Only create() runs here; the device row must be reported during creation.
            Robolectric.buildService(WifiPermanentService.class).create();

            List<ReportServer.Packet> rows = new ArrayList<>();
            ReportingJobTest.await("device row", () -> {
                // Only packets of the cm_act_srv_1 table are kept; each poll adds the matches
                // found so far.
                server.packets().stream().filter(p -> "cm_act_srv_1".equals(p.table)).forEach(rows::add);
                return !rows.isEmpty();
            });
            // With no vendor UI on the device, the row's UI type is "android" and its UI version
            // is the Android release.
            assertEquals("android", rows.get(0).fields.get("type_ui"));
            assertEquals(Build.VERSION.RELEASE, rows.get(0).fields.get("version_ui"));
        } finally {
            StubHosts.remove("report.example");
        }
    }
}
