/*
 * Declares an empty class with no fields or methods.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

public class AdPlaceholder {
}
