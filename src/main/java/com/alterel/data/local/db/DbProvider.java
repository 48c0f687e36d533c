package com.alterel.data.local.db;

import com.alterel.util.DbHandle;

/**
 * A local database opened for a query and closed after it.
 */
public interface DbProvider {
    /** null when the database cannot be opened */
    DbHandle open();

    void close(DbHandle handle);
}
