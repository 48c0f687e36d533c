/*
 * Base for a lazily filled result list. Every read and write of data, and every hook call, runs
 * under one lock object, so a subclass's onUpdate, onReset and onCheckReady never run concurrently
 * with each other or with getData and setData.
 */
package com.special.wifi.common.scan.boost.cache;

import java.util.List;

public abstract class AsyncResult<E> {
    protected List<E> data = null;
    protected Object lock = new Object();

    public AsyncResult() {
    }

    public List<E> getData() {
        synchronized (lock) {
            return this.data;
        }
    }

    public void setData(List<E> data) {
        synchronized (lock) {
            this.data = data;
        }
    }

    public void reset() {
        synchronized (lock) {
            onReset();
        }
    }

    public void update(Object value) {
        synchronized (lock) {
            onUpdate(value);
        }
    }

    public boolean isReady() {
        synchronized (lock) {
            // A null list is never ready, whatever onCheckReady would report.
            return (this.data != null) ? onCheckReady() : false;
        }
    }

    protected abstract void onUpdate(Object value);
    protected abstract void onReset();
    protected abstract boolean onCheckReady();
}
