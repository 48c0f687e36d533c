/*
 * Reports that carry no landing-page data. reportBasic sends an impression (index 1) through the
 * hook and sendRequest, then processes the placement JSON. reportExpose sends an impression (index
 * 8) on its own report-only task and skips the hook. reportWithCode builds a coded action and, for
 * some codes, processes the placement or track-URL JSON. runJsonTasks parses such a JSON array and
 * posts one background task per object element.
 */
package com.cmcm.ad.provider.report;

import android.text.TextUtils;

import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.provider.report.task.ReportRequest;
import com.cmcm.ad.provider.report.task.ReportTask;
import com.special.concurrent.pool.ThreadPools;
import com.special.concurrent.background.BackgroundThread;

import org.json.JSONArray;

public class AdReportDefault extends AdReportBase{

    public static void reportBasic(AdParams params){
        ReportRequest request = buildRequest(params);
        ReportTask.ReportActionBuilder action = createAction(params, 1);
        onBeforeSend(params, action);
        sendRequest(request, action);
        String placement = params.getPlacement();
        // When placement is empty, only the impression is sent.
        if(!TextUtils.isEmpty(placement)){
            runTrackUrls(placement);
        }

    }

    public static void reportExpose(AdParams params){
        ReportRequest request = buildRequest(params);
        ReportTask.ReportActionBuilder action = createAction(params, 8);
        // This builds its own task instead of calling sendRequest so it can mark the task
        // report-only before configuring and running it.
        ReportTask task = new ReportTask();
        task.setReportOnly(true);
        task.configure(request, action);
        if(ThreadPools.executor != null) {
            task.executeOnExecutor(ThreadPools.executor, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }


    public static void reportWithCode(AdParams params, int errCode, int subErr){
        ReportRequest request = buildRequest(params);
        String posId = params.getPosId();
        String requestId = params.getRequestId();
        int pageSize = params.getPageSize();

        // ofCode replaces createAction here, so this action skips bind and the onBeforeSend hook.
        ReportTask.ReportActionBuilder action = ReportTask.ReportActionBuilder
                        .ofCode(posId, errCode, subErr)
                        .requestId(requestId)
                        .pageSize(pageSize);
        sendRequest(request, action);
        // For errCode 50 or 51 the placement JSON is processed, for 60, 61 or 71 the track URLs;
        // any other code sends only the report.
        switch(errCode){
            case 50:
            case 51:{
                String placement = params.getPlacement();
                runTrackUrls(placement);
                break;
            }
            case 60:
            case 61:
            case 71:
                String trackUrls = params.getTrackUrls();
                runCodeUrls(trackUrls);
                break;

        }
    }

    private static void runTrackUrls(String placement) {
        runJsonTasks(placement);
    }

    private static void runCodeUrls(String urlStr) {
        runJsonTasks(urlStr);
    }

    private static void runJsonTasks(String jsonStr){
        // The literal "null" is what String.valueOf gives for a null reference, so it is treated
        // like an empty value.
        if(TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr)){
            return;
        }
        try {
            JSONArray jsonList = new JSONArray(jsonStr);
            if(jsonList.length() <= 0){
                return;
            }

            for(int i = 0; i < jsonList.length(); i++){
                // getJSONObject throws for a non-object element, and the outer catch then ends the
                // loop. For "[{},5,{}]", one task is posted and the third element is never
                // reached.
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

}
