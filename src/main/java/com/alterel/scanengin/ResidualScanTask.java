/*
 * Reports leftovers of uninstalled apps in two passes over every mounted storage root. First, each
 * entry under Android/data, and Android/obb with FLAG_OBB, is checked. An entry whose name looks
 * like a package that is not installed is reported as "appdata". Then, with FLAG_CLOUD and the
 * network allowed, the top-level folder names go to the clean cloud's residual query. Folders
 * whose named owners are all uninstalled are reported as "cloud". The events are START with the
 * root count, SCAN_PATH and FOUND per entry, then FINISH from a finally block.
 */
package com.alterel.scanengin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.CloudQuery;
import com.alterel.cleancloud.core.residual.ExcludedPathSource;
import com.alterel.cleancloud.core.residual.FileListener;
import com.alterel.cleancloud.core.residual.ResidualQueryImpl;
import com.alterel.cleancloud.query.FileResult;
import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.storage.StorageList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds what uninstalled apps left on the shared storage: their Android/data and Android/obb
 * folders, and the top-level folders the clean cloud says belong to apps that are no longer
 * installed.
 */
public class ResidualScanTask extends ScanTask.BaseTask {
    public static final int EVENT_START = 1;
    public static final int EVENT_SCAN_PATH = 2;
    public static final int EVENT_FOUND = 3;
    public static final int EVENT_FINISH = 4;

    /** ask the clean cloud who owns the top-level folders */
    public static final int FLAG_CLOUD = 0x100;
    /** include the Android/obb folders */
    public static final int FLAG_OBB = 0x200;
    /** look at the Android/data folders */
    public static final int FLAG_APP_DATA = 0x400;

    /**
     * The default looks only at Android/data: no obb and no cloud.
     */
    private int flags = FLAG_APP_DATA;

    /**
     * One leftover: where it is, what it is shown as, and why it was found ("appdata" or
     * "cloud").
     */
    public static class ResidualItem {
        public final String path;
        public final String name;
        public final boolean isFile;
        public final String type;

        ResidualItem(String path, String name, boolean isFile, String type) {
            this.path = path;
            this.name = name;
            this.isFile = isFile;
            this.type = type;
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean scan(TaskControl taskControl) {
        ScanListener listener = this.listener;
        List<String> roots = new StorageList().getMountedPaths();
        if (listener != null) {
            listener.onScanEvent(EVENT_START, roots.size(), 0, null);
        }
        try {
            // Returning false here still sends FINISH through the finally block.
            Context context = MoSecurityApplication.getAppContext();
            if (context == null) {
                return false;
            }
            // Null when the package list could not be read. The scan then stops, rather than
            // treating every folder as belonging to no installed app.
            Set<String> installed = installedPackages(context.getPackageManager());
            if (installed == null) {
                return false;
            }
            List<String> areas = new ArrayList<String>();
            if ((flags & FLAG_APP_DATA) != 0) {
                areas.add("Android/data");
            }
            if ((flags & FLAG_OBB) != 0) {
                areas.add("Android/obb");
            }
            for (String root : roots) {
                for (String area : areas) {
                    // listFiles gives null for a missing folder, so a root without Android/obb is
                    // skipped.
                    File[] children = new File(root, area).listFiles();
                    if (children == null) {
                        continue;
                    }
                    for (File child : children) {
                        // Stop is checked before each entry. A stopped scan returns true, and
                        // FINISH then carries 1.
                        if (stopped(taskControl)) {
                            return true;
                        }
                        if (listener != null) {
                            listener.onScanEvent(EVENT_SCAN_PATH, 0, 0, child.getAbsolutePath());
                        }
                        String pkg = child.getName();
                        // An entry such as com.example.app passes looksLikePackage, while .nomedia
                        // or a name without a dot is never reported. FOUND is sent only when there
                        // is a listener.
                        if (looksLikePackage(pkg) && !installed.contains(pkg) && listener != null) {
                            listener.onScanEvent(EVENT_FOUND, 0, 0,
                                    new ResidualItem(child.getAbsolutePath(), pkg, child.isFile(), "appdata"));
                        }
                    }
                }
            }
            if ((flags & FLAG_CLOUD) != 0 && !stopped(taskControl)) {
                scanCloudOwners(context, roots, installed, taskControl, listener);
            }
            return true;
        } finally {
            if (listener != null) {
                listener.onScanEvent(EVENT_FINISH, stopped(taskControl) ? 1 : 0, 0, null);
            }
        }
    }

    /** how long the cloud's answers are waited for */
    private static final long CLOUD_WAIT_MS = 30 * 1000;

    /**
     * Asks the clean cloud (through its residual query, which keeps the answers in its caches)
     * who owns the top-level folders, and reports the folders whose owners are all uninstalled.
     */
    private void scanCloudOwners(Context context, List<String> roots, final Set<String> installed,
                                 TaskControl taskControl, ScanListener listener) {
        if (roots.isEmpty() || !NetworkSettings.isEnabled(context)) {
            return;
        }
        // folders are asked by their lower-case names; the names on the storage are kept
        Map<String, String> realNames = new HashMap<String, String>();
        // Across the roots, the first spelling met for a lower-case name is kept. The android
        // folder is never asked about; its data and obb areas are what the first pass looks at.
        for (String root : roots) {
            String[] children = new File(root).list();
            if (children == null) {
                continue;
            }
            for (String child : children) {
                String key = child.toLowerCase(Locale.US);
                if (!key.equals("android") && !realNames.containsKey(key)) {
                    realNames.put(key, child);
                }
            }
        }
        // With no names to ask about, no request is made.
        if (realNames.isEmpty()) {
            return;
        }
        CloudQuery query = new ResidualQueryImpl(context, new CleanCloudConfig(context));
        AnswerCollector answers = new AnswerCollector(taskControl);
        try {
            // The query is set up before queryFiles: initialize, the first mounted root, the
            // language, then the names to exclude. release runs in finally whether or not the
            // request went out.
            query.initialize();
            query.setRootPath(roots.get(0));
            query.setLanguage(Locale.getDefault().getLanguage());
            // The installed package names are handed to the query as its excluded names.
            query.setExcludedPathSource(new ExcludedPathSource() {
                @Override
                public Collection getDirNames() {
                    return installed;
                }
            });
            // The wait happens only when queryFiles accepted the request; otherwise the results
            // are read at once.
            if (query.queryFiles(new ArrayList<String>(realNames.keySet()), answers, false, false)) {
                answers.await(CLOUD_WAIT_MS);
            }
        } finally {
            query.release();
        }
        for (FileResult result : answers.results()) {
            // Only answers with no error, with a status whose queryResult is 2, and with no
            // installed owner go on.
            if (result.errorCode != 0 || result.status == null || result.status.queryResult != 2
                    || ownedByInstalled(result, installed)) {
                continue;
            }
            // The cloud's localized name is used when it is non-empty; otherwise the folder's own
            // name is shown.
            String name = result.status.langInfo != null && result.status.langInfo.name != null
                    && !result.status.langInfo.name.isEmpty() ? result.status.langInfo.name : null;
            // Each answer is mapped back to the spelling on storage and looked for under every
            // root, so the same leftover on two roots is reported twice.
            String relative = onStorage(result.dirName, realNames);
            for (String root : roots) {
                if (stopped(taskControl)) {
                    return;
                }
                File dir = new File(root, relative);
                if (!dir.exists()) {
                    continue;
                }
                if (listener != null) {
                    listener.onScanEvent(EVENT_SCAN_PATH, 0, 0, dir.getAbsolutePath());
                    listener.onScanEvent(EVENT_FOUND, 0, 0,
                            new ResidualItem(dir.getAbsolutePath(), name != null ? name : dir.getName(),
                                    dir.isFile(), "cloud"));
                }
            }
        }
    }

    /** a folder the cloud names by its lower-case top level, as it is named on the storage */
    private static String onStorage(String dirName, Map<String, String> realNames) {
        // For example, dirName "myapp/logs" with realNames {myapp→MyApp} gives "MyApp/logs". An
        // unknown top level returns dirName unchanged.
        int cut = dirName.indexOf('/');
        String top = cut < 0 ? dirName : dirName.substring(0, cut);
        String real = realNames.get(top.toLowerCase(Locale.US));
        if (real == null) {
            return dirName;
        }
        return cut < 0 ? real : real + dirName.substring(cut);
    }

    /** an owner (or owner pattern) of the folder is installed, or it names no owner */
    private static boolean ownedByInstalled(FileResult result, Set<String> installed) {
        // any records whether the answer named an owner at all. An answer with neither pkgs nor
        // repkgs counts as owned, so it is never reported.
        boolean any = false;
        if (result.status.pkgs != null) {
            for (Object pkg : result.status.pkgs) {
                any = true;
                if (installed.contains(String.valueOf(pkg))) {
                    return true;
                }
            }
        }
        if (result.status.repkgs != null) {
            for (Object pattern : result.status.repkgs) {
                any = true;
                for (String pkg : installed) {
                    try {
                        // Each pattern is tried against every installed name with String.matches,
                        // so the whole name must match. A pattern that does not compile throws and
                        // counts as no match.
                        if (pkg.matches(String.valueOf(pattern))) {
                            return true;
                        }
                    } catch (Exception e) {
                        // not a pattern: it names no installed package
                    }
                }
            }
        }
        return !any;
    }

    /**
     * Gathers the folder answers of one request, with its follow-up questions about sub-folders,
     * until the last batch of each has come.
     */
    private static class AnswerCollector implements FileListener {
        private final TaskControl taskControl;
        private final List<FileResult> results = new ArrayList<FileResult>();
        /**
         * Starts at 1 for the request itself. Each onProgress adds one follow-up and each last
         * batch removes one. For example, with one follow-up the count goes 1 → 2, and the two
         * last batches bring it to 0, which ends await.
         */
        private int pending = 1;

        AnswerCollector(TaskControl taskControl) {
            this.taskControl = taskControl;
        }

        @Override
        public void onStart(int requestId) {
        }

        /**
         * Synchronized with await, so notifyAll wakes the waiting scan. Batches from every request
         * go into one list.
         */
        @Override
        public synchronized void notifyHandler(int requestId, Collection batch, boolean last) {
            for (Object o : batch) {
                results.add((FileResult) o);
            }
            if (last) {
                pending--;
                notifyAll();
            }
        }

        @Override
        public synchronized void onProgress(int requestId, Collection subPaths, int progressId) {
            pending++;
        }

        @Override
        public boolean isCancelled() {
            return stopped(taskControl);
        }

        /**
         * Waits in slices of at most 200 ms, so a stop is noticed even without a notify. The wait
         * ends when nothing is pending, or on stop, timeout or interrupt.
         */
        synchronized void await(long timeout) {
            long end = System.currentTimeMillis() + timeout;
            while (pending > 0 && !isCancelled()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        synchronized List<FileResult> results() {
            // Returns a copy, so the caller can loop over it while late batches are still being
            // added.
            return new ArrayList<FileResult>(results);
        }
    }

    private static Set<String> installedPackages(PackageManager pm) {
        Set<String> names = new HashSet<String>();
        List<PackageInfo> list;
        try {
            // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so their
            // folders are not taken as leftovers.
            list = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            return null;
        }
        for (PackageInfo info : list) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Android/data entries are named after packages: dotted words */
    private static boolean looksLikePackage(String name) {
        // The name must start with a letter and have at least one dot-separated part: "com.app"
        // matches, while "data" and "1app.x" do not.
        return name.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+");
    }

    private static boolean stopped(TaskControl control) {
        return control != null && control.isStopped();
    }

    @Override
    public String getTaskName() {
        return "ResidualScanTask";
    }
}
