package com.special.news.config;

public class TimedRequest extends ContentRequest {
    public TimedRequest(String url){
        super(url);
    }

    /**
     * The cast holds because withTimestamp returns this.
     */
    public TimedRequest withCurrentTime(){
        return (TimedRequest) withTimestamp(System.currentTimeMillis());
    }
}
