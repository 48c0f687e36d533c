/*
 * Tests the permission messenger service within one process. setUp creates the service and wraps
 * the binder it returns in a Messenger; ask sends a start-request message with a reply Messenger,
 * runs the main looper until the reply is handled, and returns the reply's arg1. The Robolectric
 * shadow of the application grants permissions and records the activities the service starts.
 */
package com.alterel.security.accessibilitysuper.ipc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.alterel.security.accessibilitysuper.util.AccessibilityInitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Another process asks the permission library, through its messenger service, for runtime
 * permissions: granted ones are answered at once (1); otherwise the app's settings page opens
 * for the user (2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionMessengerServiceTest {
    /**
     * The code the service takes for a request and the code it must send back as its reply.
     */
    private static final int MSG_START_REQUEST_DANGER_PERMISSION = 0x1012;
    private static final int MSG_FINISH_REQUEST_DANGER_PERMISSION = 0x1013;

    private Application app;
    private Messenger service;
    private final List<Message> replies = new ArrayList<Message>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy, because the looper recycles the original once
            // handleMessage returns.
            replies.add(Message.obtain(msg));
        }
    });

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccessibilityInitUtil.initSdk(app);
        // The service is created before onBind, as the system would do before binding.
        PermissionMessengerService bound = Robolectric.buildService(PermissionMessengerService.class).create().get();
        service = new Messenger(bound.onBind(new Intent(app, PermissionMessengerService.class)));
    }

    private int ask(String... permissions) throws Exception {
        Message request = Message.obtain(null, MSG_START_REQUEST_DANGER_PERMISSION);
        Bundle bundle = new Bundle();
        bundle.putStringArray("permissions", permissions);
        request.obj = bundle;
        request.replyTo = replyTo;
        service.send(request);
        // send only queues the message; idling the main looper delivers it, so the reply is in
        // replies when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals(MSG_FINISH_REQUEST_DANGER_PERMISSION, replies.get(0).what);
        int result = replies.get(0).arg1;
        // Exactly one reply per request is expected; clearing the list lets the next ask check its
        // own.
        replies.clear();
        return result;
    }

    @Test
    public void grantedPermissionsAreAnsweredAtOnceOthersOpenTheAppSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, ask(Manifest.permission.CAMERA));
        // With the camera permission granted the answer is 1 and no activity is started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Adding a permission that was never granted turns the answer into 2, and the next started
        // activity must be the application-details settings page for this app's own package.
        assertEquals(2, ask(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
