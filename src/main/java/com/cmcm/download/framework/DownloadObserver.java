/*
 * Watches the download table and pushes each changed row to listeners on the main thread. register
 * takes a full snapshot on BackgroundThread and installs a ContentObserver. On each change the
 * observer requeries, keeps only states not equal to one in the previous snapshot, replaces the
 * snapshot and posts dispatchChanges to a main-looper Handler. dispatchChanges hands each changed
 * state to the DownloadListener2 list and to the URL-keyed filters. For APK rows it also keeps a
 * map of those in state 2, which decides what the DownloadCallback receives.
 */
package com.cmcm.download.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.model.DownloadState;
import com.special.concurrent.background.BackgroundThread;
import com.cmcm.download.task.DLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听下载数据库的变化，并把变化的下载状态分发给监听者
 */
public class DownloadObserver {
    /**
     * CopyOnWriteArrayList lets notifyListeners iterate while add and remove replace the backing
     * array.
     */
    private volatile List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();
    private ListenerRegistry listenerRegistry = new ListenerRegistry();
    private DownloadCallback callback = null;
    private Context context = null;
    private Handler handler;
    /**
     * APK downloads currently in state 2, keyed by file key (the apkid column). It is read and
     * written only in dispatchChanges, which runs through the main-looper handler.
     */
    private HashMap<String, DownloadState> apkDownloads = new HashMap<>();

    /**
     * Last full query result, which each change notification is compared against.
     */
    private List<DownloadState> lastDownloads;

    /**
     * Returns false only for a null context. Registration itself happens later on
     * BackgroundThread, and a failure there is only logged.
     */
    public boolean register(Context context) {
        if (context == null) {
            return false;
        }
        this.context = context;
        // Every dispatch goes through this main-looper handler, so listeners, filters and the
        // callback run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Rows already present at registration go into the snapshot, so they are reported
                // only once they change.
                lastDownloads = DownloadDb.queryAll(DownloadObserver.this.context);
                ContentObserver contentObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        // Each notification re-reads the whole table. A null result (error or
                        // empty table) returns early and keeps the previous snapshot.
                        final List<DownloadState> newDownloads = DownloadDb.queryAll(DownloadObserver.this.context);
                        if (newDownloads == null) {
                            return;
                        }
                        // removeAll uses DownloadState equality. Example: previous [A, B] and new
                        // [A, B2] give changes [B2] when B2 differs from B. Rows deleted from the
                        // table produce no entry.
                        final List<DownloadState> changes = new ArrayList<>(newDownloads);
                        if (lastDownloads != null) {
                            changes.removeAll(lastDownloads);
                        }
                        lastDownloads = newDownloads;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // changes is a fresh list owned by this runnable, so later
                                // notifications replace lastDownloads without touching it.
                                dispatchChanges(changes);
                            }
                        });

                    }
                };
                ContentResolver resolver = DownloadObserver.this.context.getContentResolver();
                if (resolver != null) {
                    try {
                        // notifyForDescendants is true, so updates to individual row Uris under
                        // contentUri also trigger onChange.
                        resolver.registerContentObserver(DownloadContract.contentUri, true, contentObserver);
                    } catch (Exception e) {
                        Log.e("Download", e.toString());
                    }
                }
            }
        });
        return true;
    }

    /**
     * Filters are keyed by URL and fire only for states whose getUrl equals this string.
     */
    public void addFilter(String url, DownloadFilter filter) {
        if (listenerRegistry == null) {
            return;
        }
        listenerRegistry.register(url, filter);
    }

    public synchronized void addListener(DownloadListener2 listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener2 listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    private void dispatchChanges(List<DownloadState> changes) {
        for (DownloadState state : changes) {
            if (state == null) {
                continue;
            }
            // APK rows are recognised by the MIME type that readDownloads stored in message.
            if ("application/vnd.android.package-archive"
                    .equalsIgnoreCase(state.message)) {
                int status = state.getState();
                String key = state.getFileKey();
                // Example: key "k" enters the map at state 2. A later change of "k" to any other
                // state removes it, and the callback sees the smaller map.
                if (status == 2) {
                    apkDownloads.put(key, state);
                } else if (apkDownloads.containsKey(key)) {
                    apkDownloads.remove(key);
                }
                DLogger.error("apk_dl", "名字：" + state.getTitle() + " ----   " + state.getState() + "----" + apkDownloads.size());
                notifyCallback(key, apkDownloads);
            }
            // Listeners and filters receive every changed state, APK or not.
            notifyListeners(state);
            applyFilters(state);
        }
    }


    public synchronized void notifyListeners(DownloadState state) {
        for (DownloadListener2 listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onDownloadChanged(state);
        }
    }


    private void applyFilters(DownloadState state) {
        if (listenerRegistry == null) {
            return;
        }
        listenerRegistry.dispatch(state);
    }

    /**
     * A null argument is ignored, so a callback once set cannot be cleared through this method.
     */
    public void setCallback(DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
    }

    /**
     * The choice depends on the map size after this change: 1 gives the one remaining entry, more than 1
     * gives the whole map, 0 gives onNoDownloads. A null key or no callback sends nothing.
     */
    private void notifyCallback(String key, HashMap<String, DownloadState> downloads) {
        if (callback == null || key == null) {
            return;
        }
        if (downloads.size() == 1) {
            callback.onSingleDownload(downloads.values().iterator().next());
        } else if (downloads.size() > 1) {
            callback.onMultipleDownloads(downloads);
        } else {
            callback.onNoDownloads();
        }
    }


}
