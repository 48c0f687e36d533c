/*
 * A Robolectric test of the snapshot cycle behind the boost. setUp clears the stored snapshot,
 * connects Wi-Fi, lets frames follow the clock, and installs three running apps with known byte
 * counts. The test opens the boost, advances time until the capture-service intent shows up among
 * the started services, and then runs WifiBoostSnapshotIntentService itself with that intent,
 * because Robolectric only records started services. After new byte counts and a reset of the scan
 * and leave times, a second boost's list is compared with the expected app.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.special.base.application.BaseApplication;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.network.wifi.WifiBoostSnapshotIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic snapshot the Wi-Fi boost ranks apps by is taken by the program itself: the first boost
 * finds none and starts the capture service, and the next boost lists the apps that used the network
 * since.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = UidTrafficShadow.class)
public class WifiBoostSnapshotTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = WifiTestEnv.setUp();
        WifiTestEnv.framesFollowTheClock();
        WifiTestEnv.connectWifi(app);
        // An empty string is how "no snapshot stored" is set up, so the first boost has to request
        // one.
        WifiPrefs.getInstance().putStringValue("first_snapshot", "");
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(WifiTestEnv.runningApp(app, "com.example.video", 10050, 700101));
        processes.add(WifiTestEnv.runningApp(app, "com.example.notes", 10053, 700102));
        processes.add(WifiTestEnv.runningApp(app, "com.example.calculator", 10054, 700103));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        UidTrafficShadow.setUidBytes(10050, 1000, 0);
        UidTrafficShadow.setUidBytes(10053, 1000, 0);
        // The calculator starts at 100 bytes, not 1000, so its snapshot entry can be told apart
        // from the others.
        UidTrafficShadow.setUidBytes(10054, 100, 0);
    }

    @Test
    public void theBoostListsTheAppsUsingTheNetworkSinceTheSnapshotTheProgramTook() throws Exception {
        ActivityController<WiFiBoostActivity> first = WiFiBoostActivityTest.openBoost(app);
        Intent capture = null;
        // Up to 300 steps of 100 ms, that is 30 s of simulated time, are allowed for the capture
        // request.
        for (int i = 0; i < 300 && capture == null; i++) {
            WifiTestEnv.run(100);
            capture = nextCapture();
        }
        assertNotNull("the boost starts the snapshot capture when none is stored", capture);
        // The first boost is torn down before the capture runs, so the second open starts fresh.
        first.pause().stop().destroy();

        Robolectric.buildIntentService(WifiBoostSnapshotIntentService.class, capture).create().handleIntent();
        assertTrue(WifiPrefs.getInstance().getFirstSnapshot().contains("\"com.example.video\":1000"));
        assertTrue(WifiPrefs.getInstance().getFirstSnapshot().contains("\"com.example.calculator\":100"));

        // since the snapshot the video app moved 5 KB, the notes app 10 bytes, the calculator nothing
        UidTrafficShadow.setUidBytes(10050, 5000, 1000);
        UidTrafficShadow.setUidBytes(10053, 1005, 5);
        // Clearing both times makes the second open scan again instead of reusing the first visit.
        WifiPrefs.getInstance().putLongValue("boost_last_scan_time", 0);
        WifiPrefs.getInstance().putLongValue("wifi_boost_leave_time", 0);
        WiFiBoostActivity activity = WiFiBoostActivityTest.openBoost(app).get();
        assertEquals(List.of("com.example.video"), WiFiBoostActivityTest.listedApps(activity));
    }

    private Intent nextCapture() {
        // getNextStartedService consumes each intent, so any other service started before the
        // capture is dropped from the queue.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (WifiBoostSnapshotIntentService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
