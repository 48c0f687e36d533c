package com.special.news.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * 新闻对象接口
 */

public interface NewsRecord {


    /**
     * 从网络json解析生成新闻
     */
    void readFromJson(NewsItem newsItem, JSONObject json);

    /**
     * 从ContentValues中读取
     */
    void readFromValues(NewsItem newsItem, ContentValues values);

    /**
     * 将新闻写入ContentValues
     */
    void writeToValues(NewsItem newsItem, ContentValues targetValue);

    /**
     * 从数据库游标读取
     */
    void readFromCursor(NewsItem newsItem, android.database.Cursor cursor);

    /**
     * 将新闻写入Json
     */
    void writeToJson(NewsItem newsItem, JSONObject json);
}
