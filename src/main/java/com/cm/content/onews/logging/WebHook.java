/*
 * Callbacks a host can supply to take part in web page handling: load errors and codes, URL
 * overrides, JavaScript alerts, prompts, confirms and dialogs, SSL errors, HTTP auth, client
 * certificate requests and form resubmission. Each callback returns a boolean.
 */
package com.cm.content.onews.logging;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface WebHook {
    public boolean handleError (WebView view, int errorCode,
            String description, String failingUrl);

    public boolean handleCode (WebView view, int code);

    /**
     * ContentManager.handleUrl calls this with a null view and treats true as the hook taking the
     * link, so implementations must accept a null view.
     */
    public boolean shouldOverrideUrl (WebView view, String url);

    public boolean onJsAlert (WebView view, String url, String message,
            JsResult result);

    public boolean onJsPrompt (WebView view, String url, String message,
            String defaultValue, JsPromptResult result);

    public boolean onJsConfirm (WebView view, String url, String message,
            JsResult result);

    public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    public boolean onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    public boolean onClientCertRequest(WebView view, ClientCertRequest request);

    public boolean onFormResubmit(WebView view, Message dontResend,
                                  Message resend);

    public boolean onJsDialog(WebView view, String url, String message, String defaultValue);

}
