/*
 * Derives the small task code that DownloadUtils.startDownload switches on, either for a package
 * name or for a stored DownloadState. For a package name it checks installation first, then the
 * stored record. Going by startDownload's branches, 0 means not started, 1 downloading, 2 paused,
 * 4 downloaded and 5 installed, while 3 is restarted like 0.
 */
package com.cmcm.download.task;

import android.text.TextUtils;

import com.cmcm.download.framework.DownloadDb;
import com.cmcm.download.model.DownloadState;
import com.special.utils.PackageUtils;

public class DownloadKind {

    public static int getTaskTypeForPackage(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return 0;

        // An installed package returns 5 before any record is read.
        if (PackageUtils.isInstalled(AppInitializer.getAppContext(),
                packageName))
            return 5;

        return getTaskTypeForInfo(DownloadDb.queryByApkId(null, packageName, true),
                false);
    }

    public static int getTaskTypeForInfo(final DownloadState info, boolean check) {
        if (check) {
            if (PackageUtils.isInstalled(AppInitializer.getAppContext(),
                    info.getFileKey()))
                return 5;
        }

        if (info == null)
            return 0;

        int type;
        // For example, state 3 gives 4, states 4 and 7 give 2, and state 8 gives 5; any state not
        // listed gives 0.
        switch (info.getState()) {
        case 1:
        case 2:
            type = 1;
            break;
        case 3:
            type = 4;
            break;
        case 4:
        case 7:
            type = 2;
            break;
        case 5:
            type = 3;
            break;
        case 8:
            type = 5;
            break;
        default:
            type = 0;
            break;
        }

        return type;
    }

}
