/*
 * Builds cm_cn_openurl_listen records for opened URLs. The constructor fills every field with
 * empty text or 0, and callers overwrite fields through chained setters before reporting.
 */
package com.special.commerce.stats;

import com.special.kinfoc.InfocRecord;

public class OpenUrlReport extends InfocRecord{

    public OpenUrlReport() {
        super("cm_cn_openurl_listen");
        setupDefaults();
    }


    @Override
    public void setupDefaults() {
        setOpenUrl("");
        setResult(0);
        setVersion(0);
        setPackageName("");
        setClassName("");
        setExtra("");
        setFromUrl(0);
    }


    public OpenUrlReport setOpenUrl(String v){
        // v must be non-null here. A URL longer than 256 characters keeps its first 255, so a
        // 300-character URL is sent as 255 characters.
        String url = new String(v);
        if(url.length() > 256) {
            url = url.substring(0, 255);
        }
        putString("open_url" ,url);
        return this;
    }

    public OpenUrlReport setResult(int v){
        putInt("result" ,v);
        return this;
    }

    public OpenUrlReport setVersion(int v){
        putInt("version" ,v);
        return this;
    }

    public OpenUrlReport setPackageName(String v){
        putString("package_name" ,v);
        return this;
    }

    public OpenUrlReport setClassName(String v){
        putString("class_name" ,v);
        return this;
    }

    public OpenUrlReport setExtra(String v){
        putString("extra" ,v);
        return this;
    }

    public OpenUrlReport setFromUrl(int v){
        putInt("from_url" ,v);
        return this;
    }

}
