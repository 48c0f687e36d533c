/*
 * Holds a package name and a class name for a browser activity. It is built either empty or from a
 * JSON object.
 */
package com.special.commerce.browser;

import org.json.JSONObject;

public class BrowserTarget {
    private String packageName;
    private String className;

    /**
     * A null JSON object leaves both fields null, unlike the no-argument constructor, which sets
     * "". Missing keys also stay null. If getString throws, any field set before the failure keeps
     * its value.
     */
    public BrowserTarget(JSONObject json) {
        if (json == null) return;

        try {
            if (json.has("package_name")) {
                setPackageName(json.getString("package_name"));
            }
            if (json.has("class_name")) {
                setClassName(json.getString("class_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BrowserTarget() {
        setPackageName("");
        setClassName("");
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
