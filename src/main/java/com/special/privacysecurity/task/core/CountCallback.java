package com.special.privacysecurity.task.core;

/**
 * The implementations here always report 0 once a risk has been handled.
 */
public interface CountCallback {
    /**
     * 处理完成后回调当前的剩余数
     *
     * @param task  完成的task
     * @param count 当前剩余数
     */
    void onCountResult(CheckTask task, int count);
}
