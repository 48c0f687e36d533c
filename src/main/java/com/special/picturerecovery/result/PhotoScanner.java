/*
 * Routes scanned photos into group managers keyed 1 to 4 (all, person, social, other). Managers
 * are created on first use and all share one scan pool sized to the CPU count. Each photo goes to
 * group 1 and to exactly one other group; the managers then sort it in background tasks. Queries
 * read a manager's current lists directly or on a single-thread callback executor, and removals
 * run on that executor across every manager. Shutdown stops both executors, after which
 * submissions, async queries and removals do nothing.
 */
package com.special.picturerecovery.result;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.special.picturerecovery.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/***
 * 图片管理器
 */
public class PhotoScanner {

    /**
     * Core and maximum size are both cpuCount and the queue is unbounded, so tasks wait instead of
     * being rejected while the pool runs. A task handed to it after shutdown is rejected, and the
     * handler only logs and drops it. Core threads never time out, so they live until shutdown.
     */
    private ExecutorService scanExecutor;
    /**
     * A single thread, so async queries and removals run one at a time in submission order.
     */
    private ExecutorService callbackExecutor;
    /**
     * Every access to this map happens under the scanner's lock.
     */
    private Map<Integer, PhotoGroupManager> managers = new HashMap<>();
    /**
     * Field initializers run before the constructor body, so the pool size is already known there.
     */
    private int cpuCount = this.getCpuCount();

    private boolean includeAll;


    public PhotoScanner(boolean includeAll) {
        scanExecutor = new ThreadPoolExecutor(cpuCount, cpuCount, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new PhotoScanner.NamedThreadFactory(), new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        DebugLog.d("photo-recovery-excetion", "发生异常了");
                    }
                });

        this.callbackExecutor = Executors.newSingleThreadExecutor();
        this.includeAll = includeAll;
    }

    /***
     * 获取cpu数量
     * @return cpu数
     */
    private int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }


    /**
     * 扫描图片
     *
     * @param photo 当前扫描到的图片
     */
    public void scan(PhotoFile photo) {
        /***
         * 放入到所有的照片分类中
         */
        this.dispatch(1, photo);
        // Person wins over social: a photo flagged both goes to groups 1 and 2 only.
        if (photo.isPerson) {
            this.dispatch(2, photo);
        } else if (photo.isSocial) {
            this.dispatch(3, photo);
        } else {
            this.dispatch(4, photo);
        }


    }


    /***
     * 放入人物分类
     * @param photo
     */
    public void scanPersons(PhotoFile photo) {
        /***
         * 人物分类下的pm,进行一个存储
         */
        this.dispatch(2, photo);
    }


    /***
     * 进行分门别类的处理
     * @param groupType
     * @param photo
     */
    private synchronized void dispatch(int groupType, PhotoFile photo) {
        // Synchronized so two threads can't both create a manager for one group; submit only
        // queues tasks, so the lock is held briefly.
        PhotoGroupManager pm = this.getManager(groupType);
        pm.submit(photo);
    }

    /***
     * 按分类获取,没有则创建
     * @param groupType
     */
    private PhotoGroupManager getManager(int groupType) {
        PhotoGroupManager pm = this.managers.get(groupType);
        if (pm == null) {
            // Only group 2 gets a PersonPhotoManager, and includeAll decides whether it loads
            // stored person records when it is created.
            if (groupType == 2) {
                pm = new PersonPhotoManager(this.scanExecutor, this.includeAll);
            } else {
                pm = new PhotoGroupManager(this.scanExecutor);
            }
            pm.type = groupType;
            this.managers.put(groupType, pm);
        }
        return pm;
    }

    @Nullable
    public List<AppInitializer> getItems(Context context, int groupType, int type) {
        // Includes the photos of hidden buckets.
        return this.queryItems(context, groupType, type, true);
    }

    @Nullable
    public List<AppInitializer> getItemsNoDetail(Context context, int groupType, int type) {
        // Hidden buckets contribute only their header.
        return this.queryItems(context, groupType, type, false);
    }

    /**
     * Runs the non-hidden query on the callback thread and calls back on that same thread; with a
     * null callback the query still runs.
     */
    public synchronized void getItemsAsync(final Context context, final int groupType, final int type, final PhotoScanner.Callback<List<AppInitializer>> callback) {
        if (this.callbackExecutor.isShutdown()) {
            return;
        }

        callbackExecutor.execute(new Runnable() {
            public void run() {
                List<AppInitializer> items = PhotoScanner.this.getItemsNoDetail(context, groupType, type);
                if (callback != null) {
                    callback.onResult(items);
                }

            }
        });
    }

    @Nullable
    public List<AppInitializer> queryItems(Context context, int groupType, int type, boolean includeHidden) {
        PhotoGroupManager manager;
        synchronized (this) {
            // Only the lookup is locked; the manager's own locks guard reading its lists.
            manager = this.managers.get(groupType);
        }
        // Null when no photo has been dispatched to this group yet.
        if (manager == null) {
            return null;
        } else {
            return manager.getItems(context, type, includeHidden);
        }
    }

    public int getItemCount(Context context, int groupType) {
        PhotoGroupManager manager;
        synchronized (this) {
            manager = this.managers.get(groupType);
        }
        if (manager == null) {
            return 0;
        } else {
            // Reports the size of the manager's ascending size list.
            return manager.getCount();
        }
    }

    public synchronized void shutdown() {
        if (!this.scanExecutor.isShutdown()) {
            // shutdownNow interrupts running tasks and returns the queued ones; their count is
            // logged and they are dropped.
            List<Runnable> pending = this.scanExecutor.shutdownNow();
            if (!pending.isEmpty()) {
                Log.d("photo-recovery-log", "当前还有   " + pending.size() + "  条数据没有展示出来");
            }
        }

        if (!this.callbackExecutor.isShutdown()) {
            this.callbackExecutor.shutdownNow();
        }

    }

    /***
     * 这里进行的一个通知,在删除文件以后,进行处理
     * @param removePhoto
     * @param callback
     */
    public synchronized void removeAndNotify(final PhotoFile removePhoto, final PhotoScanner.Callback<PhotoFile> callback) {
        if (this.callbackExecutor.isShutdown()) {
            return;
        }

        this.callbackExecutor.execute(new Runnable() {
            public void run() {
                // The scanner lock keeps dispatch from adding a manager during this loop. The
                // callback runs only after every manager has removed the photo, outside the lock.
                synchronized (PhotoScanner.this) {
                    for (Map.Entry<Integer, PhotoGroupManager> aim : managers.entrySet()) {
                        PhotoGroupManager manager = aim.getValue();
                        if (manager != null) {
                            manager.remove(removePhoto);
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(removePhoto);
                }

            }
        });
    }

    /**
     * Display name for each group type; unknown types get an empty string.
     */
    public static String getCategoryName(int groupType) {
        if (groupType == 1) {
            return "所有照片";
        } else if (groupType == 2) {
            return "人物";
        } else if (groupType == 3) {
            return "社交";
        } else {
            return groupType == 4 ? "其他" : "";
        }
    }

    /**
     * Both async methods invoke it on the callback executor's thread.
     */
    public interface Callback<T> {
        void onResult(T result);
    }


    /**
     * Names each thread with a pool number, shared by all factories, and a thread number counted
     * per factory. Threads are non-daemon at normal priority 5, and a stack size of 0 leaves the
     * default.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the
            // creating thread's group.
            this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = "photo recovery put data -" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            thread.setDaemon(false);
            thread.setPriority(5);
            return thread;
        }
    }

}
