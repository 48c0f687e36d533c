package com.alterel.sdk.cmtalker.model;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A list of models, sent as a JSON array of their objects.
 */
public class CmObjectList<T extends CmObject> extends ArrayList<T> {

    public JSONArray getInnerJSONArray() {
        JSONArray array = new JSONArray();
        for (T item : this) {
            if (item != null) {
                array.put(item.getInnerJSONObject());
            }
        }
        return array;
    }
}
