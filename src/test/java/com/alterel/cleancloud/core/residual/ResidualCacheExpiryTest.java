/*
 * Tests how long the residual query's cached cloud answers last, against a local stub server. Each
 * ask builds a fresh query, as a new process would, and the server's query counters show whether
 * an answer came from the cache or the cloud. Expiry is tested without waiting by rewriting the
 * time column of the cache databases directly. Before each test the server is started and a file
 * is planted under OldGame; afterwards the server is stopped.
 */
package com.alterel.cleancloud.core.residual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.CloudQuery;
import com.alterel.cleancloud.query.ChildResult;
import com.alterel.cleancloud.query.FileResult;
import com.alterel.cleancloud.query.ResidualResult;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import stubs.CleanCloudServer;

/**
 * The residual query keeps the cloud's answers in its caches: a folder's answer and a package's
 * folders hold for 7 days, "leaves nothing" for 2 days; past that the cloud is asked again, and
 * when it cannot be reached the stale answer stands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ResidualCacheExpiryTest {
    /**
     * One day in milliseconds, held as a long so that multiples such as 8 * DAY stay in long
     * arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Application app;
    private CleanCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = CleanTestEnv.setUp();
        server = CleanCloudServer.serve("cleancloud/cloud.json");
        CleanTestEnv.plant("OldGame/save.dat", 10);
    }

    @After
    public void tearDown() {
        CleanCloudServer.stop();
    }

    @Test
    public void packageAnswersExpireAfterTwoDaysForNothingAndSevenForFolders() throws Exception {
        ResidualResult leaves = askPackage("com.example.oldgame");
        assertEquals(3, leaves.status.queryResult);
        assertEquals("OldGame", ((ChildResult) leaves.status.dirs.get(0)).dir);
        // The package with a folder answers 3, the clean one 1; neither was cached yet, so both
        // reached the cloud.
        assertEquals(1, askPackage("com.example.clean").status.queryResult);
        assertEquals(2, server.getPkgQueries());

        // a new process: both come from the cache
        askPackage("com.example.oldgame");
        askPackage("com.example.clean");
        // Still two queries: both answers were read from the stored cache.
        assertEquals(2, server.getPkgQueries());

        // three days on: "leaves nothing" has expired, the folders have not
        age("residual_pkgcache.db", "pkgquery", 3 * DAY);
        // Three days is inside the folder answer's lifetime, so the count does not move, while the
        // clean package's shorter-lived answer has expired and costs a third query.
        assertEquals(3, askPackage("com.example.oldgame").status.queryResult);
        assertEquals(2, server.getPkgQueries());
        assertEquals(1, askPackage("com.example.clean").status.queryResult);
        assertEquals(3, server.getPkgQueries());

        // eight days on the folders are asked again
        age("residual_pkgcache.db", "pkgquery", 8 * DAY);
        assertEquals(3, askPackage("com.example.oldgame").status.queryResult);
        // Only the oldgame ask is counted here, making four.
        assertEquals(4, server.getPkgQueries());
    }

    @Test
    public void folderAnswersHoldSevenDaysAndStandWhenTheCloudIsGone() throws Exception {
        FileResult owner = askFolder("oldgame");
        assertEquals(2, owner.status.queryResult);
        assertTrue(owner.status.pkgs.contains("com.example.oldgame"));
        // The folder answer (2) names its owning package and took one directory query.
        assertEquals(1, server.getDirQueries());

        age("residual_dircache.db", "dirquery", 6 * DAY);
        FileResult cached = askFolder("oldgame");
        assertEquals(2, cached.status.queryResult);
        // Six days is inside the folder lifetime, so the cached answer, language name included, is
        // served without a new query.
        assertEquals("Old Game", cached.status.langInfo.name);
        assertEquals(1, server.getDirQueries());

        age("residual_dircache.db", "dirquery", 8 * DAY);
        assertEquals(2, askFolder("oldgame").status.queryResult);
        // At eight days the folder answer has expired and the cloud is asked again.
        assertEquals(2, server.getDirQueries());

        // expired, and the cloud cannot be reached: the cached owner is kept
        age("residual_dircache.db", "dirquery", 8 * DAY);
        // The server is stopped only after the rows are aged, so the expired row is still stored
        // when the query cannot reach the cloud; the ask must still succeed with the old owner.
        CleanCloudServer.stop();
        FileResult stale = askFolder("oldgame");
        assertEquals(0, stale.errorCode);
        assertEquals(2, stale.status.queryResult);
        assertTrue(stale.status.pkgs.contains("com.example.oldgame"));
    }

    /** one package question through a fresh query (as a new process would ask) */
    private ResidualResult askPackage(String pkg) {
        CloudQuery query = newQuery();
        try {
            // uninitialize in the finally block releases the query even when an assertion fails.
            ResidualResult result = query.queryResidualSync(pkg, false, 10000);
            assertNotNull(result);
            assertEquals(0, result.errorCode);
            return result;
        } finally {
            query.uninitialize();
        }
    }

    private FileResult askFolder(String dir) throws Exception {
        CloudQuery query = newQuery();
        final List<FileResult> answers = new ArrayList<FileResult>();
        try {
            // queryFiles answers asynchronously through notifyHandler; the assertion checks that
            // the request was accepted, and the list is locked because the callback may run on
            // another thread.
            assertTrue(query.queryFiles(Arrays.asList(dir), new FileListener() {
                @Override
                public void onStart(int requestId) {
                }

                @Override
                public void notifyHandler(int requestId, Collection results, boolean last) {
                    synchronized (answers) {
                        for (Object o : results) {
                            answers.add((FileResult) o);
                        }
                    }
                }

                @Override
                public void onProgress(int requestId, Collection results, int progressId) {
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            }, false, false));
            // Polls until the first answer arrives; only that first result is returned.
            CleanTestEnv.waitFor(() -> {
                synchronized (answers) {
                    return !answers.isEmpty();
                }
            });
            return answers.get(0);
        } finally {
            query.uninitialize();
        }
    }

    private CloudQuery newQuery() {
        // A new ResidualQueryImpl each time, rooted at external storage where the OldGame file was
        // planted.
        CloudQuery query = new ResidualQueryImpl(app, new CleanCloudConfig(app));
        query.initialize();
        query.setRootPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        return query;
    }

    /** moves the stored answers' time back by the given age */
    private void age(String db, String table, long age) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            // Only rows that have a time are changed, and all of them get the same timestamp, so
            // repeated calls do not accumulate age.
            database.execSQL("UPDATE " + table + " SET time = ? WHERE time IS NOT NULL",
                    new Object[]{System.currentTimeMillis() - age});
        } finally {
            database.close();
        }
    }
}
