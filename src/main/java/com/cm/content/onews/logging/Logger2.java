/*
 * Debug-only logging helpers: each log method writes to its own Logcat tag only while debugEnabled
 * is true, and debugEnabled starts from AppEnvUtils.isTestMode at class load. Several methods pass
 * the message through formatMessage, which splits it into lines and indents each line by a cached
 * run of spaces, optionally adding a bracketed prefix.
 */
package com.cm.content.onews.logging;

import android.util.Log;

import com.special.news.channel.AppEnvUtils;

import java.util.HashMap;

public class Logger2 {

    /**
     * Public and mutable, so callers can switch logging on or off at run time after the initial
     * value is read.
     */
    public static boolean debugEnabled = AppEnvUtils.isTestMode();
    /**
     * Maps a key such as " .2" (unit, dot, depth) to the indentation already built for it, so
     * repeated log calls reuse one string.
     */
    public static HashMap<String, String> indentCache = new HashMap<>();

    public static void logHttp(String msg) {
        if (debugEnabled) {
            Log.d("httpc", formatMessage(null, msg, 2));
        }
    }

    public static String formatMessage(String prefix, String text, int depth) {
        return formatLines(prefix, text, "\n", depth);
    }

    /**
     * The separator is a regular expression, as String.split treats it, and trailing empty pieces
     * are dropped, so "a\nb\n" yields two lines. Example with depth 2 and prefix "*": each line
     * becomes eight spaces, "[ * ] ", the line and a newline.
     */
    public static String formatLines(String prefix, String text, String separator, int depth) {
        StringBuilder strbuilder = new StringBuilder();
        String[] lines = text.split(separator);
        String indentation = cachedIndent(" ", depth);
        for (String line : lines) {
            strbuilder.append(indentation);
            if (prefix != null) {
                strbuilder.append("[ " + prefix + " ] ");
            }
            strbuilder.append(line);
            strbuilder.append("\n");
        }
        return strbuilder.toString();
    }

    public static String cachedIndent(String unit, int depth) {
        String indentation = null;
        StringBuilder strbuilder = new StringBuilder();
        String cacheKey = strbuilder.append(unit).append(".").append(depth).toString();
        indentation = indentCache.get(cacheKey);
        if (indentation == null) {
            indentation = buildIndent(unit, depth);
            indentCache.put(cacheKey, indentation);
        }

        return indentation;
    }

    // Repeats the unit depth * 4 times.
    public static String buildIndent(String unit, int depth) {
        StringBuilder strbuilder;
        strbuilder = new StringBuilder();
        int i = 0;
        // A depth of zero or less never enters the loop and gives an empty string.
        while (i < depth * 4) {
            ++i;
            strbuilder.append(unit);
        }
        return strbuilder.toString();
    }

    public static void logNewsDetail(String s) {
        if (debugEnabled) {
            Log.d("newsDetail", s);
        }
    }

    public static void logStorage(String s) {
        if (debugEnabled) {
            Log.d("storage", formatMessage("*", s, 2));
        }
    }

    /**
     * Logs one error-level line per frame, in array order, under the tag "exception".
     */
    public static void logStackTrace(StackTraceElement[] s) {
        if (!debugEnabled) {
            return;
        }
        int i = 0;
        while (i < s.length) {
            Log.e("exception", s[i].toString());
            ++i;
        }
    }

    public static void logNewsLoader(String s) {
        // Depth 0 means loader messages are split into lines but not indented.
        logNewsLoaderAt(s, 0);
    }

    public static void logNewsLoaderAt(String s, int deep) {
        if (debugEnabled) {
            Log.d("news_loader", formatMessage(null, s, deep));
        }
    }

    public static void logPreLoadImage(String s) {
        if (debugEnabled) {
            Log.d("preLoadImage", s);
        }
    }

    public static void logEvent(String s) {
        if (debugEnabled) {
            Log.d("event", formatMessage(null, s, 2));
        }
    }

    public static void logNewsList(String s) {
        if (debugEnabled) {
            Log.d("newslist", s);
        }
    }

    public static void logWebViewPool(String s) {
        if (debugEnabled) {
            Log.d("WebViewPool", s);
        }
    }

    public static void logFont(String s) {
        if (debugEnabled) {
            Log.d("font", formatMessage(null, s, 2));
        }
    }

    public static void logWebViewHelper(String s) {
        if (debugEnabled) {
            Log.d("webViewHelper", s);
        }

    }

    public static void logLocalService(String s) {
        if (debugEnabled) {
            Log.d("localservice", s);
        }
    }

    public static void logVolley(String s) {
        if (debugEnabled) {
            Log.d("volley", formatMessage(null, s, 2));
        }
    }

    public static void logOnewsProvider(String s) {
        if (debugEnabled) {
            Log.d("onews_provider", s);
        }
    }

    public static void logNewsPageAdapter(String s) {
        if (debugEnabled) {
            Log.d("newspageadapter", s);
        }
    }
}
