/*
 * Fallback UrlFormatter: formatUrl ignores its input and returns an empty string, and parseUrl
 * returns null.
 */
package com.cmcm.ad.config;

import com.cmcm.ad.interfaces.UrlFormatter;

/**
 * @see ProviderHolder
 */
public class DefaultStringProvider implements UrlFormatter {


    @Override
    public String formatUrl(String oriUrl) {
        return "";
    }

    @Override
    public String parseUrl(String url) {
        return null;
    }
}
