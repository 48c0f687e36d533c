/*
 * Plain holder for one tracked event definition: its index (-1 until assigned), key, title and
 * ordered column names.
 */
package app.report.event;

import java.util.List;

public class EventDef {
    /**
     * 监控点索引id
     */
    public int index = -1;
    /**
     * 监控点名称
     */
    public String eventKey;
    /**
     * 监控点标题
     */
    public String title;
    /**
     * 监控点所包含的字段名称(有序)
     */
    public List<String> columns;
}
