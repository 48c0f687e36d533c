/*
 * Runs reporting, read-marking and night-mode work off the caller's thread. The static helpers
 * pack their arguments into an explicit Intent for this IntentService and start it. IntentService
 * calls onHandleIntent for one intent at a time on its worker thread, and onHandleIntent routes
 * each intent by action to a private handler. Both sides share the extra keys below, so a helper
 * and its handler must use the same constant. Completeness intents end in a NewsReporter call.
 * Read intents update NewsReadStore and post NewsReadEvent. Mode intents set ThemeHelper's night
 * mode and post NightModeChangedEvent.
 */
package com.cm.content.onews.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.theme.ThemeHelper;
import com.cm.content.onews.view.NewsReporter;
import com.special.news.channel.AppEnvUtils;
import com.special.news.event.NewsReadEvent;
import com.special.news.event.NightModeChangedEvent;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.storage.NewsReadStore;

public class LocalServiceSdk extends IntentService {

    public LocalServiceSdk() {
        // The name labels the worker thread that IntentService creates.
        super("ONewsSdkSvc");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // 上报百分比
        if (ACTION_REPORT_DETAIL_PERCENT.equals(action)) {
            reportDetailPercent(intent);
        } else if (ACTION_MODE_CHANGED_EVENT.equalsIgnoreCase(action)) {
            handleModeChanged(intent);
        } else if (ACTION_UPDATE_ONEWS_READ.equalsIgnoreCase(action)) {
            handleNewsRead(intent);
        }
    }

    private void handleNewsRead(Intent intent) {
        Logger2.logLocalService("onHandle_ACTION_NEWS_STATUS");
        if (intent == null) {
            return;
        }
        Logger2.logLocalService("onHandle_ACTION_NEWS_STATUS here");
        // The scenario is read as a Parcelable and cast. A missing extra gives null, and markRead
        // and the event receive that null as is.
        Parcelable parcelable = intent.getParcelableExtra(EXTRA_SCENE_ID);
        String contentid = intent.getStringExtra(EXTRA_CONTENT_ID);
        NewsReadStore.getInstance().markRead((ONewsScenario) parcelable, contentid);
        // Open feeds mark the item read too (NewsListFragment2.onNewsReadEvent).
        new NewsReadEvent((ONewsScenario) parcelable, contentid).post();
    }

    public static void putScenario(Intent intent, ONewsScenario scenario) {
        // Writes the scenario as a Parcelable under the key that handleNewsRead and
        // reportDetailPercent read.
        intent.putExtra(EXTRA_SCENE_ID, scenario);
    }

    /**
     * Does nothing for a null context; otherwise every argument goes in as an extra. The handler
     * drops the report if from or percent is -1, or if the news item or the scenario is null.
     */
    public static void sendDetailPercent(Context context, NewsItem newsItem, ONewsScenario scenario,
                                         int from, int percent, String from_pack, int share_times,
                                         int stayTime, String relContentId, String relfrompack) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, LocalServiceSdk.class);
        intent.setAction(ACTION_REPORT_DETAIL_PERCENT);
        intent.putExtra(EXTRA_SCENE_ID, scenario);
        intent.putExtra(EXTRA_DETAIL_FROM, from);
        intent.putExtra(EXTRA_DETAIL_PERCENT, percent);
        intent.putExtra(EXTRA_NEWS, newsItem);
        intent.putExtra(EXTRA_UPACK, from_pack);
        intent.putExtra(EXTRA_DETAIL_SHARE_TIMES, share_times);
        intent.putExtra(EXTRA_DETAIL_TIME, stayTime);
        intent.putExtra(KEY_REL_CONTENTID, relContentId);
        intent.putExtra(KEY_REL_UPACK, relfrompack);
        context.startService(intent);
    }

    /**
     * Queues a read mark for the content id and scenario; a null context returns without starting
     * anything.
     */
    public static void sendNewsRead(Context context, String id, ONewsScenario scenario) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, LocalServiceSdk.class);
        intent.setAction(ACTION_UPDATE_ONEWS_READ);
        intent.putExtra(EXTRA_CONTENT_ID, id);
        putScenario(intent, scenario);
        context.startService(intent);
    }

    /**
     * 上报百分比
     */
    private void reportDetailPercent(Intent intent) {
        try {
            int detailTime = intent.getIntExtra(EXTRA_DETAIL_TIME, -1);
            int detailShare = intent.getIntExtra(EXTRA_DETAIL_SHARE_TIMES, 0);
            byte from_type = intent.getByteExtra(EXTRA_CATETORY, (byte) 0);
            // For from and percent, the -1 default marks a missing extra, and the check below
            // rejects it.
            int detailFrom = intent.getIntExtra(EXTRA_DETAIL_FROM, -1);
            int detailPercent = intent.getIntExtra(EXTRA_DETAIL_PERCENT, -1);
            String upack = intent.getStringExtra(EXTRA_UPACK);
            NewsItem newsItem = (NewsItem) intent.getSerializableExtra(EXTRA_NEWS);
            String relContentId = intent.getStringExtra(KEY_REL_CONTENTID);
            String relfrompack = intent.getStringExtra(KEY_REL_UPACK);
            ONewsScenario scenario = (ONewsScenario) intent.getParcelableExtra(EXTRA_SCENE_ID);
            if (detailFrom == -1 || detailPercent == -1 || newsItem == null || scenario == null) {
                return;
            } else if (detailFrom == 4) {
                NewsReporter.reportCompletenessWithHeader(newsItem, detailPercent, upack);
                return;
            } else {
                // Related ids take priority over from == 56. For example, from 56 with
                // relContentId "a" and relfrompack "p" reports with ref; with relfrompack empty it
                // falls to the default report, still passing "a".
                if (!TextUtils.isEmpty(relContentId) && !TextUtils.isEmpty(relfrompack)) {
                    NewsReporter.reportCompletenessWithRef(scenario, newsItem, detailPercent,
                            relContentId, relfrompack);
                } else if (detailFrom == 56) {
                    NewsReporter.reportCompletenessWithDefault(scenario, newsItem,
                            detailPercent, relContentId);
                } else {
                    NewsReporter.reportCompleteness(scenario, newsItem, detailPercent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String ACTION_REPORT_DETAIL_PERCENT = "com.cmcm.newsplugin.ACTION_REPORT_DETAIL_PERCENT";
    private static final String ACTION_UPDATE_ONEWS_READ = "com.cmcm.newsplugin.ACTION_UPDATE_ONEWS_READ";
    private static final String EXTRA_SCENE_ID = ":scenario";
    private static final String EXTRA_CONTENT_ID = ":contentid";
    private static final String EXTRA_DETAIL_FROM = ":detail_from";
    private static final String EXTRA_DETAIL_PERCENT = ":detail_percent";
    private static final String EXTRA_NEWS = ":news";
    private static final String EXTRA_UPACK = ":upack";
    private static final String EXTRA_DETAIL_SHARE_TIMES = ":detail_share";
    private static final String EXTRA_DETAIL_TIME = ":detail_time";
    private static final String EXTRA_CATETORY = ":catetory";

    private static final String KEY_REL_CONTENTID = ":related_contentid";
    private static final String KEY_REL_UPACK = ":related_upack";

    private static final String ACTION_MODE_CHANGED_EVENT = "action_mode_changed_event";
    private static final String ACTION_MODE_CHANGED_EVENT_KEY = "action_mode_changed_event_key";

    private void handleModeChanged(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as false.
        final boolean mode = intent.getBooleanExtra(ACTION_MODE_CHANGED_EVENT_KEY, false);
        // ThemeHelper is updated before the event is posted, so listeners that read it see the new
        // mode.
        ThemeHelper.setNightMode(mode);
        NightModeChangedEvent event = new NightModeChangedEvent();
        event.setNightMode(mode);
        event.post();
    }

    /**
     * Uses the application context from AppEnvUtils, so no caller context is needed. Any exception
     * from starting the service, such as the IllegalStateException that Android 8 and later throw
     * for background starts, is printed, and the change is not delivered.
     */
    public static void sendModeChanged(boolean mode) {
        Intent data = new Intent();
        data.setAction(ACTION_MODE_CHANGED_EVENT);
        data.putExtra(ACTION_MODE_CHANGED_EVENT_KEY, mode);
        try {
            data.setClass(AppEnvUtils.getAppContext(), LocalServiceSdk.class);
            AppEnvUtils.getAppContext().startService(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
