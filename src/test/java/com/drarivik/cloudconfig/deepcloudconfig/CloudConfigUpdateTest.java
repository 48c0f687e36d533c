/*
 * These tests set up MMKV and CloudConfigState, mark the config as never fetched, and serve
 * configs.json from CloudConfigServer. runUpdate follows update() through to the started
 * WifiCloudCfgIntentService and calls onHandleIntent on the test thread, so the fetch and apply
 * are done before any assertion runs. Later fetches go through triggerUpdate(true) after the
 * served JSON changes or the host is removed, and the tests check which values stay in force.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.drarivik.cloudconfig.prefs.ConfigFacade;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.special.common.cloud.CloudConfigIntHelper;
import com.special.common.prefs.CityChannelConfig;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CloudConfigServer;
import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudConfigUpdateTest {

    private Application app;
    private CloudConfigServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MMKV stores its data under the test application's files directory.
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        CloudConfigState.initContext(app);
        CloudConfigState.init("201001", "yhcooler", true, false);
        // a fresh install: never fetched
        ConfigFacade.putCfgLong(DeepCloudConfig.KEY_LAST_UPDATE, 0L);
        // The server answers with the contents of cloudconfig/configs.json until setConfig
        // replaces them.
        server = CloudConfigServer.serve("cloudconfig/configs.json");
    }

    @After
    public void tearDown() {
        // The host is removed after every test, even if a test already removed it.
        StubHosts.remove(CloudConfigServer.HOST);
    }

    /** Runs the update the way the app does: update() starts the service, which fetches and applies. */
    private void runUpdate() {
        DeepCloudConfig.getInstance().update();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // The service is created first, so it is attached to the application before onHandleIntent
        // runs synchronously on the test thread.
        WifiCloudCfgIntentService service = Robolectric.buildService(WifiCloudCfgIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }

    @Test
    public void updateFetchesTheConfigAndCallersReadIt() {
        // shouldUpdate is true because the last update time was set to 0 in setUp.
        assertTrue(DeepCloudConfig.getInstance().shouldUpdate());
        assertEquals(1, CloudConfigIntHelper.getCloudConfigInt(1, "cm_cn_mainpage_pop", "show_times", 1));

        runUpdate();

        assertEquals(2, CloudConfigIntHelper.getCloudConfigInt(1, "cm_cn_mainpage_pop", "show_times", 1));
        assertEquals("3,1,2", CloudConfig.getStringValue(1, "cm_cn_mainpage_pop", "function_order", null));
        assertTrue(CloudConfig.getBooleanValue(1, "cm_cn_mainpage_pop", "show_switch", false));
        assertEquals("beijing", CityChannelConfig.getCityChannel("110000", ""));
        assertEquals("", CityChannelConfig.getCityChannel("310000", ""));
        // A successful fetch stores a new last-update time, which makes shouldUpdate false.
        assertFalse(DeepCloudConfig.getInstance().shouldUpdate());
    }

    @Test
    public void lowerPriorityNumberWinsAndANewFetchDropsWhatTheServerNoLongerSends() throws Exception {
        runUpdate();
        // the channel's own record (priority 5) beats the product-wide one (priority 20)
        assertEquals(1, CloudConfig.getIntValue(9, "cm_app_distribution", "cm_app_distribution_days", -1));
        // records of another product never arrive
        assertEquals(2, CloudConfig.getIntValue(1, "cm_cn_mainpage_pop", "show_times", 1));

        JSONObject next = CloudConfigServer.load("cloudconfig/configs.json");
        // Index 3 is removed before index 1, so the earlier removal does not shift the later
        // target.
        next.getJSONArray("records").remove(3);
        next.getJSONArray("records").remove(1);
        server.setConfig(next);
        // triggerUpdate(true) returns true when a new config was fetched and applied.
        assertTrue(DeepCloudConfigManager.getInstance().triggerUpdate(true));

        assertEquals(3, CloudConfig.getIntValue(9, "cm_app_distribution", "cm_app_distribution_days", -1));
        assertEquals("", CityChannelConfig.getCityChannel("110000", ""));
    }

    @Test
    public void aFailedFetchKeepsTheConfigInForce() {
        runUpdate();
        StubHosts.remove(CloudConfigServer.HOST);

        // With the host gone the fetch fails, triggerUpdate returns false, and the values from the
        // first fetch are still read.
        assertFalse(DeepCloudConfigManager.getInstance().triggerUpdate(true));
        assertEquals(2, CloudConfig.getIntValue(1, "cm_cn_mainpage_pop", "show_times", 1));
    }
}
