package com.alterel.util;

/**
 * Chooses the names a directory listing keeps.
 */
public interface INameFilter {
    boolean accept(String parent, String name, boolean isDir);
}
