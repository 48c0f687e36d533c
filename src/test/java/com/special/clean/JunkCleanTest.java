package com.special.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.special.base.application.BaseApplication;
import com.special.clean.bean.CacheItem;
import com.special.clean.bean.CacheScanner;
import com.special.clean.bean.CleanNoticationBean;
import com.special.clean.prescan.EventCenter;
import com.special.clean.prescan.PreScanService2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The clean page's engine: the scanning page binds the cleaner and waits for its five scans, the
 * list page unchecks rows, and the cleaning page deletes the checked paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class JunkCleanTest {

    private Application app;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
    }

    @Test
    public void cleaningDeletesTheCheckedRowsAndKeepsTheUnchecked() throws Exception {
        CleanTestEnv.install(app, "com.example.notes", "Notes");
        File cache = CleanTestEnv.plant("Android/data/com.example.notes/cache/a.bin", 1000);
        File leftover = CleanTestEnv.plant("Android/data/com.example.gone/files/b.bin", 2000);
        File ads = CleanTestEnv.plant("adcache/c.bin", 3000);
        File apk = CleanTestEnv.plant("Download/old.apk", 4000);
        File keep = CleanTestEnv.plant("Download/notes.txt", 10);

        final AtomicInteger finished = new AtomicInteger();
        EventCenter.getInstance().registerListener(EventCenter.EventType.TYPE_CLEAN_MASTER, new EventCenter.Listener() {
            @Override
            public void onNotification(EventCenter.EventType type, Object arg1, Object arg2) {
                if (((CleanNoticationBean) arg1).getEnabled()) {
                    finished.incrementAndGet();
                }
            }
        });
        PreScanService2 cleaner = PreScanService2.getInstance();
        cleaner.bindCleaner(app);
        CleanTestEnv.waitFor(() -> finished.get() >= 5);

        CacheScanner result = cleaner.getScanResult();
        assertEquals(1000 + 2000 + 3000 + 4000, result.getTotalbytes());
        // the user unchecks the ad folder row
        List<CacheItem> adRows = result.getGroups().get(2);
        assertEquals(1, adRows.size());
        result.changeChild(adRows.get(0).getCategory(), 2, 0);
        result.refreshStates(2);
        result.refreshAllItemSize();
        assertEquals(1000 + 2000 + 4000, result.countAllSize());

        cleaner.deleteAllFiles();
        CleanTestEnv.waitFor(() -> !apk.exists());

        assertFalse(cache.getParentFile().exists());
        assertFalse(leftover.getParentFile().getParentFile().exists());
        assertFalse(apk.exists());
        assertTrue(ads.exists());
        assertTrue(keep.exists());
    }
}
