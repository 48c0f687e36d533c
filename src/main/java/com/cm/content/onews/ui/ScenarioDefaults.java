/*
 * Builds the fallback scenario list from fixed tertiary values in one static factory. A single
 * NewsConfig check decides whether one extra scenario leads the list.
 */
package com.cm.content.onews.ui;

import com.cm.content.newsplugin.news.NewsConfig;
import com.special.news.model.ONewsScenario;

import java.util.ArrayList;
import java.util.List;

/**
 * Built-in scenarios, used when neither server tags nor NewsSdk supply a list. All entries share
 * the first two bytes 1 and 11 and differ only in the third.
 */
public class ScenarioDefaults { 

    /**
     * Returns a new list on each call, so a caller can modify it without affecting later calls.
     * The list holds fourteen scenarios, plus tertiary 49 when ads are shown.
     */
    public static List<ONewsScenario> createDefaultScenarios() {
        List<ONewsScenario> scenarios = new ArrayList<ONewsScenario>();
        ONewsScenario twinkle = ONewsScenario.create((byte) 1, (byte) 11, (byte) 0);
        ONewsScenario global = ONewsScenario.create((byte) 1, (byte) 11, (byte) 2);
        ONewsScenario local = ONewsScenario.create((byte) 1, (byte) 11, (byte) 3);
        // 创建但不加入列表
        ONewsScenario.create((byte) 1, (byte) 11, (byte) 48);
        ONewsScenario.create((byte) 1, (byte) 11, (byte) 5);
        ONewsScenario recommand = ONewsScenario.create((byte) 1, (byte) 11, (byte) 8);
        ONewsScenario sports = ONewsScenario.create((byte) 1, (byte) 11, (byte) 10);
        ONewsScenario entertainment = ONewsScenario.create((byte) 1, (byte) 11, (byte) 6);
        ONewsScenario stemntech = ONewsScenario.create((byte) 1, (byte) 11, (byte) 7);
        ONewsScenario entertainment_headline = ONewsScenario.create((byte) 1, (byte) 11, (byte) 12);
        ONewsScenario finance = ONewsScenario.create((byte) 1, (byte) 11, (byte) 4);
        ONewsScenario car = ONewsScenario.create((byte) 1, (byte) 11, (byte) 9);
        ONewsScenario travel = ONewsScenario.create((byte) 1, (byte) 11, (byte) 26);
        ONewsScenario duanzi = ONewsScenario.create((byte) 1, (byte) 11, (byte) 15);
        ONewsScenario social = ONewsScenario.create((byte) 1, (byte) 11, (byte) 18);
        ONewsScenario mm = ONewsScenario.create((byte) 1, (byte) 11, (byte) 16);
        // 创建但不加入列表
        ONewsScenario.create((byte) 1, (byte) 11, (byte) 22);
        
        ONewsScenario aite = ONewsScenario.create((byte) 1, (byte) 11, (byte) 49);
        
        // This entry is added before the rest, so when present it sits at index 0 and every other
        // entry shifts one place.
        if(NewsConfig.isNewsAdShown()){
            scenarios.add(aite);
        }
        // Insertion order, not creation order, fixes each entry's position. When the adapter falls
        // back to this list, these positions become page positions.
        scenarios.add(twinkle);
        scenarios.add(global);
        scenarios.add(local);
        NewsConfig.isNewsPluginEnabled();
        scenarios.add(recommand);
        scenarios.add(sports);
        scenarios.add(entertainment);
        scenarios.add(stemntech);
        scenarios.add(entertainment_headline);
        scenarios.add(finance);
        scenarios.add(car);
        scenarios.add(travel);
        scenarios.add(duanzi);
        scenarios.add(social);
        scenarios.add(mm);
        return scenarios;
    }
}
