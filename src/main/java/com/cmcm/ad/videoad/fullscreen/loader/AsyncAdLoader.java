/*
 * Makes load asynchronous: each call is handed to the fixed pool from ThreadPools, and the
 * subclass's doLoad runs there with the same arguments, so load returns before any listener
 * callback.
 */
package com.cmcm.ad.videoad.fullscreen.loader;

import com.cmcm.ad.video.ThreadPools;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdLoader;

/**
 * Runs {@link #doLoad} on the shared thread pool.
 */
public abstract class AsyncAdLoader implements AdLoader {
        /**
         * Final so that subclasses cannot bypass the pool.
         */
        @Override
        public final void load(final boolean isPrefetch, final int refresh, final AdListener listener) {
                ThreadPools.getFixedPool().execute(new Runnable() {
                        @Override
                        public void run() {
                                doLoad(isPrefetch, refresh, listener);
                        }
                });
        }

        protected abstract void doLoad(boolean isPrefetch, int refresh, AdListener listener);
}
