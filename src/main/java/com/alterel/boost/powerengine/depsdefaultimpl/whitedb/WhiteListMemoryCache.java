/*
 * Keeps a process whitelist's rows in a map keyed by package name, filled by asking the DAO to
 * load all rows on the first putOrUpdate, get or remove. put is for rows as read from the table
 * and never starts the load. The load runs outside the lock. A lookup made while another thread is
 * loading returns without waiting and sees only the rows put so far.
 */
package com.alterel.boost.powerengine.depsdefaultimpl.whitedb;

import java.util.HashMap;
import java.util.Map;

/**
 * The whitelist rows of one DAO kept in memory. The table is read on the first lookup (lazily);
 * writes go to memory at once, so lookups see them before the database does.
 */
public final class WhiteListMemoryCache {

    public interface IWhiteListStorage {
        /** put as read from the table (does not trigger the load) */
        void put(String pkgname, String title, int mark);

        void putOrUpdate(String pkgname, String title, int mark);

        TaskWhiteListMetaData get(String pkgname);

        void remove(String pkgname);
    }

    private WhiteListMemoryCache() {
    }

    public static IWhiteListStorage newInstance(TaskWhiteListDAO dao) {
        return new Storage(dao);
    }

    private static final class Storage implements IWhiteListStorage {
        private final TaskWhiteListDAO mDao;
        private final Map<String, TaskWhiteListMetaData> mMap = new HashMap<String, TaskWhiteListMetaData>();
        /**
         * mLoaded becomes true after the first load attempt even if it threw, so a failed load is
         * not retried.
         */
        private boolean mLoaded;
        private boolean mLoading;

        Storage(TaskWhiteListDAO dao) {
            mDao = dao;
        }

        private void ensureLoaded() {
            boolean load;
            synchronized (this) {
                // With a null DAO nothing is ever loaded and the cache starts empty.
                load = !mLoaded && !mLoading && mDao != null;
                if (load) {
                    mLoading = true;
                }
            }
            if (load) {
                try {
                    // Called without holding the lock, so put calls arriving while the table is
                    // read do not block behind the load.
                    mDao.loadAllTaskWhiteList();
                } finally {
                    synchronized (this) {
                        mLoading = false;
                        mLoaded = true;
                    }
                }
            }
        }

        @Override
        public synchronized void put(String pkgname, String title, int mark) {
            // A null package name is ignored, since it is the map key.
            if (pkgname == null) {
                return;
            }
            TaskWhiteListMetaData data = new TaskWhiteListMetaData();
            data.pkgname = pkgname;
            data.title = title;
            data.mark = mark;
            mMap.put(pkgname, data);
        }

        @Override
        public void putOrUpdate(String pkgname, String title, int mark) {
            ensureLoaded();
            synchronized (this) {
                TaskWhiteListMetaData data = mMap.get(pkgname);
                if (data == null) {
                    put(pkgname, title, mark);
                } else {
                    // An existing row keeps its title and only its mark changes, in place, so an
                    // object already returned by get sees the new mark.
                    data.mark = mark;
                }
            }
        }

        @Override
        public TaskWhiteListMetaData get(String pkgname) {
            ensureLoaded();
            synchronized (this) {
                return mMap.get(pkgname);
            }
        }

        @Override
        public void remove(String pkgname) {
            ensureLoaded();
            synchronized (this) {
                mMap.remove(pkgname);
            }
        }
    }
}
