/*
 * Tries each ad loader built for a placement, in order, until one yields an ad. A background job
 * on the cached pool wraps each loader in a FullScreenLoadTask, submits it to the same pool and
 * blocks on its result, and a true result ends the loop. Every task gets the caller's listener,
 * but only the last one reports failure, so the listener hears of an error only after every
 * earlier loader has failed.
 */
package com.cmcm.ad.videoad.load.fullscreen;

import android.content.Context;
import android.os.Handler;

import com.cmcm.ad.video.AdLoaderFactory;
import com.cmcm.ad.video.ThreadPools;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdLoader;
import com.cmcm.ad.logging.core.AdLogger;

import java.util.List;

public class FullScreenLoader {
    private List<AdLoader> loaders;
    private String placeId;
    private Handler handler;
    private FullScreenLoadTask currentTask;



    public FullScreenLoader(Context context, String placeId, Handler handler) {
        this.handler = handler;
        this.placeId = placeId;
        // The order of this list is the fallback order used by loadAd.
        loaders = AdLoaderFactory.createAdLoaders(context, placeId);
    }

    public List<AdLoader> getLoaders() {
        return loaders;
    }

    /**
     * Returns at once, and results arrive through the listener on the handler. Example with three
     * loaders: if the first task returns false and the second true, no task is created for the
     * third.
     */
    public void loadAd(final boolean showOnLoad, final int loadType, final AdListener listener) {
        ThreadPools.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // With an empty list the loop is skipped and the listener is never called.
                int count = loaders.size();
                for (int i = 0; i < count; i++) {
                    final AdLoader loader = loaders.get(i);
                    try {
                        AdLogger.logErrorTagged("FullScreenAd", placeId + ": use " + loader.getClass().getSimpleName() + " load full screen video ad ");
                        // Marks the previous task cancelled before replacing it, so a late onShown
                        // from an earlier loader is not delivered.
                        cancel();
                        currentTask = new FullScreenLoadTask(i == count - 1, loader, placeId, showOnLoad, loadType, listener, handler);
                        // get() blocks this job until the task's call() returns; an exception from
                        // it is caught below, and the loop moves to the next loader.
                        Boolean loadSucceeded = ThreadPools.getCachedPool().submit(currentTask).get();
                        if (loadSucceeded) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdLogger.logErrorTagged("FullScreenAd", placeId + ":" + loader.getClass().getSimpleName() + " request full screen video ad occur exception, message is " + e.toString());
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AdLogger.logErrorTagged("FullScreenAd", placeId + ": FullScreenVideoAdThreadPoolHelper [loadFullScreenVideoAd] finish");
            }
        });
    }




    /**
     * Affects only the most recent task and does not stop the loop in loadAd.
     */
    public void cancel() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

}
