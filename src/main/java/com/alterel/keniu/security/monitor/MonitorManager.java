/*
 * Keeps a list of listeners per event type, sorted by descending priority. On the first
 * registration made while an application context exists, it registers one broadcast receiver for
 * packages added and removed. The receiver drops events for replaced packages and events with no
 * package name. It maps each action to TYPE_PACKAGE_ADD or TYPE_PACKAGE_REMOVE and passes it to
 * triggerMonitor, which calls that type's listeners in order outside the lock.
 */
package com.alterel.keniu.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.alterel.keniu.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the engine's listeners about system events by type (packages added and removed), the
 * listener with the highest priority first.
 */
public class MonitorManager {
    public static final int TYPE_PACKAGE_ADD = 1;
    public static final int TYPE_PACKAGE_REMOVE = 2;

    /**
     * Hears one event: the type, the package name and the intent. Its return value is unused.
     */
    public interface MonitorListener {
        int onEvent(int event, Object pkg, Object intent);
    }

    private static final class Entry {
        final MonitorListener listener;
        final int priority;

        Entry(MonitorListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    private static final MonitorManager INSTANCE = new MonitorManager();

    private final Map<Integer, List<Entry>> listeners = new HashMap<Integer, List<Entry>>();
    private boolean receiverRegistered = false;

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(int type, MonitorListener listener, int priority) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            List<Entry> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<Entry>();
                listeners.put(type, list);
            }
            // The same listener may be added twice, even for one type, and is then called twice.
            list.add(new Entry(listener, priority));
            // Sorts by descending priority. The sort is stable, so equal priorities keep
            // registration order: priorities 1, 5, 5 registered in that order are called as the
            // first 5, the second 5, then 1.
            Collections.sort(list, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return Integer.compare(b.priority, a.priority);
                }
            });
        }
        // Tried again on each registration until a context exists; after that it returns at once.
        registerPackageReceiver();
    }

    public void unregisterListener(int type, MonitorListener listener) {
        synchronized (listeners) {
            List<Entry> list = listeners.get(type);
            if (list == null) {
                return;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                // Compares by identity and removes every entry of that listener for this type,
                // walking backwards so removals do not shift the indices still to be visited.
                if (list.get(i).listener == listener) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Hands an event to the listeners of its type.
     */
    public void triggerMonitor(int type, Object pkg, Object intent) {
        List<Entry> copy;
        synchronized (listeners) {
            List<Entry> list = listeners.get(type);
            if (list == null) {
                return;
            }
            // The copy lets listeners register or unregister during the event without changing the
            // loop or holding the lock while they run.
            copy = new ArrayList<Entry>(list);
        }
        for (Entry entry : copy) {
            entry.listener.onEvent(type, pkg, intent);
        }
    }

    private synchronized void registerPackageReceiver() {
        if (receiverRegistered) {
            return;
        }
        Context context = MoSecurityApplication.getAppContext();
        if (context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                String pkg = data == null ? null : data.getSchemeSpecificPart();
                // A package update sends a removed and an added broadcast with EXTRA_REPLACING
                // set; skipping them keeps an update from looking like an uninstall followed by an
                // install.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (pkg == null || replacing) {
                    return;
                }
                // Only the two filtered actions arrive here, so any action other than ADDED is a
                // removal.
                int type = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? TYPE_PACKAGE_ADD : TYPE_PACKAGE_REMOVE;
                triggerMonitor(type, pkg, intent);
            }
        }, filter);
        receiverRegistered = true;
    }
}
