package com.alterel.boost.powerengine.process.clond;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The power cloud's answers kept per package, APK version (its last update time) and status
 * code, so a package need not be asked again while its answer is fresh. Kept in a local database
 * named after the last part of the uri (or the name) given.
 */
public class ProcCloudCacheDB {
    private static final String TABLE = "powercloud";
    private static final Map<String, ProcCloudCacheDB> INSTANCES = new HashMap<String, ProcCloudCacheDB>();

    /** when cached answers go stale (asked again) and die (never used) */
    public static class CacheTimeCfg {
        public long mlOutOfDateMS;
        public long mlDiedTimeMS;
    }

    /** a package and the APK its answers were given for */
    public static class AppCloudCacheBase {
        public String mstrPkgName;
        public long mlApkLastUpdateTime;
    }

    /** one status code's entry of an answer: when written and how old */
    public static class StatusCodeData {
        public long mlSysTimeMS;
        public boolean mbOutOfDate;
        public boolean mbDiedTime;
    }

    /** one answer and the status codes it was given for */
    public static class CloudResponeData {
        public String mstrResponeJson;
        public final Map<Long, StatusCodeData> mmapStatusCodes = new HashMap<Long, StatusCodeData>();
    }

    /** everything cached for a package */
    public static class AppCloudCacheData {
        public final AppCloudCacheBase mAppCloudCacheBase = new AppCloudCacheBase();
        public final List<CloudResponeData> mlistCloudResponeDatas = new ArrayList<CloudResponeData>();
    }

    private final SQLiteOpenHelper helper;

    private ProcCloudCacheDB(Context context, String name) {
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (pkg TEXT NOT NULL, apktime INTEGER, scode INTEGER NOT NULL,"
                        + " json TEXT, systime INTEGER, PRIMARY KEY (pkg, scode))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static ProcCloudCacheDB getInst(Context context, String uriOrName) {
        String name = dbName(uriOrName);
        synchronized (INSTANCES) {
            ProcCloudCacheDB db = INSTANCES.get(name);
            if (db == null) {
                db = new ProcCloudCacheDB(context.getApplicationContext(), name);
                INSTANCES.put(name, db);
            }
            return db;
        }
    }

    private static String dbName(String uriOrName) {
        String name = uriOrName;
        if (!TextUtils.isEmpty(uriOrName) && uriOrName.contains("://")) {
            name = Uri.parse(uriOrName).getLastPathSegment();
        }
        return (TextUtils.isEmpty(name) ? "powercloud" : name) + "_cache.db";
    }

    public CacheTimeCfg generateCacheTimeCfg(long outOfDateMS, long diedTimeMS) {
        CacheTimeCfg cfg = new CacheTimeCfg();
        cfg.mlOutOfDateMS = outOfDateMS;
        cfg.mlDiedTimeMS = diedTimeMS;
        return cfg;
    }

    /**
     * The cached answers by package (all packages when pkgName is null). Dead entries are left out
     * when skipDied is set, and answers are read only when withJson is set.
     */
    public HashMap<String, AppCloudCacheData> queryCache(String pkgName, boolean skipDied, boolean withJson, CacheTimeCfg cfg) {
        HashMap<String, AppCloudCacheData> result = new HashMap<String, AppCloudCacheData>();
        long now = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(TABLE, new String[]{"pkg", "apktime", "scode", "json", "systime"},
                    pkgName == null ? null : "pkg=?", pkgName == null ? null : new String[]{pkgName},
                    null, null, "pkg, systime DESC");
            while (cursor.moveToNext()) {
                StatusCodeData status = new StatusCodeData();
                status.mlSysTimeMS = cursor.getLong(4);
                long age = now - status.mlSysTimeMS;
                status.mbOutOfDate = cfg != null && cfg.mlOutOfDateMS > 0 && age >= cfg.mlOutOfDateMS;
                status.mbDiedTime = cfg != null && cfg.mlDiedTimeMS > 0 && age >= cfg.mlDiedTimeMS;
                if (skipDied && status.mbDiedTime) {
                    continue;
                }
                String pkg = cursor.getString(0);
                AppCloudCacheData data = result.get(pkg);
                if (data == null) {
                    data = new AppCloudCacheData();
                    data.mAppCloudCacheBase.mstrPkgName = pkg;
                    data.mAppCloudCacheBase.mlApkLastUpdateTime = cursor.getLong(1);
                    result.put(pkg, data);
                }
                String json = withJson ? cursor.getString(3) : null;
                CloudResponeData response = null;
                for (CloudResponeData r : data.mlistCloudResponeDatas) {
                    if (TextUtils.equals(r.mstrResponeJson, json)) {
                        response = r;
                        break;
                    }
                }
                if (response == null) {
                    response = new CloudResponeData();
                    response.mstrResponeJson = json;
                    data.mlistCloudResponeDatas.add(response);
                }
                response.mmapStatusCodes.put(cursor.getLong(2), status);
            }
        } catch (Exception e) {
            // an unreadable cache is an empty one
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Stores the answer for the package's APK and status code. Answers kept for an older APK of
     * the package are dropped.
     */
    public void updateCache(String pkgName, long apkLastUpdateTime, long statusCode, String json, CacheTimeCfg cfg) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE, "pkg=? AND apktime<>?", new String[]{pkgName, String.valueOf(apkLastUpdateTime)});
            ContentValues values = new ContentValues();
            values.put("pkg", pkgName);
            values.put("apktime", apkLastUpdateTime);
            values.put("scode", statusCode);
            values.put("json", json);
            values.put("systime", System.currentTimeMillis());
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (cfg != null && cfg.mlDiedTimeMS > 0) {
                db.delete(TABLE, "systime<?", new String[]{String.valueOf(System.currentTimeMillis() - cfg.mlDiedTimeMS)});
            }
        } catch (Exception e) {
            // the answer is simply not kept
        }
    }

    public void deleteCache(String pkgName) {
        try {
            helper.getWritableDatabase().delete(TABLE, "pkg=?", new String[]{pkgName});
        } catch (Exception e) {
            // nothing kept
        }
    }
}
