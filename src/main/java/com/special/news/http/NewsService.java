/*
 * Fetches news lists, details, the RSS config and channel text from the news API. Each method
 * builds a NewsParams for its endpoint, creates a GET request through RequestFactory, and reads
 * the body only when the status is 200. The JSON is then parsed into a response model.
 * executeRequest also reports start, error and message events to an optional LoadCallback.
 * Failures are caught and printed, so callers always get a model back, which may be unparsed.
 */
package com.special.news.http;

import android.text.TextUtils;

import com.cm.content.onews.logging.Logger2;
import com.special.news.base.LoadRequest;
import com.special.news.callback.LoadCallback;
import com.special.news.config.NewsSdk;
import com.special.news.config.TimedRequest;
import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsConfig;
import com.special.news.model.NewsResponse;
import com.special.news.model.ResponseParser;
import com.special.news.model.TimestampResponse;

public class NewsService {

    private NewsService() {
    }

    private static NewsService instance;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static NewsService getInstance() {
        if (NewsService.instance == null) {
            synchronized (NewsService.class) {
                if (NewsService.instance == null) {
                    NewsService.instance = new NewsService();
                }
            }
        }
        return NewsService.instance;
    }

    /**
     * Null as initialized, so requestNews runs executeRequest with no callback.
     */
    private LoadCallback callback = null;

    public NewsResponse requestNews(ONewsScenario scenario, NewsParams params) {
        return requestNewsInternal(scenario, params, false);
    }

    /**
     * The boolean result of executeRequest is dropped; on failure the returned response has not
     * been parsed.
     */
    public NewsResponse requestNewsInternal(ONewsScenario scenario, NewsParams params,
                                         boolean keepRaw) {
        NewsResponse response = new NewsResponse();
        response.setParseDetails(keepRaw);
        response.setScenario(scenario);
        executeRequest(scenario, params, response, callback);
        return response;
    }

    /**
     * Returns true only after a 200 response whose body was handed to the parser. onStart and
     * onMessage exceptions are caught and printed, but onError exceptions propagate. On a non-200
     * status, onError receives a null exception and the status. If an exception occurs before the
     * status is read, retCode stays -1.
     */
    public static boolean executeRequest(final ONewsScenario scenario, final NewsParams params,
                                         final ResponseParser parser, final LoadCallback callBack) {
        if (callBack != null) {
            try {
                callBack.onStart(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isFailed = false;
        int retCode = -1;
        String jsonStr = null;
        Exception exception=null;

        try {
            if (Logger2.debugEnabled) {
                Logger2.logNewsLoaderAt("[httpGetRequest start]", 2);
            }
            HttpRequest request = RequestFactory.createRequest(params.build());
            if (Logger2.debugEnabled) {
                Logger2.logNewsLoaderAt("[httpGetRequest end]", 2);
            }

            retCode = request.code();
            if (Logger2.debugEnabled) {
                Logger2.logNewsLoaderAt("[httpGetRequest retCode==" + retCode, 2);
            }

            if (retCode == 200) {
                jsonStr = request.body();
                if (Logger2.debugEnabled) {
                    Logger2.logNewsLoaderAt("[httpGetRequest json ok", 2);
                }
            } else {
                isFailed = true;
            }
        } catch (Exception exp) {
            isFailed = true;
            exception = exp;
            if (Logger2.debugEnabled) {
                Logger2.logNewsLoaderAt("[httpGetRequest end==>failed]"
                        + exp.getMessage(), 2);
            }
        }

        if (isFailed) {
            if (null != callBack) {
                callBack.onError(params, exception, retCode);
                if (Logger2.debugEnabled) {
                    Logger2.logNewsLoaderAt("[httpGetRequest end==>failed call back]", 2);
                }
            }
            return false;
        }
        if (null != callBack) {
            try {
                callBack.onMessage(params, jsonStr);
                if (Logger2.debugEnabled) {
                    Logger2.logNewsLoaderAt("[httpGetRequest end==>ok call back]", 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when onMessage threw, because that exception was already caught above.
        parser.parse(jsonStr);
        return true;
    }


    public NewsResponse requestDetail(String cid, ONewsScenario scenario) {
        return requestDetailInternal(cid, scenario, false);
    }

    /**
     * On a non-200 status, parse is still called with null. The request is logged only when it
     * succeeded.
     */
    public NewsResponse requestDetailInternal(String cid, ONewsScenario scenario, boolean keepRaw) {
        NewsParams params = NewsParams.createBasic();
        params.setScenario(scenario.getHexId());
        params.setCtype(scenario.resolveSdkName(NewsSdk.ctypeSource));
        params.setContentId(cid);

        NewsResponse response = new NewsResponse();
        response.setScenario(scenario);
        response.setKeepRaw(keepRaw);

        new TimedRequest("requestNewsDetail").withCurrentTime();

        boolean isFailed = false;
        try {
            HttpRequest request = RequestFactory.createRequest(params.build());
            String jsonStr = null;
            if (request.code() == 200) {
                jsonStr = request.body();
            } else {
                isFailed = true;
            }
            response.parse(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
        }

        if (!isFailed && Logger2.debugEnabled) {
            Logger2.logNewsDetail("[Request] " + params.build());
        }

        return response;
    }

    public NewsResponse requestNewsDetail(LoadRequest req, boolean keepRaw) {
        ONewsScenario scenario = req.getScenario();
        // Joins the content keys with commas, so keys a and b are sent as "a,b".
        String docIds = TextUtils.join(",", req.getKeys());

        NewsParams params;
        // A forced refresh uses the detail path with detail_type set to the channel, and it also
        // keeps the raw JSON and parses details.
        if (req.isForceRefresh()) {
            params = NewsParams.createDetail();
            params.setDetailType(req.getChannel());
        } else {
            params = NewsParams.createBasic();
        }

        params.setScenario(scenario.getHexId());
        params.setCtype(scenario.resolveSdkName(NewsSdk.ctypeSource));
        params.setContentId(docIds);

        NewsResponse response = new NewsResponse();
        response.setScenario(scenario);
        response.setKeepRaw(keepRaw);

        new TimedRequest("requestNewsDetail").withCurrentTime();

        boolean isFailed = false;
        String jsonStr = null;
        try {
            HttpRequest request = RequestFactory.createRequest(params.build());
            if (request.code() == 200) {
                jsonStr = request.body();
            } else {
                isFailed = true;
            }
            response.setParseDetails(req.isForceRefresh());
            if (req.isForceRefresh()) {
                response.setRawResponse(jsonStr);
            }
            response.parse(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
        }

        if (!isFailed && Logger2.debugEnabled) {
            Logger2.logNewsDetail("[Request] " + params.build());
        }

        return response;
    }

    /**
     * Also catches Throwable, so even errors leave the caller with a NewsConfig, which is parsed
     * with null on a non-200 status.
     */
    public NewsConfig requestList() {
        NewsParams params = NewsParams.createRss();

        NewsConfig config = new NewsConfig();

        try {
            HttpRequest request = RequestFactory.createRequest(params.build());
            String jsonStr = null;
            if (request.code() == 200) {
                jsonStr = request.body();
            }
            config.parse(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return config;
    }


    /**
     * Returns whatever the TimestampResponse holds after parsing. If the request threw, parse was
     * never reached.
     */
    public String requestText() {
        NewsParams params = NewsParams.createChannels();
        TimestampResponse response = new TimestampResponse();

        try {
            HttpRequest request = RequestFactory.createRequest(params.build());
            String jsonStr = null;

            if (request.code() == 200) {
                jsonStr = request.body();
            }
            response.parse(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return response.getData();
    }
}
