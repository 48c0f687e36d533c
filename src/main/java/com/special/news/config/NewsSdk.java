/*
 * Holds the news SDK's settings in enum constants, and the static aliases instance, Config and
 * ctypeSource all point at INSTAMCE. initialize copies the default base and report URLs, builds
 * the provider URIs through ONewsProvider.initUris and sets the language. The getters then hand
 * out endpoint paths, flag keys, the content type and device strings. The flag, type and spec
 * setters each keep the passed object and a cached value, and the getters prefer the object. Each
 * enum constant carries its own copy of this state.
 */
package com.special.news.config;

import android.content.Context;
import android.content.Intent;

import com.special.news.callback.LoadSource;
import com.special.news.model.HexFormatter;
import com.special.news.model.NewsConfig;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ScenarioFlagMatcher;
import com.special.news.http.NewsService;
import com.special.news.storage.ONewsProvider;
import com.special.news.channel.AppEnvUtils;

import java.util.List;

public enum NewsSdk implements LoadSource {
    @Deprecated
    INSTAMCE,
    ConflictCommons;


    public final static NewsSdk instance = INSTAMCE;
    public final static NewsSdk Config = INSTAMCE;
    public final static LoadSource ctypeSource = INSTAMCE;
    private static String defaultBaseUrl = "https://news.example/";
    private static String reportUrl = "https://news.example/news/report";
    String activeFlags;
    int activeType;

    private List<ONewsScenario> scenarios;
    private NewsConfig newsConfig;

    private String freshPath;
    private String detailPath;
    private String recommendPath;
    private String interestPath;
    private String albumPath;
    private String videoUrlPath;
    private String cityPath;
    private String rssPath;
    private String eurocupHomePath;
    private String eurocupDetailPath;
    private String voteStatusPath;
    private String votePath;
    private String channelsPath;

    private NewsStrings strings = new NewsStrings();

    private int defaultLimit = 500;
    private boolean initialized = false;

    /**
     * Runs once for each enum constant. defaultFlags has no field initializer, so the 0x18b set
     * here stays its value until setSpec supplies a spec.
     */
    NewsSdk() {
        this.freshPath = "news/fresh?";
        this.detailPath = "news/detail?";
        this.recommendPath = "news/recommend?";
        this.interestPath = "news/interest?";
        this.albumPath = "news/album?";
        this.videoUrlPath = "video/url?";
        this.cityPath = "location/city?";
        this.rssPath = "rss/toconf?";
        this.eurocupHomePath = "news/album/eurocup_home?";
        this.eurocupDetailPath = "news/album/eurocup_detail?";
        this.voteStatusPath = "vote/status?";
        this.votePath = "vote/vote?";
        this.channelsPath = "news/channels?";
        this.activeFlags = HexFormatter.defaultFlag;
        this.activeType = 38;

        this.defaultFlags = "0x18b";
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The context argument is not read, and URIs are built from the application context that
     * getContext returns. Every call copies the static URLs again and resets the language to
     * zh_CN, so a setLanguage made earlier is overwritten.
     */
    public NewsSdk initialize(Context context) {
        currentBaseUrl = defaultBaseUrl;
        currentReportUrl = reportUrl;
        ONewsProvider.initUris(getContext());
        setLanguage("zh_CN");
        initialized = true;
        return this;
    }

    public Context getContext() {
        return AppEnvUtils.getAppContext();
    }


    ContentFlags flags = null;
    ContentType contentType = null;
    CacheFlags spec = null;

    /**
     * Caches the hex form when the flags are set. Passing null restores HexFormatter.defaultFlag.
     */
    public NewsSdk setFlags(ContentFlags value) {
        flags = value;

        if (flags != null)
            activeFlags = flags.getHexValue();
        else
            activeFlags = HexFormatter.defaultFlag;

        return this;
    }

    @Override
    public String getKey() {
        // Reads the live ContentFlags when one is set, so addType calls made after setFlags still
        // show up. Otherwise it returns the cached string.
        return flags != null ? flags.getHexValue() : activeFlags;
    }

    /**
     * Caches the type's value, and null restores the default 38.
     */
    public NewsSdk setContentType(ContentType value) {
        contentType = value;
        if (contentType != null)
            activeType = contentType.getValue();
        else
            activeType = 38;

        return this;
    }

    /**
     * Formats whatever getCount returns through ScenarioFlagMatcher.formatHex.
     */
    public String getTypeName() {
        return ScenarioFlagMatcher.formatHex(getCount());
    }

    @Override
    public int getCount() {
        return contentType != null ? contentType.getValue() : activeType;
    }

    /**
     * Unlike setFlags, a null spec keeps the previous defaultFlags and does not restore 0x18b.
     */
    public NewsSdk setSpec(CacheFlags value) {
        spec = value;
        if (spec != null) {
            defaultFlags = spec.getHexValue();
        }
        return this;
    }

    public String getFlagsHex() {
        return spec != null ? spec.getHexValue() : defaultFlags;
    }

    String defaultFlags;

    /**
     * Both stay empty until initialize copies the static URLs in.
     */
    String currentBaseUrl = "";
    String currentReportUrl = "";

    public String getCurrentBaseUrl() {
        return currentBaseUrl;
    }

    public String getCurrentReportUrl() {
        return currentReportUrl;
    }

    public String getRecommendPath() {
        return recommendPath;
    }

    public String getFreshPath() {
        return freshPath;
    }

    public String getDetailPath() {
        return detailPath;
    }

    public String getEurocupDetailPath() {
        return eurocupDetailPath;
    }

    public String getRssPath() {
        return rssPath;
    }

    public String getEurocupHomePath() {
        return eurocupHomePath;
    }

    public String getChannelsPath() {
        return channelsPath;
    }

    int counter = 0;
    int count = 0;


    String extra = "";

    public NewsStrings getStrings() {
        return strings;
    }

    public String getExtra() {
        return extra;
    }

    public NewsSdk setExtra(String value) {
        this.extra = value;
        return this;
    }


    String language = "";


    public NewsSdk setLanguage(String value) {
        this.language = value;
        return this;
    }

    public String getLanguage() {
        return language;
    }


    /**
     * Returns the value stored by setCount. getCount reports the content type instead.
     */
    public int getCount2() {
        return count;
    }


    public NewsSdk setCount(int value) {
        this.count = value;
        return this;
    }

    /**
     * Built once per enum constant, at construction, from ONewsScenario.createAll.
     */
    List<ONewsScenario> defaultScenarios = ONewsScenario.createAll();
    Intent intent = null;
    String redirectUrl = "";


    private String legacyBaseUrl;

    @Deprecated
    public String getLegacyBaseUrl() {
        return legacyBaseUrl;
    }

    ExtraParams extras = new ExtraParams();

    public NewsSdk withContext(Context applicationContext) {
        return this;
    }

    public ExtraParams getExtras() {
        return extras;
    }


    public void setScenarios(List<ONewsScenario> scenarios) {
        this.scenarios = scenarios;
    }

    /**
     * Returns null until setScenarios stores a list, with no fallback to defaultScenarios.
     */
    public List<ONewsScenario> getScenarios() {
        if (this.scenarios != null) {
            return this.scenarios;
        } else {
            return null;
        }
    }

    public List<ONewsScenario> getDefaultScenarios() {
        return defaultScenarios;
    }

    /**
     * Null until loadNewsConfig has run.
     */
    public NewsConfig getNewsConfig() {
        return newsConfig;
    }

    /**
     * Requests the config through NewsService on the calling thread and caches the result for
     * getNewsConfig. A null result replaces any earlier value.
     */
    public NewsConfig loadNewsConfig() {

        newsConfig = NewsService.getInstance().requestList();
        return newsConfig;
    }

    /**
     * Sends a fresh NewsService request on each call and does not cache the result.
     */
    public String getSessionId() {
        return NewsService.getInstance().requestText();
    }


    private int retryCount = 0;
}
