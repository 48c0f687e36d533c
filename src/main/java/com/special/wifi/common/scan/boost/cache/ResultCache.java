/*
 * Process-wide store keyed by int that holds each key's AsyncResult, a completed flag, and
 * listeners waiting for the next result. ScanEngine sets the flag before executing a task; later
 * runs see it, register a listener, and are called back when putResult stores a result and clears
 * the flag. All map access is synchronized on the cache instance.
 */
package com.special.wifi.common.scan.boost.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultCache {
    private static ResultCache instance = new ResultCache();

    private Map<Integer, AsyncResult> results = new HashMap<>();
    private Map<Integer, Boolean> completed = new HashMap<>();

    private Map<Integer, List<Listener>> pendingListeners = new HashMap<>();

    public static ResultCache getInstance() {
        return instance;
    }

    public synchronized AsyncResult getResult(int key) {
        return results.get(key);
    }

    public void putResult(int key, AsyncResult result) {
        List<Listener> listeners = null;
        synchronized (this) {
            // A null result is not stored, yet the flag is still cleared and the waiting listeners
            // still receive null.
            if (result != null) {
                results.put(key, result);
            }

            setCompleted(key, false);

            //通知等待result
            List<Listener> pending = pendingListeners.get(key);
            if (pending != null) {
                // Listeners are copied and cleared under the lock but called outside it, so a
                // listener can call back into the cache without blocking; one added during the
                // callbacks waits for the next putResult.
                listeners = new ArrayList<>(pending);
                pending.clear();
            }
        }
        // Each listener fires once, on the thread calling putResult; the list is emptied before
        // they fire but stays mapped to the key.
        if (listeners != null) {
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }
    }

    public synchronized void setCompleted(int key, boolean completed) {
        this.completed.put(key, completed);
    }

    public synchronized boolean isCompleted(int key) {
        Boolean completed = this.completed.get(key);
        // A key that was never set reads as not completed.
        return completed != null ? completed : false;
    }

    public synchronized boolean hasData(int key) {
        AsyncResult result = this.results.get(key);
        return result != null ? result.isReady() : false;
    }

    public synchronized void addListener(int key, Listener listener) {
        List<Listener> listeners = null;
        if (pendingListeners.containsKey(key)) {
            listeners = pendingListeners.get(key);
        } else {
            listeners = new ArrayList<>();
            pendingListeners.put(key, listeners);
        }

        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public interface Listener {
        void onResult(Object result);
    }
}
