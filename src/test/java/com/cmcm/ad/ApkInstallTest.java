/*
 * Robolectric tests of the download module's install path and its cross-process settings provider.
 * The first test writes a tiny file as the APK and asks DownloadHelper2 to install it. It follows
 * the WifiInstallApkActivity that this starts and checks the system-installer intent that activity
 * launches for a result, including the file-provider authority; a cancelled result must then
 * finish the activity. The second test marks the process as the main one, then writes and reads a
 * key through the provider's static calls. Both tests repoint the shared contexts first, and
 * tearDown restores them.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cmcm.ad.download.DownloadConfigProvider_cn;
import com.cmcm.ad.download.DownloadHelper;
import com.cmcm.ad.download.DownloadHelper2;
import com.cmcm.ad.download.install.WifiInstallApkActivity;
import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ApkInstallTest {

    @Test
    public void aDownloadedAppIsHandedToTheSystemInstallerThroughTheFileProvider() throws Exception {
        AdTestSupport.useThisTestsApplication();
        Application app = RuntimeEnvironment.getApplication();
        // Only the contexts are repointed and no SDK is started, so the download helper is
        // initialised here before the install.
        DownloadHelper.getInstance().init(app, app.getPackageName());
        File apk = new File(app.getExternalFilesDir(null), "cleaner.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }

        DownloadHelper2.getInstance().installApkFile(app, apk.getAbsolutePath(), "com.example.cleaner");
        final Intent[] started = new Intent[1];
        // started is a one-slot array because the lambda may only capture effectively final
        // variables; each poll also removes the intent it reads.
        assertTrue(AdTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(WifiInstallApkActivity.class.getName(), started[0].getComponent().getClassName());

        Activity installer = Robolectric.buildActivity(WifiInstallApkActivity.class, started[0]).setup().get();
        // The installer activity launches the system installer for a result while it is set up, so
        // that intent is read from the for-result queue.
        Intent system = shadowOf(installer).getNextStartedActivityForResult().intent;
        assertNotNull(system);
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("application/vnd.android.package-archive", system.getType());
        // The data Uri must come from the app's own file provider, whose authority is the package
        // name plus ".TTFileProvider".
        assertEquals(app.getPackageName() + ".TTFileProvider", system.getData().getAuthority());

        // the user backs out of the system installer
        shadowOf(installer).receiveResult(system, Activity.RESULT_CANCELED, null);
        assertTrue(installer.isFinishing());
    }

    @Test
    public void anotherProcessKeepsDownloadSettingsThroughTheConfigProvider() throws Exception {
        AdTestSupport.useThisTestsApplication();
        // the provider answers in the main process; the static calls are what the :worker process makes
        String process = AppFlags.getProcessName();
        // The package name is set as the process name, so the provider answers in this process.
        AppFlags.setProcessName(RuntimeEnvironment.getApplication().getPackageName());
        // The finally block puts the previous process name back even when an assertion fails, so
        // later tests see it unchanged.
        try {
            DownloadConfigProvider_cn.updateString("last_apk", "cleaner.apk");
            assertEquals("cleaner.apk", DownloadConfigProvider_cn.queryString("last_apk", ""));
            // A key that was never written gives back the default that was passed in.
            assertEquals("none", DownloadConfigProvider_cn.queryString("never_set", "none"));
        } finally {
            AppFlags.setProcessName(process);
        }
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.restoreApplication();
    }
}
