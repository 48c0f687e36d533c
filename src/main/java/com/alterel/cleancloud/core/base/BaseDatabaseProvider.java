package com.alterel.cleancloud.core.base;

/**
 * Where one of the clean cloud's databases lives and how it is opened.
 */
public abstract class BaseDatabaseProvider {
    public abstract DatabaseHolder openDatabase(String path);

    public abstract String getPath();

    public abstract String getCachePath();

    public abstract String getDbName();

    public abstract String getDatabaseFilePath();

    /** the database at getDatabaseFilePath() */
    public DatabaseHolder open() {
        return openDatabase(getDatabaseFilePath());
    }
}
