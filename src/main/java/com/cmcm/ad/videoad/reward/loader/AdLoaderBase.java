/*
 * load is final and only hands its arguments to doLoad inside a task on ThreadPools' fixed pool,
 * so load returns before loading starts. Subclasses implement doLoad knowing it runs off the
 * caller's thread.
 */
package com.cmcm.ad.videoad.reward.loader;

import com.cmcm.ad.video.ThreadPools;
import com.cmcm.ad.reward.api.RewardVideoAdapter;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;

public abstract class AdLoaderBase implements RewardVideoAdapter {

    @Override
    public final void load(final boolean isPreload, final int adType, final RewardVideoLoadListener listener) {
        ThreadPools.getFixedPool().execute(new Runnable() {

            @Override
            public void run() {
                doLoad(isPreload, adType, listener);
            }
        });
    }

    protected abstract void doLoad(boolean isPreload, int adType, RewardVideoLoadListener listener);
}
