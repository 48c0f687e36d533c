package com.special.home;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What a test of the home/splash/setting screens needs before they run, as MainEntry gives it to
 * the program: MMKV under the app's files folder and the ARouter table. The process-wide contexts
 * (BaseApplication's and ARouter's) are pointed at this test's application: the program sets them
 * once per process, the test JVM runs many applications one after another.
 */
public final class HomeTestEnv {

    private HomeTestEnv() {
    }

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(BaseApplication.class, "appContext", app);
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        return app;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
