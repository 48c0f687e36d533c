/*
 * Turns ad-module report callbacks into AdParams events and hands them to the dispatcher that
 * ProviderManager supplies. It is a lazily created singleton that fetches its dispatcher once, in
 * the constructor. record, log, trace and report each check their input, build the event with
 * buildEvent and pick a dispatch method. query lets a caller pass an already built event with a
 * numeric table type instead.
 */
package com.special.commerce.stats;

import android.text.TextUtils;

import com.cmcm.ad.AdItem;
import com.cmcm.ad.interfaces.AdConstants;
import com.cmcm.ad.provider.ProviderManager;
import com.cmcm.ad.provider.api.AdDispatcher;
import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.provider.api.ReportSink;
import com.cmcm.ad.provider.params.AdParamsImpl;
import com.special.commerce.TokenLevelResolver;

public class AdEventSender implements ReportSink {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static AdEventSender INSTANCE = null;

    private AdEventSender() {
        reporter = ProviderManager.getInstance().getReporter();
    }


    public static AdEventSender getInstance() {
        if (INSTANCE == null) {
            synchronized (AdEventSender.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdEventSender();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The field initializer runs before the constructor body, so this null is replaced by the
     * ProviderManager dispatcher during construction.
     */
    private AdDispatcher reporter = null;

    @Override
    public void record(String posId, AdConstants constants, String errempty) {
        // Events whose constants opt out of reporting are dropped; record sends through
        // dispatchType6 and log through dispatchType5.
        if (constants == null || constants.isReportDisabled()) {
            //不发送数据
            return;
        }
        AdParams event = buildEvent(constants,posId,errempty);
        reporter.dispatchType6(event);
    }


    @Override
    public void log(String posId, AdConstants constants, String errempty) {
        if (constants == null || constants.isReportDisabled()) {
            //不发送数据
            return;
        }
        AdParams event = buildEvent(constants,posId,errempty);
        reporter.dispatchType5(event);
    }

    @Override
    public void trace(String posid, String item,String errempty) {
        if(TextUtils.isEmpty(posid) || TextUtils.isEmpty(item)){
            return;
        }
        // The item string is turned into an AdItem, which buildEvent then uses as the constants; a
        // null result sends nothing.
        AdItem adItem = AdItem.create(item);
        if(adItem == null){
            return;
        }
        AdParams event = buildEvent(adItem,posid,errempty);
        reporter.dispatchFallback(event);
    }

    @Override
    public void report(AdConstants constants, String posId, String extra, int adType, int reason) {
        // Unlike record and log, this does not check isReportDisabled; only null constants or an
        // empty posId stop it.
        if(constants == null || TextUtils.isEmpty(posId)){
            return;
        }
        AdParams event = buildEvent(constants,posId,extra);
        reporter.dispatchWithCode(event,adType,reason);
    }

    private AdParams buildEvent(AdConstants constants, String posId, String extra) {
        AdParams adParams = new AdParamsImpl();
        adParams.setPosId(posId);
        adParams.setSceneName(constants.getSceneName());
        adParams.setPageKey(constants.getPageKey());
        adParams.setIndex(constants.getIndex());
        adParams.setCount(constants.getCount());
        adParams.setRequestId(extra);
        adParams.setPlacement(constants.getPlacement());
        adParams.setTrackUrls(constants.getTrackUrls());
        // The page size slot carries the level that TokenLevelResolver derives from the posId, and
        // the raw posId is also kept under source_posid.
        adParams.setPageSize(getPosidSource(posId));
        adParams.putExtra("source_posid",posId);
        return adParams;
    }


    private int getPosidSource(String posId) {
        return TokenLevelResolver.resolveLevel(posId);
    }


    @Override
    public Object query(Object... args) {
        if(args == null){
            return null;
        }
        AdParams event = null;
        int tableType = 0;
        try {
            // args[0] must unbox as an int and args[1] must be an AdParams; a short array or wrong
            // types are caught and leave event null, so nothing is sent. Type 1 uses the same
            // dispatch as log and type 2 the same as record, other types send nothing, and the
            // result is always null.
            tableType = (int) args[0];
            event = (AdParams)(args[1]);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(event == null){
            return null;
        }
        switch (tableType){
            case 1:
                reporter.dispatchType5(event);
                break;
            case 2:
                reporter.dispatchType6(event);
                break;
        }
        return null;
    }
}
