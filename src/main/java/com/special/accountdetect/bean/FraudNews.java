package com.special.accountdetect.bean;

/**
 * One anti-fraud notice of the account check's news list.
 */
public class FraudNews {
    public String title;
    public String summary;

    public FraudNews(String title, String summary) {
        this.title = title;
        this.summary = summary;
    }
}
