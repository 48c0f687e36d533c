/*
 * Drives the article template in a detail WebView by building javascript: URLs that call template
 * functions. These cover the article body, related news, localized labels, image, define and font
 * modes, and read-source visibility. JSONObject.quote turns most data values into JavaScript
 * string literals, and related-news text is HTML-encoded before that. showImg, set through
 * setImgMode, decides whether the head image and related-news thumbnails are sent. Pictures are
 * fetched by a WebViewImageLoader bound to the same view.
 */
package com.cm.content.onews.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cm.content.onews.icon.NetworkUtils;
import com.cm.content.onews.detail.webpool.DetailWebviewPool;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.ui.DetailWebview;
import com.special.news.R;
import com.special.news.model.HexUtils;
import com.special.news.model.NewsItem;
import com.special.utils.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView帮助类<br>
 * 设置图片标题、相关新闻
 */
public class WebviewHelper {
    private static String TAG = "WebviewHelper";

    /**
     * 标题图片元素的id
     */
    private String imgTitleImgId = "imgTitle_img";
    private final int fontLarge = 3;
    private final int fontXLarge = 4;
    private final int fontHuge = 5;

    private DetailWebview webView;
    private Handler handler;
    /**
     * Loads images into page elements by element id; refreshRelated cancels its work.
     */
    private WebViewImageLoader relatedNewsLoader = null;
    private Context context;
    private boolean showImg = false;

    public WebviewHelper(Context context, DetailWebview webView, Handler handler) {
        this.webView = webView;
        this.handler = handler;
        this.context = context;
        this.relatedNewsLoader = new WebViewImageLoader(webView);
    }

    /**
     * JSONObject.quote wraps the body in double quotes and escapes quotes, backslashes and
     * newlines, so multi-line HTML passes as one JS string argument; for example, a"b becomes
     * "a\"b".
     */
    public void setArticleContent(final String content) {
        try {
            webView.loadUrl("javascript:setArticle(" + JSONObject.quote(content) + ")");
        } catch (Exception e) {
            Logger2.logNewsDetail("[WebviewHelper] setTemplateArticle contentId should not be null - t");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the article has no head image or image mode is off. Otherwise it reserves
     * the title area with setImgTitle first, then requests the picture into the element with id
     * imgTitle_img.
     */
    public void loadImageTitle() {
        String imgUrl = this.webView.getONews().getHeadImage();
        if (imgUrl == null || "".equals(imgUrl))
            return;
        if (true == showImg) {
            setImgTitle(imgUrl);
            requestImage(imgUrl, imgTitleImgId);
        }
    }

    /**
     * Takes the index and title from an underscore-separated file name. With at least five parts,
     * part 3 is the index and part 4 without .jpg or .png is the title; a_b_c_7_cover.jpg gives
     * index 7 and title cover. Names with fewer parts send nothing.
     */
    public void setImgTitle(String url) {
        String[] pics = url.split("_");
        if (pics.length >= 5) {
            String index = pics[3];
            String title = pics[4].replace(".jpg", "").replace(".png", "");
            webView.loadUrl("javascript:setImgTitleOccupy('" + index + "', '" + title + "')");
        }

    }

    /**
     * 图片请求
     *
     * @param url
     * @param id
     */
    public void requestImage(String url, String id) {
        this.relatedNewsLoader.loadImage(url, id);
    }

    /**
     * 更新查看原文的可见属性，无网络时隐藏
     */
    public void updateReadSource() {
        if (webView != null) {
            boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
            if (webView.getOrignalNewsUrl() != null && !"".equals(webView.getOrignalNewsUrl()) && isNetConnected) {
                showReadSource2();
            } else {
                hideReadSource2();
            }
        }
    }


    /**
     * 隐藏查看原文
     */
    private void hideReadSource2() {
        try {
            Logger2.logWebViewHelper("[hideReadSource]");
            webView.loadUrl("javascript:hideReadSource()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReadSource2() {
        try {
            webView.loadUrl("javascript:showReadSource()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Modes 1 to 4 map to small, normal, large and xlarge. Any other value sends nothing and
     * leaves the current style.
     */
    public void setFontSize(final int fontSizeMode) {
        switch (fontSizeMode) {
            case 1:
                webView.loadUrl("javascript:setFontStyle('small')");
                break;
            case 2:
                webView.loadUrl("javascript:setFontStyle('normal')");
                break;
            case 3:
                webView.loadUrl("javascript:setFontStyle('large')");
                break;
            case 4:
                webView.loadUrl("javascript:setFontStyle('xlarge')");
                break;
        }
    }

    /**
     * The display value picks the layout. The formatted values of 2, 4 and 8 mean an image, and
     * the first URL of the item's JSON images array is used. The value for 1, or anything else,
     * means no image.
     */
    public void setRelatedNews2(NewsItem newsItem) {

        String hasImage = "";
        String title = "";
        String source = "";
        String images = "";
        try {
            if (HexUtils.formatHex(1).equals(newsItem.getDisplay())) {
                hasImage = "no_image";
            } else if (HexUtils.formatHex(2).equals(newsItem.getDisplay())) {
                hasImage = "has_image";
                images = parseFirstImage(newsItem.getImages());
            } else if (HexUtils.formatHex(4).equals(newsItem.getDisplay())) {
                hasImage = "has_image";
                images = parseFirstImage(newsItem.getImages());
            } else if (HexUtils.formatHex(8).equals(newsItem.getDisplay())) {
                hasImage = "has_image";
                images = parseFirstImage(newsItem.getImages());
            } else {
                hasImage = "no_image";
            }

            // Image mode off overrides the display choice with no image and an empty URL.
            if (false == showImg) {
                hasImage = "no_image";
                images = "";
            }

            // Title and source are HTML-encoded here and quoted for JavaScript later, so each is
            // escaped for both contexts; null or empty becomes an empty string.
            title = encodeHtml(newsItem.getTitle());
            source = encodeHtml(newsItem.getSource());

            Logger2.logWebViewHelper("[setRelateNews] javascript:setRelatedNews('" + hasImage + "','" + title + "','" + source + "','" + images + "', '" + newsItem.getContentId() + "')");
            // An item without a content id is logged but not sent to the page.
            if (newsItem.getContentId() != null && !newsItem.getContentId().equals(""))
                webView.loadUrl("javascript:setRelatedNews(" + JSONObject.quote(hasImage) + "," + JSONObject.quote(title) + "," + JSONObject.quote(source) + "," + JSONObject.quote(images) + ", " + JSONObject.quote(newsItem.getContentId()) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String encodeHtml(String str) {
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        return TextUtils.htmlEncode(str);
    }


    /**
     * Expects a JSON array of URL strings and returns the first one. Bad JSON, an empty array or a
     * non-string first element is printed and yields an empty string.
     */
    private String parseFirstImage(String images) {
        String url = "";
        try {
            JSONArray jsonArray = new JSONArray(images);
            url = (String) jsonArray.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * The mode is stored before the page is told, so later loadImageTitle and setRelatedNews2
     * calls follow it.
     */
    public void setImgMode(boolean showImg) {
        this.showImg = showImg;
        try {
            if (true == this.showImg && null != webView) {
                webView.loadUrl("javascript:setShowImgMode()");
            } else {
                webView.loadUrl("javascript:setNoImgMode()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared pool view only when it still shows the article with this content id, so a
     * request for an article that has since been replaced leaves the new one alone. A missing news
     * object or id in the view is caught, and nothing is cleared.
     */
    public void cleanupIfSame(String contentId) {

        try {
            if (webView.getONews().getContentId().equals(contentId)) {
                DetailWebviewPool.getInstance().cleanContent2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void displayNewDiv(boolean show) {
        // The flag reaches the page as the string 'true' or 'false', not as a JavaScript boolean.
        webView.loadUrl("javascript:displayONewDiv('" + show + "')");
    }

    public void refreshRelated() {
        if (relatedNewsLoader != null) {
            relatedNewsLoader.cancel();
        }
    }

    /**
     * Sends four localized labels in a fixed order (tap hint, loading, more stories, read source),
     * which the template's setLanguage takes by position.
     */
    public void setLanguage2() {
        try {
            String hint = Strings.getString(context, R.string.news_onews__detail_hint_tap);
            String loading = Strings.getString(context, R.string.news_onews__detail_loading);
            String news = Strings.getString(context, R.string.news_onews__detail_more_story);
            String source = Strings.getString(context, R.string.news_onews__detail_read_source);

            webView.loadUrl("javascript:setLanguage(" + JSONObject.quote(hint) + ", " + JSONObject.quote(loading) + ", " + JSONObject.quote(news) + ", " + JSONObject.quote(source) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDefineMode2(boolean isDefine) {
        try {
            if (webView != null) {
                if (isDefine) {
                    webView.loadUrl("javascript:setDefineMode()");
                } else {
                    webView.loadUrl("javascript:setDisableDefineMode()");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
