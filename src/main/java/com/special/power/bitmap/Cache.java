/*
 * Minimal key-value cache contract of put, get and remove, implemented by BitmapLruCache.
 */
package com.special.power.bitmap;

public interface Cache<K, V> {
    boolean put(K key, V value);

    V get(K key);

    void remove(K key);
}
