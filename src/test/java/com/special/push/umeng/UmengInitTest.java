/*
 * Follows push start-up across two starts in one test. PushInitializer.initPush leaves UMConfigure
 * uninitialised until PushHelper.initPushService marks the user as initialised in PushSettings;
 * after that, initPush initialises it at once. MMKV and ARouter are set up first because the
 * settings and the service lookup depend on them.
 */
package com.special.push.umeng;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.common.push.PushHelper;
import com.special.push.settings.PushSettings;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UmengInitTest {

    @Test
    public void umengIsOnlyPreInitialisedUntilPushIsRegisteredThenFullyOnLaterStarts() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        // Both flags are persisted or static state, so they are reset here; otherwise state from
        // an earlier run could decide the first assertions.
        PushSettings.getInstance().setUserInitialized(false);
        UMConfigure.isInit = false;

        // first start
        PushInitializer.initPush();
        assertFalse(UMConfigure.isInit);
        assertFalse(PushSettings.getInstance().isUserInitialized());

        // a feature's result page asks for push (through the push module's service, "/push/service")
        PushHelper.initPushService();
        assertTrue(UMConfigure.isInit);
        assertTrue(PushSettings.getInstance().isUserInitialized());

        // the next start (a new process) initialises Umeng fully at once
        UMConfigure.isInit = false;
        PushInitializer.initPush();
        assertTrue(UMConfigure.isInit);
    }
}
