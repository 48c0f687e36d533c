package com.special.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.ex.ScreenTestEnv;
import com.special.clean.fragment.CleanShowFragment;
import com.special.clean.prescan.CleanPrefs;
import com.special.connector.result.bean.ResultPageData;
import com.special.home.HomeTestEnv;
import com.special.home.WifiHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.CleanCloudServer;

/**
 * The junk clean as a user starts it, from the home card: the clean page scans and lists the junk,
 * the user unchecks a row, and cleaning deletes all that the checked rows count, then the result
 * page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = CleanTestEnv.setUp();
        HomeTestEnv.setUp();
        CleanCloudServer.serve("cleancloud/cloud.json");
    }

    @After
    public void tearDown() {
        CleanCloudServer.stop();
    }

    @Test
    public void fromTheHomeCardCleaningDeletesTheCheckedRowsAndKeepsTheUnchecked() throws Exception {
        CleanTestEnv.install(app, "com.example.notes", "Notes");
        File cache = CleanTestEnv.plant("Android/data/com.example.notes/cache/a.bin", 1000);
        // two more folders of Notes, named by the clean cloud
        File thumbs = CleanTestEnv.plant("NotesApp/thumbs/t.bin", 500);
        File tmp = CleanTestEnv.plant("NotesApp/tmp_12/x.bin", 300);
        File leftover = CleanTestEnv.plant("Android/data/com.example.gone/files/b.bin", 2000);
        File ads = CleanTestEnv.plant("adcache/c.bin", 3000);
        File apk = CleanTestEnv.plant("Download/old.apk", 4000);
        File keep = CleanTestEnv.plant("Download/notes.txt", 10);

        WifiHomeActivity home = HomeTestEnv.openHome(app);
        ScreenTestEnv.pauseFrames();
        shadowOf(app).clearStartedServices();
        HomeTestEnv.card(home, "Junk clean").performClick();
        // Android runs the service the card started, then opens the page
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PreScanService.class, service).create().startCommand(0, 1);
        Intent page = shadowOf(app).getNextStartedActivity();
        WifiCleanGarbageActivity activity = Robolectric.buildActivity(WifiCleanGarbageActivity.class, page).setup().get();

        CleanShowFragment list = CleanTestEnv.playUntilList(activity);
        assertEquals(1000 + 500 + 300 + 2000 + 3000 + 4000, CleanPrefs.getInstance().getPreCleanSize());
        // the user unchecks the ad folder's row
        ExpandableListView rows = list.getView().findViewById(R.id.clean_expand_list_view);
        int adRow = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        rows.performItemClick(rows.getChildAt(adRow - rows.getFirstVisiblePosition()), adRow, 0);
        Button clean = list.getView().findViewById(R.id.clean_grabage_btn);
        assertTrue(clean.getText().toString(), clean.getText().toString().endsWith("7.62 KB"));

        clean.performClick();
        ResultPageData data = ScreenTestEnv.playUntilResultPage(activity);

        assertEquals("7.62", data.getTextPrimary());
        assertFalse(cache.getParentFile().exists());
        assertFalse(thumbs.getParentFile().exists());
        assertFalse(tmp.getParentFile().exists());
        assertFalse(leftover.getParentFile().getParentFile().exists());
        assertFalse(apk.exists());
        assertTrue(ads.exists());
        assertTrue(keep.exists());
    }
}
