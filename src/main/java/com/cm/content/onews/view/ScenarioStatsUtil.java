/*
 * Sends scenario-level dwell and scenario events. Each call posts a task to BackgroundThread2.
 * Inside the task it builds one event from the scenario's hex id, reads the upack from
 * NewsRepository's header for that scenario, adds the event as the single "data" body and sends it
 * without a scenario argument.
 */
package com.cm.content.onews.view;

import com.cm.content.onews.icon.BackgroundThread2;
import com.cm.content.onews.report.DefaultNewsRequest;
import com.cm.content.onews.report.NewsRequestBuilder;
import com.cm.content.onews.report.event.BaseEvent;
import com.special.news.channel.AppEnvUtils;
import com.special.news.model.ONewsScenario;
import com.special.news.storage.NewsRepository;

public class ScenarioStatsUtil {
    public static String version = "11";

    /**
     * The time is sent as a decimal string, so 30 becomes "30". The header lookup runs on the
     * background thread when the task executes, not when it is posted.
     */
    public static final void reportDwell(final ONewsScenario scenario, final int time) {
        BackgroundThread2.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                BaseEvent event = BaseEvent.createDwell(scenario.getHexId(), String.valueOf(time));
                String upack = NewsRepository.getInstance().queryHeader(scenario).getUpack();
                builder.putParam("upack", upack);
                builder.addBody("data", event);
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });

    }

    /**
     * The event carries only the scenario's hex id. Its upack is resolved the same way as in
     * reportDwell.
     */
    public static final void reportScenario(final ONewsScenario scenario, long time) {
        BackgroundThread2.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                BaseEvent event = BaseEvent.createScenario(scenario.getHexId());
                String upack = NewsRepository.getInstance().queryHeader(scenario).getUpack();
                builder.putParam("upack", upack);
                builder.addBody("data", event);
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }
}
