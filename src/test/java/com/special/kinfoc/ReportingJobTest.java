/*
 * Each test resets the report client's static singletons in freshProcess, puts a ReportServer
 * behind the stub report host, and calls InfocReporter.init as setUp does. The tests then report
 * cm_feedback_stat rows and poll, with await, either the server's decoded packets or the urgent
 * and batch cache directories. Rows arrive by route: "c" for an immediate send, "bulk" for cache
 * and batch uploads, "tcp" for the socket. Connectivity is switched through the shadow
 * ConnectivityManager. Uploads run on other threads, so waiting uses real sleeps; the main looper
 * is advanced only for the delayed cache check.
 */
package com.special.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.cm.base.infoc.InfocManager;
import com.cm.base.infoc.base.MyJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import android.content.ContentValues;

import app.report.ipc.InfocClient;
import app.report.event.EventRecord;
import app.report.ipc.InfocHelper;
import app.report.ipc.ReportSerializer;
import app.report.security.crypto.CryptoHelper;
import app.report.util.ByteWriter;
import app.report.util.ConfigHelper;

import static app.report.upload.infoc.InfocReporter.instance;

import stubs.ReportServer;
import stubs.StubHosts;

/**
 * Report rows as the app makes them: InfocReporter.init as MainEntry calls it in the service
 * process, then InfocRecord.report(); the rows reach the stand-in report server as packets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportingJobTest {
    private Application app;
    private ReportServer server;
    /**
     * The active network as the test starts, kept so setOnline(true) can put it back after a
     * disconnected one replaced it.
     */
    private NetworkInfo online;

    /** A row of cm_feedback_stat, as FeedbackStat makes it. */
    private static void report(final boolean stat, final boolean immediate) {
        // The initializer block of this anonymous subclass runs in its constructor, so the stat
        // field and the immediate flag are set before report() sends the row.
        new InfocRecord("cm_feedback_stat") {
            {
                putBoolean("stat", stat);
                if (immediate) {
                    setImmediate();
                }
            }
        }.report();
    }

    /** One process per test: the report singletons start over, and the report host answers anew. */
    public static ReportServer freshProcess() throws Exception {
        // Without these resets, init would reuse the previous test's client, serializer, reporter
        // and cached prefix, and the rows would carry that state.
        InfocClient.instance = null;
        ReportSerializer.instance = null;
        instance = null; // the uploader's InfocReporter (app.report.upload.infoc)
        ByteWriter.cachedPrefix = null;
        InfocHelper.appContext = null;
        InfocHelper.uriPrefix = null;
        InfocHelper.listener = null;
        ConfigHelper.useProvider = false;
        ConfigHelper.sharedPrefs = null;
        InfocManager.autoStartEnabled = true;
        // The server decodes each packet with the format file from the app's assets and the
        // client's key, so it can check each row and keep a list of the packets it rejected.
        ReportServer server = new ReportServer(new File("src/main/assets/kfmt.dat"), CryptoHelper.KEY);
        StubHosts.serve("report.example", server);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = freshProcess();
        app = RuntimeEnvironment.getApplication();
        // Read before any test goes offline, so it is the connected network.
        online = ((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        InfocReporter.init(app, true, "prod_1", "chan_9");
    }

    @After
    public void tearDown() {
        StubHosts.remove("report.example");
    }

    private org.robolectric.shadows.ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE));
    }

    private void setOnline(boolean on) {
        connectivity().setActiveNetworkInfo(on ? online
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Up to 200 polls 50 ms apart, about 10 s of real time, then the test fails with the name of
     * what it waited for.
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private List<ReportServer.Packet> rows(String via) {
        List<ReportServer.Packet> rows = new ArrayList<>();
        for (ReportServer.Packet p : server.packets()) {
            // A null route counts rows of every route, which the drop test uses to prove nothing
            // was sent at all.
            if ("cm_feedback_stat".equals(p.table) && (via == null || via.equals(p.via))) {
                rows.add(p);
            }
        }
        return rows;
    }

    private File[] cached(String kind) {
        File[] files = InfocHelper.getInfocFile(app, kind).listFiles();
        // listFiles returns null when the directory does not exist, which here means nothing is
        // cached yet.
        return files == null ? new File[0] : files;
    }

    /** The cache check the connectivity receiver starts 20 s after the network comes back. */
    private void networkComesBack() {
        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 21 s of looper time passes the 20 s delay, so the posted cache check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    }

    @Test
    public void immediateRowReachesTheServerAsACheckedPacket() throws Exception {
        report(true, true);

        await("row at /c/v2/", () -> rows("c").size() == 1);
        ReportServer.Packet row = rows("c").get(0);
        // The boolean true arrives as the number 1.
        assertEquals(1L, row.fields.get("stat"));
        assertEquals(InfocClient.getInstance().sessionId, row.fields.get("sessionid"));
        assertEquals("prod_1", row.common.get("prodid"));
        assertEquals("chan_9", row.common.get("cn"));
        assertEquals(11, row.seq);
        assertTrue(server.rejected().toString(), server.rejected().isEmpty());
    }

    @Test
    public void rowsCarryTheDeviceUtcOffset() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The offset is taken when init runs, so the zone only has to be in place for init; it is
        // restored at once so other tests keep the JVM's default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // The process state is reset again so this init runs afresh under UTC+8 instead of
            // keeping setUp's clients.
            server = freshProcess();
            InfocReporter.init(app, true, "prod_1", "chan_9");
        } finally {
            TimeZone.setDefault(zone);
        }
        report(true, true);

        await("row at /c/v2/", () -> rows("c").size() == 1);
        // Asia/Shanghai is UTC+8 with no daylight saving, so the row carries 8.
        assertEquals(8L, rows("c").get(0).common.get("utc"));
    }

    @Test
    public void rowsCachedOfflineAreUploadedWhenTheNetworkComes() throws Exception {
        setOnline(false);
        report(true, true);
        report(false, false);
        // Offline, the immediate row falls back to the urgent cache and the ordinary row goes to
        // the batch cache, one file each.
        await("urgent and batch caches", () -> cached("urgent").length == 1 && cached("batch").length == 1);
        // A cache file name ends in its creation time and retry count; a new file has 0 retries.
        assertTrue(cached("urgent")[0].getName().matches("cm_feedback_stat_.*_\\d+_0\\.ich"));

        networkComesBack();

        await("both rows at /bulk/v2/", () -> rows("bulk").size() == 2);
        await("caches emptied", () -> cached("urgent").length == 0 && cached("batch").length == 0);
        assertTrue(server.rejected().toString(), server.rejected().isEmpty());
        // After the upload, a value for sactive_report_time can be read through the helper's
        // provider uri.
        assertTrue(InfocHelper.appContext.getContentResolver().getType(
                android.net.Uri.parse(InfocHelper.uriPrefix + "/long/sactive_report_time")) != null);
    }

    @Test
    public void scheduledJobUploadsTheCacheAndSchedulesItselfAgain() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 345 comes from init in setUp; it needs the device charging and idle.
        JobInfo job = scheduler.getPendingJob(345);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isRequireCharging() && job.isRequireDeviceIdle());
        setOnline(false);
        report(true, true);
        await("urgent cache", () -> cached("urgent").length == 1);
        setOnline(true);
        // Cancelling the job from init means the pending job checked at the end can only be the
        // one the service scheduled again.
        scheduler.cancelAll();

        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        // True from onStartJob means the work goes on off the main thread and the service will
        // call jobFinished itself.
        assertTrue(service.onStartJob(null));

        await("row at /bulk/v2/", () -> rows("bulk").size() == 1);
        await("job finished", () -> shadowOf(service).getIsJobFinished());
        // The service asked to be rescheduled when it finished.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        await("job scheduled again", () -> scheduler.getPendingJob(345) != null);
    }

    @Test
    public void rowTheServerCouldNotTakeIsRetriedUnderARaisedCount() throws Exception {
        // With no stub host the immediate send fails, so the row ends up in the urgent cache with
        // retry count 0.
        StubHosts.remove("report.example");
        report(true, true);
        await("urgent cache after the failed send", () -> cached("urgent").length == 1);
        assertTrue(cached("urgent")[0].getName().endsWith("_0.ich"));

        networkComesBack();
        // A failed upload raises the count in the file name from 0 to 1 and keeps the file.
        await("renamed after the failed upload", () -> cached("urgent").length == 1
                && cached("urgent")[0].getName().endsWith("_1.ich"));

        // The next check is started only after this one has ended, so that it is not skipped as
        // still running.
        await("first check over", () -> !InfocClient.getInstance().cacheCheckRunning);
        StubHosts.serve("report.example", server);
        // The next check is due ten minutes after the last one.
        InfocClient.getInstance().lastUrgentTime -= 11 * 60 * 1000L;
        // With the host back and the last check 11 minutes back, the second check uploads the row
        // and deletes its file.
        networkComesBack();
        await("row at /bulk/v2/", () -> rows("bulk").size() == 1);
        await("cache emptied", () -> cached("urgent").length == 0);
    }

    @Test
    public void cacheFilesPastThirtyDaysOrSevenRetriesAreDroppedUnsent() throws Exception {
        setOnline(false);
        for (int i = 0; i < 3; i++) {
            report(true, true);
        }
        await("three cached rows", () -> cached("urgent").length == 3);
        File[] files = cached("urgent");
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        // Aged as if written 31 and 8 days ago, and one failed seven times.
        rename(files[0], now - 31 * day, 0);
        rename(files[1], now - 8 * day, 0);
        rename(files[2], now, 7);

        networkComesBack();

        await("the 8-day-old row at /bulk/v2/", () -> rows("bulk").size() == 1);
        await("cache emptied", () -> cached("urgent").length == 0);
        // Counting every route proves the other two files were deleted, not sent some other way.
        assertEquals(1, rows(null).size());
    }

    private static void rename(File file, long createdAt, int retries) {
        // Rewrites the trailing creation time and retry count: with createdAt 5 and retries 7,
        // name_100_0.ich becomes name_5_7.ich.
        String name = file.getName().replaceAll("_\\d+_\\d+\\.ich$", "_" + createdAt + "_" + retries + ".ich");
        assertTrue(file.renameTo(new File(file.getParent(), name)));
    }

    @Test
    public void batchIsSentAtItsFirstRowThenEveryFiftyRowsOrTenMinutes() throws Exception {
        report(true, false);
        // An ordinary row is flushed at once when it is the first of the batch.
        await("first row flushed", () -> rows("bulk").size() == 1);

        for (int i = 0; i < 49; i++) {
            report(true, false);
        }
        // These 49 only reach the cache; the half-second pause shows no flush has started.
        await("49 rows cached", () -> cached("batch").length == 49);
        Thread.sleep(500);
        assertEquals(1, rows("bulk").size());

        // The 50th cached row sends all 50 in one go: 1 + 50 = 51 rows at the server.
        report(true, false);
        await("50 more rows flushed", () -> rows("bulk").size() == 51);

        report(false, false);
        // One row after a flush stays cached, and the pause shows it was not sent on its own.
        await("row cached", () -> cached("batch").length == 1);
        Thread.sleep(500);
        assertEquals(51, rows("bulk").size());
        // Moving the last batch time 11 minutes back makes the next row flush both cached rows: 51
        // + 2 = 53.
        InfocClient.getInstance().lastBatchTime -= 11 * 60 * 1000L;
        report(false, false);
        await("both rows flushed after ten minutes", () -> rows("bulk").size() == 53);
        // Passes only when the server rejected no packet.
        assertFalse(server.rejected().toString(), !server.rejected().isEmpty());
    }

    @Test
    public void encryptedRowGoesOverTheSocketToTheReportHost() throws Exception {
        // The server listens on port 6508, where the client sends encrypted rows.
        server.startSocket(6508);
        try {
            // Type 5 is the client's encrypted kind (no report class makes one yet).
            EventRecord record = new EventRecord();
            record.type = 5;
            record.name = "cm_feedback_stat";
            record.values = new ContentValues();
            record.values.put("stat", 1);
            // The record goes straight onto the client's message queue, because no InfocRecord
            // builds this type.
            InfocClient.getInstance().messageQueue.enqueue(record);

            await("row over TCP", () -> rows("tcp").size() == 1);
            assertEquals(1L, rows("tcp").get(0).fields.get("stat"));
            assertTrue(server.rejected().toString(), server.rejected().isEmpty());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
