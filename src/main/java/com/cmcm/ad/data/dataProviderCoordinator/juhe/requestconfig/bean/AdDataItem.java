package com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One ad source configured for a placement: which platform serves it (the prefix of sourceKey,
 * e.g. "gdt_1" is gdt), the platform's ids, and its weight and order in the placement's waterfall.
 * Rows of the "posinfo" table hold the same fields.
 */
public class AdDataItem {
    /** The placement (our position id) this source belongs to. */
    public String placement;
    /** The source's key within its placement: its platform. */
    public String key;
    /** Order in the placement's waterfall; lower loads first. */
    public int priority;
    public String unitId;
    public String slotId;
    public String sourceKey;
    public String sourceName;
    public String adId;
    public String paramId;
    /** The platform's own placement id. */
    public String posId;
    public int weight;
    public Integer count = 1;

    /** The platform: the part of sourceKey before the first underscore. */
    public String getPlatform() {
        if (TextUtils.isEmpty(sourceKey)) {
            return "";
        }
        int index = sourceKey.indexOf('_');
        return index < 0 ? sourceKey : sourceKey.substring(0, index);
    }

    public String getType() {
        return getPlatform();
    }

    public String getAdType() {
        return getPlatform();
    }

    /** A source is valid when it names its placement and its platform. */
    public boolean isValid() {
        return !TextUtils.isEmpty(placement) && !TextUtils.isEmpty(sourceKey);
    }

    /** A valid source with a weight of 0 or less is switched off. */
    public boolean isAvailable() {
        return isValid() && weight > 0;
    }

    public static AdDataItem fromJson(String placement, JSONObject json) {
        AdDataItem item = new AdDataItem();
        item.placement = placement;
        item.sourceKey = json.optString("source_key", null);
        item.key = item.getPlatform();
        item.sourceName = json.optString("source_name", item.getPlatform());
        item.priority = json.optInt("priority", 0);
        item.weight = json.optInt("weight", 0);
        item.count = json.optInt("count", 1);
        item.posId = json.optString("pos_id", null);
        item.unitId = json.optString("unit_id", item.posId);
        item.slotId = json.optString("slot_id", item.posId);
        item.adId = json.optString("ad_id", item.posId);
        item.paramId = json.optString("param_id", item.posId);
        return item;
    }

    public static void createTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " placement TEXT, source_key TEXT, source_name TEXT, priority INTEGER, weight INTEGER,"
                + " count INTEGER, pos_id TEXT, unit_id TEXT, slot_id TEXT, ad_id TEXT, param_id TEXT)");
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("placement", placement);
        values.put("source_key", sourceKey);
        values.put("source_name", sourceName);
        values.put("priority", priority);
        values.put("weight", weight);
        values.put("count", count);
        values.put("pos_id", posId);
        values.put("unit_id", unitId);
        values.put("slot_id", slotId);
        values.put("ad_id", adId);
        values.put("param_id", paramId);
        return values;
    }

    public static AdDataItem fromCursor(Cursor cursor) {
        AdDataItem item = new AdDataItem();
        item.placement = cursor.getString(cursor.getColumnIndexOrThrow("placement"));
        item.sourceKey = cursor.getString(cursor.getColumnIndexOrThrow("source_key"));
        item.key = item.getPlatform();
        item.sourceName = cursor.getString(cursor.getColumnIndexOrThrow("source_name"));
        item.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
        item.weight = cursor.getInt(cursor.getColumnIndexOrThrow("weight"));
        item.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        item.posId = cursor.getString(cursor.getColumnIndexOrThrow("pos_id"));
        item.unitId = cursor.getString(cursor.getColumnIndexOrThrow("unit_id"));
        item.slotId = cursor.getString(cursor.getColumnIndexOrThrow("slot_id"));
        item.adId = cursor.getString(cursor.getColumnIndexOrThrow("ad_id"));
        item.paramId = cursor.getString(cursor.getColumnIndexOrThrow("param_id"));
        return item;
    }

    @Override
    public String toString() {
        return placement + ":" + sourceKey + "(" + posId + ", priority " + priority + ", weight " + weight + ")";
    }
}
