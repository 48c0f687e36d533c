package com.cmcm.ad.data.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.ad.provider.api.AdParams;

/**
 * Opens an ad's deep link: in the ad's own app when it is installed, or as a plain VIEW intent.
 */
public class AdIntentLauncher {

    /** Opens url inside the app pkg; false when the app cannot take it. */
    public static boolean openLink(Context context, String pkg, String url, AdParams params) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        Intent intent;
        if (TextUtils.isEmpty(url)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return false;
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(pkg);
        }
        return start(context, intent);
    }

    /** Opens url with whichever app handles it; false when none does. */
    public static boolean openUrl(Context context, String url, AdParams params) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
