/*
 * Two Robolectric tests open WifiSpeedTestActivity through the IWifiProvider route, page type 2
 * for the speed test and 1 for the safety check. setUp prepares the application, pauses display
 * frames, marks Wi-Fi as connected and loads a cloud config served from a JSON file, and tearDown
 * removes every host the tests may serve. The activity does its work on real threads while frames
 * only come as the clock moves, so each test advances the main looper in 100 ms slices through
 * WifiTestEnv.run and polls the views until a result appears.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.wifi.R;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.special.base.application.BaseApplication;
import com.special.connector.result.bean.ResultPageData;
import com.special.connector.wifi.IWifiProvider;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.CloudConfigServer;
import stubs.SpeedTestServer;
import stubs.StubHosts;
import stubs.WifiProbeServer;

/**
 * The speed test and the safety check, opened the way the home screen does (IWifiProvider at
 * "/wifi/WiFiService"), against the stand-in probe and download hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiSpeedTestActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // setUp has to come first: it points the process-wide context holders at this application
        // and initializes MMKV and ARouter, which open() needs to resolve the provider.
        app = WifiTestEnv.setUp();
        // With frames paused, the activity's endless animations cannot keep the looper busy, so
        // idling ends and each WifiTestEnv.run slice moves them forward.
        WifiTestEnv.framesFollowTheClock();
        // The activity reads the active network from ConnectivityManager, so Wi-Fi is set as both
        // the Wi-Fi entry and the active network.
        WifiTestEnv.connectWifi(app);
        // the cloud config sets a 4 s measuring time
        CloudConfigState.initContext(app);
        CloudConfigState.init("201001", "yhcooler", true, false);
        CloudConfigServer.serve("cloudconfig/wifi_speedtest.json");
        // The assertion makes a config update that does not start fail here in setUp, before any
        // activity runs.
        assertTrue(DeepCloudConfigManager.getInstance().triggerUpdate(true));
    }

    @After
    public void tearDown() {
        // All four hosts are removed after each test, including ones the test did not serve.
        StubHosts.remove(CloudConfigServer.HOST);
        StubHosts.remove(SpeedTestServer.HOST);
        StubHosts.remove(WifiProbeServer.HOST);
        StubHosts.remove("www.baidu.com");
    }

    @Test
    public void theSpeedTestMeasuresTheBytesTheDownloadHostServesAndShowsTheSpeed() throws Exception {
        // 5 downloads at 40 KB/s each; the device's receive counter follows what the host sends
        SpeedTestServer downloads = WifiTestEnv.serveDownloads(4_000_000, 40_960);

        // With a limit of 20,000 ms, waitForResult checks the result layout up to 200 times, once
        // per 100 ms slice.
        Activity activity = open(2);
        TextView result = waitForResult(activity, 20_000);

        // The speed is taken from the first number followed by " KB/s", so a title of "198.5 KB/s"
        // gives 198.5.
        Matcher speed = Pattern.compile("([0-9.]+) KB/s").matcher(result.getText());
        assertTrue(result.getText().toString(), speed.find());
        double kbPerSecond = Double.parseDouble(speed.group(1));
        // 5 x 40 KB/s = 200 KB/s, give or take the start of the downloads
        assertTrue("measured " + kbPerSecond, kbPerSecond > 120 && kbPerSecond < 230);
        // A positive byte count shows the figure came from the downloads this host served.
        assertTrue(downloads.bytesSent() > 0);

        // when the result animation ends, the result page opens with the same text
        Intent resultPage = null;
        // The result page starts only after the animation ends, so this polls up to 100 slices of
        // 100 ms; if nothing starts, resultPage stays null and the next assertion throws
        // NullPointerException.
        for (int i = 0; i < 100 && resultPage == null; i++) {
            WifiTestEnv.run(100);
            resultPage = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.special.result.ui.WifiResultPageActivity", resultPage.getComponent().getClassName());
        // Both the extras and the nested bundle need ResultPageData's class loader so the
        // Parcelable can be read back.
        resultPage.setExtrasClassLoader(ResultPageData.class.getClassLoader());
        Bundle data = resultPage.getBundleExtra("result_data");
        data.setClassLoader(ResultPageData.class.getClassLoader());
        assertEquals(result.getText().toString(), ((ResultPageData) data.getParcelable("result_data")).getTextPrimary());
        // The activity finishes itself once it has started the result page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSafetyCheckFlagsALoginPageAndAnSslHostWithAnotherHostsCertificate() throws Exception {
        // The probe host answers with a login page, and the other host answers 200 with no body,
        // since a length of -1 means no response body.
        StubHosts.serve(WifiProbeServer.HOST, WifiProbeServer.captivePortal(Paths.get("src/test/resources/stubs/portal/login.html")));
        StubHosts.serve("www.baidu.com", exchange -> exchange.sendResponseHeaders(200, -1));

        Activity activity = open(1);
        TextView title = null;
        // The verdict header only exists once the checks finish; this waits up to 400 slices, 40 s
        // of looper clock.
        for (int i = 0; i < 400 && title == null; i++) {
            WifiTestEnv.run(100);
            title = activity.findViewById(R.id.wifi_result_header_title);
        }
        assertNotNull("the verdict is shown", title);

        // the connectivity check fails both its rows on a login page, so the verdict is "no internet"
        assertEquals(activity.getString(R.string.intl_wifi_protection_scan_result_title_disconnected), title.getText().toString());
        // All three rows are expected to show the same stop-sign glyph.
        String stop = activity.getString(R.string.iconfont_stop_sign);
        assertEquals(stop, text(activity, R.id.wifi_result_check_list_wifi_result));
        assertEquals(stop, text(activity, R.id.wifi_result_check_list_auth_result));
        assertEquals(stop, text(activity, R.id.wifi_result_check_list_ssl_result));
        // Only the auth row's detail is shown; the SSL detail is hidden even though its row shows
        // the stop sign.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_result_scroll_viw_content_check_list_auth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wifi_result_scroll_viw_content_check_list_ssl).getVisibility());

        // The settings screen is started through the application, so its intent is read from
        // shadowOf(app), not from the activity.
        activity.findViewById(R.id.wifi_result_resolve_btn).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** As the home screen's speed-test and safety-check entries do. */
    private Activity open(int pageType) {
        // The provider starts the activity through the application; its intent is then handed to
        // Robolectric so the activity gets the same extras.
        IWifiProvider wifi = (IWifiProvider) ARouter.getInstance().build("/wifi/WiFiService").navigation();
        wifi.connectWifi(5, pageType);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiSpeedTestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WifiSpeedTestActivity.class, started).setup().get();
    }

    private static TextView waitForResult(Activity activity, long millis) throws InterruptedException {
        // Each round runs 100 ms of clock and returns the title as soon as the result layout
        // exists and its title is not empty.
        for (long t = 0; t < millis; t += 100) {
            WifiTestEnv.run(100);
            View result = activity.findViewById(R.id.result_layout_new);
            if (result != null) {
                TextView title = result.findViewById(com.special.widgets.R.id.title);
                if (title != null && title.getText().length() > 0) {
                    return title;
                }
            }
        }
        throw new AssertionError("no result after " + millis + " ms");
    }

    /**
     * Assumes the view exists and is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
