package com.alterel.util;

/**
 * What a directory listing found: the kept names and the counts of files and folders.
 */
public class ScanResult {
    public String[] names;
    public int fileCount;
    public int dirCount;
}
