/*
 * One ad source that loads an ad, optionally showing it at once, and reports through a listener.
 */
package com.cmcm.ad.videoad.load.callback;

public interface AdLoader {

    void load(boolean autoShow, int loadType, AdListener listener);

    byte getAdType();
}
