/*
 * Abstract parent that BucketInfo and PhotoFile extend; it adds nothing to AppInitializer.
 */
package com.special.picturerecovery.result;

public abstract class BaseItem extends AppInitializer {
}
