/*
 * Funnels system broadcasts through one shared receiver and fans them out to in-process receivers.
 * Registering a receiver records its filter for each action. When an action is new, it is added to
 * one of three maximum-priority filters (package-scheme, file-scheme or plain), and the shared
 * receiver is registered with the system again. The shared receiver's onPreReceive calls
 * dispatchBroadcast, which matches the intent against each filter registered for its action and
 * queues a record. A main-looper handler then drains the queue and calls onReceive on each matched
 * receiver. The receiverFilters monitor guards the maps, the three filters and the queue.
 */
package com.special.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.special.base.receiver.CMBaseReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 全局广播管理
 */
public class CMBroadcastManager {

    /**
     * Guards the lazy creation of the singleton in getInstance.
     */
    private static final Object instanceLock = new Object();

    private static CMBroadcastManager instance;

    /**
     * Application context, used for system registration, for MIME type resolution and as the
     * context passed to onReceive.
     */
    private final Context                         context;

    /**
     * The one receiver registered with the system; after the base pre-receive step it forwards
     * each intent it gets into dispatchBroadcast.
     */
    private       CMBaseReceiver                  receiver          = new CMBaseReceiver() {

                                                                        @Override
                                                                        public void onPreReceive(Context context,
                                                                                Intent intent) {
                                                                            super.onPreReceive(context, intent);
                                                                            dispatchBroadcast(intent);
                                                                        }
                                                                    };

    /**
     * Collects actions that are neither package nor media actions; it declares no data scheme, so
     * it matches only intents that carry no data URI.
     */
    private       IntentFilter                    generalFilter     = new IntentFilter();

    /**
     * Collects actions with the package-action prefix; the package scheme lets it match intents
     * whose data is a package: URI.
     */
    private       IntentFilter                    packageFilter     = new IntentFilter();

    /**
     * Collects actions with the media-action prefix under the file scheme.
     */
    private       IntentFilter                    fileFilter        = new IntentFilter();

    /**
     * True once updateRegistration has run, so each later run first unregisters the shared
     * receiver before adding all three filters again.
     */
    private       boolean                         registered        = false;

    /**
     * Every filter each local receiver has registered, keyed by receiver; also the lock object for
     * all mutable state in this class.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters   = new HashMap<>();

    /**
     * Maps an action to the entries whose filter names it; an entry appears once for each time the
     * action occurs in its filter.
     */
    private final HashMap<String, ArrayList<ReceiverEntry>>           actionReceivers   = new HashMap<String, ArrayList<ReceiverEntry>>();

    /**
     * Matched broadcasts waiting for the main-thread handler; dispatchBroadcast fills it and
     * deliverPending drains it.
     */
    private final ArrayList<BroadcastRecord>      pendingBroadcasts = new ArrayList<>();

    private final Handler                         handler;

    /**
     * Dispatch sends this message only when none is already queued, so one handler run drains a
     * burst of broadcasts.
     */
    static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    /**
     * One queued delivery: the intent and the entries that matched it at dispatch time.
     */
    private static class BroadcastRecord {
        final Intent intent;

        final ArrayList<ReceiverEntry> receivers;

        BroadcastRecord(Intent _intent, ArrayList<ReceiverEntry> _receivers) {
            intent = _intent;
            receivers = _receivers;
        }
    }

    private static class ReceiverEntry {
        final IntentFilter     filter;

        final BroadcastReceiver receiver;

        /**
         * Set only while dispatchBroadcast collects matches, so an entry listed twice under one
         * action is picked once.
         */
        boolean                delivering;

        ReceiverEntry(IntentFilter _filter, BroadcastReceiver _receiver) {
            filter = _filter;
            receiver = _receiver;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            builder.append("}");
            return builder.toString();
        }
    }

    private CMBroadcastManager(Context context) {
        this.context = context;
        // Bound to the main looper, so the onReceive calls made by deliverPending run on the main
        // thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXEC_PENDING_BROADCASTS:
                        deliverPending();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Highest priority, so for ordered broadcasts the shared receiver is reached before
        // lower-priority receivers.
        generalFilter.setPriority(Integer.MAX_VALUE);

        packageFilter.setPriority(Integer.MAX_VALUE);
        packageFilter.addDataScheme("package");

        fileFilter.setPriority(Integer.MAX_VALUE);
        fileFilter.addDataScheme("file");
    }

    public static CMBroadcastManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                // Keeps the application context rather than the caller's; only the first caller's
                // context is used, and later arguments are ignored.
                instance = new CMBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Each call creates a new entry, so registering the same receiver twice makes matching
     * broadcasts reach it twice.
     */
    public void registerReceiver(CMBaseReceiver receiver, IntentFilter filter) {
        addFilter(receiver, filter, true);
    }

    private void addFilter(CMBaseReceiver receiver, IntentFilter filter, boolean registerToSystem) {
        synchronized (receiverFilters) {
            ReceiverEntry entry = new ReceiverEntry(filter, receiver);
            ArrayList<IntentFilter> filters = receiverFilters.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receiverFilters.put(receiver, filters);
            }
            filters.add(filter);
            boolean changed = false; // 是否发生了过滤器的改变
            // Every action gets the same entry; only actions missing from all three system filters
            // count as a change.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverEntry> entries = actionReceivers.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    actionReceivers.put(action, entries);
                }
                entries.add(entry);

                //检测此过滤器里的所有的action是否新增到 generalFilter/packageFilter/fileFilter 中
                if (registerToSystem) {
                    if (!generalFilter.hasAction(action) && !packageFilter.hasAction(action) && !fileFilter.hasAction(action)) {
                        // The prefix decides the filter: android.intent.action.PACKAGE_ADDED goes
                        // to packageFilter, android.intent.action.MEDIA_MOUNTED to fileFilter, and
                        // anything else to generalFilter.
                        if (isPackageAction(action)) {
                            packageFilter.addAction(action);
                        } else if (isMediaAction(action)) {
                            fileFilter.addAction(action);
                        } else {
                            generalFilter.addAction(action);
                        }
                        changed = true;
                    }
                }
            }

            // Re-registering only when an action is new avoids an unregister and register round
            // trip when every action is already covered.
            if (registerToSystem && changed) {
                updateRegistration();
            }
        }
    }

    private void updateRegistration() {
        // Unregistering first drops the old filter set before the current three are added;
        // failures here and in the calls below are ignored.
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }

        // 自定义分类的过滤器
        try {
            context.registerReceiver(receiver, generalFilter);
        } catch (Exception e) {
        }

        // 订阅了file类型的广播
        try {
            context.registerReceiver(receiver, fileFilter);
        } catch (Exception e) {
        }

        // 订阅了package相关的广播
        try {
            context.registerReceiver(receiver, packageFilter);
        } catch (Exception e) {
        }

        // Set even if a registration threw, so the next update still unregisters first.
        registered = true;
    }

    private static boolean isPackageAction(String action) {
        return action.startsWith("android.intent.action.PACKAGE_");
    }

    private static boolean isMediaAction(String action) {
        return action.startsWith("android.intent.action.MEDIA_");
    }

    public void unregisterReceiver(CMBaseReceiver receiver) {
        HashSet<String> removedActions = new HashSet<>();
        synchronized (receiverFilters) {
            // The mapping is removed up front, so a second call for the same receiver finds
            // nothing and returns.
            final ArrayList<IntentFilter> filters = receiverFilters.remove(receiver);
            if (filters == null) {
                return;
            }
            boolean generalChanged = false;
            boolean packageChanged = false;
            boolean fileChanged = false;
            for (int i = 0; i < filters.size(); i++) {
                IntentFilter filter = filters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    String action = filter.getAction(j);
                    ArrayList<ReceiverEntry> receivers = actionReceivers.get(action);
                    if (receivers != null) {
                        // Removes every entry of this receiver by identity; k steps back so the
                        // element shifted into slot k is not skipped.
                        for (int k = 0; k < receivers.size(); k++) {
                            if (receivers.get(k).receiver == receiver) {
                                receivers.remove(k);
                                k--;
                            }
                        }

                        // 检测receivers是否还有此action过滤器？
                        if (receivers.size() <= 0) {
                            actionReceivers.remove(action);
                            removedActions.add(action);
                            if (generalFilter.hasAction(action)) {
                                generalChanged = true;
                            } else if (packageFilter.hasAction(action)) {
                                packageChanged = true;
                            } else if (fileFilter.hasAction(action)) {
                                fileChanged = true;
                            }
                        }
                    }
                }
            }

            if (generalChanged) {
                // The filter is rebuilt without the removed actions; the copy restores the
                // priority.
                generalFilter = copyFilterExcluding(generalFilter, removedActions);
            }

            if (packageChanged) {
                packageFilter = copyFilterExcluding(packageFilter, removedActions);
                // The copy carries only actions and priority, so the scheme must be added back or
                // package intents would stop matching.
                packageFilter.addDataScheme("package");
            }

            if (fileChanged) {
                fileFilter = copyFilterExcluding(fileFilter, removedActions);
                fileFilter.addDataScheme("file");
            }

            // Re-registers only when a system filter actually lost an action.
            if (generalChanged || packageChanged || fileChanged) {
                updateRegistration();
            }
        }
    }

    /**
     * Builds a fresh filter at maximum priority with the source's actions minus excludeSet (null
     * excludes none); schemes, categories and types are not copied.
     */
    private IntentFilter copyFilterExcluding(IntentFilter filter, HashSet<String> excludeSet) {
        IntentFilter copy = new IntentFilter();
        int actionCount = filter.countActions();
        copy.setPriority(Integer.MAX_VALUE);
        for (int i = 0; i < actionCount; i++) {
            String action = filter.getAction(i);
            if (excludeSet == null || !excludeSet.contains(action)) {
                copy.addAction(action);
            }
        }
        return copy;
    }

    /**
     * Returns true only if at least one filter matched, and in that case delivery is queued rather
     * than performed; it runs on whichever thread calls it.
     */
    public boolean dispatchBroadcast(Intent intent) {
        synchronized (receiverFilters) {
            final String action = intent.getAction();
            // The MIME type is resolved through the content resolver so that type-based filters
            // can match content URIs.
            final String type = intent.resolveTypeIfNeeded(context.getContentResolver());
            final Uri data = intent.getData();
            final String scheme = intent.getScheme();
            final Set<String> categories = intent.getCategories();

            Log.v("CMBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);

            // Only entries registered under this exact action are considered.
            ArrayList<ReceiverEntry> entries = actionReceivers.get(intent.getAction());
            if (entries != null) {
                Log.v("CMBroadcastManager", "Action list: " + entries);

                ArrayList<ReceiverEntry> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverEntry receiver = entries.get(i);
                    Log.v("CMBroadcastManager", "Matching against filter " + receiver.filter);

                    // Skips an entry already collected in this pass.
                    if (receiver.delivering) {
                        Log.v("CMBroadcastManager", "  Filter's target already added");
                        continue;
                    }

                    // A negative result is a no-match code; for example, a filter with the action
                    // but no data scheme, given an intent with data package:x, returns
                    // NO_MATCH_DATA and is skipped.
                    int match = receiver.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                    if (match >= 0) {
                        Log.v("CMBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match));
                        if (receivers == null) {
                            receivers = new ArrayList<>();
                        }
                        receivers.add(receiver);
                        receiver.delivering = true;
                    } else {
                        String reason = "unknown reason";
                        switch (match) {
                            case IntentFilter.NO_MATCH_ACTION: reason = "action"; break;
                            case IntentFilter.NO_MATCH_CATEGORY: reason = "category"; break;
                            case IntentFilter.NO_MATCH_DATA: reason = "data"; break;
                            case IntentFilter.NO_MATCH_TYPE: reason = "type"; break;
                        }
                        Log.v("CMBroadcastManager", "  Filter did not match: " + reason);
                    }
                }

                if (receivers != null) {
                    // The flags are cleared before leaving the lock so that the next dispatch can
                    // pick these entries again.
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).delivering = false;
                    }

                    // 记录待分发的广播，交给主线程投递
                    pendingBroadcasts.add(new BroadcastRecord(intent, receivers));
                    if (!handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                        handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes a snapshot of the queue under the lock and delivers outside it, so other threads can
     * dispatch or change registrations meanwhile; it repeats until the queue is empty, catching
     * broadcasts queued during delivery.
     */
    private void deliverPending() {
        while (true) {
            final BroadcastRecord[] broadcasts;
            synchronized (receiverFilters) {
                final int N = pendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }
                broadcasts = new BroadcastRecord[N];
                pendingBroadcasts.toArray(broadcasts);
                pendingBroadcasts.clear();
            }

            for (int i = 0; i < broadcasts.length; i++) {
                final BroadcastRecord record = broadcasts[i];
                // Delivers to the entries that matched at dispatch time, even if their receiver
                // was unregistered since.
                for (int j = 0; j < record.receivers.size(); j++) {
                    record.receivers.get(j).receiver.onReceive(context, record.intent);
                }
            }
        }
    }

}
