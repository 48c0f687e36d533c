/*
 * Scans external storage for image files of at least 100 KB whose type can be detected, and
 * streams them to a ScanListener. startScan checks preconditions and then starts a dedicated
 * thread. That thread lists the storage root, reports matching root files at once, and submits one
 * ScanTask per accepted top-level directory to a fixed thread pool. Each task walks its tree
 * through PathFilter and LargeFileFilter and batches hits in a per-thread ResultBatch. The shared
 * scanState is 2 while a scan runs, 3 after cancelScan and 1 after a reset. Once every task is
 * submitted the pool is shut down and a waiter thread reports the end, so a later startScan on the
 * same instance reports error 5.
 */
package com.special.picturerecovery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.special.picturerecovery.filter.FileScanner;
import com.special.picturerecovery.helper.FaceChecker;
import com.special.picturerecovery.helper.FileCache;
import com.special.picturerecovery.helper.FileCondition;
import com.special.picturerecovery.helper.FileType;
import com.special.picturerecovery.helper.FileTypeDetector;
import com.special.picturerecovery.helper.ScanStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotoScanner2 {

    /**
     * Decides which directories the walk may enter: files are always rejected, and a directory is
     * rejected if it is an excluded path, contains a configured filter substring, or, when asked,
     * is one of the known app paths.
     */
    private static class PathFilter implements FileCondition {
        private static final String specialRootPath = Environment.getExternalStorageDirectory() + File.separator + "special_cn" + File.separator + "PicRecovery";
        private static final String dcimPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "照片恢复";
        private static final String cmsafePath = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + ".cmsafeimage";
        /**
         * Output and cache folders are compared by exact absolute path, so only those folders
         * themselves are matched; their subfolders are never reached because the walk cannot enter
         * the parent.
         */
        private static final String[] excludedPaths = new String[]{RecoveryManager.recoveryDir, specialRootPath, dcimPath, cmsafePath};

        /**
         * Substrings loaded from the filterPath.txt asset; empty if the asset cannot be read.
         */
        private List<String> filterPaths = new ArrayList<>();

        PathFilter(Context context) {
            loadFilterPaths(context);
        }

        /**
         * Splitting on newline and removing carriage returns accepts both Unix and Windows line
         * endings, and blank lines are dropped. If readAsset returns an empty string, split yields
         * a single empty element, which is skipped, so no filters are added.
         */
        public void loadFilterPaths(Context context) {
            String path = readAsset(context, "filterPath.txt");
            String[] result = path.split("\n");
            if (result != null && result.length > 0) {
                for (String s : result) {
                    if (s != null && s.length() > 0) {
                        if (s.contains("\r")) {
                            s = s.replace("\r", "");
                        }
                        if (s.length() > 0) {
                            filterPaths.add(s);
                        }
                    }
                }
            }
        }

        /**
         * Reads the whole asset in one read sized by available(); on any exception the error is
         * printed and an empty string is returned instead.
         */
        public String readAsset(Context context, String fileName) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(fileName);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                return new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }

        /**
         * skipKnownPaths is true during walks that did not start from a known app path, so those
         * subtrees, which get their own tasks, are not scanned twice.
         */
        @Override
        public boolean accept(File file, boolean skipKnownPaths) {
            if (file == null || file.isFile()) {
                return false;
            }
            for (String path : excludedPaths) {
                if (TextUtils.equals(new File(path).getAbsolutePath(), file.getAbsolutePath())) {
                    return false;
                }
            }
            for (String filterPath : filterPaths) {
                // A substring test, not a prefix test: a filter entry matches anywhere in the
                // absolute path, including deeper descendants.
                if (file.getAbsolutePath().contains(filterPath)) {
                    return false;
                }
            }
            if (skipKnownPaths) {
                for (String path : knownAppPaths) {
                    if (TextUtils.equals(new File(path).getAbsolutePath(), file.getAbsolutePath())) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Accepts regular files of at least 100 * 1024 = 102400 bytes; a 102399-byte file is skipped.
     * scanFile returns the detected type, and null means the file is not reported.
     */
    private final class LargeFileFilter implements FileScanner {
        @Override
        public boolean accept(File file) {
            return file != null && file.isFile() && file.length() >= (100 * 1024);
        }

        @Override
        public FileType scanFile(File file) {
            return FileTypeDetector.detect(
                    file.getAbsolutePath(),
                    FileType.supportedTypes()
            );
        }
    }

    private final Context appContext;
    private final int threadCount;
    private final ExecutorService executor;
    /**
     * Starts at 1, so a new scanner can start a scan.
     */
    private final AtomicInteger scanState = new AtomicInteger(1);
    /**
     * Holds one future per submitted directory so cancelScan can cancel them; cleared on each
     * reset.
     */
    private final List<Future<String>> futures = Collections.synchronizedList(new ArrayList<Future<String>>());
    private FileCondition pathFilter;
    private final FileScanner fileChecker = new LargeFileFilter();
    /**
     * Directories scanned as their own tasks before the others; hits found under them are tagged
     * SOCIALITY.
     */
    private static final String[] knownAppPaths = new String[]{
            Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + "com.tencent.mm" + File.separator + "MicroMsg",
            Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + "com.tencent.mobileqq" + File.separator + "Tencent" + File.separator + "MobileQQ" + File.separator + "chatpic",
            Environment.getExternalStorageDirectory() + File.separator + "sina" + File.separator,
    };
    private final AtomicBoolean scanCompleted = new AtomicBoolean();
    private long scanStartTime = 0;

    /**
     * Gives each pool thread one reusable ResultBatch, so concurrent tasks never share a pending
     * list.
     */
    ThreadLocal<ResultBatch> batchHolder = new ThreadLocal<ResultBatch>() {
        @Override
        protected ResultBatch initialValue() {
            return createBatch();
        }

        protected ResultBatch createBatch() {
            return new ResultBatch();
        }
    };

    public PhotoScanner2(Context context) {
        appContext = context.getApplicationContext();
        threadCount = computeThreadCount();
        executor = Executors.newFixedThreadPool(threadCount, new ScanThreadFactory());
        pathFilter = new PathFilter(appContext);
    }

    /**
     * Listener calls happen on background threads, except onStart and the early onError calls,
     * which run on the caller's thread. onStart always comes first. Then the checks run in order:
     * a shut-down pool gives error 5, a missing permission error 1, a missing storage root error
     * 2, a running scan error 3 and a pending cancel error 4. Each of these ends with onError and
     * starts no thread.
     */
    public void startScan(@NonNull ScanListener listener) {
        ScanCallbackWrapper callback = new ScanCallbackWrapper(listener);
        callback.onStart();
        if (executor.isShutdown()) { //资源已经释放，需要重新new对象执行任务！
            callback.onError(5, "资源已经释放，需要重新new对象执行任务！");
            return;
        }
        if (!hasStoragePermission(appContext)) {
            callback.onError(1, "没有sd卡权限！");
            return;
        }
        final File externalDir = Environment.getExternalStorageDirectory();
        if (!externalDir.exists() || !externalDir.isDirectory()) {
            callback.onError(2, "没有找到指定目录！");
            return;
        }
        final int state = scanState.get();
        if (state == 2) {
            callback.onError(3, "已有任务正在扫描！");
            return; // 已有任务正在运行
        }
        if (state == 3) { // waiting for kill task/
            callback.onError(4, "正在等待上次任务取消！");
            return;
        }
        // Resetting before moving to state 2 also clears futures left over from an earlier run.
        resetScanState();
        scanState.set(2);
        final Thread mainThread = new Thread(null, new Runnable() {
            @Override
            public void run() {
                scanDirectory(externalDir, callback);
            }
        }, "photo recovery scan main");
        mainThread.start();
    }

    /**
     * Files directly in the root are reported in one onProgress call, and directories are queued
     * with known paths first. An empty or unlistable root queues no tasks and ends the scan at
     * once.
     */
    private void scanDirectory(File externalDir, ScanCallbackWrapper callback) {
        if (externalDir == null || externalDir.isFile()) {
            return;
        }
        final File[] externalFiles = externalDir.listFiles();
        if (externalFiles == null || externalFiles.length == 0) {
            callback.shutdownAndWait();
            return;
        }
        final List<File> scanThreadParam = new ArrayList<>();
        collectFiles(externalFiles, scanThreadParam, callback);
        // Sorting happens before submission because the pool runs tasks in submission order, so
        // the prioritised directories start first.
        prioritizeKnownPaths(scanThreadParam);
        scanStartTime = System.currentTimeMillis();
        for (File file : scanThreadParam) {
            try {
                List<File> fileList = Collections.singletonList(file);
                // isKnownPath decides both the SOCIALITY tag and whether known paths are skipped
                // inside this task's walk.
                ScanTask task = new ScanTask(fileList, isKnownPath(file), callback);
                Future<String> future = executor.submit(task, file.getAbsolutePath());
                futures.add(future);
            } catch (Exception e) {
                // submit throws once cancelScan has shut the pool down, and the loop stops
                // submitting at that point.
                break;
            }
        } // end for
        scanCompleted.set(true);
        // Always followed by the waiter thread, which ends the scan with onFinish after the pool
        // drains.
        callback.shutdownAndWait();
    }

    /**
     * A root file below 100 KB fails the size check and then also fails PathFilter, which rejects
     * files, so it is neither reported nor queued. Root directories are checked with
     * skipKnownPaths false because known app paths are not root entries.
     */
    private void collectFiles(File[] files, List<File> resultPath, ScanCallbackWrapper callback) {
        final List<RecoveredFile> recoveredFiles = new ArrayList<>();
        PathFilter filterPath = new PathFilter(appContext);
        for (File file : files) {
            if (file.isFile() && fileChecker.accept(file)) {
                FileType type = fileChecker.scanFile(file);
                if (type != null) {
                    RecoveredFile recovered = new RecoveredFile();
                    recovered.setFile(file);
                    recovered.setName(type.name());
                    recoveredFiles.add(recovered);
                }
                continue;
            }
            if (filterPath.accept(file, false)) {
                resultPath.add(file);
            }
        }
        if (!recoveredFiles.isEmpty()) {
            callback.onProgress(recoveredFiles, 0);
        }
    }

    /**
     * Appending a separator lets an entry that ends in a separator match the directory itself as
     * well as anything below it; entries without one match any path containing them.
     */
    private static boolean isKnownPath(File file) {
        if (file == null || file.isFile()) {
            return false;
        }
        String absolutePath = file.getAbsolutePath() + File.separator;
        for (String path : knownAppPaths) {
            if (absolutePath.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Existing paths are moved to the front in list order: known app paths, then the Android
     * folder, then DCIM. For example, if the first known path is missing and the other two exist,
     * they take positions 0 and 1 and Android takes 2. Paths that are not root entries are still
     * inserted, so they become extra tasks. Their trees are kept out of the Android task because
     * that task's walk skips known paths.
     */
    private void prioritizeKnownPaths(final List<File> externalFiles) {
        final File extDir = Environment.getExternalStorageDirectory();
        String[] paths = new String[]{
                extDir + File.separator + "Android",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
        };
        List<String> allPaths = new ArrayList<>();
        Collections.addAll(allPaths, knownAppPaths);
        Collections.addAll(allPaths, paths);

        int top = 0;
        for (int i = 0; i < allPaths.size(); i++) {
            String absolutePath = allPaths.get(i);
            File file = new File(absolutePath);
            if (!file.exists()) {
                continue;
            }
            // remove relies on File.equals comparing paths, so an existing root entry is moved
            // rather than duplicated.
            externalFiles.remove(file);
            externalFiles.add(top++, file);
        } // end for
    }


    private void resetScanState() {
        scanState.set(1);
        futures.clear();
    }

    private static boolean hasStoragePermission(Context context) {
        // Before API 23 the permission is granted at install time, so the check passes without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * State 3 mutes later onProgress, onError and onFinish calls in the wrapper. shutdownNow and
     * cancel(true) interrupt running tasks, but the walk itself stops only when the next directory
     * sees state 3.
     */
    public void cancelScan() {
        if (scanState.get() == 2)
            scanState.set(3);
        executor.shutdownNow(); // 立即停止线程
        for (int i = 0; i < futures.size(); i++) {
            futures.get(i).cancel(true); // terminate immediately
        }
    }

    /**
     * Depth-first walk. Each recursive call checks for cancellation, and a directory that cannot
     * be listed ends its branch quietly. Hits are added to resultBatch rather than returned.
     */
    private void collectRecoveredFiles(File file, boolean fromKnownPaths, @NonNull ResultBatch resultBatch) {
        final int state = scanState.get();
        if (state == 3)
            return; // 任务被取消
        if (file == null || !file.isDirectory()) {
            return;
        }

        final File[] tempFiles = file.listFiles();
        if (tempFiles == null) {
            return;
        }
        for (File item : tempFiles) {
            if (item.isFile()) { // file item
                if (!fileChecker.accept(item)) {
                    continue;
                }

                FileType type = fileChecker.scanFile(item);
                if (type != null) {
                    RecoveredFile recoveredFile = new RecoveredFile();
                    recoveredFile.setFile(item);
                    recoveredFile.setName(type.name());
                    if (fromKnownPaths) {
                        recoveredFile.setCategory(FileCategory.SOCIALITY);
                    }
                    resultBatch.add(recoveredFile);
                }
                continue;
            }
            // The same fromKnownPaths flag travels down the recursion, so a whole subtree is
            // either tagged and free to enter known paths, or untagged and kept out of them.
            if (pathFilter.accept(item, !fromKnownPaths)) {
                collectRecoveredFiles(item, fromKnownPaths, resultBatch); // continue searching for
            }
        } // end for
    }

    /**
     * Collects hits for one task and reports them six at a time. The listener receives the pending
     * list itself, which is cleared as soon as onProgress returns, so a listener that keeps the
     * entries must copy them.
     */
    private static class ResultBatch {
        private final ArrayList<RecoveredFile> pending = new ArrayList<>();

        private int pendingCount = 0;
        private ScanListener listener;

        public void reset() {
            pending.clear();
            pendingCount = 0;
        }

        public void add(RecoveredFile recovered) {
            pending.add(recovered);
            pendingCount++;
            if (pendingCount == 6) {
                pendingCount = 0;
                if (listener != null) {
                    listener.onProgress(pending, 0);
                    pending.clear();
                }
            }
        }

        /**
         * Sends the remainder after a walk; for example, 14 hits give calls of 6, 6 and then 2
         * here.
         */
        void flush() {
            if (listener != null) {
                if (!pending.isEmpty()) {
                    listener.onProgress(pending, 0);
                    pending.clear();
                }
            }
        }

        public void setListener(ScanListener srcListener) {
            listener = srcListener;
        }

    }


    /**
     * Gives 2 on every device: the inner max is at least 2, so min(2, that value) is 2. With 8
     * cores, max(4, 2) = 4 and min(2, 4) = 2.
     */
    private static int computeThreadCount() {
        int corePoolSize = Math.max(Runtime.getRuntime().availableProcessors() / 2, 2);
        return Math.min(2, corePoolSize);
    }

    public interface ScanListener {
        void onStart();

        void onError(int error, String msg);

        void onProgress(@NonNull List<RecoveredFile> recoveredFiles, float percent);

        void onFinish();
    }

    /**
     * Guards the caller's listener: onFinish and onError together are delivered at most once, and
     * no progress, error or finish reaches the caller while the state is 3.
     */
    private final class ScanCallbackWrapper implements ScanListener {
        private boolean finished = false;

        ScanCallbackWrapper(ScanListener scanListener) {
            this.delegate = scanListener;
        }

        ScanListener delegate;

        @Override
        public void onStart() {
            if (delegate != null) {
                delegate.onStart();
            }
        }

        @Override
        public void onFinish() {
            if (finished) {
                return;
            }
            finished = true;
            // After a cancel, onFinish is swallowed but still resets the state below, so
            // cancelling state 3 returns to 1.
            if (delegate != null && scanState.get() != 3) { // 没有被用户取消
                delegate.onFinish();
            }
            final long now = System.currentTimeMillis();
            long elapsed = now - scanStartTime; // record (ms)
            resetScanState();
        }

        @Override
        public void onProgress(@NonNull List<RecoveredFile> recoveredFiles, float percent) {
            if (delegate != null && scanState.get() != 3) {// 没有被用户取消
                delegate.onProgress(recoveredFiles, 0);
            }
        }

        @Override
        public void onError(int error, String msg) {
            if (finished) {
                return;
            }
            finished = true;
            if (delegate != null && scanState.get() != 3) { // 没有被用户取消
                delegate.onError(error, msg);
            }
        }

        /**
         * Waits on a separate thread so the scan's main thread can end. If the pool is still busy
         * after 10 minutes, running tasks are interrupted and onFinish is sent anyway, and an
         * interrupted wait also finishes.
         */
        public void shutdownAndWait() {
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    executor.shutdown();
                    try {
                        if (executor.awaitTermination(10, TimeUnit.MINUTES)) {
                            onFinish();
                        } else {
                            executor.shutdownNow();
                            onFinish();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        onFinish();
                    }
                }
            };
            t.start();
        }

    }

    /**
     * In practice each task holds a single directory. The recursive flag is passed on as
     * fromKnownPaths, not as a depth switch.
     */
    private final class ScanTask implements Runnable {
        private final List<File> files;
        private final ScanListener listener;
        private boolean recursive;

        public ScanTask(List<File> files, boolean recursive, ScanListener listener) {
            this.files = files;
            this.listener = listener;
            this.recursive = recursive;
        }

        @Override
        public void run() {
            if (files == null || files.isEmpty()) {
                return;
            }
            for (File file : files) {
                if (file.isFile()) {
                    continue;
                }
                ResultBatch batch = batchHolder.get();
                // The thread-local batch may still hold state from this thread's previous task, so
                // it is reset and given this task's listener first.
                batch.reset();
                batch.setListener(listener);
                collectRecoveredFiles(file, recursive, batch);
                batch.flush();
            } // end for
        }
    }

    /**
     * Thread names carry a per-factory number and a per-thread number, for example the first
     * pool's second thread ends in "-1-thread-2". Threads are non-daemon with priority 4, one
     * below normal.
     */
    private static class ScanThreadFactory implements ThreadFactory {
        private static final AtomicInteger factoryCount = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        ScanThreadFactory() {
            SecurityManager sm = System.getSecurityManager();
            group = (sm != null) ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "photo recovery scan -" + factoryCount.getAndIncrement() + "-thread-";
        }


        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            t.setDaemon(false);
            t.setPriority(4);
            return t;
        }
    }

    public static class RecoveredFile {
        private File file;
        private String name;
        private boolean gif;
        private FileCategory category = FileCategory.OTHER;
        private boolean person = false;

        RecoveredFile() {
        }

        /**
         * Also sets person from flag 8 of the cached record.
         */
        public boolean isSavedInStore() {
            ScanStore.RecordEntry entry = FileCache.getInstance().getItem(getFile().getAbsolutePath());
            if (entry != null) {
                boolean ok = entry.hasFlag(8);
                setPerson(ok);
                return ok;
            }
            return false;
        }

        /**
         * GIF files are never person photos or cached. For others, person follows
         * FaceChecker.hasFace, and a person photo is recorded in FileCache.
         */
        public void saveIfImage() {
            if (TextUtils.equals(name, FileType.GIF.name())) {
                this.person = false;
                return;
            }
            this.person = FaceChecker.hasFace(getFile(), gif);
            if (this.person) {
                ScanStore.RecordEntry entry = new ScanStore.RecordEntry();
                entry.path = getFile().getAbsolutePath();
                entry.lastModified = getFile().lastModified();
                entry.addFlag(8);
                if (category == FileCategory.SOCIALITY) {
                    entry.addFlag(16);
                }
                FileCache.getInstance().addItem(entry);
            }
        }

        public FileCategory getCategory() {
            return category;
        }

        public void setCategory(FileCategory category) {
            this.category = category;
        }

        public boolean isPerson() {
            return person;
        }

        public void setPerson(boolean person) {
            this.person = person;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isGif() {
            return gif;
        }
    }

    public enum FileCategory {
        SOCIALITY,
        OTHER,
    }
}
