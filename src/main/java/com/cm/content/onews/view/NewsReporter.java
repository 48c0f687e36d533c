/*
 * Sends news analytics reports. Each report builds a NewsRequestBuilder over DefaultNewsRequest,
 * sets the "upack" parameter, adds one "data" body per BaseEvent and sends the request. The upack
 * comes from the caller, from NewsRepository's header for the given scenario, or from the header
 * of the default scenario made from the scenario's tertiary value. Most public methods post their
 * work to ReportThread. reportServerTime, reportDisplayWithFallback, reportContentDwellWithRef,
 * reportCompleteness, reportCompletenessWithHeader and reportCompletenessWithRef instead do the
 * repository lookup and the send on the caller's thread.
 */
package com.cm.content.onews.view;

import com.cm.content.onews.icon.ReportThread;
import com.cm.content.onews.report.DefaultNewsRequest;
import com.cm.content.onews.report.NewsRequestBuilder;
import com.cm.content.onews.report.event.BaseEvent;
import com.cm.content.onews.report.event.ContentRef;
import com.special.news.channel.AppEnvUtils;
import com.special.news.model.ONewsScenario;
import com.special.news.storage.NewsRepository;

import java.util.ArrayList;
import java.util.List;

public class NewsReporter {

    public static String version = "11";
    
    /**
     * Impressed items become server-time events sent with send, and clicked items become
     * content-display events sent with sendAndUpdate. A null or empty list posts nothing for that
     * half. The click task is delayed 300 ms, while the impression task is posted without delay.
     * Both upacks are read from the scenario's own header when the task runs, and no ContentRef is
     * attached.
     */
    public static final void reportItems(final ONewsScenario scenario, final List<NewsItem> impressedItems, final List<NewsItem> clickedItems) {
        if (null != impressedItems && !impressedItems.isEmpty()) {
            ReportThread.postTask(new Runnable() {
                @Override
                public void run() {
                    sendItems(scenario, impressedItems);
                }
            });
        }
        if (null != clickedItems && !clickedItems.isEmpty()) {
            ReportThread.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    sendItemsAndUpdate(scenario, clickedItems);
                }
            }, 300L);
        }
    }

    /**
     * Same split as reportItems, but each event carries a ContentRef built from ref. The upack
     * comes from the header of the default scenario for scenario.getTertiary() rather than from
     * the scenario itself.
     */
    public static final void reportItemsWithRef(final ONewsScenario scenario, final List<NewsItem> impressedItems, final List<NewsItem> clickedItems, final String ref) {
        if (null != impressedItems && !impressedItems.isEmpty()) {
            ReportThread.postTask(new Runnable() {
                @Override
                public void run() {
                    sendItemsWithRef(scenario, impressedItems, ref);
                }
            });
        }
        if (null != clickedItems && !clickedItems.isEmpty()) {
            ReportThread.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    sendItemsAndUpdateWithRef(scenario, clickedItems, ref);
                }
            }, 300L);
        }
    }

    /**
     * Same split as reportItemsWithRef, but the caller's upack is used as is and no repository
     * lookup happens.
     */
    public static final void reportItemsWithRefAndHeader(final ONewsScenario scenario, final List<NewsItem> impressedItems,
                                                         final List<NewsItem> clickedItems, final String ref, final String upack) {
        if (null != impressedItems && !impressedItems.isEmpty()) {
            ReportThread.postTask(new Runnable() {
                @Override
                public void run() {
                    sendItemsWithRefAndHeader(scenario, impressedItems, ref, upack);
                }
            });
        }
        if (null != clickedItems && !clickedItems.isEmpty()) {
            ReportThread.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    sendItemsAndUpdateWithRefAndHeader(scenario, clickedItems, ref, upack);
                }
            }, 300L);
        }
    }

    /**
     * The header lookup runs inside the posted task, so it reads the repository state at send
     * time, not at report time.
     */
    private static final void sendItems(ONewsScenario scenario, List<NewsItem> items) {
        sendNewsItems(scenario, items, null, NewsRepository.getInstance().queryHeader(scenario).getUpack());
    }

    private static final void sendItemsWithRef(ONewsScenario scenario, List<NewsItem> items, String ref) {
        sendNewsItems(scenario, items, ContentRef.createContentRef(ref),
                NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
    }

    private static final void sendItemsWithRefAndHeader(ONewsScenario scenario, List<NewsItem> items, String ref, String upack) {
        sendNewsItems(scenario, items, ContentRef.createContentRef(ref), upack);
    }

    /**
     * Uses one request for the whole batch. Each item adds one "data" body built with the item's
     * own scenario and appends its content id in the same order. The batch-level scenario is
     * passed only to send, with the id list. For example, items A and B give two bodies and the
     * ids [A, B].
     */
    private static final void sendNewsItems(ONewsScenario scenario, List<NewsItem> items, ContentRef contentRef, String upack) {
        NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
        builder.putParam("upack", upack);
        List<String> contentIds = new ArrayList<>();
        for (NewsItem newsItem : items) {
            builder.addBody("data", BaseEvent.createServerTime(contentRef, newsItem.getNewsItem(), newsItem.getScenario()));
            contentIds.add(newsItem.getNewsItem().getContentId());
        }
        builder.send(AppEnvUtils.getAppContext(), scenario, contentIds);
    }

    /**
     * Click counterpart of sendItems; the upack is looked up on the report thread from the
     * scenario's own header.
     */
    private static final void sendItemsAndUpdate(ONewsScenario scenario, List<NewsItem> items) {
        sendNewsItemsAndUpdate(scenario, items, null, NewsRepository.getInstance().queryHeader(scenario).getUpack());
    }

    /**
     * The upack comes from the default scenario's header for the tertiary value, while the
     * ContentRef comes from ref.
     */
    private static final void sendItemsAndUpdateWithRef(ONewsScenario scenario, List<NewsItem> items, String ref) {
        sendNewsItemsAndUpdate(scenario, items, ContentRef.createContentRef(ref),
                NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
    }

    private static final void sendItemsAndUpdateWithRefAndHeader(ONewsScenario scenario, List<NewsItem> items, String ref, String upack) {
        sendNewsItemsAndUpdate(scenario, items, ContentRef.createContentRef(ref), upack);
    }

    /**
     * Mirrors sendNewsItems, except that it builds content-display events and finishes with
     * sendAndUpdate instead of send, again passing the batch scenario and the collected content
     * ids.
     */
    private static final void sendNewsItemsAndUpdate(ONewsScenario scenario, List<NewsItem> items, ContentRef contentRef, String upack) {
        NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
        builder.putParam("upack", upack);
        List<String> contentIds = new ArrayList<>();
        for (NewsItem newsItem : items) {
            builder.addBody("data", BaseEvent.createContentDisplay(contentRef, newsItem.getNewsItem(), newsItem.getScenario()));
            contentIds.add(newsItem.getNewsItem().getContentId());
        }
        builder.sendAndUpdate(AppEnvUtils.getAppContext(), scenario, contentIds);
    }

    /**
     * Sends one dwell event for a single item. The time is turned into a decimal string (45
     * becomes "45"), and the upack comes from the scenario's own header on the report thread.
     */
    public static final void reportDwellFromScenario(final ONewsScenario scenario, final com.special.news.model.NewsItem newsItem, final int time){
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                BaseEvent event = BaseEvent.createDwellFromScenario(scenario, newsItem, String.valueOf(time));
                String upack = NewsRepository.getInstance().queryHeader(scenario).getUpack();
                builder.putParam("upack", upack);
                builder.addBody("data", event);
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }

    /**
     * Single-item scenario event. Its upack is resolved like reportDwellFromScenario's, and it is
     * sent without a scenario argument.
     */
    public static final void reportScenarioFromScenario(final ONewsScenario scenario,final com.special.news.model.NewsItem newsItem){
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                BaseEvent event = BaseEvent.createScenarioFromScenario(scenario, newsItem);
                String upack = NewsRepository.getInstance().queryHeader(scenario).getUpack();
                builder.putParam("upack", upack);
                builder.addBody("data", event);
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }

    /**
     * Runs both reports in one posted task, server-time first and then content-display. They share
     * the same upack and ref. Either list may be null or empty, because each helper returns early
     * in that case.
     */
    public static void reportNewsBatch(final ONewsScenario scenario, final List<com.special.news.model.NewsItem> serverTimeList,
                                       final List<com.special.news.model.NewsItem> displayedList, final String upack, final String ref) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                reportServerTime(scenario, serverTimeList, upack, ref);
                reportContentDisplay(scenario, displayedList, upack, ref);
            }
        });

    }

    /**
     * Runs on the caller's thread. Every event is tagged with
     * ONewsScenario.createWithType(scenario.getTertiary()) instead of the given scenario, and a
     * single ContentRef built from ref is shared by all items.
     */
    public static void reportServerTime(ONewsScenario scenario, List<com.special.news.model.NewsItem> newsItems, String upack, String ref) {
        if (null == newsItems || newsItems.isEmpty()) {
            return;
        }
        NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
        builder.putParam("upack", upack);
        ContentRef contentRef = ContentRef.createContentRef(ref);
        for (com.special.news.model.NewsItem newsItem : newsItems) {
            builder.addBody("data",
                    BaseEvent.createServerTime(contentRef, newsItem, ONewsScenario.createWithType(scenario.getTertiary())));
        }
        builder.sendWithoutScenario(AppEnvUtils.getAppContext());
    }

    /**
     * The header parameter is what goes out as the upack. Events use the same tertiary-typed
     * scenario as reportServerTime.
     */
    private static void reportContentDisplay(ONewsScenario scenario, List<com.special.news.model.NewsItem> clickedItems, String header, String ref) {
        if (null == clickedItems || clickedItems.isEmpty()) {
            return;
        }
        NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
        builder.putParam("upack", header);
        ContentRef contentRef = ContentRef.createContentRef(ref);
        for (com.special.news.model.NewsItem newsItem : clickedItems) {
            builder.addBody("data",
                    BaseEvent.createContentDisplay(contentRef, newsItem, ONewsScenario.createWithType(scenario.getTertiary())));
        }
        builder.sendWithoutScenario(AppEnvUtils.getAppContext());
    }

    /**
     * Synchronous single-item display report, with no ContentRef and the fallback scenario.
     */
    public static void reportDisplayWithFallback(String header, com.special.news.model.NewsItem newsItem) {
        NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
        builder.putParam("upack", header);
        builder.addBody("data", BaseEvent.createContentDisplay(null, newsItem, ONewsScenario.createFallback()));
        builder.sendWithoutScenario(AppEnvUtils.getAppContext());
    }

    /**
     * Posted dwell report, with no ContentRef and the upack taken from the scenario's own header.
     */
    public static final void reportContentDwell(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario, final int time) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                sendContentDwell(NewsRepository.getInstance().queryHeader(scenario).getUpack(), time, null, newsItem, scenario);
            }
        });
    }

    /**
     * Runs on the caller's thread with the caller's upack. The event scenario is narrowed to
     * ONewsScenario.createWithType of the tertiary value.
     */
    public static final void reportContentDwellWithRef(com.special.news.model.NewsItem newsItem, ONewsScenario scenario,
                                                       int time, String ref, String upack) {
        sendContentDwell(upack, time, ContentRef.createContentRef(ref), newsItem, ONewsScenario.createWithType(scenario.getTertiary()));
    }

    /**
     * Posted dwell report with the caller's upack and the fallback scenario.
     */
    public static final void reportContentDwellFallback(final com.special.news.model.NewsItem newsItem, final int time, final String upack) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                sendContentDwell(upack, time, null, newsItem, ONewsScenario.createFallback());
            }
        });
    }

    /**
     * The upack comes from the default scenario's header, but the event keeps the original
     * scenario. Both lookup and ContentRef creation happen inside the task.
     */
    public static void reportContentDwellWithDefaultHeader(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario,
                                                           final int time, final String ref) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                String header = NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack();
                ContentRef contentRef = ContentRef.createContentRef(ref);
                sendContentDwell(header, time, contentRef, newsItem, scenario);
            }
        });
    }

    /**
     * Common dwell sender: one builder, one "data" body and sendWithoutScenario. The time is
     * converted with String.valueOf, so 1500 becomes "1500".
     */
    private static void sendContentDwell(String upack, int time, ContentRef contentRef, com.special.news.model.NewsItem newsItem, ONewsScenario scenario) {
        NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
        builder.putParam("upack", upack);
        builder.addBody("data", BaseEvent.createContentDwell(String.valueOf(time), contentRef, newsItem, scenario));
        builder.sendWithoutScenario(AppEnvUtils.getAppContext());
    }

    /**
     * Synchronous: the repository header lookup and the send both happen on the caller's thread,
     * with no ContentRef.
     */
    public static final void reportCompleteness(ONewsScenario scenario, com.special.news.model.NewsItem newsItem, int time) {
        sendCompleteness(time, NewsRepository.getInstance().queryHeader(scenario).getUpack(), null, newsItem, scenario);
    }

    /**
     * Synchronous completeness report with the caller's upack and the fallback scenario.
     */
    public static final void reportCompletenessWithHeader(com.special.news.model.NewsItem newsItem, int time, String upack) {
        sendCompleteness(time, upack, null, newsItem, ONewsScenario.createFallback());
    }

    /**
     * Synchronous; the event scenario is ONewsScenario.createWithType of the tertiary value, and
     * the ContentRef comes from ref.
     */
    public static void reportCompletenessWithRef(ONewsScenario scenario, com.special.news.model.NewsItem newsItem, int time, String ref, String upack) {
        sendCompleteness(time, upack, ContentRef.createContentRef(ref), newsItem, ONewsScenario.createWithType(scenario.getTertiary()));
    }

    /**
     * Posted variant: the upack comes from the default scenario's header, while the event keeps
     * the original scenario.
     */
    public static void reportCompletenessWithDefault(final ONewsScenario scenario, final com.special.news.model.NewsItem newsItem, final int time, final String ref) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                String header = NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack();
                ContentRef contentRef = ContentRef.createContentRef(ref);
                sendCompleteness(time, header, contentRef, newsItem, scenario);
            }
        });
    }

    /**
     * Same shape as sendContentDwell but builds a completeness event. The time is converted with
     * String.valueOf.
     */
    private static void sendCompleteness(int time, String upack, ContentRef contentRef, com.special.news.model.NewsItem newsItem, ONewsScenario scenario) {
        NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
        builder.putParam("upack", upack);
        builder.addBody("data", BaseEvent.createCompleteness(String.valueOf(time), contentRef, newsItem, scenario));
        builder.sendWithoutScenario(AppEnvUtils.getAppContext());
    }

    /**
     * 分享
     */
    public static void reportShareWithType(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario,
                                           final String upack, final String type) {
        // The event is tagged with ONewsScenario.createFallback() and has no ContentRef. The
        // caller's upack is sent unchanged, and type may be null, as reportShare passes.
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                builder.putParam("upack", upack);
                builder.addBody("data", BaseEvent.createShare(newsItem, ONewsScenario.createFallback(), type, null));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }

    /**
     * Share report with a null type.
     */
    public static void reportShare(com.special.news.model.NewsItem newsItem, ONewsScenario scenario, String upack) {
        reportShareWithType(newsItem, scenario, upack, null);
    }

    /**
     * The event uses scenario.toLive() and a ContentRef built from ref inside the task. The caller
     * supplies the upack.
     */
    public static void reportShareWithRefAndType(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario,
                                                 final String ref, final String upack, final String type) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                ContentRef contentRef = ContentRef.createContentRef(ref);
                builder.putParam("upack", upack);
                builder.addBody("data", BaseEvent.createShare(newsItem, scenario.toLive(), type, contentRef));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }


    /**
     * reportShareWithRefAndType with a null type.
     */
    public static void reportShareWithRef(com.special.news.model.NewsItem newsItem, ONewsScenario scenario, String ref, String upack) {
        reportShareWithRefAndType(newsItem, scenario, ref, upack, null);
    }

    /**
     * The event uses scenario.toNextScenario(). The upack is looked up from the default scenario's
     * header for the tertiary value, not supplied by the caller.
     */
    public static void reportShareToNextWithRefAndType(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario,
                                                       final String ref, final String type) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                ContentRef contentRef = ContentRef.createContentRef(ref);
                builder.putParam("upack", NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
                builder.addBody("data", BaseEvent.createShare(newsItem, scenario.toNextScenario(), type, contentRef));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }

    /**
     * reportShareToNextWithRefAndType with a null type.
     */
    public static void reportShareToNext(com.special.news.model.NewsItem newsItem, ONewsScenario scenario, String ref) {
        reportShareToNextWithRefAndType(newsItem, scenario, ref, null);
    }

    /**
     * 默认分享
     */
    public static void reportShareDefaultWithType(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario,
                                                  final String type) {
        // The upack comes from the default scenario's header, while the event keeps the original
        // scenario and has no ContentRef.
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                builder.putParam("upack", NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
                builder.addBody("data", BaseEvent.createShare(newsItem, scenario, type, null));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }

    /**
     * reportShareDefaultWithType with a null type.
     */
    public static void reportShareDefault(com.special.news.model.NewsItem newsItem, ONewsScenario scenario) {
        reportShareDefaultWithType(newsItem, scenario, null);
    }

    /**
     * 上报负反馈选中的原因
     */
    public static void reportFilterReason(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario, final List<String> filterReasons, final List<String> tagList) {
        // Both lists are passed unchanged into the event, with a null third argument to
        // createFilterReason. The upack comes from the default scenario's header on the report
        // thread.
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                builder.putParam("upack", NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
                builder.addBody("data", BaseEvent.createFilterReason(newsItem, scenario, null, filterReasons, tagList));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }

    /**
     * 上报广告填充
     */
    public static void reportAdFill(final ONewsScenario scenario, final String adId, final String adPlace, final String adSource) {
        // No news item is involved: the event identifies the scenario only by its hex id, plus the
        // ad id, place and source strings.
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                builder.putParam("upack", NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
                builder.addBody("data", BaseEvent.createAdFill(scenario.getHexId(), adId, adPlace, adSource));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }

    /**
     * 上报内容加载
     */
    public static void reportContentLoad(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario, final String refer) {
        // The refer string goes into the event, and the ContentRef argument is null.
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                builder.putParam("upack", NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
                builder.addBody("data", BaseEvent.createContentLoad(newsItem, scenario, refer, null));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });
    }


    /**
     * Same as reportContentLoad, except that ref is turned into a ContentRef while refer is still
     * passed as its own argument.
     */
    public static void reportContentLoadWithRef(final com.special.news.model.NewsItem newsItem, final ONewsScenario scenario, final String ref, final String refer) {
        ReportThread.postTask(new Runnable() {
            @Override
            public void run() {
                NewsRequestBuilder builder = new NewsRequestBuilder(DefaultNewsRequest.getInstance());
                ContentRef contentRef = ContentRef.createContentRef(ref);
                builder.putParam("upack", NewsRepository.getInstance().queryHeader(ONewsScenario.createDefault(scenario.getTertiary())).getUpack());
                builder.addBody("data", BaseEvent.createContentLoad(newsItem, scenario, refer, contentRef));
                builder.sendWithoutScenario(AppEnvUtils.getAppContext());
            }
        });

    }
}
