/*
 * Marker interface with no methods; it adds only a type.
 */
package com.cmcm.ad.request.listener;

public interface AdMarker {
}
