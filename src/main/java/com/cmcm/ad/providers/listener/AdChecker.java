package com.cmcm.ad.providers.listener;

/**
 * Checker slot of AdProviders; no provider is registered for it.
 */
public interface AdChecker {
}
