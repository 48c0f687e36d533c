/*
 * Keeps one ListHolder per integer category in a lazily created singleton, together with a
 * per-category flag and a list of StateCallback waiters. setState stores a holder, clears the
 * category's flag and hands the holder to every waiter queued so far, emptying the queue.
 * addWaiter queues a callback and, unless the category is flagged, also calls it at once with
 * whatever holder is stored. getState returns null for flagged categories and for holders that are
 * absent or not ready, while hasValidState ignores the flag. Each SparseArray is guarded by
 * synchronizing on itself.
 */
package com.cmcm.boostsdk.app.state;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class StateManager {

    private static StateManager instance = null;

    private final SparseArray<ListHolder> states = new SparseArray<ListHolder>();
    private final SparseArray<Boolean> flags = new SparseArray<Boolean>();
    private final SparseArray<List<StateCallback>> waiters = new SparseArray<List<StateCallback>>();

    /**
     * Checks again inside the class lock so that two threads racing on the first call create only
     * one instance.
     */
    public static StateManager getInstance() {
        if (null == instance) {
            synchronized (StateManager.class) {
                if (null == instance) {
                    instance = new StateManager();
                }
            }
        }
        return instance;
    }



    /**
     * A flagged category yields null even when a ready holder is stored for it.
     */
    public ListHolder getState(int category) {
        if(isFlagged(category)){
            return null;
        }
        ListHolder holder = null;
        synchronized (states) {
            holder = states.get(category);
        }

        if (null == holder || !holder.isReady()){
            return null;
        }

        return holder;
    }

    /**
     * A null state is ignored, leaving the stored holder, flag and waiters as they were.
     */
    public void setState(int category, ListHolder state) {
        if (null == state)
            return;
        synchronized (states) {
            states.put(category, state);
        }
        setFlag(category,false);
        List<StateCallback> subscribers = null;
        synchronized (waiters) {
            subscribers = waiters.get(category);
        }

        if (null != subscribers) {

            // Waiters are copied and cleared under the list's own lock, so the callbacks run
            // outside every lock and each queued callback fires once for this setState.
            List<StateCallback> copySubs = new ArrayList<StateCallback>();
            synchronized (subscribers) {
                copySubs.addAll(subscribers);
                subscribers.clear();
            }
            for (StateCallback cb : copySubs) {
                cb.onReady(state);
            }
        }
    }

    public void setFlag(int category, boolean flag){
        synchronized (flags){
            flags.put(category,flag);
        }
    }

    /**
     * A category with no entry counts as unflagged; only a stored true returns true.
     */
    public boolean isFlagged(int category){
        Boolean value = null;
        synchronized (flags){
            value = flags.get(category);
        }
        if(null==value||!value.booleanValue()){
            return false;
        }
        return true;
    }

    /**
     * Unlike getState this ignores the flag, so a flagged category with a ready holder still
     * returns true.
     */
    public boolean hasValidState(int category) {

        boolean result = false;
        ListHolder holder = null;
        synchronized (states) {
            holder = states.get(category);
        }
        if (null != holder && holder.isReady()) {
            result = true;
        }
        return result;
    }

    public void addWaiter(int category, StateCallback cb) {
        List<StateCallback> subscribers = null;

        synchronized (waiters) {
            // The waiter list for a category is created on first use and kept afterwards, so later
            // setState calls find it.
            if (waiters.indexOfKey(category) >= 0) {
                subscribers = waiters.get(category);
            } else {
                subscribers = new ArrayList<StateCallback>();
                waiters.put(category, subscribers);
            }
        }
        if (null != subscribers) {
            synchronized (subscribers) {
                subscribers.add(cb);
            }
        }

        // The immediate call passes the stored holder without checking isReady, so the callback
        // may get null or a holder that is not ready; it also stays queued and is called again at
        // the next setState.
        if(null!=cb&&!isFlagged(category)) {
            ListHolder result = null;
            synchronized (states) {
                result = states.get(category);
            }
            cb.onReady(result);
        }
    }

    public static interface StateCallback {
        void onReady(Object result);
    }

}
