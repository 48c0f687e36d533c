/*
 * Static helpers that resume or pause a WebView across Android versions and silence the page's
 * JavaScript dialogs. From Honeycomb on, resume and pause call the WebView methods directly. Below
 * Honeycomb they reach them by name through ReflectInvoker, which swallows failures.
 */
package com.cmcm.ad.interfaces.webview;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

/*
 * WebView 兼容性处理类
 * 依据 Android 各版本，对 WebView 某些方法进行兼容处理
 *
 */
public class WebViewCompat {

    /**
     * 兼容在 Android 3.0 以下版本没有 #onPause() 和 #onResume() 方法
     */
    public static void onResume(@NonNull WebView webView) {
        // Below API 11 the call goes through reflection by method name, so a missing method is
        // silently skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        } else {
            try {
                ReflectInvoker.invoke(webView, "onResume");
            } catch (Exception ignore) {
                // do nothing when reflect exception
            }
        }
    }

    public static void onPause(@NonNull WebView webView, boolean isFinish) {
        // On finish, loading is stopped first and the pause still follows. Without isFinish, only
        // the pause runs.
        if (isFinish) {
            // 结束时停止加载并清空页面
            webView.stopLoading();
            webView.loadUrl("");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        } else {
            try {
                ReflectInvoker.invoke(webView, "onPause");
            } catch (Exception ignore) {
                // do nothing when reflect exception
            }
        }
    }

    public static void disableJsDialogs(WebView webView) {
        // setWebChromeClient replaces any client set earlier, so this must run after any other
        // chrome-client setup or that setup is lost.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming the result lets the page's script continue as if the user had pressed
                // OK.
                result.confirm();
                return true;   //返回true，表示已处理，不弹出对话框
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                // Confirming beforeunload lets the page leave without asking the user.
                result.confirm();

                return true;
            }
        });
    }
}
