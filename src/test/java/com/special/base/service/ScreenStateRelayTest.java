/*
 * A Robolectric test showing that the permanent service relays a screen-off change on a device the
 * cloud config names. The test gives itself a fresh process state, MMKV and ARouter, then sets the
 * device brand and model. It initializes the cloud config and fetches a served config file through
 * CloudConfigServer. Only then does it start the service and turn the screen off through the
 * PowerManager shadow. await polls sent until the relay broadcasts appear or 60 rounds pass.
 */
package com.special.base.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.special.base.application.BaseApplication;
import com.special.common.break_animation.CleanBroadcaster;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CloudConfigServer;
import stubs.StubHosts;

/**
 * On the phones the cloud config names for the lock-screen adaptation (here an OPPO model), the
 * permanent service relays screen changes to the app as its own broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ScreenStateRelayTest {

    @After
    public void tearDown() {
        // The config host is removed after the test so a later test does not reach this server.
        StubHosts.remove(CloudConfigServer.HOST);
    }

    /**
     * Only broadcasts with the action and also with the app's own package set count, so
     * system-wide or unscoped ones are ignored.
     */
    private static boolean sent(BaseApplication app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && app.getPackageName().equals(intent.getPackage())) {
                return true;
            }
        }
        return false;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Each of the 60 rounds moves the main looper clock one second and sleeps 50 ms of real
        // time, so up to 60 looper seconds and about 3 real seconds pass before timing out.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out: " + what);
    }

    @Test
    public void screenOffIsRelayedOnAnAdaptedPhone() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Reuses the other test's reset so process singletons start over for this application.
        WifiPermanentServiceTest.newProcess(app);
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        // Brand and model are set before the config is fetched and the service starts, so the
        // device check sees this pair.
        ShadowBuild.setBrand("OPPO");
        ShadowBuild.setModel("PCAM00");
        CloudConfigState.initContext(app);
        CloudConfigState.init("201001", "yhcooler", true, false);
        CloudConfigServer.serve("cloudconfig/screen_adapter.json");
        // The forced update must be accepted, and it runs before the service exists so the service
        // starts with the fetched config.
        assertTrue(DeepCloudConfigManager.getInstance().triggerUpdate(true));

        // Started with flags 0 and start ID 1, the way a plain startService delivers its first
        // command.
        Robolectric.buildService(WifiPermanentService.class).create().startCommand(0, 1);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Only the PowerManager's screen state changes; no screen-off broadcast is sent, so the
        // relay must come from the service noticing it.
        shadowOf(power).setIsScreenOn(false);

        await("screen off relayed", () -> sent(app, "ACTION_ALTEREL_SCREEN_OFF"));
        // Besides the relayed action, the clean broadcaster's action must also have been sent
        // within the app's package.
        assertTrue(sent(app, CleanBroadcaster.getAction(app)));
    }
}
