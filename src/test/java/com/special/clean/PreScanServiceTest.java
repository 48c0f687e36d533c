/*
 * Checks the pre-scan that feeds the home header's junk size. It runs in Robolectric with
 * BaseApplication and a local clean-cloud server that setUp makes reachable over HTTPS alone. The
 * first test plants files in fake storage and calls cleanJunk on the /clean/service provider. It
 * then runs the started PreScanService by hand, waits for the last-scan time to be stored, and
 * reads the total and the grouped rows from the shared PreScanService2 result. The second test
 * drives the permission and six-hour gate of cleanJunk and the stop action that scanJunk sends.
 */
package com.special.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.keniu.security.core.CleanerEngine;
import com.special.base.application.BaseApplication;
import com.special.clean.bean.CacheItem;
import com.special.clean.bean.CacheScanner;
import com.special.clean.prescan.CleanPrefs;
import com.special.clean.prescan.PreScanService2;
import com.special.connector.clean.ICleanProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.CleanCloudServer;
import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PreScanServiceTest {

    private Application app;

    /**
     * Each test starts from fresh clean state. The update host hands only HTTPS exchanges to the
     * cloud server; a plain HTTP request gets a 404 with no body (length -1) and is closed. So the
     * update check in the first test can fetch rule data only over HTTPS.
     */
    @Before
    public void setUp() throws Exception {
        app = CleanTestEnv.setUp();
        // the rule data is served over HTTPS alone
        CleanCloudServer server = CleanCloudServer.serve("cleancloud/cloud.json");
        StubHosts.serve(CleanCloudServer.UPDATE_HOST, exchange -> {
            if (exchange instanceof HttpsExchange) {
                server.handle(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
    }

    /**
     * Stops the cloud server that setUp started, so every test ends with no server left serving.
     */
    @After
    public void tearDown() {
        CleanCloudServer.stop();
    }

    /**
     * The home header's junk size: cleanJunk starts the pre-scan service, which binds the clean
     * engine, runs its five scans over the storage and stores the size found.
     */
    @Test
    public void preScanFindsThePlantedJunkAndStoresItsSize() throws Exception {
        CleanTestEnv.install(app, "com.example.notes", "Notes");
        File cache = CleanTestEnv.plant("Android/data/com.example.notes/cache/a.bin", 1000);
        File cloudCache = CleanTestEnv.plant("NotesApp/thumbs/t.bin", 500);
        File cloudTmp = CleanTestEnv.plant("NotesApp/tmp_12/x.bin", 300);
        // This tmp folder is planted but left out of the expected rows, so its 50 bytes are
        // missing from the total below.
        CleanTestEnv.plant("NotesApp/tmp_keep/y.bin", 50);
        File appLeftover = CleanTestEnv.plant("Android/data/com.example.gone/files/b.bin", 2000);
        // The expected rows count this as residue under the name Old Game.
        File cloudLeftover = CleanTestEnv.plant("OldGame/save.dat", 700);
        File ads = CleanTestEnv.plant("adcache/c.bin", 3000);
        File apk = CleanTestEnv.plant("Download/old.apk", 4000);

        // The result object is fetched before the scan and read after it, so the test relies on
        // the scan filling this same instance.
        ICleanProvider provider = (ICleanProvider) ARouter.getInstance().build("/clean/service").navigation();
        CacheScanner result = PreScanService2.getInstance().getScanResult();
        provider.cleanJunk(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.special.clean.START_SCANNING", start.getAction());
        // Robolectric only records started services, so the test builds PreScanService from the
        // captured intent and calls create and startCommand itself.
        Robolectric.buildService(PreScanService.class, start).create().startCommand(0, 1);

        // The scan finishes asynchronously; a positive last pre-clean time is the sign that its
        // results were stored.
        CleanTestEnv.waitFor(() -> CleanPrefs.getInstance().getPreCleanLastTime() > 0);

        // Total 11500 bytes: every planted file except the 50-byte tmp_keep file.
        assertEquals(1000 + 500 + 300 + 2000 + 700 + 3000 + 4000, provider.getJunkSize());
        // cache (a row a folder, named by its app and path), residue, ad folders and APK files,
        // each row with the path it deletes
        String notes = cache.getParent(), thumbs = cloudCache.getParent(), tmp = cloudTmp.getParent();
        assertEquals("[Notes " + notes + " " + notes + " 1000, Notes " + thumbs + " " + thumbs + " 500, Notes "
                + tmp + " " + tmp + " 300]", rows(result, 0));
        // The app residue row's path is the whole data folder of the missing package, one level
        // above the folder the planted file sits in.
        assertEquals("[Old Game " + cloudLeftover.getParent() + " 700, com.example.gone "
                + appLeftover.getParentFile().getParent() + " 2000]", rows(result, 1));
        assertEquals("[Ad cache " + ads.getParent() + " 3000]", rows(result, 2));
        // An APK row's path is the file itself, not its folder.
        assertEquals("[old " + apk + " 4000]", rows(result, 3));
        // the fifth finished scan stops the service
        assertTrue(startedActions().contains("com.special.clean.STOP_SCANNING"));
        // and the update check fetched the newer rule data
        CleanTestEnv.waitFor(() -> "2".equals(CleanerEngine.getInstance().getDataVersion()));
    }

    /**
     * With the storage permission denied, cleanJunk starts the scan only when the last one is more
     * than six hours old. A last scan 5 hours back starts nothing; 7 hours back sends
     * START_SCANNING.
     */
    @Test
    public void withoutThePermissionTheServiceStartsOnlySixHoursAfterTheLastScan() {
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ICleanProvider provider = (ICleanProvider) ARouter.getInstance().build("/clean/service").navigation();

        CleanPrefs.getInstance().setPreCleanLastTime(System.currentTimeMillis() - 5 * 3600 * 1000L);
        provider.cleanJunk(app);
        // getNextStartedService returns null when no service start was recorded.
        assertEquals(null, shadowOf(app).getNextStartedService());

        CleanPrefs.getInstance().setPreCleanLastTime(System.currentTimeMillis() - 7 * 3600 * 1000L);
        provider.cleanJunk(app);
        assertEquals("com.special.clean.START_SCANNING", shadowOf(app).getNextStartedService().getAction());

        // In this state scanJunk sends the STOP_SCANNING action.
        provider.scanJunk(app);
        assertEquals("com.special.clean.STOP_SCANNING", shadowOf(app).getNextStartedService().getAction());
    }

    /**
     * Collects the actions of the service starts Robolectric still holds, used to find the stop
     * that the fifth finished scan sends.
     */
    private List<String> startedActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Renders one group of the scan result as "name path size" strings. The tests use 0 for cache,
     * 1 for residue, 2 for ad folders and 3 for APK files. The strings are sorted, so the scan's
     * row order does not affect the comparison.
     */
    private static String rows(CacheScanner result, int group) {
        List<String> rows = new ArrayList<String>();
        for (CacheItem item : result.getGroups().get(group)) {
            rows.add(item.getName() + " " + item.getGroup() + " " + item.getSize());
        }
        java.util.Collections.sort(rows);
        return rows.toString();
    }
}
