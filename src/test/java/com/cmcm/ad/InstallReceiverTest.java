/*
 * Checks that a package-added broadcast sent through CmBroadcastManager is passed on as a
 * task-finished broadcast carrying the package name, and that a replacing install is not. After
 * startAdSdk, the test registers its own receiver with the hub for the task-finished action. It
 * sends both broadcasts through the hub and runs the main looper until the expected entries appear
 * or the wait ends.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cmcm.ad.download.receiver.CmBroadcastManager;
import com.special.base.application.BaseApplication;
import com.special.base.receiver.CMBaseReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InstallReceiverTest {

    @After
    public void tearDown() throws Exception {
        AdTestSupport.stopAdSdk();
    }

    @Test
    public void aNewlyInstalledAppIsPassedOnAsAFinishedTask() throws Exception {
        // the ad SDK's start registers its install receiver with the broadcast hub
        AdTestSupport.startAdSdk();
        CmBroadcastManager hub = CmBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // finished is locked both in the receiver and in the polling lambda, since the receiver's
        // callback and the test's checks may run on different threads.
        final List<String> finished = new ArrayList<>();
        hub.registerReceiver(new CMBaseReceiver() {
            @Override
            public void onReceiveAsync(Context context, Intent intent) {
                synchronized (finished) {
                    finished.add(intent.getStringExtra("my_task"));
                }
            }
        }, new IntentFilter("com.alterel.anum.TASK_FINISHED"));

        // the system's broadcast as the hub's receiver passes it on
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.cleaner"));
        hub.sendBroadcast(added);
        assertTrue(AdTestSupport.waitFor(() -> {
            synchronized (finished) {
                return !finished.isEmpty();
            }
        }, 5000));
        // The package name comes back as the my_task extra, taken from the data Uri.
        assertEquals("com.example.cleaner", finished.get(0));

        // an update of an installed app is no new task
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather"));
        // EXTRA_REPLACING marks an update. After a 500 ms idle the list must still hold only the
        // first entry.
        replaced.putExtra(Intent.EXTRA_REPLACING, true);
        hub.sendBroadcast(replaced);
        AdTestSupport.waitForIdle();
        assertEquals(1, finished.size());
    }
}
