package com.special.accountdetect.util;

/**
 * One breach an account was found in: the site (name, domain, title), when it happened, what
 * leaked ("密码,IP 地址") and where its record is. modifiedPwdTime is set when the user has
 * changed the password for it ("ignore known risks"); such a breach is no longer listed.
 */
public class PwnModel {

    private String name;
    private String domain;
    private String title;
    private String breachDate;
    private String data;
    private String logPath;
    private long modifiedPwdTime;

    public PwnModel(String name, String domain, String title, String breachDate, String data,
                    String logPath) {
        this.name = name;
        this.domain = domain;
        this.title = title;
        this.breachDate = breachDate;
        this.data = data;
        this.logPath = logPath;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public String getTitle() {
        return title;
    }

    public String getBreachDate() {
        return breachDate;
    }

    public String getData() {
        return data;
    }

    public String getLogPath() {
        return logPath;
    }

    public long getModifiedPwdTime() {
        return modifiedPwdTime;
    }

    public void setModifiedPwdTime(long modifiedPwdTime) {
        this.modifiedPwdTime = modifiedPwdTime;
    }
}
