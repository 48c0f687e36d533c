/*
 * Passes the name of each newly added package to DownloadUtils.onPackageInstalled with source 10,
 * during CMBaseReceiver's background phase; the synchronous phase does nothing.
 */
package com.cmcm.download.framework;

import android.content.Context;
import android.content.Intent;

import com.cmcm.download.task.DownloadUtils;

public class DldPkgReceiver extends CMBaseReceiver {

    @Override
    public void onReceiveMain(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The data string has the form package:<name>, so dropping the 8-character prefix
            // leaves the package name.
            DownloadUtils.onPackageInstalled(intent.getDataString()
                    .substring(8), (byte) 10);
        }
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
    }

}
