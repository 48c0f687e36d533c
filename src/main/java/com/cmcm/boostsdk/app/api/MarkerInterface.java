package com.cmcm.boostsdk.app.api;

/**
 * Marker Interface.
 */
public interface MarkerInterface {
}
