/*
 * Holds a list of items behind one lock, handing out copies and letting subclasses decide through
 * checkReady when a non-null list counts as ready.
 */
package com.cmcm.boostsdk.app.state;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态容器
 */
public abstract class ListHolder<E> {

    protected List<E> items = null;

    protected Object lock = new Object();

    /**
     * Builds a fresh list on each call, empty when nothing was set, so callers never get the
     * stored list object itself.
     */
    public List<E> getItems() {
        synchronized (lock) {
            if (null == items) {
                return new ArrayList<E>();
            } else {
                return new ArrayList<E>(items);
            }
        }
    }

    public void setItems(List<E> newItems) {
        synchronized (lock) {
            this.items = newItems;
        }
    }

    /**
     * Stays false while no list is set; checkReady runs under the lock only once a list exists.
     */
    public boolean isReady() {
        boolean result = false;
        synchronized (lock) {
            if (null != items) {
                result = checkReady();
            }
        }

        return result;
    }

    protected abstract boolean checkReady();
}
