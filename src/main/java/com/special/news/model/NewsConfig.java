/*
 * Parses a JSON config response into a return code, a name and the wifi, mobile and load integers,
 * starting from preset defaults. toString is the only reader of retCode and name.
 */
package com.special.news.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class NewsConfig implements ResponseParser{

    private int retCode = -1;
    private String name = "default";
    private int wifi = 500;
    private int mobile = 1000;
    private int load = 80;

    @Override
    public void parse(String jsonNode) {
        int requestCode = -1;

        // Empty input changes nothing, and invalid JSON is caught and printed with every field
        // left as it was.
        if (!TextUtils.isEmpty(jsonNode)) {
            try {
                final JSONObject json = new JSONObject(jsonNode);
                // optInt returns 0 when ret is missing, so a body with no ret is treated as
                // success and its data is parsed.
                requestCode = json.optInt("ret");
                this.setRetCode(requestCode);

                if(requestCode == 0){

                    // Once data is present, each missing key overwrites its default:
                    // {"ret":0,"data":{"wifi":300}} leaves wifi 300, mobile 0, load 0 and name
                    // empty. A non-zero ret such as 1 sets only retCode.
                    JSONObject dateObject = json.optJSONObject("data");
                    if(dateObject != null){
                        // if requestCode == 0, parse the data node;
                        String name = dateObject.optString("name");
                        final int wifi = dateObject.optInt("wifi");
                        final int mobile = dateObject.optInt("mobile");
                        final int load = dateObject.optInt("load");

                        this.setWifi(wifi);
                        this.setMobile(mobile);
                        this.setName(name);
                        this.setLoad(load);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRetCode(int retCode){
        this.retCode = retCode;
    }

    public void setName(String name){
        this.name = name;
    }

    public int getWifi(){
        return wifi;
    }

    public void setWifi(int wifi){
        this.wifi = wifi;
    }

    public int getMobile(){
        return mobile;
    }

    public void setMobile(int mobile){
        this.mobile = mobile;
    }

    public int getLoad(){
        return load;
    }

    public void setLoad(int load){
        this.load = load;
    }


    @Override
    public String toString(){
        return "ret :" + retCode + "; name :" + name + " ; mobile : " + mobile + "; wifi :" + wifi + "; load :" + load;
    }
}
