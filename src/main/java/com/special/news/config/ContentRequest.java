/*
 * Holds a request URL and a timestamp that defaults to 0 and is set by the chainable
 * withTimestamp. toString renders only the timestamp.
 */
package com.special.news.config;

public class ContentRequest {

    public String url;
    long timestamp = 0;

    public ContentRequest(String url){
        this.url = url;
    }

    public ContentRequest withTimestamp(long timestamp){
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String toString(){
        return String.format("%d", timestamp);
    }

}
