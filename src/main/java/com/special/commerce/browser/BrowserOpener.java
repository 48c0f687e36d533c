/*
 * Entry points for opening a URL. openAndReport runs browser selection through the shared
 * BrowserFinder, then sends one report with the result code, target names, URL, image id and
 * source flag. startStubActivity opens the URL in the in-app browser activity instead.
 */
package com.special.commerce.browser;

import android.content.Context;
import android.content.Intent;

import com.special.commerce.stats.OpenUrlReport;

public class BrowserOpener {

    /**
     * The target is created with empty names, and openWithTarget does not write to it, so the
     * reported package and class names are the empty strings set here. A null url is reported as
     * "".
     */
    public static int openAndReport(Context context, String url, String imageId, int fromUrl) {
        BrowserTarget target = new BrowserTarget();
        int ret = openWithTarget(context, url, target);

        OpenUrlReport ou = new OpenUrlReport();
        ou.setResult(ret)
                .setPackageName(target.getPackageName())
                .setClassName(target.getClassName())
                .setOpenUrl(url == null ? "" : url)
                .setExtra(imageId)
                .setFromUrl(fromUrl)
                .report();

        return ret;
    }

    public static int openWithTarget(Context context, String url, BrowserTarget target) {
        return BrowserFinder.getInstance().openBrowser(context, url);
    }


    /**
     * NEW_TASK lets a non-Activity context start the activity. The URL travels in the "URL" extra
     * that CmInnerBrowser reads. Any failure to start is swallowed.
     */
    public static void startStubActivity(final Context context, final String url) {

        if (context == null) {
            return;
        }
        try {
            Intent statIntent = new Intent();
            statIntent.setClass(context, CmInnerBrowser.class);
            statIntent.putExtra("URL", url);
            statIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(statIntent);
        } catch (Exception e) {
        }
    }

}
