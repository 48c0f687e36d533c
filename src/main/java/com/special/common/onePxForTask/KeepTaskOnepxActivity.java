package com.special.common.onePxForTask;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.special.base.process.AppFlags;
import com.special.common.prefs.AppPrefs;

import java.lang.ref.WeakReference;

/**
 * A one-pixel activity that keeps the app's task (and so its process) alive after a push SDK woke
 * the app. It closes itself once the user unlocks the phone.
 */
public class KeepTaskOnepxActivity extends Activity {
    private static WeakReference<KeepTaskOnepxActivity> current;
    private static boolean initialized;

    /**
     * In the main process, closes the one-pixel activity when the user comes back (unlocks the
     * phone).
     */
    public static synchronized void init(Application application) {
        if (initialized || !AppFlags.isMainProcess()) {
            return;
        }
        initialized = true;
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishCurrent();
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Puts the one-pixel activity into the task of the given activity (one the SDK started).
     */
    public static void keepTask(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, KeepTaskOnepxActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void finishCurrent() {
        KeepTaskOnepxActivity activity = current == null ? null : current.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        current = new WeakReference<KeepTaskOnepxActivity>(this);
        AppPrefs.getInstance().setOnePxActivityTaskId(getTaskId());
    }

    @Override
    protected void onDestroy() {
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }
}
