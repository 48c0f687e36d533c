package com.special.wifi;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What a test of the Wi-Fi part needs before the screens run: MMKV under the app's files folder, the
 * ARouter table, and the process-wide context holders pointing at this test's application (the
 * program sets them once per process; the test JVM runs many applications one after another).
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

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
