/*
 * Serializable value holder for one breach entry; the constructor sets name, domain, data and a
 * log path, and only the first three have getters, with no setters.
 */
package com.special.accountdetect.bean;

import java.io.Serializable;

public class BreachInfo implements Serializable {
    String name;
    String domain;
    String data;
    String logPath;//log path of this breach information

    public BreachInfo(String name,String domain,String data,String logPath){
        this.name = name;
        this.domain = domain;
        this.data = data;
        this.logPath = logPath;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public String getData() {
        return data;
    }
}
