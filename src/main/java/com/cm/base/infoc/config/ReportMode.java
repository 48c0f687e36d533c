package com.cm.base.infoc.config;

/**
 * Report switch: OPEN sends, SAVE_ONLY keeps everything in the caches, CLOSED drops records.
 * The names travel as text in the change_report_state broadcast.
 */
public enum ReportMode {
    OPEN,
    SAVE_ONLY,
    CLOSED
}
