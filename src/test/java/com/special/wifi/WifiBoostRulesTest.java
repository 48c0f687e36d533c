/*
 * Robolectric tests that run the real process scan and clean engines against a faked
 * running-process list and per-uid traffic counters set through UidTrafficShadow. setUp clears the
 * last boost and scan times and installs five running processes. Each test calls scan(), which
 * starts a ScanEngine and blocks on a latch until onFinished hands back the ResultSummary, and
 * byPackage then indexes its records by package name. The traffic tests set byte counts just
 * before calling WifiBoostUtils, so every delta against the snapshot is a known number. The clean
 * test keeps the summary from scan() and reads it again after the clean, so it checks that the
 * clean changes that same cached result.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.special.base.application.BaseApplication;
import com.special.wifi.common.boost.ScanFlags;
import com.special.wifi.common.boost.clean.CleanEngine;
import com.special.wifi.common.boost.clean.CleanParams;
import com.special.wifi.common.boost.scan.ResultSummary;
import com.special.wifi.common.boost.scan.ScanConfig;
import com.special.wifi.common.boost.scan.ScanResult2;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.scan.boost.engine.ScanEngine;
import com.special.wifi.common.scan.boost.engine.ScanOptions;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.network.TrafficSnapshot;
import com.special.wifi.lib.antivirus.scan.network.WifiBoostUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules of the Wi-Fi boost: which running apps the process scan offers and ticks, which of them
 * count as using the network since the last traffic snapshot, and what the boost stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = UidTrafficShadow.class)
public class WifiBoostRulesTest {

    /**
     * The application from WifiTestEnv.setUp. It is the context for both engines, and its own
     * package is one of the running processes.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = WifiTestEnv.setUp();
        // no boost or scan in the last 80 s: the scan runs afresh and offers every app
        WifiPrefs.getInstance().putLongValue("boost_last_clean_time", 0);
        WifiPrefs.getInstance().putLongValue("boost_last_scan_time", 0);
        // Three ordinary apps with uids 10050 to 10052, a media process under uid 1013, and this
        // app. The traffic tests address apps by these uids, so a changed uid here must be changed
        // in the setUidBytes calls too.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(WifiTestEnv.runningApp(app, "com.example.video", 10050, 700001));
        processes.add(WifiTestEnv.runningApp(app, "com.tencent.mm", 10051, 700002));
        processes.add(WifiTestEnv.runningApp(app, "com.example.weather", 10052, 700003));
        processes.add(WifiTestEnv.runningApp(app, "android.process.media", 1013, 700004));
        // The app's own process is listed so the first test can check that the scan never offers
        // it.
        processes.add(WifiTestEnv.runningApp(app, app.getPackageName(), app.getApplicationInfo().uid, 700005));
        // Setting the list on the ActivityManager shadow is what the process scan reads as the
        // running apps.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    @Test
    public void theScanOffersOtherAppsTicksThePlainOnesAndLeavesSystemAndKeptAppsAlone() throws Exception {
        // A package the scan left out maps to nothing, so get returns null for it.
        Map<String, ProcessRecord> records = byPackage(scan());

        assertFalse(records.containsKey(app.getPackageName()));
        // The plain video app is both offered and ticked.
        assertTrue(records.get("com.example.video").isEligible());
        // a messenger is offered unticked, a weather app and a system process are left out
        assertFalse(records.get("com.tencent.mm").ignored);
        assertFalse(records.get("com.tencent.mm").isEligible());
        assertTrue(records.get("com.example.weather").ignored);
        assertTrue(records.get("android.process.media").ignored);
    }

    @Test
    public void onlyAppsWithSixtyBytesOrMoreSinceTheSnapshotCountAsUsingTheNetwork() throws Exception {
        // The scan data is copied into an ArrayList, the list type handed to filterFastApps.
        ArrayList<ProcessRecord> running = new ArrayList<>(scan().getData());
        // The snapshot holds one byte total per package. The weather app and the system process
        // have no entry and so no baseline.
        TrafficSnapshot snapshot = TrafficSnapshot.fromJson(
                "{\"time\":1,\"data\":{\"com.example.video\":1000,\"com.tencent.mm\":500}}");
        // The two counts for a uid are summed and the snapshot value subtracted: 1040 + 20 − 1000
        // = 60 passes and 530 + 29 − 500 = 59 fails. So the bound is 60 inclusive.
        UidTrafficShadow.setUidBytes(10050, 1040, 20);  // 60 bytes since the snapshot
        UidTrafficShadow.setUidBytes(10051, 530, 29);   // 59 bytes since the snapshot

        List<String> fast = new ArrayList<>();
        for (ProcessRecord record : WifiBoostUtils.filterFastApps(running, snapshot)) {
            fast.add(record.getPackageName());
        }
        assertEquals(List.of("com.example.video"), fast);
        // With no snapshot, no app counts as using the network.
        assertTrue(WifiBoostUtils.filterFastApps(running, null).isEmpty());
    }

    @Test
    public void theExpectedSpeedUpIsTheTickedAppsShareOfTrafficSinceTheSnapshotBetweenFiveAndThirty() throws Exception {
        // This stored first snapshot is the baseline computeBoostScore measures against. Each app
        // starts at 1000 bytes.
        WifiPrefs.getInstance().putStringValue("first_snapshot",
                "{\"time\":1,\"data\":{\"com.example.video\":1000,\"com.tencent.mm\":1000}}");
        Map<String, ProcessRecord> records = byPackage(scan());
        // One ticked and one unticked record. Only the ticked app's traffic counts toward the
        // share, but both apps' traffic makes up the total: 100 / (100 + 9900) = 1 %.
        List<ProcessRecord> both = List.of(records.get("com.example.video"), records.get("com.tencent.mm"));

        // the ticked video app moved 100 bytes, the unticked messenger 9900: 1 %, raised to 5
        UidTrafficShadow.setUidBytes(10050, 1100, 0);
        UidTrafficShadow.setUidBytes(10051, 10900, 0);
        assertEquals(5, WifiBoostUtils.computeBoostScore(both));
        // 2000 of 4000 bytes: 50 %, capped at 30
        UidTrafficShadow.setUidBytes(10050, 3000, 0);
        UidTrafficShadow.setUidBytes(10051, 3000, 0);
        assertEquals(30, WifiBoostUtils.computeBoostScore(both));
        // no traffic at all: nothing to gain
        UidTrafficShadow.setUidBytes(10050, 1000, 0);
        UidTrafficShadow.setUidBytes(10051, 1000, 0);
        assertEquals(0, WifiBoostUtils.computeBoostScore(both));
    }

    @Test
    public void theBoostStopsTheChosenKillableAppsAndDropsThemFromTheCachedScan() throws Exception {
        // The summary is kept because the last assertions read the same object again after the
        // clean.
        ResultSummary scanned = scan();
        ProcessRecord video = byPackage(scanned).get("com.example.video");
        ProcessRecord system = byPackage(scanned).get("android.process.media");
        List<ProcessRecord> chosen = new ArrayList<>();
        chosen.add(video);
        chosen.add(system);
        // The status is changed on the same record the clean receives, after the scan, so the
        // clean engine sees it as a system app and passes it over.
        system.status = 4; // a system app

        // The mode picks process cleaning, and the selection is stored in extras under that same
        // mode key.
        CleanParams params = new CleanParams();
        params.mode = ScanFlags.FLAG_PROCESS;
        ScanResult2 selection = new ScanResult2();
        selection.items = chosen;
        params.extras.put(params.mode, selection);
        // The one-element array lets the anonymous listener hand its result out. The latch holds
        // the test until the asynchronous clean calls onFinish.
        final Object[] done = new Object[1];
        final CountDownLatch finished = new CountDownLatch(1);
        new CleanEngine(app, params).startClean(new CleanEngine.CleanListener() {
            @Override
            public void onStart(int size) {
            }

            @Override
            public void onProgress(int total, Object data) {
            }

            @Override
            public void onFinish(int total, Object data) {
                done[0] = data;
                finished.countDown();
            }
        });
        assertTrue(finished.await(10, TimeUnit.SECONDS));

        // Of the two chosen records, only the non-system one comes back as cleaned.
        List<ProcessRecord> cleaned = ((ResultSummary) done[0]).getData();
        assertEquals(1, cleaned.size());
        assertEquals("com.example.video", cleaned.get(0).getPackageName());
        // The ActivityManager shadow records the package last passed to killBackgroundProcesses,
        // which shows the video app was actually stopped.
        assertEquals("com.example.video",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // The cached scan result loses the stopped app and keeps the skipped system record.
        assertNull(byPackage(scanned).get("com.example.video"));
        assertTrue(byPackage(scanned).containsKey("android.process.media"));
    }

    /** The scan the boost page runs: the process scanner, with the result cache. */
    private ResultSummary scan() throws InterruptedException {
        // Process scanning is selected by key, and the ScanConfig must be put in extras under the
        // same key.
        ScanOptions options = new ScanOptions();
        options.key = ScanFlags.FLAG_PROCESS;
        ScanConfig config = new ScanConfig();
        config.finished = true;
        config.scanCache = true;
        options.extras.put(options.key, config);
        // Only onFinished matters here. It stores the summary and releases the latch; the other
        // callbacks are ignored.
        final ResultSummary[] result = new ResultSummary[1];
        final CountDownLatch finished = new CountDownLatch(1);
        new ScanEngine(app, options).startScan(new ScanEngine.ScanCallback() {
            @Override
            public void onStarted(int key) {
            }

            @Override
            public void onLoaded(int key, Object r) {
            }

            @Override
            public void onUpdated(int key, Object r) {
            }

            @Override
            public void onFinished(int key, Object r) {
                result[0] = (ResultSummary) r;
                finished.countDown();
            }
        });
        // If the scan does not finish within 10 s, the test fails here instead of returning a null
        // summary.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    /**
     * If two records share a package name, the later one overwrites the earlier.
     */
    private static Map<String, ProcessRecord> byPackage(ResultSummary summary) {
        Map<String, ProcessRecord> map = new HashMap<>();
        for (ProcessRecord record : summary.getData()) {
            map.put(record.getPackageName(), record);
        }
        return map;
    }
}
