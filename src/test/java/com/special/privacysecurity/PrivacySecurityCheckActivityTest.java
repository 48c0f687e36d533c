/*
 * Tests the privacy check screen. It is opened through its ARouter route and runs its checks off
 * the main thread, while the main looper is driven task by task until the result list's adapter
 * appears. One test plants clipboard text and browser history rows, then fixes them and follows
 * the screen to the shared result page. Another checks the safe header on a clean phone, and the
 * last calls ClipboardTask directly to check the first-check flag. Any SDK level a test overrides
 * is restored in tearDown.
 */
package com.special.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.privacysecurity.activity.PrivacySecurityCheckActivity;
import com.special.privacysecurity.adapter.CheckResultAdapter;
import com.special.connector.result.bean.ResultPageData;
import com.special.privacysecurity.prefs.ClipboardSettings;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import host.MainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PrivacySecurityCheckActivityTest {

    private static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");
    private BaseApplication app;
    /**
     * SDK_INT as it stood before the test, kept so an override cannot leak into tests that run
     * later in the same JVM.
     */
    private int sdk;

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // the app keeps the first context it was given: each test is a new app
        ReflectionHelpers.setStaticField(BaseApplication.class, "appContext", app);
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        // ARouter must be initialised before openFromRoute can resolve the route.
        ARouter.init(app);
        sdk = Build.VERSION.SDK_INT;
    }

    @After
    public void tearDown() {
        // Puts back the static SDK_INT that the first test sets to 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Opens the screen the way the guide popup does: through its route. */
    private PrivacySecurityCheckActivity openFromRoute() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/privacysecurity/PrivacySecurityCheckActivity")
                .withInt("comefrom", 5).navigation(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        // comefrom 5 must survive the route into the started intent.
        assertEquals(5, started.getIntExtra("comefrom", 0));
        ActivityController<PrivacySecurityCheckActivity> controller =
                Robolectric.buildActivity(PrivacySecurityCheckActivity.class, started).setup();
        return controller.get();
    }

    /**
     * Runs the main looper task by task (the scan runs on worker threads) until the condition
     * holds. Task by task, because the result panel's pulse loops until the screen releases it.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        MainLooper.runUntil(20000, condition);
    }

    /** The result list arrives 2 s after the checks end. */
    private CheckResultAdapter waitForResults(PrivacySecurityCheckActivity activity) throws Exception {
        final ExpandableListView list = activity.findViewById(R.id.activity_privacy_security_check_list);
        // The list's adapter becomes a CheckResultAdapter only once results arrive, so its type
        // serves as the signal.
        runUntil(() -> list.getExpandableListAdapter() instanceof CheckResultAdapter);
        return (CheckResultAdapter) list.getExpandableListAdapter();
    }

    @Test
    public void findsTheClipboardAndBrowserHistoryTracesAndFixesTheTickedOnes() throws Exception {
        // the browser history provider is read only on phones up to Android 6
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // Registers the history provider under authority "browser", then adds three history rows
        // and one saved bookmark.
        Robolectric.setupContentProvider(BrowserHistoryProvider.class, "browser");
        for (int i = 0; i < 3; i++) {
            ContentValues row = new ContentValues();
            row.put("url", "https://site" + i + ".example/");
            row.put("bookmark", 0);
            row.put("date", 1000L + i);
            app.getContentResolver().insert(BOOKMARKS, row);
        }
        ContentValues saved = new ContentValues();
        saved.put("url", "https://kept.example/");
        saved.put("bookmark", 1);
        app.getContentResolver().insert(BOOKMARKS, saved);
        // With the first-check flag off, the clipboard is judged by what it holds.
        ClipboardSettings.getInstance().setClipboardFirst(false);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text shaped like a card number, the second trace the check should report.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "card 6222 0000 1111"));

        final PrivacySecurityCheckActivity activity = openFromRoute();
        CheckResultAdapter results = waitForResults(activity);

        // Two traces found, shown as the count and as two children of the first group.
        assertEquals("2", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        assertEquals(2, results.getChildrenCount(0));
        TextView clean = activity.findViewById(R.id.activity_privacy_security_check_clean);
        assertEquals(View.VISIBLE, clean.getVisibility());
        assertEquals("一键修复", clean.getText().toString());

        final ExpandableListView list = activity.findViewById(R.id.activity_privacy_security_check_list);
        // The list must have laid out its rows before the fix button is pressed.
        runUntil(() -> list.getChildCount() > 0);
        clean.performClick();
        // The fix is taken as done once result_layout_new is in the view tree.
        runUntil(() -> activity.findViewById(R.id.result_layout_new) != null);

        // The clipboard is not emptied outright: it is replaced by an empty clip labelled
        // ClipHelper.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ClipHelper", clipboard.getPrimaryClipDescription().getLabel());
        android.database.Cursor left = app.getContentResolver().query(BOOKMARKS, null, null, null, null);
        assertEquals("only the saved bookmark stays", 1, left.getCount());
        left.close();
        final TextView count = activity.findViewById(R.id.count);
        // The count runs down to 0 as traces are fixed, and fixedCount records the two.
        runUntil(() -> "0".equals(count.getText().toString()));
        assertEquals(2, activity.fixedCount);

        // the "done" panel plays, then the shared result page takes over
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent resultPage = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.special.result.ui.WifiResultPageActivity", resultPage.getComponent().getClassName());
        // The class loader must be set on both the intent and the bundle, or ResultPageData cannot
        // be unparcelled.
        resultPage.setExtrasClassLoader(ResultPageData.class.getClassLoader());
        android.os.Bundle bundle = resultPage.getBundleExtra("result_data");
        bundle.setClassLoader(ResultPageData.class.getClassLoader());
        ResultPageData data = bundle.getParcelable("result_data");
        assertEquals(13, data.getFrom());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCleanPhoneShowsTheSafeHeaderAndAFinishButton() throws Exception {
        // The flag is off, so the untouched clipboard is not counted. With no browser provider
        // registered either, nothing is found.
        ClipboardSettings.getInstance().setClipboardFirst(false);

        PrivacySecurityCheckActivity activity = openFromRoute();
        CheckResultAdapter results = waitForResults(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.head_safe).getVisibility());
        assertEquals(app.getString(R.string.privacy_security_safe_no_item_title),
                ((TextView) activity.findViewById(R.id.head_safe_title)).getText().toString());
        assertEquals(0, results.getChildrenCount(0));
        TextView clean = activity.findViewById(R.id.activity_privacy_security_check_clean);
        // With nothing to fix, the button reads "done" instead of the one-tap fix label.
        assertEquals("完成", clean.getText().toString());
    }

    @Test
    public void theVeryFirstCheckCountsTheClipboardOnce() {
        ClipboardSettings settings = ClipboardSettings.getInstance();
        // A fresh app starts with the first-check flag set.
        assertTrue(settings.isClipboardFirst());
        com.special.privacysecurity.task.item.ClipboardTask task =
                new com.special.privacysecurity.task.item.ClipboardTask();
        // The first detect reports a trace even though the clipboard was never written, and it
        // clears the flag.
        assertTrue(task.detect(app));
        assertFalse(settings.isClipboardFirst());
        assertFalse("an empty clipboard after the first time", task.detect(app));
    }
}
