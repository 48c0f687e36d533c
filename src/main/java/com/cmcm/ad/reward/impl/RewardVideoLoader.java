/*
 * Tries a placement's reward video adapters one after another on a cached pool thread. Each
 * adapter runs as a RewardVideoLoadTask, and the loader waits for its result before deciding
 * whether to try the next one. The adapter list comes from AdLoaderFactory and is reloaded when it
 * is empty, and moveToFront may reorder it first according to AdShowFrequency. currentTask tracks
 * the running task so that the next one can cancel it.
 */
package com.cmcm.ad.reward.impl;

import android.content.Context;
import android.os.Handler;

import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.util.AdShowFrequency;
import com.cmcm.ad.video.AdLoaderFactory;
import com.cmcm.ad.video.ThreadPools;
import com.cmcm.ad.reward.api.RewardVideoAdapter;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;

import java.util.List;

public class RewardVideoLoader {
    private List<RewardVideoAdapter> adapters;
    private Handler handler;
    private String placement;
    private Context context;
    private RewardVideoLoadTask currentTask;

    public RewardVideoLoader(Context context, String placement, Handler handler) {
        this.handler = handler;
        this.placement = placement;
        this.context = context;
        adapters = AdLoaderFactory.getLoaders(context, placement);
    }

    public List<RewardVideoAdapter> getAdapters() {
        refreshAdapters();
        return adapters;
    }

    public void loadAd(final boolean showAfterLoad, final int position, final RewardVideoLoadListener listener){
        refreshAdapters();
        ThreadPools.getCachedPool().execute(new Runnable() {
            @Override public void run() {
                // total is read before moveToFront runs. The size stays the same because
                // moveToFront removes one element and reinserts it.
                final int total = adapters.size();
                moveToFront(placement, adapters);
                for(int i = 0; i < total; i++){
                    final RewardVideoAdapter adapter = adapters.get(i);
                    try {
                        AdLogger.logErrorTagged("RewardVideoAd", placement + ": use " + adapter.getClass().getSimpleName() + " load reward video ad ");
                        cancelLoad();
                        currentTask = new RewardVideoLoadTask(i == (total-1), adapter, placement, showAfterLoad, position, listener, handler);
                        // Blocks this pool thread until the task finishes. A true result stops the
                        // loop, and the last task always returns true.
                        boolean ret = (boolean) ThreadPools.getCachedPool().submit(currentTask).get();
                        if(ret){
                            break;
                        }

                    } catch (Exception e) {
                        // When an adapter fails, including when get throws, the failure is logged
                        // and the loop goes on to the next adapter.
                        e.printStackTrace();
                        AdLogger.logErrorTagged("RewardVideoAd", placement + ":"+ adapter.getClass().getSimpleName() + " request reward video ad occur exception, message is " + e.toString());
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AdLogger.logErrorTagged("RewardVideoAd", placement + ": RewardVideoAdThreadPoolHelper [" + "loadRewardVideoAd" + "] finish");
            }
        });
    }

    public void cancelLoad(){
        if(currentTask != null){
            currentTask.cancel();
        }
    }

    public void refreshAdapters() {
        // Reloads only when the list is null or empty and a context is available; a non-empty list
        // is kept as it is.
        if (adapters == null || adapters.size() == 0) {
            if (context != null) {
                adapters = AdLoaderFactory.getLoaders(context, placement);
            }
        }
    }

    public void moveToFront(final String placementId, final List<RewardVideoAdapter> adapterList) {
        if (!AdShowFrequency.getInstance().isSwitchOn(placementId)) {
            return;
        }
        final int pickIndex = AdShowFrequency.getInstance().pickIndex(placementId);
        // Index 0 is already first, and indexes past the end of the list are ignored.
        if (pickIndex == 0) {
            return;
        }
        if (pickIndex >= adapterList.size()) {
            return;
        }
        // Example: [A, B, C] with pickIndex 2 becomes [C, A, B]. The change is made to the field's
        // own list, so it carries into later calls.
        final RewardVideoAdapter temp = adapterList.remove(pickIndex);
        adapterList.add(0, temp);
    }
}
