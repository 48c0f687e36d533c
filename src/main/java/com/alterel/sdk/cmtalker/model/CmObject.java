/*
 * Keeps a model's fields in one JSONObject under short keys. Subclasses write through put and read
 * through the opt-based getters. Factory builds an instance by reflection and then sets the
 * received object as its inner object, so a parsed reply is wrapped by reference rather than field
 * by field.
 */
package com.alterel.sdk.cmtalker.model;

import com.alterel.sdk.cmtalker.exception.ModelException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model backed by one JSON object: its fields are the object's short keys.
 */
public abstract class CmObject {
    private JSONObject mJson = new JSONObject();

    public JSONObject getInnerJSONObject() {
        return mJson;
    }

    void setInnerJSONObject(JSONObject json) {
        // A null object is replaced by an empty one, so the getters never meet a null mJson.
        mJson = json == null ? new JSONObject() : json;
    }

    protected void put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            throw new ModelException("cannot set " + key, e);
        }
    }

    protected String getString(String key) {
        // Absent keys yield the defaults given here: null for strings, 0 from getInt and getLong,
        // and null from getList.
        return mJson.optString(key, null);
    }

    protected int getInt(String key) {
        return mJson.optInt(key, 0);
    }

    protected long getLong(String key) {
        return mJson.optLong(key, 0);
    }

    protected <T extends CmObject> CmObjectList<T> getList(String key, Class<T> cls) {
        JSONArray array = mJson.optJSONArray(key);
        if (array == null) {
            return null;
        }
        return Factory.createList(array, cls);
    }

    public static class Factory {
        public static <T extends CmObject> T create(Class<T> cls) {
            try {
                // The class needs an accessible no-argument constructor; any failure becomes a
                // ModelException.
                return cls.newInstance();
            } catch (Exception e) {
                throw new ModelException("cannot create " + cls.getName(), e);
            }
        }

        /**
         * Wraps the given object; null when json is null.
         */
        public static <T extends CmObject> T create(JSONObject json, Class<T> cls) {
            if (json == null) {
                return null;
            }
            // This builds an empty model first, then replaces its fresh JSONObject with the given
            // one.
            T obj = create(cls);
            obj.setInnerJSONObject(json);
            return obj;
        }

        public static <T extends CmObject> CmObjectList<T> createList(Class<T> cls) {
            return new CmObjectList<T>();
        }

        public static <T extends CmObject> CmObjectList<T> createList(JSONArray array, Class<T> cls) {
            CmObjectList<T> list = new CmObjectList<T>();
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array: [{...}, 5, {...}] gives two models.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(create(item, cls));
                }
            }
            return list;
        }
    }
}
