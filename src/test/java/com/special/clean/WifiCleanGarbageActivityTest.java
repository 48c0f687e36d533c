/*
 * Tests the garbage-clean page opened by the route /clean/CleanGarbageActivity with comefrom 2.
 * open() resolves the route, checks that it names WifiCleanGarbageActivity, and builds that
 * activity from the captured intent, since Robolectric records started activities but does not
 * launch them. Frames are paused in setUp, and the CleanTestEnv and ScreenTestEnv helpers play the
 * page until its list or its result page shows.
 */
package com.special.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ex.ScreenTestEnv;
import com.special.base.application.BaseApplication;
import com.special.clean.fragment.CleanShowFragment;
import com.special.clean.prescan.CleanPrefs;
import com.special.connector.result.bean.ResultPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiCleanGarbageActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
        ScreenTestEnv.pauseFrames();
    }

    private WifiCleanGarbageActivity open() {
        ARouter.getInstance().build("/clean/CleanGarbageActivity").withInt("comefrom", 2).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiCleanGarbageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WifiCleanGarbageActivity.class, intent).setup().get();
    }

    @Test
    public void scanListsTheJunkAndCleaningDeletesItThenShowsTheResultPage() throws Exception {
        CleanTestEnv.install(app, "com.example.notes", "Notes");
        File cache = CleanTestEnv.plant("Android/data/com.example.notes/cache/a.bin", 1000);
        File leftover = CleanTestEnv.plant("Android/data/com.example.gone/files/b.bin", 2000);
        File ads = CleanTestEnv.plant("adcache/c.bin", 3000);
        File apk = CleanTestEnv.plant("Download/old.apk", 4000);
        File keep = CleanTestEnv.plant("Download/notes.txt", 10);

        WifiCleanGarbageActivity activity = open();
        CleanShowFragment list = CleanTestEnv.playUntilList(activity);
        // 10000 = 1000 + 2000 + 3000 + 4000; the 10-byte notes.txt is not counted as junk.
        assertEquals(10000, CleanPrefs.getInstance().getPreCleanSize());
        Button clean = list.getView().findViewById(com.special.clean.R.id.clean_grabage_btn);
        // 10000 bytes / 1024 = 9.765..., which the button shows rounded as 9.77 KB.
        assertTrue(clean.getText().toString(), clean.getText().toString().endsWith("9.77 KB"));

        clean.performClick();
        ResultPageData data = ScreenTestEnv.playUntilResultPage(activity);

        // After a real clean the result page has show type 2 and from 1, though the page was
        // opened with comefrom 2.
        assertEquals(2, data.getShowType());
        assertEquals(1, data.getFrom());
        assertFalse(cache.getParentFile().exists());
        assertFalse(leftover.getParentFile().getParentFile().exists());
        assertFalse(ads.getParentFile().exists());
        assertFalse(apk.exists());
        assertTrue(keep.exists());
        // all was cleaned, so nothing is left for the home header
        assertEquals(0, CleanPrefs.getInstance().getPreCleanSize());
    }

    @Test
    public void withinFiveMinutesOfTheLastCleanItShowsTheResultAtOnce() {
        // Four minutes since the last clean falls inside the five-minute window, so the result
        // page comes at once, with show type 1 instead of the 2 a real clean gives.
        CleanPrefs.getInstance().setLastCleanTime(System.currentTimeMillis() - 4 * 60 * 1000L);

        ResultPageData data = ScreenTestEnv.playUntilResultPage(open());

        assertEquals(1, data.getShowType());
    }
}
