/*
 * Exposes the cleaning module through an ARouter route at /clean/service: cleanJunk sends a start
 * action to PreScanService when shouldScan allows it, scanJunk sends a stop action, and
 * getJunkSize returns the size last stored in CleanPrefs.
 */
package com.special.clean.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.clean.PreScanService;
import com.special.clean.prescan.CleanPrefs;
import com.special.connector.clean.ICleanProvider;
import com.special.utils.Logger;

@Route(path = "/clean/service")
public class CleanServiceProvider implements ICleanProvider {

    @Override
    public void init(Context context) {
    }

    @Override
    public void cleanJunk(Context context) {
        // Without storage permission, a scan starts at most once every 6 hours, counted from the
        // stored time of the last finished scan.
        if (!shouldScan(context)) {
            return;
        }
        Intent intent = new Intent(context, PreScanService.class);
        intent.setAction("com.special.clean.START_SCANNING");
        // startService can throw, for example when the app may not start services from the
        // background; the failure is only logged and the scan is skipped.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Logger.errorWithTag("CleanService", "start service exception, " + e.getMessage());
        }
    }

    /**
     * Stops the background pre-scan (the stop action) before the clean page runs its own scan, so
     * that the two do not drive the one PreScanService2 at the same time.
     */
    @Override
    public void scanJunk(Context context) {
        Intent intent = new Intent(context, PreScanService.class);
        intent.setAction("com.special.clean.STOP_SCANNING");
        try {
            context.startService(intent);
        } catch (Exception e) {
            Logger.errorWithTag("CleanService", "start service exception, " + e.getMessage());
        }
    }

    @Override
    public long getJunkSize() {
        // Returns the last stored total rather than a fresh scan, such as the value
        // CleanScaningFragment writes when a scan finishes.
        return CleanPrefs.getInstance().getPreCleanSize();
    }

    /**
     * 6 hours can scan again, or has permission
     */
    private boolean shouldScan(Context context) {
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // 6 * 3600 * 1000 is 21,600,000 ms, which fits in an int before it is compared with the
        // long difference.
        return System.currentTimeMillis() - CleanPrefs.getInstance().getPreCleanLastTime() > 6 * 3600 * 1000;
    }
}
