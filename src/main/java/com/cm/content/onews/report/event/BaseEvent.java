/*
 * Holds the act code that every report event shares and serialises it into each event's JSON;
 * subclasses call super.toJson() and add their own keys to the returned object. The static create
 * methods are the factory entry points: each passes its arguments straight to one concrete event
 * constructor and returns the result as BaseEvent, so callers need not know the subclasses.
 */
package com.cm.content.onews.report.event;

import com.cm.content.onews.report.JsonBodyProvider;
import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件基类
 * 所有事件类都需要继承的基类
 *
 */
public abstract class BaseEvent implements JsonBodyProvider {

    /**
     * Event type code, set once by each subclass constructor, for example "12" for AdFillEvent.
     */
    private String act;
    
    public BaseEvent(String act) {
        this.act = act;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so a null act gives an object
            // with no act key; a JSONException is caught and the object is returned as it stands.
            jsonObject.put("act", act);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Delegates to toJson, so a subclass that overrides toJson also changes this string
        // without overriding toString.
        return toJson().toString();
    }

    public static BaseEvent createServerTime(ContentRef ref, NewsItem item, ONewsScenario scen) {
        return new ServerTimeEvent(ref, item, scen);
    }

    public static BaseEvent createContentDisplay(ContentRef contentRef, NewsItem news, ONewsScenario scenario) {
        return new ContentDisplayEvent(contentRef, news, scenario);
    }
    
    /**
     * Takes a raw scenario string, unlike createDwellFromScenario, which reads the hex id from an
     * ONewsScenario.
     */
    public static BaseEvent createDwell(String scen, String time) {
        return new DwellEvent(scen, time);
    }
    
    public static BaseEvent createDwellFromScenario (ONewsScenario scen, NewsItem item, String dwellTime){
    	return new DwellEvent(scen, item, dwellTime);
    }
    
    public static BaseEvent createContentDwell(String time, ContentRef ref, NewsItem item, ONewsScenario scen) {
        return new ContentDwellEvent(time, ref, item, scen);
    }
    
    public static BaseEvent createCompleteness(String completeness, ContentRef ref, NewsItem item, ONewsScenario scen) {
        return new CompletenessEvent(completeness, ref, item, scen);
    }
    
    public static BaseEvent createShare(NewsItem item, ONewsScenario scen, String shareType, ContentRef refer) {
        return new ShareEvent(item, scen, shareType, refer);
    }
    
    public static BaseEvent createScenario (String scen) {
        return new ScenarioEvent(scen);
    }
    
    public static BaseEvent createScenarioFromScenario (ONewsScenario scen, NewsItem item) {
    	return new ScenarioEvent(scen, item);
    }
    
    public static BaseEvent createFilterReason(NewsItem item, ONewsScenario scen, ContentRef refer, List<String> removedKeywords,
            List<String> allKeywords) {
        return new FilterReasonEvent(item, scen, refer, removedKeywords, allKeywords);
    }

    public static BaseEvent createAdFill(String scenario, String adCount, String fillCount, String fillType){
        return new AdFillEvent(scenario, adCount, fillCount, fillType);
    }

    public static BaseEvent createContentLoad(NewsItem item, ONewsScenario scen, String loadingTime, ContentRef refer) {
        return new ContentLoadEvent(item, scen, loadingTime, refer);
    }

}
