/*
 * Entry points that each take an AdParams bundle and send one kind of ad report.
 */
package com.cmcm.ad.provider.api;

public interface AdDispatcher {

    void dispatchFallback(AdParams params);
    void dispatchBasic(AdParams params);
    void dispatchLp(AdParams params);
    void dispatchType5(AdParams params);
    void dispatchType6(AdParams params);
    void dispatchWithCode(AdParams params, int type, int code);
}
