package com.alterel.loader;

/**
 * A component that provides items to the engine; what it provides is up to the factory that made
 * it.
 */
public interface ItemProvider {
}
