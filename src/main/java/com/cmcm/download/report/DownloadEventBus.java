/*
 * Builds and sends one row of the "gamemaster_download_appstatus" table for a download's current
 * state. reportStatus collects size, progress, network type, attempt count and a mapped action
 * code from a DownloadState, fills a fresh instance through the ReportBase setters, and calls
 * finish to send it. Free external storage is measured once by getAvailableSpaceMb and cached in a
 * static field for later reports.
 */
package com.cmcm.download.report;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcm.download.DownloadManager;
import com.cmcm.download.model.DownloadState;
import com.cmcm.download.task.AppInitializer;
import com.cmcm.download.task.DownloadUtils;
import com.drarivik.cloudconfig.util.NetworkUtil2;

import java.io.File;

public class DownloadEventBus extends ReportBase {

    /**
     * Schema version sent unchanged in every row.
     */
    private static byte version = 6;
    private static int space = 0;

    private DownloadEventBus() {
        super("gamemaster_download_appstatus");
    }

    public static void reportStatus(DownloadState downloadState) {
        // The free space is measured only while the cache is 0. A result of 0 (an error on API 18
        // and above) is measured again on the next report, while -1 or any positive value stays
        // cached for the life of the process.
        if (space == 0) {
            space = (int) DownloadEventBus.getAvailableSpaceMb(AppInitializer.getAppContext());
        }
        String gameName = "";
        int gameSize = 0;
        byte gameProgress = 0;
        byte action = 0;
        byte network = 0;
        int rawstate = 0;
        if (downloadState != null) {
            // Total bytes are converted to whole MiB, rounding down. For example 157,286,400 bytes
            // gives 150.
            gameSize = (int) (downloadState.getTotalBytes() / (1024 * 1024));
            // A percentage from 0 to 100 fits in a signed byte without wrapping.
            gameProgress = (byte) downloadState.getProgressPercent();
            network = (byte) NetworkUtil2.getNetworkType(DownloadManager.getInstance().getContext());
            // The user operation is read from the state's JSON extra and defaults to -1 when
            // absent. It only matters for status 4 in toAction.
            int userOp = DownloadUtils.getJsonInt(downloadState.getExtra(), "user_op", -1);
            action = toAction(downloadState.getState(), userOp);
            gameName = downloadState.getTitle();
            // The row's "rawstate" column carries the attempt count, not the state code.
            rawstate = downloadState.attempts;
        }
        DownloadEventBus downloadEventBus = new DownloadEventBus();
        downloadEventBus.setByte("version", version);
        downloadEventBus.setByte("action", action);
        downloadEventBus.setInt("space", space);
        downloadEventBus.setInt("game_size", gameSize);
        downloadEventBus.setByte("game_progress", gameProgress);
        downloadEventBus.setString("game_name", gameName);
        downloadEventBus.setByte("network", network);
        downloadEventBus.setInt("rawstate", rawstate);
        // A null state still sends a row, with zeros, an empty game name and the cached space.
        downloadEventBus.finish();
    }

    /**
     * 获取SdCard可用空间
     * <p/>
     * 返回的单位是M; API 18以下SdCard不可用时返回-1, API 18及以上出错时返回0
     */
    public static long getAvailableSpaceMb(Context context) {
        // API 18 and above use the long-returning StatFs getters, and any exception there yields
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                File file = Environment.getExternalStorageDirectory();
                if (file == null || TextUtils.isEmpty(file.getPath())) {
                    return 0;
                }
                android.os.StatFs stat = new android.os.StatFs(file.getPath());

                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                // Free bytes are divided by 1 MiB. For example 1,000,000 free blocks of 4096 bytes
                // is 4,096,000,000 bytes, which gives 3906.
                return (availableBlocks * blockSize) / (1024 * 1024);
            } catch (Exception e) {
                return 0;
            }
        } else {
            // Below API 18 the result stays -1 unless external storage reports itself as mounted.
            long sdcardSize = -1;
            String sdcard = Environment.MEDIA_MOUNTED;
            if (sdcard.equals(Environment.getExternalStorageState())) {
                File file = Environment.getExternalStorageDirectory();
                android.os.StatFs stat = new android.os.StatFs(file.getPath());
                //noinspection deprecation
                long blockSize = stat.getBlockSize();
                //noinspection deprecation
                long availableBlocks = stat.getAvailableBlocks();
                long availableBytes = availableBlocks * blockSize;
                sdcardSize = availableBytes / 1024 / 1024;
            }
            return sdcardSize;
        }
    }

    /**
     * Status values of 127 and above map to 0. Status 4 maps to 32 for user op 1, 31 for user op 2
     * and 33 otherwise. Every other status is passed through as its own byte value.
     */
    private static byte toAction(int status, int userOp) {
        if (status >= 127) {
            return 0;
        }
        if (status == 4) {
            if (userOp == 1) {
                return 32;
            }
            if (userOp == 2) {
                return 31;
            }
            return 33;
        }
        return (byte) status;
    }
}
