/*
 * dispatch forwards both parameter objects to start unchanged; start gets provider app params plus
 * this package's ad params.
 */
package com.cmcm.ad.adhandlelogic.api;

/**
 * Ad启动IF
 */
public interface AdStarter {
    public void start(final com.cmcm.ad.provider.api.AdParams appParams, AdParams adParams);

    default void dispatch(final com.cmcm.ad.provider.api.AdParams appParams, AdParams adParams) {
        start(appParams, adParams);
    }
}
