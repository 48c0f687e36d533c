package com.special.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.ex.ScreenTestEnv;
import com.special.clean.bean.CleanNoticationBean;
import com.special.clean.fragment.CleanShowFragment;
import com.special.clean.fragment.CleaningFragment;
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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubs.CleanCloudServer;

/**
 * The junk clean as a user starts it, from the home card: the clean page scans and lists the junk,
 * the user unchecks a row, and cleaning deletes all that the checked rows count, then the result
 * page opens. As with a warm clean engine, the five scans end before the scanning page draws
 * another frame, so their five stage animations end on one frame.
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
        // the first frame connects the clean engine; its scans post their five stage ends while
        // the page draws no frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        for (long end = System.currentTimeMillis() + 20000; queuedStageEnds() < 5; Thread.sleep(5)) {
            assertTrue("the scans did not end", System.currentTimeMillis() < end);
        }

        CleanShowFragment list = CleanTestEnv.playUntilList(activity);
        // one list page, not one for each stage animation that ended on that frame
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, pages.stream().filter(f -> f instanceof CleanShowFragment).count());
        assertEquals(1000 + 500 + 300 + 2000 + 3000 + 4000, CleanPrefs.getInstance().getPreCleanSize());
        // the user unchecks the ad folder's row
        ExpandableListView rows = list.getView().findViewById(R.id.clean_expand_list_view);
        int adRow = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        rows.performItemClick(rows.getChildAt(adRow - rows.getFirstVisiblePosition()), adRow, 0);
        Button clean = list.getView().findViewById(R.id.clean_grabage_btn);
        assertTrue(clean.getText().toString(), clean.getText().toString().endsWith("7.62 KB"));

        clean.performClick();
        // the page switch lands on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).collect(Collectors.toList());
        assertTrue(shown.toString(), shown.size() == 1 && shown.get(0) instanceof CleaningFragment);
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

    /** The scans' stage-end notices that wait in the main thread's queue. */
    private static int queuedStageEnds() throws ReflectiveOperationException {
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                Runnable task = m.getCallback();
                for (Field field : task == null ? new Field[0] : task.getClass().getDeclaredFields()) {
                    if (field.getType() == CleanNoticationBean.class) {
                        field.setAccessible(true);
                        count += ((CleanNoticationBean) field.get(task)).getEnabled() ? 1 : 0;
                    }
                }
            }
        }
        return count;
    }
}
