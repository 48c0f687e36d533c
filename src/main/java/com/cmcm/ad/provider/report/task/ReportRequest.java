package com.cmcm.ad.provider.report.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The page part of an ad-server report: where the ad was shown (page key, count, number, scene)
 * and any extra parameters.
 */
public class ReportRequest {
    private final Map<String, String> params = new LinkedHashMap<>();

    public ReportRequest(String pkey, int pcnt, int pnum, String scene) {
        putParam("pkey", pkey);
        putParam("pcnt", String.valueOf(pcnt));
        putParam("pnum", String.valueOf(pnum));
        putParam("scene", scene);
    }

    public void setStatus(int status) {
        putParam("status", String.valueOf(status));
    }

    public void setPosIdScene(int posIdScene) {
        putParam("posid_scene", String.valueOf(posIdScene));
    }

    /** A null key is ignored, and a null value is sent empty. */
    public void putParam(String key, String value) {
        if (key == null) {
            return;
        }
        params.put(key, value == null ? "" : value);
    }

    Map<String, String> getParams() {
        return params;
    }
}
