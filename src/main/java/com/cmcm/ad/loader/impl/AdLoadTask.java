/*
 * Runs one ad request as a blocking Callable. loadAd arms a 3000 ms timeout on the handler, asks
 * the requester for an ad, then waits on lock until the load succeeds, fails or times out. The
 * requester callbacks and the timeout set the volatile flags and notify lock. Results reach the
 * caller's listener only through the handler, at most once per task.
 */
package com.cmcm.ad.loader.impl;

import android.os.Handler;

import com.cmcm.ad.loader.listener.AdLoadListener;
import com.cmcm.ad.loader.listener.AdObject;
import com.cmcm.ad.loader.listener.AdRequester;
import com.special.utils.Logger;

import java.util.concurrent.Callable;

/**
 * [插屏广告加载业务的回调]
 */
class AdLoadTask implements Callable {
    private AdRequester requester;
    private String placementId;
    private AdLoadListener listener;
    /**
     * Passed unchanged to the requester as its isShuffle argument.
     */
    private volatile boolean reward;
    /**
     * True for the final requester in a chain. It makes loadAd return true whatever the outcome,
     * and it lets errors reach the listener.
     */
    private volatile boolean last;
    private volatile boolean ready;
    private volatile boolean failed;
    private volatile boolean timedOut;
    private volatile boolean cancelled;
    private Handler handler;
    private final Object lock = new Object();
    /**
     * Guarded by lock and set by the first claimReport call, so the listener hears at most one
     * result from this task.
     */
    private boolean reported;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A load that has already ended, well or badly, turns the timeout into a no-op.
            if (ready || failed) {
                return;
            }
            Logger.error(placementId + ":" + requester.getClass().getSimpleName() + " [loadInterstitialAd] time out:" + Thread.currentThread().getName());
            // Set before notifyError so the waiting loop sees it on wake-up, and so a later
            // onLoaded neither marks the task ready nor reports.
            timedOut = true;
            notifyError(10010, "request time out");
        }
    };

    @Override
    public Object call() {
        return loadAd();
    }

    public AdLoadTask(boolean last, AdRequester requester, String placementId, boolean reward,
                      AdLoadListener listener, Handler handler) {
        this.last = last;
        this.requester = requester;
        this.placementId = placementId;
        this.reward = reward;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * 开始发起请求
     *
     * @return 是否成功加载
     */
    public Boolean loadAd() {
        // The timeout is armed before the request, so a requester that never calls back still ends
        // the wait after about 3000 ms.
        startTimeout();
        requester.request(reward, new AdLoadListener() {
            @Override
            public void onError(final int code, final String message) {
                ready = false;
                failed = true;
                notifyError(code, message);
            }

            @Override
            public void onLoaded(final AdObject ad) {
                // An ad that arrives after the timeout is not counted as ready and is not passed
                // to the listener.
                if (timedOut) {
                    ready = false;
                } else {
                    ready = true;
                }
                // A null ad counts as a failure: onLoaded(null) ends with ready false and failed
                // true, and the listener gets code 10001.
                if (ad == null) {
                    ready = false;
                    failed = true;
                }

                if (!timedOut && listener != null && claimReport()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ad == null) {
                                listener.onError(10001, "IInterstitialAd is null");
                            } else {
                                listener.onLoaded(ad);
                            }
                        }
                    });
                }
                // Wakes the wait in loadAd whatever the outcome.
                synchronized (lock) {
                    lock.notify();
                }
            }
        });
        synchronized (lock) {
            try {
                // The loop re-checks the flags, so a callback that finished before the wait began
                // does not leave this thread blocked.
                while (!ready && !failed && !timedOut) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 最后一个广告直接返回 true，否则返回是否加载成功
        return last ? true : ready;
    }

    /**
     * 取消当前任务
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 处理回调错误
     */
    private void notifyError(final int code, final String message) {
       Logger.info(placementId + ":" + requester.getClass().getSimpleName() + " [loadInterstitialAd] " + "handlerOnError, message is " + message + " code:" + code);

        // Wakes the waiting loadAd first. The flag that ends its loop was already set by the
        // caller.
        synchronized (lock) {
            lock.notify();
        }
        // Only the last task in a chain reports errors, so earlier failures stay silent while the
        // chain moves on.
        if (last && listener != null && claimReport()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(code, message);
                }
            });
        }
    }

    /**
     * Returns true to exactly one caller per task; every later call gets false.
     */
    private boolean claimReport() {
        synchronized (lock) {
            if (reported) {
                return false;
            }
            reported = true;
            return true;
        }
    }

    /**
     * 跑一个超时任务
     */
    private void startTimeout() {
        // The delay is counted by the handler's looper, not by this short-lived thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // timeoutTask runs on handler's thread, not on this helper thread.
                handler.postDelayed(timeoutTask, 3000);
            }
        }).start();
    }
}
