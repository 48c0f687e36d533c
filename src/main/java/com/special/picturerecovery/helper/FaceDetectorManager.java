/*
 * Runs batches of recovered files through a fixed two-thread pool. Each DetectTask calls
 * saveIfImage on every file and hands the files whose isPerson is true to the Callback. submit
 * queues a batch and records its Future under the first file's absolute path, and the task removes
 * that entry when it finishes, so pendingTasks holds batches still queued or running. shutdown
 * lets queued batches finish on a separate thread and then reports onShutdown. cancelAll stops the
 * pool at once, cancels the recorded futures and writes pending FileCache entries to the database.
 * Because submit reports through the callback when the pool is already shut down, setCallback
 * belongs before the first submit.
 */
package com.special.picturerecovery.helper;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.special.picturerecovery.DebugLog;
import com.special.picturerecovery.PhotoScanner2.RecoveredFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceDetectorManager {
    private static final String TAG = "FaceDetectorManager";
    /**
     * Field initializers run in declaration order, so poolSize must be set before executor is
     * built; with the two lines swapped, newFixedThreadPool would receive 0 and throw.
     */
    private final int poolSize = calcPoolSize();
    private final ExecutorService executor = Executors.newFixedThreadPool(poolSize, new DetectorThreadFactory());
    private Context appContext;
    /**
     * Set only by the shutdown thread after the pool has drained; once it is true, cancelAll
     * returns without doing anything.
     */
    private boolean terminated = false;

    //检测任务容器
    private Map<String, Future<?>> pendingTasks = new ConcurrentHashMap<>();
    //检测结果重用集合
    private ThreadLocal<List<RecoveredFile>> reusableList = new ThreadLocal<List<RecoveredFile>>() {
        @Override
        protected List<RecoveredFile> initialValue() {
            return createList();
        }

        protected List<RecoveredFile> createList() {
            return new ArrayList<>();
        }
    };

    private Callback callback;

    public interface Callback {

        void onShutdown();

        void onError(Exception e);

        void onFacesFound(List<RecoveredFile> faces);

        void onDetectStart(List<RecoveredFile> files);
    }

    public FaceDetectorManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized void submit(List<RecoveredFile> faces) {
        if (executor.isShutdown()) {
            // A batch submitted after shutdown is dropped and only reported through onError.
            callback.onError(new Exception("shut down"));
            return;
        }

        // Null or empty batches are ignored without any callback.
        if (faces != null && faces.size() > 0) {
            DebugLog.d(TAG + "1", "放入了任务");
            Future<?> future = executor.submit(new DetectTask(faces));
            try {
                // The key is the first file's path, so a later batch starting with the same file
                // replaces the earlier Future here. Any exception from getFile or getAbsolutePath
                // is swallowed, which leaves the task running but untracked.
                pendingTasks.put(faces.get(0).getFile().getAbsolutePath(), future);
            } catch (Exception e) {
            }
        }
    }

    public synchronized void shutdown() {
        if (!executor.isShutdown()) {

            // The wait runs on its own thread so the caller of shutdown is not blocked;
            // executor.shutdown refuses new batches but lets queued ones run to the end.
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    executor.shutdown();
                    try {
                        // With Long.MAX_VALUE seconds the wait ends only when every queued batch
                        // has finished or the thread is interrupted; in both cases terminated is
                        // then set and onShutdown fires.
                        if (!executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)) {
                            Log.d(TAG, "线程池关闭异常");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    terminated = true;
                    if (callback != null) {
                        callback.onShutdown();
                    }
                }
            }.start();

        }
    }

    public void cancelAll() {
        // After a graceful shutdown has completed there is nothing to stop, and the FileCache save
        // below is skipped as well.
        if (terminated) return;

        // shutdownNow interrupts running workers and drops queued batches, and the loop then
        // cancels each recorded Future, including those whose tasks were dropped from the queue.
        executor.shutdownNow();
        for (Map.Entry<String, Future<?>> entry : pendingTasks.entrySet()) {
            Future<?> future = entry.getValue();
            if (future != null) {
                future.cancel(true);
            }
        }
        // save files already processed
        FileCache.getInstance().save();
    }

    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }

    private static int calcPoolSize() {
        // Always yields 2: with 8 cores max(4, 2) = 4 and min(2, 4) = 2; with 1 core max(0, 2) = 2
        // and min(2, 2) = 2.
        return Math.min(2, Math.max(Runtime.getRuntime().availableProcessors() / 2, 2));
    }

    // Processes one batch and reports the files that pass
    private class DetectTask implements Runnable {
        private List<RecoveredFile> faces;

        DetectTask(List<RecoveredFile> faces) {
            this.faces = faces;
        }

        @Override
        public void run() {
            if (null != callback) {
                callback.onDetectStart(faces);
            }

            // Each worker thread keeps one list and clears it at the start of every task. The list
            // given to onFacesFound is therefore emptied by the next task on that thread, so a
            // callback that keeps it must copy it.
            List<RecoveredFile> values = reusableList.get();
            values.clear();
            for (RecoveredFile file : faces) {
                // Every file in the batch goes through saveIfImage, but only person photos are
                // reported.
                file.saveIfImage();
                if (!file.isPerson()) {
                    continue;
                }
                values.add(file);
            }
            DebugLog.d(TAG + "2", "人物识别数量" + values.size());
            // A batch with no person photos produces no onFacesFound call.
            if (null != callback && values.size() > 0) {
                callback.onFacesFound(values);
            }
            try {
                // Removes the entry under the same first-file key used by submit; a batch that
                // replaced this key earlier would have its entry removed too.
                pendingTasks.remove(faces.get(0).getFile().getAbsolutePath());
            } catch (Exception e) {
            }

        }
    }

    private static class DetectorThreadFactory implements ThreadFactory {

        /**
         * Static and shared by all factories, so each manager's threads get a distinct pool
         * number: the second manager's first thread is named "photo recovery face detector
         * -2-thread-1".
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String namePrefix;

        DetectorThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "photo recovery face detector -" + poolCount.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadCount.getAndIncrement(), 0);
            t.setDaemon(false);
            // Priority 4 is one step below Thread.NORM_PRIORITY (5), so detection yields to
            // normal-priority threads.
            t.setPriority(4);
            return t;
        }
    }

}
