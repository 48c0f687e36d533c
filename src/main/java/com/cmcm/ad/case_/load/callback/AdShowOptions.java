package com.cmcm.ad.case_.load.callback;

/**
 * Has no members. Passed as optional extra settings to showAd.
 */
public interface AdShowOptions {
}
