/*
 * Opens the database at a fixed path through DatabaseOpener and wraps it in a DbHandle. It returns
 * null instead of throwing when the path is null, is not a regular file, or fails to open; close
 * accepts null.
 */
package com.alterel.data.local.db;

import com.alterel.util.DatabaseOpener;
import com.alterel.util.DbHandle;

import java.io.File;

/**
 * A database in a given file, opened for reading when it exists.
 */
public class FileDbProvider implements DbProvider {
    private final String path;

    public FileDbProvider(String path) {
        this.path = path;
    }

    @Override
    public DbHandle open() {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return new DbHandle(DatabaseOpener.openDatabase(path));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void close(DbHandle handle) {
        if (handle != null) {
            handle.close();
        }
    }
}
