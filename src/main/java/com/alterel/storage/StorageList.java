/*
 * Builds the list of storage root paths. The shared storage root comes first when it is mounted,
 * read-only included. On API 30 and later, each mounted volume's directory not already in the list
 * is added after it.
 */
package com.alterel.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.alterel.keniu.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The roots of the mounted storage volumes, the primary one first.
 */
public class StorageList {

    public ArrayList<String> getMountedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        // With true, a read-only mount also counts, so a read-only primary root is still listed.
        if (StorageState.isReady(true)) {
            File primary = Environment.getExternalStorageDirectory();
            if (primary != null) {
                paths.add(primary.getAbsolutePath());
            }
        }
        Context context = MoSecurityApplication.getAppContext();
        // StorageVolume.getDirectory exists only from API 30. Below that, or without a context,
        // the list holds at most the primary root.
        if (context != null && android.os.Build.VERSION.SDK_INT >= 30) {
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = sm.getStorageVolumes();
                for (StorageVolume volume : volumes) {
                    File dir = volume.getDirectory();
                    if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())
                            && !paths.contains(dir.getAbsolutePath())) {
                        paths.add(dir.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                // the primary root is enough
            }
        }
        return paths;
    }
}
