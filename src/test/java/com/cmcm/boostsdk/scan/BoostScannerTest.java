/*
 * Tests the boost scan. setUp takes the application from CleanTestEnv; each test installs packages
 * and sets the running processes on the shadow ActivityManager. scan() runs a new BoostScanner
 * with a cloud query type and waits for the onUpdate call flagged FLAG_CACHE, whose AppItemState
 * items it keys by package name. The first test checks that processes are grouped by package, that
 * this app is left out, and that the checked state follows the system flag. The second serves a
 * rules file through PowerCloudServer and checks the MD5s asked and the cloud's reasons. It then
 * waits until the power-cloud cache holds two entries and scans again with query type 1.
 */
package com.cmcm.boostsdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.cmcm.boostsdk.app.api.EventCallback;
import com.cmcm.boostsdk.app.timing.AppItemState;
import com.cmcm.boostsdk.memory.CleanOptions;
import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.PowerCloudServer;

/**
 * The boost engine (BoostScanner down to BoostScanEngine) lists the packages behind the processes
 * the system reports, and decides which may be stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BoostScannerTest {

    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the packages installed below do not
        // carry over between tests.
        app = CleanTestEnv.setUp();
    }

    @Test
    public void scanListsTheRunningAppsAndChecksOnlyTheUserApps() throws Exception {
        CleanTestEnv.install(app, "com.example.music", "Music");
        CleanTestEnv.install(app, "com.example.maps", "Maps");
        // FLAG_SYSTEM marks the dialer as a preinstalled app, the one case that must come out
        // unchecked.
        CleanTestEnv.install(app, "com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // Five processes: two for the music app (its main process and ":player"), one each for
        // maps and the dialer, and one for this app itself.
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.music", 1201, "com.example.music"),
                process("com.example.music:player", 1202, "com.example.music"),
                process("com.example.maps", 1301, "com.example.maps"),
                process("com.example.dialer", 1401, "com.example.dialer"),
                process(app.getPackageName(), 1501, app.getPackageName())));

        // No cloud server runs in this test; it is called with cloud query type 0.
        Map<String, CleanOptions> byName = scan(0);
        // one entry a package (the music app's two processes together), this app left out
        assertEquals(new java.util.TreeSet<String>(Arrays.asList("com.example.music", "com.example.maps",
                "com.example.dialer")), new java.util.TreeSet<String>(byName.keySet()));
        assertEquals("Music", byName.get("com.example.music").getDisplayName());
        assertTrue(byName.get("com.example.music").isChecked());
        assertTrue(byName.get("com.example.maps").isChecked());
        // a preinstalled app is kept
        assertFalse(byName.get("com.example.dialer").isChecked());
    }

    /**
     * The power cloud's rules (asked with query type 2) keep the navigation app and set a clean
     * strategy for the player; the answers are cached, so a scan that may only use the cache
     * (type 1) keeps the navigation app too.
     */
    @Test
    public void theCloudPassAppliesThePowerCloudsRulesAndCachesThem() throws Exception {
        CleanTestEnv.install(app, "com.example.music", "Music");
        CleanTestEnv.install(app, "com.example.maps", "Maps");
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.music", 1201, "com.example.music"),
                process("com.example.maps", 1301, "com.example.maps")));
        // Stopped in finally, so a failing assertion does not leave the server running for later
        // tests.
        PowerCloudServer server = PowerCloudServer.serve("powercloud/rules.json");
        try {
            Map<String, CleanOptions> byName = scan(2);

            // The server is asked with the MD5 of each package name rather than the name, one per
            // scanned package.
            assertEquals(new java.util.TreeSet<String>(Arrays.asList(md5("com.example.music"), md5("com.example.maps"))),
                    new java.util.TreeSet<String>(server.getAskedMd5s()));
            CleanOptions maps = byName.get("com.example.maps");
            assertFalse(maps.isChecked());
            assertEquals("navigation", maps.getCloudCheckReason());
            // Compare with 13 below, the reason given for the same app when the rule comes from
            // the cache.
            assertEquals(12, maps.getCheckReason());
            CleanOptions music = byName.get("com.example.music");
            assertTrue(music.isChecked());
            assertEquals(2, music.getSource());
        } finally {
            // Stopped before the second scan, so only cached rules can affect it.
            PowerCloudServer.stop();
        }

        final ProcCloudCacheDB cache = ProcCloudCacheDB.getInst(app, "content://com.alterel.provider.database_cn/powercloud");
        // The cache is filled after the scan has reported, so the test polls until both packages'
        // entries are there.
        CleanTestEnv.waitFor(() -> cache.queryCache(null, false, true, null).size() == 2);
        // With type 1 and no server, maps can stay unchecked only through the cached rule.
        CleanOptions maps = scan(1).get("com.example.maps");
        assertFalse(maps.isChecked());
        // kept by the cached rule
        assertEquals(13, maps.getCheckReason());
    }

    /** Runs a scan with the given cloud query type and returns the finished items by package. */
    private Map<String, CleanOptions> scan(int cloudQueryType) throws Exception {
        // An AtomicReference so that a value set in the callback is seen by the thread that polls
        // it.
        final AtomicReference<AppItemState> finished = new AtomicReference<AppItemState>();
        BoostScanner scanner = new BoostScanner(app, cloudQueryType);
        scanner.startScan(0, new EventCallback() {
            @Override
            public void onStart(int flag) {
            }

            @Override
            public void onAdd(int flag, Object on) {
            }

            @Override
            public void onChange(int flag, Object on) {
            }

            @Override
            public void onUpdate(int flag, Object on) {
                // Other flags are ignored; only the FLAG_CACHE update carries the finished item
                // list.
                if (flag == ScanFlags.FLAG_CACHE) {
                    finished.set((AppItemState) on);
                }
            }
        });
        CleanTestEnv.waitFor(() -> finished.get() != null);
        Map<String, CleanOptions> byName = new HashMap<String, CleanOptions>();
        for (CleanOptions item : finished.get().getItems()) {
            // Keyed by getName; two items with the same name would overwrite each other, which is
            // why the first test checks one entry per package.
            byName.put(item.getName(), item);
        }
        return byName;
    }

    private static String md5(String text) {
        return com.alterel.utilext.Md5Util.getStringMd5(text);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, String pkg) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{pkg});
        // For example, pid 1201 gives uid 10101 and pid 1202 gives uid 10102, so each process gets
        // its own uid.
        info.uid = 10100 + pid % 100;
        // Every process is reported with the same importance, so importance does not separate the
        // cases under test.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        return info;
    }
}
