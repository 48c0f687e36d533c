package com.alterel.boost.powerengine.data;

/**
 * What a scan task hands back when it is run synchronously: the task type and its result.
 */
public class BoostResult {
    public int type;
    public Object data;
}
