/*
 * Each test clears the DownloadManager singleton, initialises it with the test application, and
 * serves 200 KiB of seeded random bytes as game.zip from a FileHostServer registered for
 * apk.example. Most tests then add a download, use runStartedService to hand the provider's
 * startService request to one DownloadService controller, and poll the row with awaitRow while
 * idling the main looper. The last test only writes statuses straight into the database to check
 * how they map to states. tearDown stops the ad SDK, removes the host, destroys the service if one
 * was built and joins leftover download threads, in that order.
 */
package com.cmcm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.download.DownloadHelper;
import com.cmcm.ad.download.DownloadProgress;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.framework.DownloadDb;
import com.cmcm.download.framework.DownloadRequest;
import com.cmcm.download.framework.DownloadService;
import com.cmcm.download.framework.DownloadThread;
import com.cmcm.download.model.DownloadState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import stubs.FileHostServer;
import stubs.StubHosts;

/**
 * Downloads as the ad code starts them: DownloadManager (initialised as DownloadHelper.init does)
 * adds a row through the provider, the provider starts DownloadService, whose DownloadThread fetches
 * the file from the stand-in file host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadJobTest {
    /**
     * Each test gets its own temporary directory, so the files served by the host do not carry
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private FileHostServer host;
    /**
     * The bytes come from a Random seeded with 7, so every run serves the same file, and each
     * downloaded file is compared with this array byte for byte.
     */
    private byte[] content;
    /**
     * This is built on the first runStartedService call and reused for later starts in the same
     * test; it stays null in tests that never run the service.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        // This clears the singleton before init, so the manager does not keep the application or
        // state of an earlier test.
        newDownloadManager();
        app = RuntimeEnvironment.getApplication();
        DownloadManager.getInstance().init(app, app.getPackageName());
        content = new byte[200 * 1024];
        new Random(7).nextBytes(content);
        File folder = tmp.newFolder("files");
        Files.write(new File(folder, "game.zip").toPath(), content);
        // Requests to apk.example are answered from this folder, so /dl/game.zip returns content,
        // while gone.zip is never written and is missing.
        host = new FileHostServer(folder);
        StubHosts.serve("apk.example", host);
    }

    /** A DownloadManager not yet initialised, as in a fresh process. */
    private static void newDownloadManager() throws Exception {
        // Reflection sets the private static sInstance field to null.
        Field instance = DownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // This runs after every test, including the ones that never start the ad SDK.
        AdTestSupport.stopAdSdk();
        StubHosts.remove("apk.example");
        // The service is null when no test step ran it, as in the status-mapping test.
        if (service != null) {
            service.destroy();
        }
        // The next test's provider would answer this test's threads: let them end first.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof DownloadThread || "cm_download_service".equals(t.getName())) {
                // Each join waits at most 5 s, so a stuck thread slows tearDown but cannot hang
                // it.
                t.join(5000);
            }
        }
    }

    /** Runs the service the way the system would for the start the provider asked for. */
    private void runStartedService() {
        // This takes the oldest startService intent that Robolectric recorded, and fails if the
        // provider never asked for the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("DownloadService was not started", started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, started).create();
        }
        // startCommand with flags 0 and start id 1 calls onStartCommand the way the system would.
        service.withIntent(started).startCommand(0, 1);
        // Draining the queue means the next getNextStartedService call only sees starts made after
        // this run, such as the one sent by the retry alarm.
        while (shadowOf(app).getNextStartedService() != null) {
            // later starts ask for the same scan
        }
    }

    /**
     * For example, awaitState(uri, 3) returns the row once the download has finished, which is the
     * point at which its file is read back whole.
     */
    private DownloadState awaitState(Uri uri, int state) throws InterruptedException {
        return awaitRow(uri, "state " + state, row -> row.getState() == state);
    }

    /** Polls the row (running the main looper) until reached holds, for up to 15 s. */
    private DownloadState awaitRow(Uri uri, String what, Predicate<DownloadState> reached) throws InterruptedException {
        DownloadState current = null;
        // 300 rounds with a 50 ms sleep give the 15 s limit, and each round idles the main looper
        // first so that posted callbacks run before the row is read.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            current = DownloadDb.queryOne(app, uri, false);
            // queryOne may return null before the row is visible, and a null row just keeps
            // polling.
            if (current != null && reached.test(current)) {
                return current;
            }
            Thread.sleep(50);
        }
        // The message includes the last row read, or null if no row was ever found.
        throw new AssertionError(what + " not reached: " + current);
    }

    @Test
    public void enqueuedDownloadRunsToCompletionShowsInTheProviderAndNotifies() throws Exception {
        // A copy-on-write list is used because listener calls can arrive from the download thread
        // while the test reads the list.
        final List<DownloadState> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.sleep(200);
        // The listener is registered before addDownload so that no state change of this download
        // is missed.
        DownloadManager.getInstance().addDownloadListener(seen::add);
        Uri uri = DownloadManager.getInstance().addDownload(
                new DownloadRequest("http://apk.example/dl/game.zip").setOnlyWifi(false).setVisible(true)
                        .setHint("game.zip").setExtra("{\"title\":\"Game\",\"pkg_name\":\"com.example.game\"}"),
                null);
        assertNotNull(uri);
        // The provider's insert only asks for the service to start, and this call actually runs
        // it.
        runStartedService();

        DownloadState done = awaitState(uri, 3);
        assertArrayEquals(content, Files.readAllBytes(new File(done.getPath()).toPath()));
        assertEquals(content.length, done.getTotalBytes());
        // The pkg_name from the extra JSON comes back as the row's file key.
        assertEquals("com.example.game", done.getFileKey());
        List<DownloadState> all = DownloadDb.queryAll(app);
        assertEquals(1, all.size());
        // For a finished row, attempts holds the raw status 200.
        assertEquals(200, all.get(0).attempts);
        // The listener can lag behind the database, so this waits up to 100 rounds of 20 ms for
        // its latest state to reach 3.
        for (int i = 0; i < 100 && (seen.isEmpty() || seen.get(seen.size() - 1).getState() != 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, seen.get(seen.size() - 1).getState());

        // The result notification (id = row id); a tap opens the file.
        Thread.sleep(300);
        // ContentUris.parseId reads the uri's last path segment, so a uri ending in /12 gives
        // notification id 12.
        int id = (int) ContentUris.parseId(uri);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(id);
        assertNotNull("no notification", shown);
        assertEquals("Download complete", shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the tap and idling the looper should start a VIEW activity for the file and
        // cancel the notification, which the next lines check.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(done.getPath())), view.getData());
        assertEquals(null, shadowOf(nm).getNotification(id));
    }

    /** Starts an app's download as the ad code's download buttons do; a Wi-Fi-only one waits off Wi-Fi. */
    private static Uri startAppDownload(String pkg, String name, boolean onlyWifi) {
        // The task starts with DownloadState(0), startDownload stores the new row's uri in it, and
        // that uri is returned.
        DownloadProgress task = new DownloadProgress();
        task.setTask(new com.cmcm.ad.download.DownloadState(0));
        DownloadHelper.getInstance().startDownload(task, "posid", pkg, "http://apk.example/dl/" + name, name,
                null, "", onlyWifi, true);
        return task.getTask().getUri();
    }

    @Test
    public void whenOneOfTwoAppDownloadsEndsTheOtherStaysInTheDownloadingNotification() throws Exception {
        // the ad downloads as MainEntry starts them, whose observer posts the app-download notifications
        newDownloadManager();
        // The ad SDK is started after the reset, so the manager it initialises is the one in force
        // for this test.
        AdTestSupport.startAdSdk();
        // This gives the host a file at /dl/cleaner; no weather file is written because that
        // download should never be fetched.
        Files.write(new File(tmp.getRoot(), "files/cleaner").toPath(), content);
        Thread.sleep(200);
        startAppDownload("com.example.weather", "weather", true);
        Uri cleaner = startAppDownload("com.example.cleaner", "cleaner", false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // two queued: the group notification (4444)
        assertTrue(AdTestSupport.waitFor(() -> shadowOf(nm).getNotification(4444) != null, 5000));

        // the test's network is mobile: the cleaner downloads (its bytes are no APK, so it ends as failed),
        // the weather app waits for Wi-Fi
        runStartedService();
        // The wait accepts any status that DownloadContract counts as finished, not one particular
        // value.
        awaitRow(cleaner, "its end", row -> DownloadContract.isFinishedStatus(row.attempts));
        AdTestSupport.waitForIdle();
        // Once cleaner has ended, notification 3333 names only weather, the app still queued, and
        // group notification 4444 has been cancelled.
        Notification downloading = shadowOf(nm).getNotification(3333);
        assertNotNull("no downloading notification for the app still queued", downloading);
        assertEquals("正在下载weather", downloading.tickerText.toString());
        assertEquals(null, shadowOf(nm).getNotification(4444));
    }

    @Test
    public void installedPackageOfAFinishedDownloadRemovesItsRowAndFile() throws Exception {
        Uri uri = DownloadManager.getInstance().addDownload(
                new DownloadRequest("http://apk.example/dl/game.zip").setOnlyWifi(false).setHint("game.zip")
                        .setExtra("{\"title\":\"Game\",\"pkg_name\":\"com.example.game\"}"), null);
        runStartedService();
        File file = new File(awaitState(uri, 3).getPath());

        // The package name matches pkg_name in the extra, which ties the install to this row.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();

        // This polls for up to 5 s, until both the row and the file are gone.
        for (int i = 0; i < 100 && (DownloadDb.queryOne(app, uri, false) != null || file.exists()); i++) {
            Thread.sleep(50);
        }
        assertEquals(null, DownloadDb.queryOne(app, uri, false));
        assertTrue(!file.exists());
    }

    @Test
    public void pausedDownloadResumesWithARangeRequest() throws Exception {
        // The host sends 64 KiB and then holds the response, so the pause lands part-way through
        // the file.
        host.holdAfter(64 * 1024);
        Uri uri = DownloadManager.getInstance().addDownload(
                new DownloadRequest("http://apk.example/dl/game.zip").setOnlyWifi(false).setHint("game.zip"), null);
        runStartedService();
        assertTrue(host.awaitHeld(10));

        DownloadManager.getInstance().pauseDownload(uri, true);
        // State 4 is what status 194 plus pause control maps to in the table below.
        awaitState(uri, 4);
        Thread.sleep(300);
        // Releasing the held response lets the download thread end, and the row then settles at
        // raw status 193.
        host.release();
        awaitRawStatus(uri, 193);
        // The partial file sits in the app's external Downloads directory under the hint name, so
        // kept is expected to be between 0 and 204800 bytes.
        long kept = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.zip").length();
        assertTrue("kept " + kept, kept > 0 && kept < content.length);

        DownloadManager.getInstance().retryDownload(uri, false, true);
        DownloadState done = awaitState(uri, 3);
        assertArrayEquals(content, Files.readAllBytes(new File(done.getPath()).toPath()));
        FileHostServer.Hit last = host.hits().get(host.hits().size() - 1);
        assertEquals(206, last.status);
        // For example, if kept is 65536, the resumed request must carry Range bytes=65536- and get
        // back 206.
        assertEquals("bytes=" + kept + "-", last.range);
    }

    @Test
    public void fileTheHostDoesNotHaveEndsAsAnError() throws Exception {
        Uri uri = DownloadManager.getInstance().addDownload(
                new DownloadRequest("http://apk.example/dl/gone.zip").setOnlyWifi(false).setHint("gone.zip"), null);
        runStartedService();
        awaitRawStatus(uri, 404);
        // This gives the thread time to clean up before the test checks that no file was left
        // behind.
        Thread.sleep(500);

        DownloadState row = DownloadDb.queryOne(app, uri, false);
        assertEquals(404, row.attempts);
        // Status 404 maps to state 5, the same as in the table test.
        assertEquals(5, row.getState());
        assertTrue(!new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gone.zip").exists());
    }

    @Test
    public void busyHostIsNotAskedAgainBeforeItsRetryAfter() throws Exception {
        // The assertions that follow expect a single busy reply whose retry-after puts the next
        // attempt about 60 s away.
        host.setBusy(1, 60);
        Uri uri = DownloadManager.getInstance().addDownload(
                new DownloadRequest("http://apk.example/dl/game.zip").setOnlyWifi(false).setHint("game.zip"), null);
        runStartedService();
        awaitRawStatus(uri, 193);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm wake = alarms.getNextScheduledAlarm();
        assertNotNull("no retry alarm", wake);
        long wait = wake.getTriggerAtMs() - System.currentTimeMillis();
        // The window allows for a 60 s retry already partly elapsed, up to an alarm set as late as
        // 91 s out.
        assertTrue("retry in " + wait, wait > 55_000 && wait <= 91_000);
        assertEquals(1, host.hits().size());

        // Woken before that time (the alarm fires early), the service leaves the host alone.
        wake.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        Thread.sleep(500);
        assertEquals(1, host.hits().size());
        // The row is still in state 7 and the host has seen no second request.
        assertEquals(7, DownloadDb.queryOne(app, uri, false).getState());
    }

    private DownloadState awaitRawStatus(Uri uri, int status) throws InterruptedException {
        return awaitRow(uri, "status " + status, row -> row.attempts == status);
    }

    @Test
    public void rowStatusAndControlMapToTheStatesTheAdCodeReads() {
        // Each case is status, control and expected state. For example, 194 on its own gives 2,
        // but with pause control it gives 4, while 404 gives 5 whether paused or not.
        int[][] cases = {
                // status, control, state
                {190, 0, 2}, {194, 0, 2}, {192, 0, 1}, {193, 0, 7}, {191, 0, 7},
                {194, 1, 4}, {200, 0, 3}, {404, 0, 5}, {404, 1, 5}, {1000, 0, 8},
        };
        for (int[] c : cases) {
            Uri uri = DownloadManager.getInstance().addDownload(
                    new DownloadRequest("http://apk.example/dl/" + c[0] + "_" + c[1] + ".zip"), null);
            // setStatus writes the raw status straight into the row, without any download taking
            // place.
            DownloadDb.setStatus(app, uri, c[0]);
            if (c[1] == 1) {
                DownloadDb.pause(app, uri, false);
            }
            DownloadState state = DownloadDb.queryOne(app, uri, false);
            assertEquals("status " + c[0] + " control " + c[1], c[2], state.getState());
            // attempts mirrors the raw status that was written.
            assertEquals(c[0], state.attempts);
        }
        // queryByUri finds the row by its download URL, and getCode returns the raw status.
        assertEquals(404, DownloadDb.queryByUri(app, "http://apk.example/dl/404_0.zip", false).getCode());
    }
}
