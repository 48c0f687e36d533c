/*
 * Builds cm_cn_webview_listen records for web view loads and sends them immediately. Each static
 * helper makes a fresh record, skips empty URLs and stores its mode in result. reportUrl uses
 * MODE_URL and leaves load time and code at 0, reportLoadTime adds the time, and reportLoadDetail
 * adds both the code and the time.
 */
package com.special.commerce.stats;

import android.text.TextUtils;

import com.special.kinfoc.InfocRecord;

public class WebViewLoadReport extends InfocRecord{

    /**
     * The result field carries these mode values. They are not final, so reassigning one changes
     * what later reports send.
     */
    public static int MODE_TIMED = 1;
    public static int MODE_DETAILED = 2;
    public static int MODE_URL = 3;

    public WebViewLoadReport() {
        super("cm_cn_webview_listen");
        setImmediate();
        setupDefaults();
    }


    @Override
    public void setupDefaults() {
        setResult(0);
        setLoadTime(0l);
        setCode(0);
        setLoadUrl("");
        setVersion(0);
    }


    public WebViewLoadReport setResult(int v){
        putInt("result" ,v);
        return this;
    }

    public WebViewLoadReport setLoadTime(long v){
        putLong("loadtime" ,v);
        return this;
    }

    public WebViewLoadReport setCode(int v){
        putInt("code" ,v);
        return this;
    }

    public WebViewLoadReport setLoadUrl(String v){
        putString("loadurl" ,v);
        return this;
    }

    public WebViewLoadReport setVersion(int v){
        putInt("version" ,v);
        return this;
    }

    public static void reportUrl(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        new WebViewLoadReport().setResult(MODE_URL).setLoadUrl(url).report();
    }

    public static void reportLoadTime(String url, long loadTime){
        if(TextUtils.isEmpty(url)){
            return;
        }
        new WebViewLoadReport().setResult(MODE_TIMED).setLoadUrl(url).setLoadTime(loadTime).report();
    }

    public static void reportLoadDetail(String url, int code, long loadTime){
        if(TextUtils.isEmpty(url)){
            return;
        }
        new WebViewLoadReport().setResult(MODE_DETAILED).setLoadUrl(url).setCode(code).setLoadTime(loadTime).report();
    }

}
