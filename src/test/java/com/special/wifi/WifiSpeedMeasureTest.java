package com.special.wifi;

import static org.junit.Assert.assertTrue;

import com.special.base.application.BaseApplication;
import com.special.wifi.lib.antivirus.scan.network.WifiSpeedMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.SpeedTestServer;
import stubs.StubHosts;

/**
 * The speed measurement: five downloads from the speed-test host while the device's receive
 * counter is sampled each second; the peak and the average come from the bytes the host sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiSpeedMeasureTest {

    @Before
    public void setUp() throws Exception {
        WifiTestEnv.setUp();
    }

    @After
    public void tearDown() {
        StubHosts.remove(SpeedTestServer.HOST);
    }

    @Test
    public void thePeakAndTheAverageFollowTheBytesServed() throws Exception {
        SpeedTestServer downloads = WifiTestEnv.serveDownloads(4_000_000, 40_960);
        WifiSpeedMonitor monitor = WifiSpeedMonitor.getInstance(BaseApplication.getAppContext());

        monitor.startMonitor(60_000);
        Thread.sleep(4_500);
        int peak = monitor.getDownSpeed();
        int average = monitor.getUpSpeed();
        long sent = downloads.bytesSent();
        monitor.stopMonitor();

        // 5 downloads at 40 KB/s: about 200 KB/s
        assertTrue("average " + average, average > 120 * 1024 && average < 230 * 1024);
        assertTrue("peak " + peak + " average " + average, peak >= average && peak < 260 * 1024);
        assertTrue(sent > 3 * 120 * 1024);
    }
}
