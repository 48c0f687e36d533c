package com.alterel.junk.scan.item;

/**
 * A folder that ads fill, found by the ad-folder scan.
 */
public class AdDirItem {
    private final String path;
    private final String name;
    private final long size;
    private final long totalSize;

    /**
     * @param totalSize the size of every ad folder found so far, this one included
     */
    public AdDirItem(String path, String name, long size, long totalSize) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.totalSize = totalSize;
    }

    public String getPath() { return path; }

    /** what the folder is shown as */
    public String getName() { return name; }

    public long getSize() { return size; }

    public long getTotalSize() { return totalSize; }
}
