/*
 * Mutable bean for one history row: the checked account, a long time, a display-ready date string,
 * a state text and a leaked flag, each with a getter and setter.
 */
package com.special.accountdetect.bean;

/**
 * Bean model of detect record
 */
public class DetectRecord {
    String account;
    /**
     * Kept apart from date; nothing here keeps the two in step.
     */
    long time;
    String date;//需要显示的时间
    String state;
    boolean leaked;

    public boolean isLeaked() {
        return leaked;
    }

    public void setLeaked(boolean leaked) {
        this.leaked = leaked;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
