/*
 * Robolectric tests of the account leak detection screens, run against a LeakCheckServer that
 * setUp fills from a JSON resource and serves under the leakcheck.example host. setUp also
 * rebuilds per-process state: BaseApplication's static context, MMKV and ARouter. tearDown then
 * drops the host. Tests open DetectMainActivity through its ARouter route, type an account, and
 * click a button. runUntil then pumps the main looper while the query thread works. The checks
 * cover the started DetectDetailActivity, its list rows, PwnCache, DetectPrefs and the alarm
 * schedule. server.asked() gives the number of queries that reached the server.
 */
package com.special.accountdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.accountdetect.schedule.DetectAlarmReceiver;
import com.special.accountdetect.schedule.DetectPrefs;
import com.special.accountdetect.util.PwnCache;
import com.special.accountdetect.util.PwnParentModel;
import com.special.accountdetect.widget.StatusRecyclerView;
import com.special.base.application.BaseApplication;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import host.MainLooper;

import stubs.LeakCheckServer;
import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountDetectTest {

    private Application app;
    /**
     * Created in setUp for each test; its asked() list and setDown switch let tests count queries
     * and simulate an outage.
     */
    private LeakCheckServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app keeps the first context it was given: each test is a new app
        ReflectionHelpers.setStaticField(BaseApplication.class, "appContext", app);
        // MMKV gets a directory under this app's files directory before any screen or cache that
        // stores data is touched.
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init((Application) app);
        // The whole resource is read and decoded as UTF-8 to become the server's answer body;
        // try-with-resources closes the stream.
        try (InputStream in = getClass().getResourceAsStream("/accountdetect/breaches.json")) {
            server = new LeakCheckServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // From here on, requests to this host reach the in-test server instead of the network.
        StubHosts.serve("leakcheck.example", server);
    }

    @After
    public void tearDown() {
        // Removing the host after each test lets the next setUp register a fresh server without a
        // leftover one answering.
        StubHosts.remove("leakcheck.example");
    }

    /** Main looper task by task, letting the query thread work, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Delegates to MainLooper.runUntil with the limit 4000.
        MainLooper.runUntil(4000, condition);
    }

    /** The home card's route (HomeRouter.openAccountDetect). */
    private DetectMainActivity openMain() {
        // A plain Activity is the launching context, so the route's navigation(home) records its
        // start on this activity's shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/accountdetect/DetectMainActivity").navigation(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("the route opens the screen", intent);
        // The intent the route produced is used as is, so any extras the route set reach the
        // screen.
        return Robolectric.buildActivity(DetectMainActivity.class, intent).setup().get();
    }

    /**
     * Only sets the text; callers click the button they mean to test.
     */
    private static void type(DetectMainActivity main, String account) {
        ((EditText) main.findViewById(R.id.edit_input)).setText(account);
    }

    @Test
    public void anAccountIsAnsweredFromTheBreachDataAndItsLeaksAreShown() throws Exception {
        final DetectMainActivity main = openMain();
        // The account is padded with spaces; the extra checked below must be trimmed, so trimming
        // happens before the detail starts.
        type(main, " zhang.wei@mail.example ");
        main.findViewById(R.id.btn_detect).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
        // next line still returns it.
        runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("zhang.wei@mail.example", started.getStringExtra("extra_content"));

        final DetectDetailActivity detail =
                Robolectric.buildActivity(DetectDetailActivity.class, started).setup().get();
        // StatusRecyclerView wraps the list; the inner RecyclerView is what holds the adapter and
        // row views.
        final RecyclerView list = ((StatusRecyclerView) detail.findViewById(R.id.recycler)).getRecyclerView();
        runUntil(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates child views only after measure and layout; 480 by 4000 pixels is
        // tall enough for all eight rows to become children, so getChildAt finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // One detection must cost exactly one query.
        assertEquals(1, server.asked().size());
        // the count row, the two breaches, then the danger header and four tips
        assertEquals(8, list.getAdapter().getItemCount());
        // The count row has to mention the two breaches the test data holds.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_count)).getText().toString().contains("2"));
        assertEquals("video.example", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // The second breach row's data field must list its leaked data types, joined with a comma,
        // exactly as shown.
        assertEquals("密码,手机号", ((TextView) list.getChildAt(2).findViewById(R.id.tv_data)).getText().toString());
        TextView fix = detail.findViewById(R.id.tv_fix);
        assertEquals(View.VISIBLE, fix.getVisibility());

        // "ignore known risks": the breaches stay handled in the next answer
        fix.performClick();
        // Clicking the fix view must write a modified-password time into the cached record of the
        // account's first breach.
        PwnParentModel kept = PwnCache.getInstance(app).loadPwnMap().get("zhang.wei@mail.example");
        assertTrue(kept.pwnModels.get(0).getModifiedPwdTime() > 0);
        // A second detail screen is built from the same intent; its list must come out of the
        // state the click saved.
        final DetectDetailActivity again =
                Robolectric.buildActivity(DetectDetailActivity.class, started).setup().get();
        final RecyclerView list2 = ((StatusRecyclerView) again.findViewById(R.id.recycler)).getRecyclerView();
        runUntil(() -> list2.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list2.getAdapter().getItemCount(); i++) {
            // Every position's view type is compared with 2, the type the assertion message ties
            // to breach rows.
            assertTrue("no breach row is left", list2.getAdapter().getItemViewType(i) != 2);
        }
        // With no breach left to handle, the fix view is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.tv_fix).getVisibility());
    }

    @Test
    public void invalidAccountsAreRefusedWithoutAQuery() throws Exception {
        final DetectMainActivity main = openMain();
        // Input with no mail address or phone number shape is rejected with the email tip.
        type(main, "not-an-account");
        main.findViewById(R.id.btn_detect).performClick();
        // The first rejection is awaited; the later ones are read right after their clicks, so the
        // test expects those toasts to be shown during the click itself.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.detect_main_input_email_tip), ShadowToast.getTextOfLatestToast());

        // An inner space makes an address invalid even though it has the mail shape.
        type(main, "a b@mail.example");
        main.findViewById(R.id.btn_detect).performClick();
        assertEquals(app.getString(R.string.detect_main_input_email_tip), ShadowToast.getTextOfLatestToast());
        // Blank input gets the not-empty tip, not the email tip, so the blank check comes after
        // trimming.
        type(main, "   ");
        main.findViewById(R.id.btn_detect).performClick();
        assertEquals(app.getString(R.string.detect_main_input_not_empty_tip), ShadowToast.getTextOfLatestToast());

        // None of these inputs may start the detail screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Nor may any of them reach the server.
        assertTrue(server.asked().isEmpty());
    }

    @Test
    public void aMonitoredAccountJoinsTheHistoryWithItsState() throws Exception {
        final DetectMainActivity main = openMain();
        // A bare 11-digit number is accepted as an account.
        type(main, "13800138000");
        // The schedule button, unlike the detect button, keeps the account for monitoring and adds
        // it to the history on the main screen.
        main.findViewById(R.id.btn_detect_schedule).performClick();
        final View history = main.findViewById(R.id.ll_detect_history);
        runUntil(() -> history.getVisibility() == View.VISIBLE);
        final RecyclerView list = main.findViewById(R.id.list_detect_history);
        // Waits until exactly one history row has been laid out.
        runUntil(() -> list.getChildCount() == 1);

        assertEquals("13800138000", ((TextView) list.getChildAt(0).findViewById(R.id.history_account)).getText().toString());
        // The row's state text must match this string exactly.
        assertEquals("发现1处泄露", ((TextView) list.getChildAt(0).findViewById(R.id.history_account_state)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_last_detect_update_time)).getText().length() > 0);
        // Monitoring an account counts as one detection run in DetectPrefs.
        assertEquals(1, DetectPrefs.getInstance().getRunCount());
    }

    @Test
    public void aHistoryRowOpensTheDetailWithTheSourceThePageWasOpenedFrom() throws Exception {
        // Seeds the cache with one monitored account before the screen opens, so its history list
        // starts with one row.
        PwnCache.getInstance(app).updateSearchModel("li.na@mail.example", true);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // withInt("from", 2) puts the source in the route's extras; the detail intent must carry
        // the same value as extra_from.
        ARouter.getInstance().build("/accountdetect/DetectMainActivity").withInt("from", 2).navigation(home);
        final DetectMainActivity main = Robolectric.buildActivity(DetectMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView list = main.findViewById(R.id.list_detect_history);
        runUntil(() -> list.getChildCount() == 1);

        // The click target is the row's root layout, not the row view itself.
        list.getChildAt(0).findViewById(R.id.ll_history_root).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("li.na@mail.example", started.getStringExtra("extra_content"));
        assertEquals(2, started.getIntExtra("extra_from", 0));
    }

    @Test
    public void thePeriodicCheckIsScheduledAndReasksTheMonitoredAccounts() throws Exception {
        // One monitored account is seeded so the scheduled check has exactly one account to ask
        // about.
        PwnCache.getInstance(app).updateSearchModel("li.na@mail.example", true);
        // Starting the bootstrap must register the repeating alarm checked below.
        DetectBootstrap.start();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The PendingIntent's saved intent must name DetectAlarmReceiver explicitly.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DetectAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Sending that intent by hand plays the alarm firing; the receiver then re-asks the server
        // for the monitored account.
        app.sendBroadcast(fired);
        runUntil(() -> PwnCache.getInstance(app).loadPwnMap().containsKey("li.na@mail.example"));
        // A second wait is needed: the cached answer and the run count are written separately.
        runUntil(() -> DetectPrefs.getInstance().getRunCount() == 1);
        assertEquals("forum.example",
                PwnCache.getInstance(app).loadPwnMap().get("li.na@mail.example").pwnModels.get(0).getDomain());
        // Only the monitored account was asked, once.
        assertEquals(1, server.asked().size());
    }

    @Test
    public void anUnreachableServerOffersARetry() throws Exception {
        // While down, the server records no queries, which the first wait relies on.
        server.setDown(true);
        Intent intent = new Intent(app, DetectDetailActivity.class).putExtra("extra_content", "li.na@mail.example");
        final DetectDetailActivity detail = Robolectric.buildActivity(DetectDetailActivity.class, intent).setup().get();
        final StatusRecyclerView status = detail.findViewById(R.id.recycler);
        // The wait needs three things at once: no recorded query, a hidden list, and the
        // StatusRecyclerView's third child shown.
        runUntil(() -> server.asked().isEmpty() && status.getRecyclerView().getVisibility() == View.GONE
                && status.getChildAt(2).getVisibility() == View.VISIBLE);

        server.setDown(false);
        // Clicking that third child retries the query, now against a working server.
        status.getChildAt(2).performClick();
        runUntil(() -> status.getRecyclerView().getAdapter().getItemCount() > 0);
        // Once the retry answers with breaches, the fix view is shown, as after a first successful
        // query.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_fix).getVisibility());
    }
}
