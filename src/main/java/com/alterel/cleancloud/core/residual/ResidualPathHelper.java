package com.alterel.cleancloud.core.residual;

import android.text.TextUtils;

import com.alterel.cleancloud.core.base.PathMapper;
import com.alterel.cleancloud.query.FileResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The folders to ask about next: where the cloud says a folder holds sub-folders of their own
 * (answer 3 or 5), those sub-folders that exist on this storage and that the filter does not
 * exclude.
 */
final class ResidualPathHelper {

    /** folders never asked about (installed apps' own data folders) */
    interface PathFilter {
        boolean matches(String path);
    }

    private ResidualPathHelper() {
    }

    /** null when there is nothing to ask */
    static Collection getSubPathsToQuery(Collection items, PathMapper mapper, PathFilter filter) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        Set<String> paths = new LinkedHashSet<String>();
        for (Object o : items) {
            FileResult item = (FileResult) o;
            if (item.errorCode != 0 || item.status == null || item.status.dirs == null
                    || (item.status.queryResult != 3 && item.status.queryResult != 5)) {
                continue;
            }
            for (Object d : item.status.dirs) {
                String sub = mapper.toMappedPath(String.valueOf(d));
                if (TextUtils.isEmpty(sub) || sub.equalsIgnoreCase(item.dirName)) {
                    continue;
                }
                if (filter != null && filter.matches(sub)) {
                    continue;
                }
                if (!new File(mapper.toAbsolutePath(sub)).exists()) {
                    continue;
                }
                paths.add(sub);
            }
        }
        return paths.isEmpty() ? null : new ArrayList<String>(paths);
    }
}
