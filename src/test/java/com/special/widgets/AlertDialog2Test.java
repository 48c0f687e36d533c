/*
 * Tests the AlertDialog2 builder through show3: a full dialog's texts, buttons and click dispatch,
 * the panels hidden when title and buttons are absent, the cancelable flag, and a null result for
 * a finishing activity. Each test hosts the dialog in a plain Activity built by Robolectric, and
 * the text helper reads a TextView by id from the shown dialog.
 */
package com.special.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.special.widgets.dialog.AlertDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialog2Test {

    @Test
    public void showsTitleMessageAndButtonsAndAPressReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> pressed = new ArrayList<>();
        AlertDialog2 dialog = new AlertDialog2.Builder(activity)
                .setTitle("Feedback")
                .setMessage("Thanks for writing")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pressed.add(which);
                    }
                })
                .setNeutralButton("Cancel", null)
                .show3();

        // laid out once the message has its height: the looper comes to rest
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("Feedback", text(dialog, R.id.alertTitle));
        assertEquals("Thanks for writing", dialog.getMessageView().getText().toString());
        assertEquals("OK", text(dialog, R.id.button1));
        assertEquals("Cancel", text(dialog, R.id.button2));

        // The click goes through the dialog's own handling, which calls the positive listener once
        // with BUTTON_POSITIVE and dismisses the dialog.
        dialog.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pressed.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) pressed.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noTitleOrButtonsHidesTheirPanelsAndCancelableReachesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog2 dialog = new AlertDialog2.Builder(activity)
                .setMessage("only a message")
                .setCancelable(false)
                .show3();

        // No looper idle is needed here: the panels are already hidden when show3 returns.
        assertEquals(View.GONE, dialog.findViewById(R.id.topPanel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonPanel).getVisibility());
        // Cancelable is read from the dialog's shadow, so this shows the builder's false reached
        // the dialog itself.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void aFinishingActivityGetsNoDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Once the activity is finishing, show3 returns null instead of a dialog.
        activity.finish();
        assertNull(new AlertDialog2.Builder(activity).setMessage("late").show3());
    }

    private static String text(AlertDialog2 dialog, int id) {
        // The cast requires the id to name a TextView; an id missing from the dialog makes
        // findViewById return null and this throw.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
