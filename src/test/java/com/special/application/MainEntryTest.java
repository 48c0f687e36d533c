/*
 * Tests of MainEntry's start-up in the app's two processes. In the main process, Robolectric
 * creates TestMainEntry itself. For the service process, the test sets a ":service" process name
 * and then builds, attaches and creates a MainEntry by hand. startedServices drains the
 * application shadow's queue of started services, so each call returns only the starts since the
 * previous call. The tests check which services each process starts. They also check that JPush
 * registers only after the app config refresh, and never in the service process.
 */
package com.special.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.WifiCloudCfgIntentService;
import com.special.base.process.AppFlags;
import com.special.base.service.WifiPermanentService;
import com.special.common.prefs.AppPrefs;
import com.special.connector.app.IAppCfgProvider;
import com.special.push.getui.GeTuiWakedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The program's start: Android creates MainEntry in each of the app's processes (the main one here,
 * as the host does; the service process by hand, as Android would for a ":service" component).
 * TestMainEntry is MainEntry with what a device gives it (see there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMainEntry.class)
public class MainEntryTest {

    /**
     * Each getNextStartedService removes one entry, so the loop empties the queue and later calls
     * see only newer starts.
     */
    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void theMainProcessStartsItsServicesAndHoldsJPushBackUntilTheUserAgrees() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainEntry);
        // The process flags come from the process name.
        assertTrue(AppFlags.isMainProcess());
        List<String> services = startedServices(app);
        assertTrue(services.toString(), services.contains(WifiPermanentService.class.getName()));
        assertTrue(services.toString(), services.contains(GeTuiWakedService.class.getName()));
        // The cloud config service belongs to the service process only.
        assertFalse(services.toString(), services.contains(WifiCloudCfgIntentService.class.getName()));

        // first launch: the privacy consent is pending, so JPush has not registered
        shadowOf(Looper.getMainLooper()).idle();
        // Before consent, JPush has no registration ID and none is stored in AppPrefs.
        assertEquals("", JPushInterface.getRegistrationID(app));
        assertEquals("", AppPrefs.getInstance().getJpushRegid());

        // the consent's "agree" refreshes the app config, which starts JPush
        IAppCfgProvider config = (IAppCfgProvider) ARouter.getInstance().build("/app/cfg").navigation();
        assertNotNull(config);
        // Refreshing through the provider at "/app/cfg" is what starts JPush; the looper idle
        // below runs the work it posts.
        config.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        String id = JPushInterface.getRegistrationID(app);
        // The registration ID must be non-empty and must also be the one saved in AppPrefs.
        assertFalse(id.isEmpty());
        assertEquals(id, AppPrefs.getInstance().getJpushRegid());
    }

    @Test
    public void theServiceProcessFetchesTheCloudConfigAndNeverStartsJPush() {
        Application main = RuntimeEnvironment.getApplication();
        // Drains the main process's start-up services so only the service process's starts are
        // counted below.
        startedServices(main);
        // Gives the process a ":service" suffix before the new MainEntry runs, so its process
        // checks see the service process.
        ShadowApplication.setProcessName(main.getPackageName() + ":service");
        MainEntry service = new MainEntry();
        // attach comes before onCreate, in the order Android uses for an Application.
        shadowOf(service).callAttach(main.getBaseContext());
        service.onCreate();

        assertTrue(AppFlags.isServiceProcess());
        assertFalse(AppFlags.isMainProcess());
        List<String> services = startedServices(main);
        assertTrue(services.toString(), services.contains(WifiCloudCfgIntentService.class.getName()));
        // The permanent Wi-Fi service is started only in the main process.
        assertFalse(services.toString(), services.contains(WifiPermanentService.class.getName()));

        // onInitialize is called directly; even after it and an idle looper, no JPush registration
        // appears.
        service.onInitialize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", JPushInterface.getRegistrationID(main));
    }
}
