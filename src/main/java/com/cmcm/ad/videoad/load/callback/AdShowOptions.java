/*
 * Marker type for extra show settings; it declares no members.
 */
package com.cmcm.ad.videoad.load.callback;

public interface AdShowOptions {
}
