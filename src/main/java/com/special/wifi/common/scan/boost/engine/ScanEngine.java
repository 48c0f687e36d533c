/*
 * Runs the scan tasks chosen by ScanOptions on one background thread, reporting progress through a
 * ScanCallback keyed by each task's key. For a task whose state says finished, the shared
 * ResultCache picks the path. If the key is flagged completed, the engine waits for the next
 * stored result. If cached data is ready, it is replayed at once. Otherwise the task runs again
 * with the flag set. Unfinished tasks always run directly. Callbacks can arrive off the main
 * thread.
 */
package com.special.wifi.common.scan.boost.engine;

import android.content.Context;

import com.special.wifi.common.boost.ScanFlags;
import com.special.wifi.common.boost.scan.ProcessScanner;
import com.special.wifi.common.boost.scan.ScanConfig;
import com.special.wifi.common.scan.boost.cache.ResultCache;

import java.util.ArrayList;
import java.util.List;

public class ScanEngine {
    public interface ScanCallback {
        void onStarted(int key);                        //开始
        void onLoaded(int key, Object result);          //读到结果
        void onUpdated(int key, Object result);         //顺便更新了
        void onFinished(int key, Object result);        //全部结束
    }

    private List<ScanTask> tasks = new ArrayList<>();
    private ScanCallback callback = null;
    private Context context = null;
    private ResultCache cache;

    public ScanEngine(Context context, ScanOptions options) {
        this.context = context;
        buildTasks(options);
        this.cache = ResultCache.getInstance();
    }

    /**
     * The callback is stored before the thread starts and read by every notification; a second
     * startScan replaces it and starts another thread over the same task list.
     */
    public void startScan(ScanCallback callback) {
        this.callback = callback;

        Thread scanThread = new  ScanThread();
        scanThread.setName("BoostScanEngine scan");
        scanThread.start();
    }

    private void buildTasks(ScanOptions options) {
        // Only FLAG_PROCESS builds a task; without that bit the list stays empty and the thread
        // ends without any callback.
        if ((options.key & ScanFlags.FLAG_PROCESS) != 0) {
            Object configObj = options.extras.get(ScanFlags.FLAG_PROCESS);
            ScanConfig config = (configObj != null && configObj instanceof ScanConfig) ? (ScanConfig)configObj : new ScanConfig();
            ProcessScanner scanner = new ProcessScanner(this.context, config);
            this.tasks.add(scanner);
        }
    }

    private class ScanThread extends Thread {
        @Override
        public void run() {
            for (ScanTask task : tasks) {
                if (task.isFinished()) {
                    //判断是否completed, 已completed则等着
                    // Checked and registered under the cache's lock, so putResult cannot clear the
                    // flag and notify its listeners between the two.
                    synchronized (cache) {
                        if (cache.isCompleted(task.getKey())) {
                            cache.addListener(task.getKey(), new ResultCache.Listener() {
                                @Override
                                public void onResult(Object result) {
                                    // Replayed results arrive as started, finished, then updated,
                                    // with no onLoaded; the cached path below uses the same order.
                                    callback.onStarted(task.getKey());
                                    callback.onFinished(task.getKey(), result);
                                    callback.onUpdated(task.getKey(), result);
                                }
                            });
                            continue;
                        }
                    }
                    // hasData relies on the cached AsyncResult's isReady, so a result with null
                    // data, or one failing its own check, reruns the task.
                    if (cache.hasData(task.getKey())){
                        callback.onStarted(task.getKey());
                        // Passes the cached AsyncResult object itself rather than its data list,
                        // the same object a waiting listener gets from putResult.
                        callback.onFinished(task.getKey(), cache.getResult(task.getKey()));
                        callback.onUpdated(task.getKey(), cache.getResult(task.getKey()));
                    }
                    else {
                        // Setting the flag before executing makes other scan threads on this key
                        // register a listener instead of starting a duplicate scan.
                        cache.setCompleted(task.getKey(), true);
                        task.execute(new ScanTask.Callback() {
                            @Override
                            public void onPrepare() {
                                callback.onStarted(task.getKey());
                            }
                            @Override
                            public void onResult(Object result) {
                                callback.onLoaded(task.getKey(), result);
                            }

                            @Override
                            public void onFinish(Object result) {
                                callback.onFinished(task.getKey(), result);
                            }


                            @Override
                            public void onUpdate(Object result) {
                                callback.onUpdated(task.getKey(), result);
                            }
                        });
                    }
                }
                else {
                    // Unfinished tasks bypass the cache: no flag is checked or set, and nothing is
                    // read from it.
                    task.execute(new ScanTask.Callback() {
                        @Override
                        public void onPrepare() {
                            callback.onStarted(task.getKey());
                        }
                        @Override
                        public void onResult(Object result) {
                            callback.onLoaded(task.getKey(), result);
                        }

                        @Override
                        public void onFinish(Object result) {
                            callback.onFinished(task.getKey(), result);
                        }


                        @Override
                        public void onUpdate(Object result) {
                            callback.onUpdated(task.getKey(), result);
                        }
                    });
                }
            }
        }
    }
}
