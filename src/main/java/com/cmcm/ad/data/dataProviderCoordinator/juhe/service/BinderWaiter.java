/*
 * Turns an asynchronous service binding into a blocking call. The binding callback queues the
 * delivered binder, and takeBinder blocks the calling thread on that queue until it arrives; pass
 * an instance as the connection when binding, then call takeBinder once.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BinderWaiter implements ServiceConnection {
    boolean taken = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        try {
            binderQueue.put(binder);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }

    // Blocks until the service is connected; may only be called once.
    public IBinder takeBinder() throws InterruptedException {
        if (taken) {
            throw new IllegalStateException();
        }
        taken = true;
        // take waits with no timeout, and a disconnect does not wake it because
        // onServiceDisconnected queues nothing.
        return binderQueue.take();
    }
}
