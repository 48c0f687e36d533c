/*
 * Builds query parameter sets for the news API, filled from the NewsSdk.INSTAMCE singleton. The
 * constructor sets the base URL and the common fields: pid, app key, product, channel, vendor,
 * type, locale, platform, an optional uuid and language, then merges the SDK extras last. Static
 * create methods pick the endpoint path for each kind of request. Callers add request-specific
 * fields through the setters and then call build() to get the URL.
 */
package com.special.news.http;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.special.news.config.NewsSdk;

import java.util.Locale;

public class NewsParams extends ParamsBase {
    public static String apiVersion = "11";
    public static int pageSize = 10;

    public NewsParams() {
        baseUrl = NewsSdk.INSTAMCE.getCurrentBaseUrl();

        Context ctx = NewsSdk.INSTAMCE.getContext();
        setPid(NewsSdk.INSTAMCE.getExtra());
        setAppKey(NewsSdk.INSTAMCE.getStrings().getAppKey(ctx));
        setProductId(NewsSdk.INSTAMCE.getStrings().getProductId(ctx));
        setChannelId(NewsSdk.INSTAMCE.getStrings().getChannelId(ctx));
        setVendor(NewsSdk.INSTAMCE.getStrings().getVendor(ctx));
        setType(String.valueOf(NewsSdk.INSTAMCE.getCount2()));
        setLocale(localeString(ctx));
        setPlatform(NewsSdk.INSTAMCE.getStrings().getPlatform(ctx));

        // The value from getLegacyBaseUrl is sent as uuid, and only when it is non-empty.
        String legacBaseUrl = NewsSdk.INSTAMCE.getLegacyBaseUrl();
        if (!TextUtils.isEmpty(legacBaseUrl)) {
            setUuid(legacBaseUrl);
        }
        setLanguage(getLanguage());

        // Merged after all fixed fields, so the extras are added on top of the defaults above.
        params.putAll(NewsSdk.INSTAMCE.getExtras().getValues());
    }

    public static NewsParams createFresh() {
        NewsParams realParams = new NewsParams();
        realParams.path = NewsSdk.INSTAMCE.getFreshPath();

        return realParams;
    }

    public static NewsParams createBasic() {
        NewsParams infoParams = new NewsParams();
        infoParams.path = NewsSdk.INSTAMCE.getDetailPath();
        return infoParams;
    }

    public static NewsParams createDetail() {
        NewsParams infoParams = new NewsParams();
        infoParams.path = NewsSdk.INSTAMCE.getEurocupDetailPath();
        return infoParams;
    }

    public static NewsParams createRecommend() {
        NewsParams recomParams = new NewsParams();
        recomParams.path = NewsSdk.INSTAMCE.getRecommendPath();
        return recomParams;
    }

    public static NewsParams createRss() {
        NewsParams cacheParams = new NewsParams();
        cacheParams.path = NewsSdk.INSTAMCE.getRssPath();
        return cacheParams;
    }

    /**
     * Replaces the pid set by the constructor with "1" for the channels request.
     */
    public static NewsParams createChannels() {
        NewsParams textParams = new NewsParams();
        textParams.path = NewsSdk.INSTAMCE.getChannelsPath();
        textParams.setPid("1");
        return textParams;
    }

    public void setUuid(String uuid) {
        put("uuid", uuid);
    }

    /**
     * Formats the device locale as language_country, for example "en_US". Locale.US keeps the
     * formatting itself independent of the device locale.
     */
    public static String localeString(Context context) {
        final Configuration config = context.getResources().getConfiguration();
        final Locale locale = config.locale;
        return String.format(Locale.US,
                "%s_%s",
                locale.getLanguage(),
                locale.getCountry());
    }

    public void setScenario(String scenario) {
        put("scenario", scenario);
    }

    public void setCtype(String ctype) {
        put("ctype", ctype);
    }

    public void setAct(String act) {
        put("act", act);
    }

    /**
     * Converts the int to text, so 20 is sent as "20".
     */
    public void setCount(int count) {
        put("count", String.valueOf(count));
    }

    public void setOffset(String offset) {
        put("offset", offset);
    }

    public void setMode(String mode) {
        put("mode", mode);
    }

    public void setPid(String pid) {
        put("pid", pid);
    }

    public void setContentId(String contentId) {
        put("contentid", contentId);
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        put("lastupdatetime", lastUpdateTime);
    }

    @Override
    public String build() {
        return super.build();
    }

    /**
     * Defaults to "en" when the SDK language is null or empty.
     */
    public String getLanguage() {
        String lang = NewsSdk.INSTAMCE.getLanguage();
        return TextUtils.isEmpty(lang) ? "en" : lang;
    }

    public void setDetailType(String detailType) {
        put("detail_type", detailType);
    }
}
