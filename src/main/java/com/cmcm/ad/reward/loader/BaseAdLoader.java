/*
 * Turns each request into a doLoad call on the fixed pool from ThreadPools, so subclasses load off
 * the calling thread and reach the listener from that pool thread.
 */
package com.cmcm.ad.reward.loader;

import com.cmcm.ad.loader.listener.AdLoadListener;
import com.cmcm.ad.loader.listener.AdRequester;
import com.cmcm.ad.video.ThreadPools;

public abstract class BaseAdLoader implements AdRequester {
    @Override
    public final void request(final boolean isPreload, final AdLoadListener listener) {
        ThreadPools.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                doLoad(isPreload, listener);
            }
        });
    }

    /**
     * 加载操作
     */
    protected abstract void doLoad(boolean isPreload, AdLoadListener listener);
}
