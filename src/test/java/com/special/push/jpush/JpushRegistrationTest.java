package com.special.push.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.special.base.application.BaseApplication;
import com.special.common.prefs.AppPrefs;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class JpushRegistrationTest {

    @Test
    public void theRegistrationIdTheSdkDeliversIsStored() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");

        JPushInterface.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertEquals(id, AppPrefs.getInstance().getJpushRegid());
    }
}
