/*
 * Turns a table name and a JSON object from the ad module into a KinfocEvent and reports it.
 */
package com.special.commerce.stats;

import android.text.TextUtils;

import com.cmcm.ad.interfaces.ReportListener;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 功能缩述：接收sdk来的数据,并解析成普通统计
 */
public class JsonReporter implements ReportListener {

    @Override
    public void onReport(String tableName, String json, boolean immediate) {
        if(TextUtils.isEmpty(tableName) || TextUtils.isEmpty(json)){
            return;
        }
        KinfocEvent record = new KinfocEvent(tableName,immediate);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                // Every top-level value is sent as text: numbers and booleans in their string
                // form, and nested objects or arrays as their JSON text.
                String value = String.valueOf(jsonObject.get(key));
                record.addParam(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure is only logged, and the record is still reported with whatever keys were
        // added before it, possibly none.
        record.report();
    }
}
