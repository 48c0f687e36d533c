/*
 * Holds the metadata of one news response. It keeps the server's fields (return code, message,
 * count, paging offset, sync time, ttl, reset and upack flags, extra JSON) plus a locally kept
 * scenario, expiry time and last update time. parseJson fills it from the response object, and
 * toContentValues, readFromCursor and fromContentValues move it to and from the
 * tbl_newsresponseheader table. A unique index on scenario allows one stored header per scenario.
 */
package com.special.news.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 响应的数据基本信息
 */
public class ResponseHeader {



    // ----------------------------------------------
    // 网络响应协议字段
    // ----------------------------------------------
    /**
     * 同步时间
     */
    private String stime;
    /**
     * 分页参数
     */
    private String offset;
    /**
     * 返回码，0表示获取成功
     */
    private int ret = -1;
    /**
     * 错误信息
     */
    private String msg;
    /**
     * TTL
     */
    private int ttl;
    /**
     * 返回新闻的个数
     */
    private int count;
    private String extra;
    private String upack;

    private String reset;

    // ----------------------------------------------
    // 以下字段自定义
    // ----------------------------------------------
    /**
     * 所属场景
     */
    private ONewsScenario scenario;
    /**
     * 该Response的过期时间
     */
    private long expiredTime;

    /**
     * 最后更新时间
     */
    private long lastUpdateTime;

    public boolean isSuccess() {
        return getRet() == 0;
    }


    public void setScenario(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    public ONewsScenario getScenario() {
        return this.scenario;
    }

    public ResponseHeader updateExpiry() {
        // ttl is in seconds: a ttl of 60 sets the expiry to the current time plus 60000 ms, which
        // isExpired compares against.
        this.expiredTime = ttl * 1000 + System.currentTimeMillis();
        return this;
    }

    public ResponseHeader withRet(int ret) {
        this.ret = ret;
        return this;
    }

    public int getRet() {
        return ret;
    }

    public ResponseHeader withMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public ResponseHeader withCount(int count) {
        this.count = count;
        return this;
    }

    public ResponseHeader withOffset(String offset) {
        this.offset = offset;
        return this;
    }

    public String getOffset() {
        return offset;
    }

    public ResponseHeader withStime(String stime) {
        this.stime = stime;
        return this;
    }

    public String getStime() {
        return stime;
    }

    public ResponseHeader withTtl(int ttl) {
        this.ttl = ttl;
        return this;
    }

    public ResponseHeader withReset(String reset) {
        this.reset = reset;
        return this;
    }

    public boolean isReset() {
        // Only the exact string "1" counts; an empty or missing reset gives false.
        return "1".equals(reset);
    }

    public ResponseHeader withUpack(String upack) {
        this.upack = upack;
        return this;
    }

    public String getUpack() {
        return upack;
    }


    private CityInfo cityInfo;

    /**
     * The extra text is stored as given. cityInfo is built only when the text is non-empty and
     * parses as a JSON object, and a parse failure keeps the previous cityInfo.
     */
    public ResponseHeader parseExtra(String extra) {
        this.extra = extra;
        try {
            if (!TextUtils.isEmpty(extra)) {
                JSONObject jsonObject = new JSONObject(extra);
                cityInfo = new CityInfo();
                cityInfo.setCityId(jsonObject.optString("cityid"));
                cityInfo.setCityName(jsonObject.optString("cityname"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    public ResponseHeader parseJson(JSONObject data) {
        try {
            // msg, stime and ret use getters that throw when the key is missing, which jumps to
            // the catch and skips the remaining lines. With no "msg" key nothing else is read, and
            // ret keeps its earlier value, which is -1 on a new header.
            msg = data.getString("msg");
            count = data.optInt("count");
            offset = data.optString("offset");
            stime = data.getString("stime");
            ttl = data.optInt("ttl");
            reset = data.optString("reset");
            upack = data.optString("upack");
            // lastupdatetime is optional and becomes 0 when absent.
            lastUpdateTime = data.optLong("lastupdatetime");
            ret = data.getInt("ret");
            // extra is read last, so it is parsed only when "ret" was found.
            parseExtra(data.optString("extra"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * The scenario must be set before this call because its hex id is stored, and that column is
     * the one the unique index keys on.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ret", ret);
        values.put("msg", msg);
        values.put("count", count);
        values.put("offset", offset);
        values.put("stime", stime);
        values.put("ttl", ttl);
        values.put("reset", reset);
        values.put("upack", upack);
        values.put("scenario", scenario.getHexId());
        values.put("x_expired_time", expiredTime);
        values.put("lastupdatetime", lastUpdateTime);
        values.put("extra", extra);
        return values;
    }

    /**
     * Restores the fields from values except extra and x_expired_time. expiredTime stays 0, so
     * isExpired returns true for such a header.
     */
    public static ResponseHeader fromContentValues(ContentValues c) {
        ResponseHeader header = new ResponseHeader();
        header.withRet(c.getAsInteger("ret"));
        header.withMsg(c.getAsString("msg"));
        header.withCount(c.getAsInteger("count"));
        header.withOffset(c.getAsString("offset"));
        header.withStime(c.getAsString("stime"));
        header.withTtl(c.getAsInteger("ttl"));
        header.withReset(c.getAsString("reset"));
        header.withUpack(c.getAsString("upack"));
        // The stored hex id is turned back into a ONewsScenario through parse.
        header.setScenario(ONewsScenario.parse(c.getAsString("scenario")));
        header.setLastUpdateTime(c.getAsLong("lastupdatetime"));
        return header;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Reads every column that toContentValues writes, including the expiry time and extra, which
     * is parsed again to rebuild cityInfo. getColumnIndexOrThrow throws if the cursor lacks a
     * column.
     */
    public ResponseHeader readFromCursor(Cursor cursor) {
        this.ret = cursor.getInt(cursor.getColumnIndexOrThrow("ret"));
        this.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
        this.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        this.offset = cursor.getString(cursor.getColumnIndexOrThrow("offset"));
        this.stime = cursor.getString(cursor.getColumnIndexOrThrow("stime"));
        this.ttl = cursor.getInt(cursor.getColumnIndexOrThrow("ttl"));
        this.reset = cursor.getString(cursor.getColumnIndexOrThrow("reset"));
        this.upack = cursor.getString(cursor.getColumnIndexOrThrow("upack"));
        this.upack = cursor.getString(cursor.getColumnIndexOrThrow("upack"));
        this.scenario = ONewsScenario.parse(cursor.getString(cursor.getColumnIndexOrThrow("scenario")));
        this.expiredTime = cursor.getLong(cursor.getColumnIndexOrThrow("x_expired_time"));
        this.lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("lastupdatetime"));
        this.parseExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
        return this;
    }

    /**
     * Failures in creating the table or index are printed and not rethrown.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_newsresponseheader"
                    + "(_id INTEGER PRIMARY KEY,"
                    + "ret INTEGER,"
                    + "msg TEXT,"
                    + "count INTEGER,"
                    + "offset TEXT,"
                    + "stime TEXT,"
                    + "ttl INTEGER,"
                    + "reset TEXT,"
                    + "upack TEXT,"
                    + "scenario TEXT,"
                    + "x_expired_time LONG,"
                    + "lastupdatetime LONG,"
                    + "extra TEXT"
                    + ");");
            // Passing the table name as the index name gives an index named
            // idx_tbl_newsresponseheader.
            createIndex(db, "tbl_newsresponseheader", "tbl_newsresponseheader", "scenario");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void createIndex(SQLiteDatabase db, String name, String table, String field) {
        try {
            // UNIQUE on one field means a second row with the same value cannot be inserted beside
            // the first.
            db.execSQL(String.format("CREATE UNIQUE INDEX IF NOT EXISTS idx_%s ON %s (%s);", name, table, field));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库升级时删除表
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted, and the table is dropped on every call.
        db.execSQL("DROP TABLE IF EXISTS tbl_newsresponseheader");
    }


    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            json.put("msg", msg);
            json.put("count", count);
            json.put("offset", offset);
            json.put("stime", stime);
            json.put("ttl", ttl);
            json.put("reset", reset);
            json.put("upack", upack);
            json.put("scenario", scenario);
            json.put("x_expired_time", expiredTime);
            json.put("lastupdatetime", lastUpdateTime);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public boolean isExpired() {
        // Only a time strictly after the expiry instant counts as expired, and a header with
        // expiredTime 0 is always expired.
        return System.currentTimeMillis() > expiredTime;
    }
}
