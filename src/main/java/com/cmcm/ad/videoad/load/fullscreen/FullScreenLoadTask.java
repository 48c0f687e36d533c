/*
 * Runs one ad loader as a blocking Callable. The pool thread that calls it starts the loader, then
 * waits on a lock until a load, show or error callback, or a 3 second timeout, sets the notified
 * flag. Every callback to the caller's listener is posted to the handler. Only the task flagged as
 * last forwards errors, so earlier loaders can fail without the caller hearing of it. The Boolean
 * result tells the caller whether to stop trying further loaders.
 */
package com.cmcm.ad.videoad.load.fullscreen;

import android.os.Handler;

import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdLoader;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.providers.AdProviders;

import java.util.concurrent.Callable;

public class FullScreenLoadTask implements Callable<Boolean> {
    private String placeId;
    private AdLoader loader;
    private Handler handler;
    private final Object lock = new Object();
    /**
     * Written by loader callbacks and the timeout task on other threads and read by the waiting
     * thread, hence volatile.
     */
    private volatile boolean hasAd;
    private volatile boolean loadDone;
    private volatile boolean timedOut;
    private volatile boolean cancelled;
    /**
     * When true, this task reports failures to the listener and call() returns true whatever
     * happened, which ends the loader chain.
     */
    private volatile boolean isLastLoader;
    private volatile boolean showOnLoad;
    /**
     * Set under the lock before notify, so a callback that fires before the wait begins is not
     * lost; it is only touched inside synchronized blocks.
     */
    private boolean notified;
    private int loadType;

    private AdListener listener;

    public FullScreenLoadTask(boolean isLastLoader, AdLoader loader, String placeId, boolean showOnLoad, int loadType, AdListener listener, Handler handler) {
        this.loader = loader;
        this.placeId = placeId;
        this.handler = handler;
        this.showOnLoad = showOnLoad;
        this.isLastLoader = isLastLoader;
        this.listener = listener;
        this.loadType = loadType;
    }

    @Override
    public Boolean call() {
        return loadAd();
    }

    /**
     * Blocks the calling thread until notified; if that were the handler's thread, the posted
     * timeout could not run while it waits.
     */
    public Boolean loadAd() {
        // The timeout is armed before the load starts, so a loader that never calls back still
        // releases the wait after 3000 ms.
        startTimeout();
        // Reports event code 1 here; the callbacks below report 2 on load, 3 on show and 4 on
        // error.
        AdProviders.getInstance().getSettingsProvider().reportEvent(placeId, (byte) 1, loader.getAdType(), 0, null);
        loader.load(showOnLoad, loadType, new AdListener() {
            @Override
            public void onError(final int errCode, final String errMsg) {
                AdProviders.getInstance().getSettingsProvider().reportEvent(placeId, (byte) 4, loader.getAdType(), errCode, null);
                // With loadDone set, the timeout task will not raise a second error after this
                // one.
                loadDone = true;
                // After a timeout the error was already handled, so this one is dropped. Example:
                // the first of three loaders fails, onLoadError only wakes the waiter, call()
                // returns false and the next loader runs.
                if (!timedOut) onLoadError(errCode, errMsg);
            }

            @Override
            public void onLoaded(final AdResult result) {
                AdProviders.getInstance().getSettingsProvider().reportEvent(placeId, (byte) 2, loader.getAdType(), 0, result);
                // Once timed out, a late result counts as no ad.
                if (timedOut) {//Note. if time out, ad must not be shown
                    hasAd = false;
                } else {
                    hasAd = true;
                }
                // A null result also sets loadDone so the timeout will not report a second error.
                if (result == null) {
                    hasAd = false;
                    loadDone = true;
                }

                // Only the last loader forwards a null result, as error 10001; for earlier loaders
                // a null stays silent so the next loader can try.
                if (!timedOut && listener != null && (result != null || isLastLoader)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                listener.onError(10001, "IFullScreenVideoAd is null");
                            } else {
                                listener.onLoaded(result);
                            }
                        }
                    });
                }
                // Wakes the waiter on every onLoaded, including a null or late result.
                synchronized (lock) {
                    notified = true;
                    lock.notify();
                }
            }

            @Override
            public void onShown(final AdResult result) {
                AdProviders.getInstance().getSettingsProvider().reportEvent(placeId, (byte) 3, loader.getAdType(), 0, result);
                // The cancelled check runs later on the handler's thread, so a cancel that lands
                // between post and run still suppresses onShown.
                if (!timedOut && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {//Note: if cancelled shouldn't call onShown
                                listener.onShown(result);
                            }
                        }
                    });
                }
                synchronized (lock) {
                    notified = true;
                    lock.notify();
                }
            }
        });
        // The loop rechecks notified, which covers a callback that ran before the wait and any
        // spurious wakeup.
        synchronized (lock) {
            try {
                while (!notified) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The last loader returns true even on failure, because its failure already went to the
        // listener and no loader follows.
        return isLastLoader ? true : hasAd;
    }


    /**
     * Runs on the handler's thread after 3000 ms. If there is still no ad and no error, it sets
     * timedOut, which mutes later callbacks, then goes through onLoadError with 10010.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!hasAd && !loadDone) {
                AdLogger.logErrorTagged("FullScreenAd", placeId + ":" + loader.getClass().getSimpleName() + " [loadFullScreenVideoAd] time out:" + Thread.currentThread().getName());
                timedOut = true;
                onLoadError(10010, "request time out");
            }
        }
    };

    /**
     * Only blocks a pending onShown delivery; nothing else reads this flag, so the load itself
     * continues.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Shared by loader errors and the timeout: it first wakes the waiter, then tells the listener
     * on the handler only when no loader follows.
     */
    private void onLoadError(final int errorCode, final String message) {
        AdLogger.logInfoTagged("FullScreenAd", placeId + ":" + loader.getClass().getSimpleName() + " [loadFullScreenVideoAd] handlerOnError, message is " + message);
        synchronized (lock) {
            notified = true;
            lock.notify();
        }

        if (isLastLoader && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(errorCode, message);
                }
            });
        }
    }

    /**
     * The delay is posted from a new thread, but the timeout task itself runs on the handler's
     * thread.
     */
    private void startTimeout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(timeoutTask, 3000L); // time out 3s
            }
        }).start();
    }
}
