/*
 * Keeps a scan's running or stopped state, readable from any thread through the volatile field,
 * and a numbered set of ScanEvents observers. The state starts running, and cancel moves it to
 * stopped only once, then calls onStop on each observer registered at that moment.
 */
package com.alterel.scanengin;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts out running; cancel stops it for good and tells the observers.
 */
public class ScanController implements ScanControl {
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_STOPPED = 2;

    private volatile int status = STATUS_RUNNING;
    private final Map<Integer, ScanEvents> observers = new HashMap<Integer, ScanEvents>();
    private int nextId = 0;

    public void cancel() {
        ScanEvents[] toNotify;
        // The stopped check and the snapshot of observers share one lock, so only the first cancel
        // notifies. Observers are called after the lock is released, so an onStop that adds or
        // removes observers does not change the map while it is being read.
        synchronized (observers) {
            if (status == STATUS_STOPPED) {
                return;
            }
            status = STATUS_STOPPED;
            toNotify = observers.values().toArray(new ScanEvents[0]);
        }
        for (ScanEvents observer : toNotify) {
            observer.onStop();
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isStopped() {
        return status == STATUS_STOPPED;
    }

    @Override
    public int addObserver(ScanEvents observer) {
        synchronized (observers) {
            // Ids only grow, so a removed id is not handed out again; removing an unknown id
            // leaves the map unchanged.
            int id = nextId++;
            observers.put(id, observer);
            return id;
        }
    }

    @Override
    public void removeObserver(int id) {
        synchronized (observers) {
            observers.remove(id);
        }
    }
}
