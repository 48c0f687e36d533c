/*
 * Runs the FeedBackActivity form against a stub server registered for the feedback-primary.example
 * host through StubHosts, covering a successful send, the stored contact, a failed send and a
 * reply that arrives after the screen is destroyed. fillForm drives the same input in every test:
 * the second entry of the type dialog, confirmed, then a description and a contact. The send
 * completes asynchronously, so waitFor polls a condition while draining the main looper, and
 * tearDown removes the host so one test's server cannot answer another.
 */
package com.special.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.special.concurrent.background.BackgroundThread;
import com.special.home.HomeTestEnv;
import com.special.setting.feedback.FeedBackActivity;
import com.special.setting.feedbackconfig.FeedbackConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.FeedbackServer;
import stubs.StubHosts;

/**
 * The feedback form, as the home footer opens it: the user picks a problem type, describes the
 * problem, leaves a contact and submits; FeedbackSender posts the form to the feedback server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Tests register their server under this one host name; the failed-send test registers none
     * and expects the send to fail.
     */
    private static final String HOST = "feedback-primary.example";

    @Before
    public void setUp() throws Exception {
        HomeTestEnv.setUp();
    }

    @After
    public void tearDown() {
        StubHosts.remove(HOST);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedbackServer server = new FeedbackServer();
        StubHosts.serve(HOST, server);
        FeedBackActivity activity = fillForm();

        activity.findViewById(R.id.btn_commit).performClick();
        // Finishing is the sign a successful reply was handled; waitFor gives up silently after
        // about 10 s, so a timeout shows up as the assertions below failing.
        waitFor(activity, () -> activity.isFinishing());

        // Exactly one submission checks that one click posts the form once.
        assertEquals(1, server.submissions().size());
        FeedbackServer.Submission sent = server.submissions().get(0);
        assertTrue(sent.fields.get("content").startsWith("The clean page freezes"));
        assertEquals("me@mail.example", sent.fields.get("contact"));
        assertEquals("feedback", sent.fields.get("type"));
        // the chosen problem type, "Other problems", is sent by its id
        assertEquals("49", sent.fields.get("follow_transfer_model"));
        assertEquals("Thanks, your feedback was sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theContactIsKeptForTheDeviceLocale() throws Exception {
        // The submissions are not read here; the server only has to answer so the send succeeds
        // and the contact is stored.
        StubHosts.serve(HOST, new FeedbackServer());
        // Robolectric's device locale is en-US: the contact is kept as the email contact
        FeedBackActivity activity = fillForm();

        activity.findViewById(R.id.btn_commit).performClick();
        waitFor(activity, () -> activity.isFinishing());

        assertEquals("me@mail.example", FeedbackConfig.getInstance().getContactForEmail());
    }

    @Test
    public void aFailedSendKeepsTheFormForAnotherTry() throws Exception {
        // No server is registered for HOST in this test, which is what makes the send fail.
        FeedBackActivity activity = fillForm();

        activity.findViewById(R.id.btn_commit).performClick();
        // The commit button being enabled again marks the end of the failed attempt; the form
        // stays open so the user can press it again.
        waitFor(activity, () -> activity.findViewById(R.id.btn_commit).isEnabled());

        assertEquals("Sending failed, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheReplyArrivesKeepsTheAppRunning() throws Exception {
        FeedbackServer server = new FeedbackServer();
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks on the latch for up to 10 s, holding the reply until the activity is
        // destroyed, then hands the exchange to the real FeedbackServer so the submission is still
        // recorded.
        StubHosts.serve(HOST, exchange -> {
            try {
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interruption is wrapped in an IOException, the checked exception the handler
                // is allowed to throw.
                throw new java.io.IOException(e);
            }
            server.handle(exchange);
        });
        // The controller is kept, unlike in fillForm(), so the lifecycle can be driven to destroy
        // while the request is still pending.
        ActivityController<FeedBackActivity> form = Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup();
        fillForm(form.get()).findViewById(R.id.btn_commit).performClick();

        form.pause().stop().destroy();
        AtomicBoolean alive = new AtomicBoolean();
        // alive turns true only if BackgroundThread still runs queued tasks after the reply is let
        // through; the loop below waits up to about 10 s for that.
        BackgroundThread.post(() -> alive.set(true));
        left.countDown();
        for (int i = 0; i < 200 && !alive.get(); i++) {
            Thread.sleep(50);
        }

        // The submission still reaches the server even though its screen is gone.
        assertEquals(1, server.submissions().size());
        assertTrue("the reply reaches a screen that is gone without failing", alive.get());
    }

    private FeedBackActivity fillForm() {
        return fillForm(Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get());
    }

    /**
     * Item 1 of the type list is clicked through a view fetched from the adapter; it is the type
     * the first test expects to be sent as 49.
     */
    private FeedBackActivity fillForm(FeedBackActivity activity) {
        // Drains main-looper work left from setup so the type row is ready to be clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.feedback_common_question_layoutid).performClick();
        Dialog typeDialog = ShadowDialog.getLatestDialog();
        ListView types = typeDialog.findViewById(R.id.listviewid);
        types.getAdapter().getView(1, null, types).performClick();
        // button1 confirms the choice; the dialog is then dismissed and the looper drained so the
        // chosen type reaches the form before the text fields are filled.
        typeDialog.findViewById(com.special.widgets.R.id.button1).performClick();
        typeDialog.dismiss();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.edit_des)).setText("The clean page freezes");
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("me@mail.example");
        return activity;
    }

    /**
     * Checks the condition before each wait, so it returns at once when it already holds;
     * otherwise it polls up to 200 times at 50 ms, running main-looper tasks after each sleep, and
     * returns without failing on timeout.
     */
    private static void waitFor(FeedBackActivity activity, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
