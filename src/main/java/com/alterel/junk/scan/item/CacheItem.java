/*
 * Holds one app cache found by a scan as plain fields that subclasses also set directly. The cache
 * size and the data size are kept apart, and the total size adds the two.
 */
package com.alterel.junk.scan.item;

/**
 * An app's cache found by a scan: where it is, how big, and what it is.
 */
public class CacheItem {
    protected String packageName;
    protected String label;
    protected String path;
    protected String description;
    protected long size;
    protected long dataSize;
    protected boolean systemApp;
    /**
     * Items start out as folders until setDir(false) marks a single file.
     */
    protected boolean dir = true;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    /** the folder (or file) that holds the cache */
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    /**
     * The same value as getSize: the cache alone, without dataSize.
     */
    public long getCacheSize() { return size; }

    public long getDataSize() { return dataSize; }
    public void setDataSize(long dataSize) { this.dataSize = dataSize; }

    /**
     * Example: a cache of 4096 bytes with 1024 bytes of data gives 5120.
     */
    public long getTotalSize() { return size + dataSize; }

    public boolean isSystemApp() { return systemApp; }
    public void setSystemApp(boolean systemApp) { this.systemApp = systemApp; }

    public boolean isDir() { return dir; }
    public void setDir(boolean dir) { this.dir = dir; }
}
