package com.special.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.SpeedTestServer;
import stubs.StubHosts;

/**
 * What a test of the Wi-Fi part needs before the screens run: MMKV under the app's files folder, the
 * ARouter table, the process-wide context holders pointing at this test's application (the program
 * sets them once per process; the test JVM runs many applications one after another).
 */
public final class WifiTestEnv {

    private WifiTestEnv() {
    }

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(BaseApplication.class, "appContext", app);
        setStatic(ContextHolder.class, "context", app);
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        return app;
    }

    /**
     * For screens that start endless animations as they open: display frames come only as the test
     * advances the clock (else the first idle never ends).
     */
    public static void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** The device is on a connected Wi-Fi network. */
    public static void connectWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * Serves the download-speed host: test files of fileSize bytes at bytesPerSecond per connection,
     * whose bytes the device's receive counter follows, as the network would.
     */
    public static SpeedTestServer serveDownloads(long fileSize, long bytesPerSecond) {
        SpeedTestServer downloads = new SpeedTestServer(fileSize, bytesPerSecond);
        ShadowTrafficStats.setTotalRxBytes(1);
        downloads.setListener(total -> ShadowTrafficStats.setTotalRxBytes((int) (1 + total)));
        StubHosts.serve(SpeedTestServer.HOST, downloads);
        return downloads;
    }

    /** A saved network, open or WPA-secured, that is not the one in use. */
    public static WifiConfiguration saveNetwork(WifiManager wifi, String ssid, boolean secured) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(secured ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
        config.status = WifiConfiguration.Status.ENABLED;
        config.networkId = wifi.addNetwork(config);
        return config;
    }

    /**
     * A running process of pkg under uid for the ActivityManager's list; any app but this one is also
     * installed, asking for the network permission.
     */
    public static ActivityManager.RunningAppProcessInfo runningApp(Application app, String pkg, int uid, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        info.uid = uid;
        if (!pkg.equals(app.getPackageName())) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = pkg;
            packageInfo.requestedPermissions = new String[]{"android.permission.INTERNET"};
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = pkg;
            packageInfo.applicationInfo.uid = uid;
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
        }
        return info;
    }

    /** Runs the main looper for millis of its clock, a slice at a time while real threads work. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
