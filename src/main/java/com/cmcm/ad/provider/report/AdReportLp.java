/*
 * Landing-page reports. reportLp sends a click action (index 2) tagged with the "lp" extra,
 * defaulting to 0, through the hook and sendRequest, then processes the track-URL JSON array.
 * reportType5 and reportType6 send a landing-page impression (index 5) or click (index 6) straight
 * through sendRequest, with no hook and no URL processing.
 */
package com.cmcm.ad.provider.report;

import android.text.TextUtils;

import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.provider.report.task.ReportRequest;
import com.cmcm.ad.provider.report.task.ReportTask;
import com.special.concurrent.background.BackgroundThread;

import org.json.JSONArray;

public class AdReportLp extends AdReportBase{

    public static void reportLp(AdParams params){
        ReportRequest request = buildRequest(params);
        ReportTask.ReportActionBuilder action = createAction(params, 2);
        Object resVal = params.getExtra("lp");
        int lp = 0;
        // Only an Integer is accepted; instanceof already excludes null. A stored string "1"
        // leaves lp at 0.
        if(resVal != null && resVal instanceof Integer){
            lp = ((Integer)resVal).intValue();
        }
        // Index 2 always yields a builder, so action is never null here.
        ReportTask.ReportActionBuilder.setLp(action, lp);
        onBeforeSend(params, action);
        sendRequest(request, action);
        String trackUrls = params.getTrackUrls();
        if(!TextUtils.isEmpty(trackUrls)){
            runUrlArray(trackUrls);
        }

    }


    /**
     * This parses the array and posts one background task per object element. A non-object element
     * throws, and the catch skips the rest of the array, as in AdReportDefault.runJsonTasks.
     */
    private static void runUrlArray(String urlStr){
        if(TextUtils.isEmpty(urlStr) || "null".equals(urlStr)){
            return;
        }
        try {
            JSONArray jsonList = new JSONArray(urlStr);
            for(int i = 0; i < jsonList.length(); i++){
                if(jsonList.getJSONObject(i) != null){
                    BackgroundThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted task does nothing
                        }
                    });

                }
            }
        }catch(Exception e){
            //ignore
        }
    }

    public static void reportType5(AdParams params){
        ReportRequest request = buildRequest(params);
        ReportTask.ReportActionBuilder action = createAction(params, 5);
        sendRequest(request, action);
    }

    public static void reportType6(AdParams params){
        ReportRequest request = buildRequest(params);
        ReportTask.ReportActionBuilder action = createAction(params, 6);
        sendRequest(request, action);
    }


}
