package com.special.picturerecovery.preview;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache of at most maxEntries tiles that makes missing tiles on demand
 * (createTile) and tells each one that leaves (releaseTile). A level (L) can be given, e.g. the
 * sample size the tiles are decoded at.
 */
public abstract class TileCache<K, V, L> {

    private final int maxEntries;
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long bytes;
    protected L sampleSize;

    public TileCache(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public TileCache(int maxEntries, L level) {
        this(maxEntries);
        this.sampleSize = level;
    }

    protected abstract V createTile(K key);

    protected void releaseTile(boolean evicted, K key, V oldValue, V newValue) {
    }

    /** The tile for key at this level or, where a cache looks further, another one. */
    protected V findBitmap(K key, L level) {
        return get(key);
    }

    protected int bitmapBytes(K key, V value) {
        return 1;
    }

    /** The cached tile, made now if missing; null when none can be made. */
    public synchronized V get(K key) {
        V value = entries.get(key);
        if (value == null) {
            value = createTile(key);
            if (value != null) {
                entries.put(key, value);
                bytes += bitmapBytes(key, value);
                trim();
            }
        }
        return value;
    }

    /** The memory the cached tiles take, as bitmapBytes counts it. */
    public synchronized long getBytes() {
        return bytes;
    }

    /** Lets every tile go. */
    public synchronized void release() {
        for (Map.Entry<K, V> entry : entries.entrySet()) {
            releaseTile(false, entry.getKey(), entry.getValue(), null);
        }
        entries.clear();
        bytes = 0;
    }

    private void trim() {
        Iterator<Map.Entry<K, V>> iterator = entries.entrySet().iterator();
        while (entries.size() > maxEntries && iterator.hasNext()) {
            Map.Entry<K, V> eldest = iterator.next();
            iterator.remove();
            bytes -= bitmapBytes(eldest.getKey(), eldest.getValue());
            releaseTile(true, eldest.getKey(), eldest.getValue(), null);
        }
    }
}
