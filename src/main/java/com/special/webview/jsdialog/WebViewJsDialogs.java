/*
 * Silences a WebView's JavaScript dialogs by installing a WebChromeClient that confirms every
 * alert, confirm, prompt and beforeunload request without showing any UI. Installing it replaces
 * the chrome client the view had before.
 */
package com.special.webview.jsdialog;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * <p>
 *     Description：intercept the JavaScript dialogs of alert, confirm, prompt, and close
 */

public class WebViewJsDialogs {

    public static void suppressJsDialogs(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true tells WebView that the client handled the dialog, so the built-in
                // one is not shown; confirming lets the waiting script continue.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirming makes window.confirm return true in the page.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                // Confirming lets the page's unload go ahead.
                result.confirm();
                return true;
            }
        });
    }
}
