/*
 * Base for table accessors over one shared SQLite file. getDatabase either wraps a content
 * provider uri or opens the local file and, once per DAO instance, readies the table. When the
 * file was opened at an older version, the table's onUpdate runs once per table name per Helper;
 * otherwise onCreate runs. Helpers are shared statically, so the old version is remembered for
 * DAOs opened later.
 */
package com.alterel.boost.powerengine.depsdefaultimpl.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alterel.utilext.IOUtils;
import com.alterel.utilext.WrapperDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table in the engine's database ({@link #DB_NAME}, version {@link #DB_VERSION}). Each DAO
 * creates its table on first use (subclasses write CREATE TABLE IF NOT EXISTS) and migrates it
 * in onUpdate when the file was written by an older version. With a uri the table is reached
 * through that content provider instead.
 */
public abstract class BaseDAO<T> {
    public static final String DB_NAME = "process_tasks.db";
    /** versions up to 117 kept the whitelist in hidden_process / TaskWhiteList */
    public static final int DB_VERSION = 118;

    /**
     * Holds at most the one DB_NAME entry. It is replaced when a DAO brings a different
     * application context, and the new Helper forgets which tables the old one migrated.
     */
    private static final Map<String, Helper> sHelpers = new HashMap<String, Helper>();

    protected final Context mContext;
    protected final String mTableName;
    private volatile boolean mTableReady;

    protected BaseDAO(Context context, String tableName) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTableName = tableName;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion);

    protected abstract T findByCursor(Cursor cursor);

    protected List<T> findListByCursor(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        if (cursor == null) {
            return list;
        }
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            T item = findByCursor(cursor);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    protected List<T> findAll(String selection, String sortOrder, String... selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getDatabase(null).query(mTableName, null, selection, selectionArgs, null, null, sortOrder);
            return findListByCursor(cursor);
        } finally {
            // The cursor is closed once the list is built, so findByCursor must copy values out
            // rather than keep the cursor.
            IOUtils.closeSilently(cursor);
        }
    }

    /** The table's database: the provider at uriString when given, else the local file. */
    protected WrapperDatabase getDatabase(String uriString) {
        if (!TextUtils.isEmpty(uriString)) {
            return new WrapperDatabase(mContext.getContentResolver(), uriString);
        }
        Helper h = helper();
        // Opening may run onUpgrade with this DAO as the one being opened; that migrates this
        // table at once and sets mTableReady, so the block below is skipped.
        SQLiteDatabase db = h.getWritableDatabase(this);
        if (!mTableReady) {
            synchronized (this) {
                if (!mTableReady) {
                    // If the file was upgraded and this table is not yet migrated, onUpdate runs
                    // instead of onCreate, so onUpdate must leave the table in place.
                    if (!h.migrate(this, db)) {
                        onCreate(db);
                    }
                    mTableReady = true;
                }
            }
        }
        return new WrapperDatabase(db);
    }

    private Helper helper() {
        synchronized (sHelpers) {
            Helper h = sHelpers.get(DB_NAME);
            if (h == null || h.context != mContext) {
                h = new Helper(mContext);
                sHelpers.put(DB_NAME, h);
            }
            return h;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;
        private BaseDAO<?> mOpening;
        /**
         * The file's version before an upgrade, or 0 when no upgrade happened through this Helper;
         * a new file goes to onCreate instead and leaves it 0.
         */
        private int mUpgradedFrom;
        private final Set<String> mMigrated = new HashSet<String>();

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        synchronized SQLiteDatabase getWritableDatabase(BaseDAO<?> dao) {
            mOpening = dao;
            try {
                return getWritableDatabase();
            } finally {
                mOpening = null;
            }
        }

        synchronized boolean migrate(BaseDAO<?> dao, SQLiteDatabase db) {
            // For example, with an old file at 117, the first DAO migrates inside onUpgrade. A
            // second DAO opened later finds mUpgradedFrom 117 and runs onUpdate(db, 117, 118)
            // here, in its own transaction, only once.
            if (mUpgradedFrom <= 0 || mMigrated.contains(dao.mTableName)) {
                return false;
            }
            db.beginTransaction();
            try {
                dao.onUpdate(db, mUpgradedFrom, DB_VERSION);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            mMigrated.add(dao.mTableName);
            return true;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tables are created by each DAO on first use
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mUpgradedFrom = oldVersion;
            // SQLiteOpenHelper already runs onUpgrade inside its own transaction, so this first
            // DAO's onUpdate needs none of its own.
            if (mOpening != null) {
                mOpening.onUpdate(db, oldVersion, newVersion);
                mMigrated.add(mOpening.mTableName);
                mOpening.mTableReady = true;
            }
        }
    }
}
