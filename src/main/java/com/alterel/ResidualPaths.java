/*
 * Collects the storage folders tied to one package. It first checks Android/data/<pkg> and
 * Android/obb/<pkg> under every mounted root. Then, when all is set, it asks the clean cloud
 * synchronously for the package's residual folders and adds each one that exists under any root.
 * Results are absolute paths in the order found.
 */
package com.alterel;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.CloudQuery;
import com.alterel.cleancloud.core.residual.ResidualQueryImpl;
import com.alterel.cleancloud.query.ChildResult;
import com.alterel.cleancloud.query.ResidualResult;
import com.alterel.scanengin.NetworkSettings;
import com.alterel.storage.StorageList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folders an app leaves on the storage: its own data and obb folders, and (when asked for
 * all) the folders the clean cloud says it leaves.
 */
public class ResidualPaths {
    /** how long the cloud's answer is waited for */
    private static final long CLOUD_WAIT_MS = 10 * 1000;

    /**
     * A null or empty package name gives an empty array at once, before any storage is read.
     */
    public static String[] getFilePaths(String packageName, Context context, boolean all) {
        List<String> result = new ArrayList<String>();
        if (packageName == null || packageName.isEmpty()) {
            return new String[0];
        }
        List<String> roots = new StorageList().getMountedPaths();
        for (String root : roots) {
            for (String area : new String[]{"Android/data/", "Android/obb/"}) {
                File dir = new File(root, area + packageName);
                if (dir.exists()) {
                    result.add(dir.getAbsolutePath());
                }
            }
        }
        // The cloud is asked only when all folders are wanted, a context is given, at least one
        // root is mounted and network use is enabled. The first mounted root becomes the query's
        // root path, and the query is released in finally even if it throws.
        if (all && context != null && !roots.isEmpty() && NetworkSettings.isEnabled(context)) {
            CloudQuery query = new ResidualQueryImpl(context, new CleanCloudConfig(context));
            try {
                query.initialize();
                query.setRootPath(roots.get(0));
                ResidualResult answer = query.queryResidualSync(packageName, false, CLOUD_WAIT_MS);
                if (answer != null && answer.errorCode == 0 && answer.status != null
                        && answer.status.dirs != null) {
                    for (Object o : answer.status.dirs) {
                        ChildResult child = (ChildResult) o;
                        // A child's path is preferred over its dir; entries with neither are
                        // skipped, and already listed folders are not added twice.
                        String relative = child.path != null ? child.path : child.dir;
                        if (relative == null) {
                            continue;
                        }
                        for (String root : roots) {
                            File dir = new File(root, relative);
                            if (dir.exists() && !result.contains(dir.getAbsolutePath())) {
                                result.add(dir.getAbsolutePath());
                            }
                        }
                    }
                }
            } finally {
                query.release();
            }
        }
        return result.toArray(new String[0]);
    }
}
