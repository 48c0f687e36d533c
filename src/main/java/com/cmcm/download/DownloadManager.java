/*
 * Process-wide singleton that fronts the download database: init stores the context once,
 * registers the package-install receiver and a delayed status report in the main process, and
 * registers the observer that holds listeners and URL filters. After that, add, pause, resume and
 * delete calls become DownloadDb operations keyed by a request or a content Uri. installApk
 * launches the system package installer and reports the outcome. Pause and retry do nothing until
 * init has stored a context.
 */
package com.cmcm.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.db.DownloadProvider;
import com.cmcm.download.framework.CallbackDispatcher;
import com.cmcm.download.framework.DldPkgReceiver;
import com.cmcm.download.framework.DownloadCallback;
import com.cmcm.download.framework.DownloadDb;
import com.cmcm.download.framework.DownloadFilter;
import com.cmcm.download.framework.DownloadListener2;
import com.cmcm.download.framework.DownloadObserver;
import com.cmcm.download.framework.DownloadRequest;
import com.cmcm.download.framework.DownloadStub;
import com.cmcm.download.framework.PathCallback;
import com.cmcm.download.framework.ProcessUtil;
import com.cmcm.download.framework.StringCallback;
import com.cmcm.download.model.DownloadState;
import com.cmcm.download.report.DownloadEventBus;
import com.cmcm.download.report.DownloadReporter;
import com.cmcm.download.task.AppInitializer;
import com.special.concurrent.background.BackgroundThread;
import com.cmcm.download.task.DLogger;
import com.cmcm.download.task.DownloadFileCleaner;

import java.io.File;
import java.util.List;

/**
 * 下载器管理
 */
public class DownloadManager {
    private Context context;
    private DownloadStub downloadCallback = null; //下载回调
    private DownloadObserver listenerDepot = new DownloadObserver();
    private DldPkgReceiver pkgReceiver = null; //下载安装包接受者
    private PathCallback progressListener = null; //进度条监听器
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DownloadManager sInstance;
    private CallbackDispatcher taskQueue = new CallbackDispatcher();
    private StringCallback statusNotifier = null; //状态通知事件
    private boolean initialized = false;  // 是否初始化
    private String channel;

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Always reads the singleton's context, which stays null until init runs.
     */
    public Context getContext() {
        return getInstance().context;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns false without changes when a context is already set, so only the first call
     * initialises. A failed observer registration also returns false but still marks the manager
     * initialised.
     */
    public synchronized boolean init(final Context ctx, String channel) {
        DLogger.info("GMDLDMGR", "initDownload begin");
        if (context != null) {
            return false;
        }
        this.channel = channel;
        this.context = ctx;
        AppInitializer.setAppContext(this.context);
        ProcessUtil.initProcessName(this.context);
        DownloadProvider.initUriMatcher();

        // Scheduled before observer registration, so the delayed report runs even if that
        // registration fails.
        scheduleDelayedSync(ctx);
        // Installs of downloaded packages are handled once, in the main process.
        if (ProcessUtil.isMainProcess()) {
            pkgReceiver = new DldPkgReceiver();
            IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            pkgFilter.addDataScheme("package");
            ctx.registerReceiver(pkgReceiver, pkgFilter);
        }

        if (!listenerDepot.register(ctx)) {
            DLogger.info("GMDLDMGR", "initDownload exit(mListenerDepot.init failed)");
            initialized = true;
            return false;
        }
        DLogger.info("GMDLDMGR", "initDownload exit true");
        initialized = true;
        return true;
    }

    public void notifyProgress(String pkg) {
        if (progressListener == null) return;
        progressListener.onPath(pkg);
    }

    public void notifyEvent(String url) {
        // Empty URLs are ignored, as is any call before a status notifier is set.
        if (TextUtils.isEmpty(url)) return;
        if (statusNotifier == null) return;
        statusNotifier.onString(url);
    }

    private void scheduleDelayedSync(final Context ctx) {
        // 仅在主进程中，延迟上报已有的下载记录
        if (ctx == null) return;
        if (!ProcessUtil.isMainProcess()) return;
        // Waits 25 seconds, then reports each stored record through DownloadEventBus and skips
        // null entries; a null query result is reported once as null.
        BackgroundThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<DownloadState> list = DownloadDb.queryAll(ctx);
                if (list == null) {
                    DownloadEventBus.reportStatus(null);
                } else {
                    for (DownloadState item : list) {
                        if (item == null) {
                            continue;
                        }
                        DownloadEventBus.reportStatus(item);
                    }
                }
            }
        }, 25000);
    }

    /**
     * 添加下载
     */
    public Uri addDownload(DownloadRequest request, DownloadFilter filter) {
        // Returns null for a missing request or an empty URL; otherwise the record is inserted and
        // its Uri returned.
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return null;
        }
        if (listenerDepot == null) {
            return null;
        }
        if (filter != null) {
            listenerDepot.addFilter(request.getUrl(), filter);
        }

        // 添加到数据库中去
        return DownloadDb.insert(context, request);
    }

    /**
     * 暂停开始下载
     */
    public void pauseDownload(Uri uri, boolean userPause) {
        // Returns silently before init has stored a context.
        if (context == null || uri == null) {
            return;
        }
        DownloadDb.pause(context, uri, userPause);
    }

    /**
     * 恢复下载
     */
    public void retryDownload(Uri uri, boolean onlyWifi, boolean userResume) {
        if (context == null || uri == null)
            return;
        DownloadDb.resume(context, uri, onlyWifi, userResume);
    }

    public void deleteDownload(Uri uri) {
        if (uri == null)
            return;
        // The record is read before deletion because its stored path is needed afterwards to
        // remove the file.
        DownloadState ds = DownloadDb.queryOne(context, uri, false);
        if (ds == null)
            return;

        boolean deleted = DownloadDb.delete(context, uri);
        if (!deleted) {
            Log.e("GMDLDMGR", String.format("deleteDownload record failed. %s", uri.toString()));
        }
        // The file is removed even when the record delete failed; a record with an empty path
        // stops here.
        String path = ds.getPath();
        if (TextUtils.isEmpty(path))
            return;
        DownloadFileCleaner.deleteFile(path);
    }

    public void addDownloadListener(DownloadListener2 listener) {
        if (listenerDepot == null) return;
        listenerDepot.addListener(listener);
    }

    public void removeDownloadListener(DownloadListener2 listener) {
        if (listenerDepot == null) return;
        listenerDepot.removeListener(listener);
    }

    /**
     * Queues the state with the callback dispatcher.
     */
    public void addTask(DownloadState task) {
        taskQueue.dispatch(task);
    }

    /**
     * Passes the callback to the observer that also holds the listeners and URL filters.
     */
    public void registerObserver(DownloadCallback callback) {
        listenerDepot.setCallback(callback);
    }

    /**
     * 安装应用程序
     */
    public static void installApk(Context context, String filePath, String packageName, String downloadUrl, byte action, byte flag) {
        if (context == null) return;
        if (TextUtils.isEmpty(filePath)) return;
        // The install report after the try is not sent when startActivity throws.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(filePath);
            File file = new File(uri.getScheme() == null ? filePath : uri.getPath());
            // A missing file sends the install-failure report and skips launching the installer.
            if (!file.exists()) {
                // 埋点：安装失败
                new DownloadReporter().report(packageName, downloadUrl, (byte) 10, 0, 0, (byte) 3, action, flag);
                return;
            }
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(file);
            }

            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 埋点：安装
        new DownloadReporter().report(packageName, downloadUrl, (byte) 6, 0, 0, (byte) 1, action, flag);
    }

}
