/*
 * Tests the feature-guide popup that PopupManager shows over a host activity after a delay. setUp
 * first initialises MMKV and ARouter. It then clears the show lists for rounds 0 to 2 and the
 * used-feature list in AppPrefs, so each test starts with no feature offered or used.
 * showAfterDelay calls show, advances the main looper three seconds so the delayed popup appears,
 * and returns the newest dialog.
 */
package com.special.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.common.R;
import com.special.common.prefs.AppPrefs;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PopupManagerTest {

    private Activity host;

    @Before
    public void setUp() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        for (int round = 0; round < 3; round++) {
            AppPrefs.getInstance().setAutoGuideDialogShowList(round, null);
        }
        AppPrefs.getInstance().setAutoGuideDialogUsedList("");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog showAfterDelay(PopupManager manager) {
        manager.show(host, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theGuidePopupShowsTheFirstFeatureAfterTheDelayAndClosesOnTheCloseButton() {
        PopupManager manager = PopupManager.create();
        Dialog dialog = showAfterDelay(manager);

        assertTrue(dialog instanceof ScreenFitDialog);
        assertTrue(dialog.isShowing());
        // The first feature offered is the junk clean: the main button's text and the content text
        // both name it.
        assertEquals("一键清理", text(dialog, R.id.common_dialog_mainbutton));
        assertTrue(text(dialog, R.id.common_dialog_content_text).contains("垃圾"));

        dialog.findViewById(R.id.common_dialog_close_btn).performClick();
        assertFalse(dialog.isShowing());
        manager.destroy();
    }

    @Test
    public void eachFeatureIsOfferedOnceADayAndOpeningItClosesItsPopup() {
        PopupManager manager = PopupManager.create();
        Dialog first = showAfterDelay(manager);
        first.findViewById(R.id.common_dialog_close_btn).performClick();

        // After cancel, the next show gives a new dialog for the next feature, because the first
        // was already offered today.
        manager.cancel();
        Dialog second = showAfterDelay(manager);
        assertNotSame(first, second);
        assertEquals("一键降温", text(second, R.id.common_dialog_mainbutton));

        // the cooler screen, once opened, marks its feature used: its popup closes and is not offered again
        PopupManager.markShown(2);
        // markShown(2) both closes the popup now showing feature 2 and records that feature.
        // Feature 1 was only closed, so it is not recorded as shown.
        assertFalse(second.isShowing());
        assertFalse(PopupManager.isShown(1));
        assertTrue(PopupManager.isShown(2));
        // Feature 2 is no longer among the enabled features, so it is not offered again.
        for (int id : PopupManager.getEnabledOrder()) {
            assertTrue(id != 2);
        }
        manager.destroy();
    }
}
