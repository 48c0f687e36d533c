package com.drarivik.cloudconfig.model;

/**
 * One record of the cloud config: the data (a JSON object's text) of one section of one function
 * type, with its priority (a smaller number wins).
 */
public class ConfigInfo {
    private final int funcType;
    private final String section;
    private final String data;
    private final int priority;

    public ConfigInfo(int funcType, String section, String data, int priority) {
        this.funcType = funcType;
        this.section = section;
        this.data = data;
        this.priority = priority;
    }

    public int getFuncType() {
        return funcType;
    }

    public String getSection() {
        return section;
    }

    public String getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }
}
