/*
 * Robolectric tests of the Wi-Fi safety rules. They cover how the connection probe reads the stub
 * probe host, a level-1 check on an open network whose SSL host shows the wrong certificate, and
 * how NetworkCheck merges flags into one SafetyLevel. StubHosts maps host names to local handlers.
 * tearDown removes the probe host, so no test inherits another test's answer. The first two tests
 * do network work against the stubs, and the third only combines flag objects.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.special.base.application.BaseApplication;
import com.special.wifi.common.wifi.state.WifiStatus.WifiFlag;
import com.special.wifi.lib.antivirus.scan.network.ping.ConnectionProbe;
import com.special.wifi.lib.antivirus.scan.network.ping.NetworkTask.TaskType;
import com.special.wifi.lib.antivirus.scan.network.ping.ResultBundle;
import com.special.wifi.lib.antivirus.scan.network.probe.CheckCallback;
import com.special.wifi.lib.antivirus.scan.network.probe.CheckRunner;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;
import com.special.wifi.lib.antivirus.scan.network.table.ApLinkKeys.SafetyLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.StubHosts;
import stubs.WifiProbeServer;

/**
 * The safety check's rules: what the connection probe makes of the probe host's answer, the SSL
 * check against a host whose certificate is not its own, and how the flags merge into a verdict.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SafetyCheckRulesTest {

    /**
     * The application context from WifiTestEnv.setUp, used here to reach the WifiManager.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = WifiTestEnv.setUp();
    }

    @After
    public void tearDown() {
        StubHosts.remove(WifiProbeServer.HOST);
    }

    @Test
    public void theProbeFileMeansOnlineARedirectToALoginPageMeansLoginAndNoAnswerMeansOffline() throws Exception {
        // When the probe folder's files are served, the expected answer comes back, so the probe
        // sets no status flag at all.
        StubHosts.serve(WifiProbeServer.HOST, WifiProbeServer.files(Paths.get("src/test/resources/stubs/probe")));
        assertFalse(probe().hasStatus());

        // A captive portal that redirects to a login page gives NEED_TO_LOGIN only; the host still
        // answers, so DISCONNECTED stays clear.
        StubHosts.serve(WifiProbeServer.HOST, WifiProbeServer.captivePortal(Paths.get("src/test/resources/stubs/portal/login.html")));
        NetworkCheck redirected = probe();
        assertTrue(redirected.hasFlag(WifiFlag.NEED_TO_LOGIN));
        assertFalse(redirected.hasFlag(WifiFlag.DISCONNECTED));

        // When no handler is served for the host, the probe gets no answer: DISCONNECTED is set,
        // and NEED_TO_LOGIN is not.
        StubHosts.remove(WifiProbeServer.HOST);
        NetworkCheck offline = probe();
        assertTrue(offline.hasFlag(WifiFlag.DISCONNECTED));
        assertFalse(offline.hasFlag(WifiFlag.NEED_TO_LOGIN));
    }

    @Test
    public void anSslHostShowingAnotherHostsCertificateIsFlaggedAndAnOpenNetworkIsPublic() throws Exception {
        // the local HTTPS stub answers for the SSL check's host with a certificate made for *.example
        StubHosts.serve("www.baidu.com", exchange -> exchange.sendResponseHeaders(200, -1));
        // The SSID is quoted, as WifiConfiguration stores it. KeyMgmt.NONE makes the network open,
        // and Status.CURRENT marks it as the network in use.
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = "\"Cafe\"";
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        open.status = WifiConfiguration.Status.CURRENT;
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(open);

        // A concurrent map, since the callbacks may arrive on threads other than the test's.
        final Map<TaskType, Integer> items = new ConcurrentHashMap<>();
        // level 1: the encryption and SSL checks
        NetworkCheck check = new CheckRunner(1).runChecks(new CheckCallback() {
            @Override
            public void onCheckDone(TaskType type, int flag, ResultBundle bundle) {
                items.put(type, flag);
            }
        });

        assertTrue(check.hasFlag(WifiFlag.SSL_CHEAT));
        assertTrue(check.hasFlag(WifiFlag.PUBLIC_WIFI));
        // Both items report the flag value 3 to the callback.
        assertEquals(3, (int) items.get(TaskType.SSL));
        assertEquals(3, (int) items.get(TaskType.ENCRYPTION));
        // SSL outranks public in the verdict
        assertEquals(SafetyLevel.SSL_ERROR, check.evaluateStatus());
        // Removed here because tearDown clears only the probe host.
        StubHosts.remove("www.baidu.com");
    }

    @Test
    public void mergedFlagsGiveTheVerdictInOrderDisconnectedLoginSslPublic() {
        // A check with no flags is SAFE. Each merge below adds a flag that ranks higher than all
        // earlier ones, so the verdict steps up each time, from PUBLIC to INTERNET_NOT_AVAILABLE.
        NetworkCheck all = new NetworkCheck();
        assertEquals(SafetyLevel.SAFE, all.evaluateStatus());
        all.merge(new NetworkCheck(WifiFlag.PUBLIC_WIFI));
        assertEquals(SafetyLevel.PUBLIC, all.evaluateStatus());
        all.merge(new NetworkCheck(WifiFlag.SSL_CHEAT));
        assertEquals(SafetyLevel.SSL_ERROR, all.evaluateStatus());
        all.merge(new NetworkCheck(WifiFlag.NEED_TO_LOGIN));
        assertEquals(SafetyLevel.SECONDARY_LOGIN, all.evaluateStatus());
        all.merge(new NetworkCheck(WifiFlag.DISCONNECTED));
        assertEquals(SafetyLevel.INTERNET_NOT_AVAILABLE, all.evaluateStatus());
        // merging never clears a flag
        all.merge(new NetworkCheck());
        assertTrue(all.hasFlag(WifiFlag.PUBLIC_WIFI) && all.hasFlag(WifiFlag.SSL_CHEAT));
    }

    /**
     * Each call probes again against whatever StubHosts serves for the probe host at that moment.
     */
    private static NetworkCheck probe() throws InterruptedException {
        // the connectivity check's first try: one probe within 10 s
        return ConnectionProbe.checkWithRetry(0, 10000, 1, false);
    }
}
