/*
 * Runs one adapter's load as a blocking Callable. It starts a three second timeout, reports each
 * stage through the settings provider, and then waits on lock until an error, a null item, the ad
 * being shown or the timeout releases it. Listener callbacks are posted to the given Handler. The
 * Boolean result tells RewardVideoLoader whether to stop trying further adapters: it is always
 * true for the last adapter, and otherwise it is the waiting flag.
 */
package com.cmcm.ad.reward.impl;

import android.os.Handler;

import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.reward.api.RewardVideoAdapter;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;

import java.util.concurrent.Callable;

public class RewardVideoLoadTask implements Callable {
    private final Object lock = new Object();
    private RewardVideoAdapter adapter;
    private String placement;
    private Handler handler;
    private volatile boolean cancelled;
    /**
     * Set when a non-null item arrives before the timeout. It stops the timeout from firing and is
     * the result for tasks that are not last.
     */
    private volatile boolean waiting;
    private volatile boolean loaded;
    private volatile boolean timedOut;
    private volatile boolean showAfterLoad;
    private volatile boolean isLast;
    /**
     * Guarded by lock and checked in a loop, so a notify that fires before the wait begins is not
     * lost.
     */
    private boolean notified;
    private RewardVideoLoadListener listener;
    private int position;

    @Override public Object call() {
        return loadAd();
    }

    public RewardVideoLoadTask(boolean isLast, RewardVideoAdapter adapter, String placement,  boolean showAfterLoad,
                               final int position, RewardVideoLoadListener listener, Handler handler){
        this.adapter = adapter;
        this.placement = placement;
        this.handler = handler;
        this.showAfterLoad = showAfterLoad;
        this.isLast = isLast;
        this.listener = listener;
        this.position = position;
    }

    public Boolean loadAd(){
        scheduleTimeout();
        // The stage bytes 1, 2, 3 and 4 go with the start, load, show and error reports.
        AdProviders.getInstance().getSettingsProvider().report(placement, (byte) 1, adapter.getAdType(), 0, null);
        adapter.load(showAfterLoad, position, new RewardVideoLoadListener() {
            @Override public void onError(final int code, final String message) {
                AdProviders.getInstance().getSettingsProvider().report(placement, (byte) 4, adapter.getAdType(), code, null);
                waiting = false;
                loaded = true;
                RewardVideoLoadTask.this.onError(code, message);
            }

            @Override public void onLoaded(final RewardVideoAdItem item) {
                AdProviders.getInstance().getSettingsProvider().report(placement, (byte) 2, adapter.getAdType(), 0, item);
                if(timedOut){
                    //如果已经超时了
                    waiting = false;
                }else {
                    // A non-null item does not release the waiting thread here. The thread stays
                    // blocked until onShown arrives, and the timeout no longer fires.
                    waiting = true;
                }
                if(item == null){
                    waiting = false;
                    loaded = true;
                    synchronized(lock){
                        notified = true;
                        lock.notify();
                    }
                }
                //超时了，直接返回
                if(timedOut){
                    return;
                }
                if(listener != null){
                    handler.post(new Runnable() {
                        @Override public void run() {
                            if(item == null){
                                // Sent even when this adapter is not the last one.
                                listener.onError(10001, "IRewardVideoAd is null");
                            }else {
                                listener.onLoaded(item);
                            }
                        }
                    });
                }
            }

            @Override public void onShown(final RewardVideoAdItem item) {
                AdProviders.getInstance().getSettingsProvider().report(placement, (byte) 3, adapter.getAdType(), 0, item);
                if(!timedOut && listener != null){
                    handler.post(new Runnable() {
                        @Override public void run() {
                            // cancelled is read when the post runs, so a cancel from the loader
                            // still suppresses an onShown that is already queued.
                            if(!cancelled)
                                listener.onShown(item);
                        }
                    });
                }
                synchronized(lock){
                    notified = true;
                    lock.notify();
                }
            }
        });

        synchronized (lock){
            try {
                while (!notified) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // After an interruption the wait ends early, and the current flags decide the result.
        return isLast ? true : waiting;
    }

    public void cancel(){
        cancelled = true;
    }

    private void onError(final int code, final String message) {
        AdLogger.logInfoTagged("RewardVideoAd", placement + ":" + adapter.getClass().getSimpleName() +
                " [" + "loadRewardVideoAd" + "] " + "handlerOnError, message is " + message);
        synchronized (lock){
            notified = true;
            lock.notify();
        }
        // Only the last adapter's error reaches the listener. Earlier failures just let the loader
        // move on to the next adapter.
        if(isLast){
            if(listener != null){
                handler.post(new Runnable() {
                    @Override public void run() {
                        listener.onError(code, message);
                    }
                });
            }
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override public void run() {
            // Once an item has arrived or an error has finished, a late timeout does nothing.
            if(waiting || loaded )
                return;
            AdLogger.logErrorTagged("RewardVideoAd", placement + ":" + adapter.getClass().getSimpleName()+  " [" + "loadRewardVideoAd" + "] time out:" + Thread.currentThread().getName());
            timedOut = true;
            onError(10010, "request time out");
        }
    };

    private void scheduleTimeout() {
        //在另外一个线程中启动超时计时
        new Thread(new Runnable() {
            @Override public void run() {
                // 3000 ms, measured on the handler's looper rather than on this short-lived
                // thread.
                handler.postDelayed(timeoutTask, 3 * 1000);
            }
        }).start();
    }
}
