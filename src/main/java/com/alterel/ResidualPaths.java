package com.alterel;

import android.content.Context;

import com.alterel.cleancloud.CloudQuery;
import com.alterel.storage.StorageList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The folders an app leaves on the storage: its own data and obb folders, and (when asked for
 * all) the folders the clean cloud says belong to it.
 */
public class ResidualPaths {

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
        if (all && context != null) {
            CloudQuery query = new CloudQuery(context);
            try {
                List<String> names = new ArrayList<String>();
                for (String root : roots) {
                    String[] children = new File(root).list();
                    if (children != null) {
                        for (String child : children) {
                            if (!names.contains(child)) {
                                names.add(child);
                            }
                        }
                    }
                }
                Map<String, CloudQuery.DirOwner> owners = query.queryResidual(names);
                for (Map.Entry<String, CloudQuery.DirOwner> entry : owners.entrySet()) {
                    if (!entry.getValue().packages.contains(packageName)) {
                        continue;
                    }
                    for (String root : roots) {
                        File dir = new File(root, entry.getKey());
                        if (dir.exists()) {
                            result.add(dir.getAbsolutePath());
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
