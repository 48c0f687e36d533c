/*
 * Shared steps for the static report classes, which call them in this order: buildRequest turns
 * AdParams page fields and two extras into a ReportRequest; createAction picks a
 * ReportActionBuilder by a numeric index; onBeforeSend is an empty hook; sendRequest runs a new
 * ReportTask. The task goes on the shared ThreadPools executor when one exists, otherwise through
 * the task's own execute().
 */
package com.cmcm.ad.provider.report;

import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.provider.report.task.ReportRequest;
import com.cmcm.ad.provider.report.task.ReportTask;
import com.special.concurrent.pool.ThreadPools;

public class AdReportBase {

    /**
     * Being static, this cannot be overridden, only hidden by a same-named static in a subclass.
     */
    protected static void onBeforeSend(AdParams params, ReportTask.ReportActionBuilder action){
        //for extra action
    }

    protected static ReportRequest buildRequest(AdParams params) {
        // -1 is only a placeholder; setPosIdScene is called only when the extra exists.
        int posid_scene = -1;
        String scene = params.getSceneName();
        String pkey = params.getPageKey();
        int pcnt = params.getCount();
        int pnum = params.getIndex();
        String param_source_posid = null;
        // The extra must be stored as a String or be absent; any other type throws
        // ClassCastException here.
        param_source_posid = (String)params.getExtra("source_posid");
        Object posid_scene_obj = params.getExtra("posid_scene");
        if(posid_scene_obj != null){
            // The extra must read back as an Integer. An int round-trips through the JSON extras
            // that way, but a number outside int range comes back as a Long and the cast throws.
            posid_scene = (Integer)posid_scene_obj;
        }

        ReportRequest request = new ReportRequest(pkey, pcnt, pnum, scene);
        request.setStatus(-1);
        if(posid_scene_obj != null) {
            request.setPosIdScene(posid_scene);
        }
        if(param_source_posid != null) {
            request.putParam("source_posid", param_source_posid);
        }
        return request;
    }

    /**
     * Index 1 and 8 build impressions, 2 a click, 3 a close, 4 a download, 5 and 6 landing-page
     * impression and click carrying the shop-card flag, and 7 other. Any other index leaves action
     * null.
     */
    protected static ReportTask.ReportActionBuilder createAction(AdParams params, int index) {
        String posId = params.getPosId();
        String requestId = params.getRequestId();
        int pageSize = params.getPageSize();
        boolean miuiShopCard = isMiuiShopCard(params);
        ReportTask.ReportActionBuilder action = null;
        switch(index){
            case 1:
                action = ReportTask.ReportActionBuilder
                        .impression(posId)
                        .requestId(requestId)
                        .pageSize(pageSize);
                break;

            case 2:
                action = ReportTask.ReportActionBuilder
                        .click(posId)
                        .requestId(requestId)
                        .pageSize(pageSize);
                break;

            case 3:
                action = ReportTask.ReportActionBuilder
                        .close(posId)
                        .requestId(requestId)
                        .pageSize(pageSize);
                break;

            case 4:
                action = ReportTask.ReportActionBuilder
                        .download(posId)
                        .requestId(requestId)
                        .pageSize(pageSize);
                break;

            case 5:
                action = ReportTask.ReportActionBuilder
                        .lpImpression(posId, requestId)
                        .pageSize(pageSize)
                        .miuiShopCard(miuiShopCard);
                break;

            case 6:
                action = ReportTask.ReportActionBuilder
                        .lpClick(posId, requestId)
                        .pageSize(pageSize)
                        .miuiShopCard(miuiShopCard);
                break;

            case 7:
                action = ReportTask.ReportActionBuilder
                        .other(posId)
                        .requestId(requestId)
                        .pageSize(pageSize);
                break;
            case 8:
                action = ReportTask.ReportActionBuilder
                        .impression(posId)
                        .requestId(requestId)
                        .pageSize(pageSize);
                break;


        }

        // A null builder from an unknown index skips bind and is returned as null to the caller.
        if(action != null){
            ReportTask.ReportActionBuilder.bind(action, null);
        }

        return action;
    }

    /**
     * Only a Boolean extra counts. A string "true" stored through putExtra comes back as a String,
     * the cast throws, the exception is caught, and the result is false.
     */
    private static boolean isMiuiShopCard(AdParams params) {
        boolean isMiuiShopCard = false;
        Object extra = params.getExtra("is_miui_shop_card");
        if (extra != null){
            try {
                isMiuiShopCard = (Boolean)extra;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isMiuiShopCard;
    }

    protected static void sendRequest(ReportRequest request, ReportTask.ReportActionBuilder action) {
        ReportTask task = new ReportTask();
        task.configure(request, action);
        // The executor is checked on every send, so a pool set up later is picked up without any
        // other change.
        if(ThreadPools.executor != null) {
            task.executeOnExecutor(ThreadPools.executor, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }
}
