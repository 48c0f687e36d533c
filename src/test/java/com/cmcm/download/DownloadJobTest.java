package com.cmcm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cmcm.download.framework.DownloadDb;
import com.cmcm.download.framework.DownloadRequest;
import com.cmcm.download.framework.DownloadService;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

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
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private FileHostServer host;
    private byte[] content;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        Field instance = DownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        DownloadManager.getInstance().init(app, app.getPackageName());
        content = new byte[200 * 1024];
        new Random(7).nextBytes(content);
        File folder = tmp.newFolder("files");
        Files.write(new File(folder, "game.zip").toPath(), content);
        host = new FileHostServer(folder);
        StubHosts.serve("apk.example", host);
    }

    @After
    public void tearDown() {
        StubHosts.remove("apk.example");
        if (service != null) {
            service.destroy();
        }
    }

    /** Runs the service the way the system would for the start the provider asked for. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("DownloadService was not started", started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
        while (shadowOf(app).getNextStartedService() != null) {
            // later starts ask for the same scan
        }
    }

    private DownloadState awaitState(Uri uri, int state) throws InterruptedException {
        DownloadState current = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            current = DownloadDb.queryOne(app, uri, false);
            if (current != null && current.getState() == state) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("state " + state + " not reached: " + current);
    }

    @Test
    public void enqueuedDownloadRunsToCompletionAndTheProviderShowsIt() throws Exception {
        Uri uri = DownloadManager.getInstance().addDownload(
                new DownloadRequest("http://apk.example/dl/game.zip").setOnlyWifi(false).setVisible(true)
                        .setHint("game.zip").setExtra("{\"title\":\"Game\",\"pkg_name\":\"com.example.game\"}"),
                null);
        assertNotNull(uri);
        runStartedService();

        DownloadState done = awaitState(uri, 3);
        assertArrayEquals(content, Files.readAllBytes(new File(done.getPath()).toPath()));
        assertEquals(content.length, done.getTotalBytes());
        assertEquals("com.example.game", done.getFileKey());
        List<DownloadState> all = DownloadDb.queryAll(app);
        assertEquals(1, all.size());
        assertEquals(200, all.get(0).attempts);
    }
}
