package com.special.wifi.lib.antivirus.scan.network.wifi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.special.wifi.antivirus.compat.LoadingAnimator;
import com.special.wifi.lib.antivirus.scan.network.WifiBoostUtils;

public class WifiBoostSnapshotIntentService extends IntentService {
    private static final String ACTION_CAPTURE_SNAPSHOT = "ks.cm.antivirus.scan.network.wifi.action.capture_snapshot";
    public static final String KEY_SAVE_SNAPSHOT = "saveSnapshot";

    public WifiBoostSnapshotIntentService() {
        super(WifiBoostSnapshotIntentService.class.getSimpleName());
    }

        /**
         * Any exception from startService is printed and swallowed, so the caller gets no sign
         * that the capture was not queued.
         */
        public static void startSnapshotCapture(Context ctx, boolean update) {
        try {
            Intent intent = new Intent(ctx, WifiBoostSnapshotIntentService.class);
            intent.setAction(ACTION_CAPTURE_SNAPSHOT);
            intent.putExtra(KEY_SAVE_SNAPSHOT, update);
            ctx.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_CAPTURE_SNAPSHOT.equals(intent.getAction())) {
            // A missing extra counts as false, which takes the awaitCooldownNow path.
            boolean save = intent.getBooleanExtra(KEY_SAVE_SNAPSHOT, false);
            dispatchSnapshot(save);
        }
    }

        private void dispatchSnapshot(boolean update) {
        // Does nothing when LoadingAnimator.isClassMissing reports the named class absent.
        if (!LoadingAnimator.isClassMissing("com.special.wifi.lib.antivirus.scan.network.WifiBoostUtils")) {
            if (update) {
                WifiBoostUtils.awaitCooldown();
            } else {
                WifiBoostUtils.awaitCooldownNow();
            }
        }
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        super.onDestroy();
        Process.killProcess(Process.myPid());
    }
}
