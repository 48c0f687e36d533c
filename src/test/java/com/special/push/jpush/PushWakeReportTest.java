/*
 * Robolectric tests that start each wake activity and check two effects: it launches
 * KeepTaskOnepxActivity, and a row for the wake table reaches the stub report server with the
 * expected source value. setUp takes its server from ReportingJobTest.freshProcess before
 * InfocReporter.init is called, and tearDown removes the report.example stub host. The row can
 * arrive after the activity is set up, so wakeRows polls the server and drains the main looper
 * between tries.
 */
package com.special.push.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.special.common.onePxForTask.KeepTaskOnepxActivity;
import com.special.kinfoc.InfocReporter;
import com.special.kinfoc.ReportingJobTest;
import com.special.push.getui.GeTuiInvokeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.ReportServer;
import stubs.StubHosts;

/**
 * A push SDK (another app's) wakes this app by starting its wake activity: the SDK tells the app's
 * wake receiver, which reports the wake (cm_cn_cooler_jpush_start_service) to the report server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushWakeReportTest {
    /**
     * Only packets whose table equals this name count as wake rows; any other report the process
     * sends is ignored.
     */
    private static final String TABLE = "cm_cn_cooler_jpush_start_service";
    private Application app;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = ReportingJobTest.freshProcess();
        app = RuntimeEnvironment.getApplication();
        InfocReporter.init(app, true, "128", "201001");
    }

    @After
    public void tearDown() {
        StubHosts.remove("report.example");
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), draining the main looper on each try so
     * posted work runs. It returns as soon as at least one matching packet is seen, in server
     * order, and fails with an AssertionError if none arrives.
     */
    private List<ReportServer.Packet> wakeRows() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt from the full packet list on every pass, so a row is never
            // counted twice across tries.
            List<ReportServer.Packet> rows = new ArrayList<>();
            for (ReportServer.Packet p : server.packets()) {
                if (TABLE.equals(p.table)) {
                    rows.add(p);
                }
            }
            if (!rows.isEmpty()) {
                return rows;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + TABLE + " row reached the server");
    }

    @Test
    public void aJpushWakeIsReportedAndTheTaskKept() throws Exception {
        // setup() runs create, start and resume, so both the start of the keep-task activity and
        // the wake report are triggered here.
        JpushAliveActivity activity = Robolectric.buildActivity(JpushAliveActivity.class).setup().get();

        Intent kept = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeepTaskOnepxActivity.class.getName(), kept.getComponent().getClassName());
        ReportServer.Packet row = wakeRows().get(0);
        // This path must report source 1 and waketype 4; the second test expects source 2 for its
        // activity.
        assertEquals(1L, ((Number) row.fields.get("source")).longValue());
        assertEquals(4L, ((Number) row.fields.get("waketype")).longValue());
        // The rejected list doubles as the failure message, so a refused row is printed when this
        // fails.
        assertTrue(server.rejected().toString(), server.rejected().isEmpty());
    }

    @Test
    public void aWakeThroughTheWakeSdkIsReportedAsItsOwnSource() throws Exception {
        GeTuiInvokeActivity activity = Robolectric.buildActivity(GeTuiInvokeActivity.class).setup().get();

        // The same keep-task start is expected here; only the reported source differs between the
        // two wake activities.
        Intent kept = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeepTaskOnepxActivity.class.getName(), kept.getComponent().getClassName());
        ReportServer.Packet row = wakeRows().get(0);
        assertEquals(2L, ((Number) row.fields.get("source")).longValue());
    }
}
