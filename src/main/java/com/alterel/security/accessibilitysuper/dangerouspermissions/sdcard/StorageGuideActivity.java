/*
 * Opens a per-app permission editor in a security-center settings package so the user can grant
 * storage access to the app. It shows a custom bottom toast right away and again one second later.
 * It then polls on a Timer thread once a second until both read and write external-storage
 * permissions are granted. When they are, it relaunches itself with a finish extra, which onCreate
 * or onNewIntent turns into finishing. It also closes when the user comes back to it after it has
 * been hidden, using the isFirstCome flag that onStop clears.
 */
package com.alterel.security.accessibilitysuper.dangerouspermissions.sdcard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.special.permission.accessibilitysuper.R;

import java.util.Timer;
import java.util.TimerTask;

public class StorageGuideActivity extends Activity {
    /**
     * Value under the ACTION extra key that asks the receiving instance to close; both onCreate
     * and onNewIntent check for it.
     */
    private static final String ACTION_FINISH_SELF = "action_finis_self";
    private static final String ACTION = "action";

    /**
     * Candidate editor activities, tried in order by getMiuiIntent; the first one that resolves is
     * used.
     */
    private String[] permissionActivitys =
            {"com.miui.permcenter.permissions.PermissionsEditorActivity",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"};

    private Activity mActivity;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Any exception while starting is printed and swallowed, so callers get no failure signal.
     */
    public static void showStorageGuide(Context context) {
        try {
            Intent intent = new Intent(context, StorageGuideActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the TimerTask, which runs off the main thread, can start the relaunch intent
        // through this activity.
        mActivity = this;
        Intent intent = getIntent();
        // This check comes before jumpActivities so a relaunch carrying the finish extra closes at
        // once instead of opening settings again.
        if(intent != null && intent.getExtras() != null){
            String action = intent.getStringExtra(ACTION);
            if (ACTION_FINISH_SELF.equals(action)) {
                finishCurrentActivity();
                return;
            }
        }

        jumpActivities();
    }

    /**
     * The toasts are shown before the settings screen opens so they appear over it. Polling starts
     * only after startActivity succeeds. If no editor resolves, the activity finishes before any
     * toast is shown.
     */
    private void jumpActivities(){
        try {
            Intent intent = getMiuiIntent();
            if (intent == null) {
                finishCurrentActivity();
                return;
            }
            showOpenStorageCustomToast();
            showTipToastDelayed();
            startActivity(intent);
            startCheckAccessibilityOpen();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startCheckAccessibilityOpen() {
        // Any earlier timer is cancelled first, so only one polling task runs; the first check
        // runs immediately, then every 1000 ms.
        freeTimeTask();
        initTimeTask();
        timer.schedule(timerTask,0,1000);
    }

    private void initTimeTask() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                boolean isInstalled = isStoragePermissionOpen();
                if(isInstalled){
                    // Polling stops before the relaunch so the finish request is sent only once.
                    freeTimeTask();
                    Looper.prepare();
                    try {
                        Intent intent = new Intent();
                        // Whichever instance receives this, a new one through onCreate or this one
                        // through onNewIntent, finishes itself.
                        intent.putExtra(ACTION, ACTION_FINISH_SELF);
                        intent.setClass(mActivity, StorageGuideActivity.class);
                        mActivity.startActivity(intent);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // The Looper is quit after the relaunch so this timer thread can end.
                    Looper.myLooper().quit();
                }
            }
        };
    }

    private boolean isStoragePermissionOpen() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 23 this returns false, so polling never triggers the relaunch there, and the
        // activity closes through onResume or onDestroy instead.
        if (sdkInt >= Build.VERSION_CODES.M) {
            return isStoragePermissionOpenAbove23();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isStoragePermissionOpenAbove23() {
        // Both permissions must be granted; if either is missing the result is false.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized because both the main thread and the timer thread call it; nulling the fields
     * makes repeat calls do nothing.
     */
    private synchronized void freeTimeTask() {
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Static so the static removeDelayedToastTask can reach the handler and runnable; both are
     * replaced on each showTipToastDelayed call.
     */
    private static Handler mHandle = new Handler();
    private static Runnable mTipToastDelayedRunnable;

    private void showTipToastDelayed() {
        // A new handler on the calling thread replaces the old one, and the runnable is
        // overwritten too, so only the latest posting can later be removed.
        mHandle = new Handler();
        mTipToastDelayedRunnable = new Runnable() {
            @Override
            public void run() {
                showOpenStorageCustomToast();
            }
        };
        // Re-shows the same toast instance after 1000 ms.
        mHandle.postDelayed(mTipToastDelayedRunnable,1000);
    }

    private Intent getMiuiIntent() {
        // One intent object is reused for all candidates, and setComponent overwrites the target
        // each time, so the returned intent points at the candidate that resolved.
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setPackage("com.miui.securitycenter");
        localIntent.putExtra("extra_pkgname", "com.alterel.mguard_cn");

        for(String activity: permissionActivitys){
            localIntent.setComponent(new ComponentName("com.miui.securitycenter", activity));
            if(isActiveExist(localIntent)){
                return localIntent;
            }
        }
        return null;
    }

    public boolean isActiveExist(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category.
        final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.activityInfo != null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the finish request when the relaunch is delivered to this existing instance
        // rather than to a new one.
        if(intent != null && intent.getExtras() != null){
            String action = intent.getStringExtra(ACTION);
            if (ACTION_FINISH_SELF.equals(action)) {
                finishCurrentActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate does nothing. Once onStop has cleared isFirstCome, a
        // later resume means the user came back from settings, so the pending toast is dropped and
        // the activity closes.
        if(!isFirstCome){
            removeDelayedToastTask();
            finishCurrentActivity();
        }
    }

    private static void removeDelayedToastTask() {
        if(mHandle != null && mTipToastDelayedRunnable != null){
            mHandle.removeCallbacks(mTipToastDelayedRunnable);
        }
    }

    private void finishCurrentActivity() {
        cancelToast();
        freeTimeTask();
        finish();
    }

    /**
     * Starts true and is set false by the first onStop.
     */
    private boolean isFirstCome = true;
    @Override
    protected void onStop() {
        super.onStop();
        if(isFirstCome){
            isFirstCome = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the polling thread from outliving the activity.
        freeTimeTask();
        super.onDestroy();
    }

    private Toast toast;
    private void showOpenStorageCustomToast() {
        // Built once and reused, so the immediate show, the delayed show and cancelToast all act
        // on the same toast.
        if(toast == null) {
            toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            LinearLayout layout = new LinearLayout(this);
            View toastView = LayoutInflater.from(this).inflate(R.layout.accessibility_super_open_accessibililty_toast_view, layout);
            TextView tvContent = (TextView)toastView.findViewById(R.id.toast_message_tv);
            // The message string is parsed as HTML so any markup in it renders.
            tvContent.setText(Html.fromHtml(this.getString(R.string.accessibility_super_storage_guide_miui)));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            toastView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            toast.setView(toastView);
        }

        toast.show();
    }

    private void cancelToast() {
        if(toast != null){
            toast.cancel();
        }
    }
}
