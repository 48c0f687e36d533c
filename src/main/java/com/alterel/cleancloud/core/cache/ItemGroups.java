package com.alterel.cleancloud.core.cache;

import java.util.ArrayList;

/**
 * A package's cache places as the cloud gives them (CacheCloudQuery.PathInfo): fileItems
 * folders, dirItems files, apkItems folders by pattern, otherItems files by pattern; checksum is
 * the md5 of the package name the question was asked by.
 */
public class ItemGroups {
    public byte[] checksum;
    public ArrayList fileItems;
    public ArrayList dirItems;
    public ArrayList apkItems;
    public ArrayList otherItems;
}
