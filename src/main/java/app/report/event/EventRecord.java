/*
 * Parsed business event: a name, an integer type, and its field values as ContentValues.
 */
package app.report.event;

import android.content.ContentValues;

/**
 * 解析后的业务事件
 */
public class EventRecord {
    /**
     * 业务事件索引名称
     */
    public String name;
    public int type;
    public ContentValues values;

    public String getName() {
        return name;
    }
}
