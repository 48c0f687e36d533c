/*
 * Finds files under a root directory by a slash-separated path whose segments are regular
 * expressions, one per directory depth. findFiles splits the path and hands it to searchFiles,
 * which lists each directory through RegexFileFilter and recurses into matches until the last
 * segment, whose matches form the result. A ScanStopper shared by the filter and the search can
 * end the walk early, which returns null.
 */
package com.alterel.cleancloud.core.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FileFinder {
    /**
     * Returns null for an empty path or no match. For example, cache/.*\.tmp lists the entries of
     * root whose lowercased name is cache, then the entries inside them ending in .tmp.
     */
    public ArrayList findFiles(File root, String relativePath, com.alterel.cleancloud.CacheCloudQuery.ScanStopper stopper) {
        if (TextUtils.isEmpty(relativePath)) {
            return null;
        }

        String[] subs = relativePath.split("/");
        if (subs == null || subs.length < 1) {
            return null;
        }

        return this.searchFiles(root, subs, 0, stopper);
    }

    // Lists the entries of parentDir matching paths[pathIndex] and descends for the remaining segments.
    private ArrayList searchFiles(File parentDir, String[] paths, int pathIndex, com.alterel.cleancloud.CacheCloudQuery.ScanStopper stopper) {
        assert(paths != null);
        // Holds because findFiles starts at 0 with at least one segment, and recursion happens
        // only when a further segment exists.
        assert(pathIndex < paths.length);

        ArrayList files = new ArrayList();

        String[] subs = parentDir.list(new RegexFileFilter(paths[pathIndex], stopper));
        if (subs == null || subs.length == 0) {
            return null;
        }
        if (isStopped(stopper)) {
            return null;
        }
        int nextIndex = pathIndex + 1;
        // Intermediate matches are treated as directories; listing a plain file yields null, so it
        // contributes nothing.
        if (paths.length > nextIndex) {
            for (int index = 0; index < subs.length; index++) {
                String subPath = subs[index];
                File file = new File(parentDir, subPath);
                ArrayList subFiles = searchFiles(file, paths, nextIndex, stopper);
                if (subFiles != null && !subFiles.isEmpty()) {
                    files.addAll(subFiles);
                }
                subs[index] = null;
            }
        } else {
            for (int index = 0; index < subs.length; index++) {
                String subPath = subs[index];
                File file = new File(parentDir, subPath);
                files.add(file);
                subs[index] = null;
            }
        }

        // An empty result is reported as null, never as an empty list.
        return files.isEmpty() ? null : files;
    }

    private class RegexFileFilter implements FilenameFilter {
        private Pattern pattern;
        private com.alterel.cleancloud.CacheCloudQuery.ScanStopper stopper;

        public RegexFileFilter(String regex, com.alterel.cleancloud.CacheCloudQuery.ScanStopper stopper) {
            pattern = null;
            this.stopper = stopper;

            // An empty segment, as from a double slash, or an invalid regex leaves pattern null,
            // and accept then rejects every name.
            if (TextUtils.isEmpty(regex)) {
                return;
            }

            Pattern patternInstance = null;
            try {
                patternInstance = Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
            }
            if (patternInstance == null) {
                return;
            }
            pattern = patternInstance;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if (FileFinder.this.isStopped(stopper)) {
                return false;
            }
            if (pattern == null) {
                return false;
            }
            assert(!TextUtils.isEmpty(filename));

            // Only the name is lowercased, so uppercase letters in a pattern find no match, and
            // matches() requires the whole name to fit.
            Matcher matcher = pattern.matcher(filename.toLowerCase());
            return ((matcher != null) && (matcher.matches()));
        }
    }

    private boolean isStopped(com.alterel.cleancloud.CacheCloudQuery.ScanStopper stopper) {
        return (stopper != null) && (stopper.isStopped());
    }
}
