package com.special.clean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.CleanService;
import com.alterel.keniu.security.MoSecurityApplication;
import com.special.base.application.BaseApplication;
import com.special.clean.fragment.CleanShowFragment;
import com.special.clean.prescan.EventCenter;
import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the junk-clean and boost tests need before the program's code runs: MMKV, ARouter, the
 * clean engine's application (MainEntry makes it), mounted storage with the storage permission,
 * and the clean engine service bound as Android would bind it.
 */
public final class CleanTestEnv {

    private CleanTestEnv() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the program sets these once per process; the test JVM runs one application after another
        try {
            Field context = BaseApplication.class.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, app);
            // a fresh process has no listeners of an earlier test's clean pages and services
            Field events = EventCenter.class.getDeclaredField("instance");
            events.setAccessible(true);
            events.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        new MoSecurityApplication(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a device has at least its primary, emulated storage volume
        StorageManager storage = app.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // what Android does for bindService: create the service and hand its binder over
        Intent bind = new Intent("com.alterel.action.sdk.CleanService").setClass(app, CleanService.class);
        CleanService service = Robolectric.buildService(CleanService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CleanService.class), service.onBind(bind));
        return app;
    }

    /** Installs an app with the given label. */
    public static void install(Application app, String pkg, String label) {
        install(app, pkg, label, 0);
    }

    /** Installs an app with the given label and application flags. */
    public static void install(Application app, String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = 10123;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A file of the given size under the storage root. */
    public static File plant(String relativePath, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Plays the clean page's frames: the scanning page runs until its five scans are done, then
     * the list page shows, which this returns once the scanning page's animations have ended.
     */
    public static CleanShowFragment playUntilList(WifiCleanGarbageActivity activity) throws Exception {
        CleanShowFragment list = null;
        for (int i = 0; i < 2000 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(2);
            CleanShowFragment shown = (CleanShowFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("com.special.clean.fragment.CleanShowFragment");
            if (shown != null && shown.isVisible()) {
                list = shown;
            }
        }
        assertTrue("the list page did not show", list != null);
        // a user taps after the scanning page's last stage animations (600 ms each) have ended
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return list;
    }

    /** Runs the main looper until the condition holds (background scans post to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
