/*
 * Counts and clears the text on the system clipboard. getClipCount rebuilds the static list
 * clipTexts through collectClips and fillClips, then returns its size. clearClipboard replaces the
 * primary clip with an empty plain-text clip labelled "ClipHelper", and fillClips skips clips with
 * that label, so a cleared clipboard counts as 0. The list is static and replaced on each count,
 * so concurrent callers share it.
 */
package com.special.privacysecurity.task.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.special.base.application.BaseApplication;
import com.special.privacysecurity.activity.PrivacySecurityCheckActivity;

import java.util.ArrayList;

public class ClipboardHelper {
    /**
     * Recreated on every count and holds the non-empty texts of the current primary clip.
     */
    private static ArrayList<String> clipTexts;

    /**
     * Returns 0 for a null context, an empty clipboard, or a context that is not the check
     * activity.
     */
    public static int getClipCount(Context context) {
        ArrayList<String> clips = collectClips(context);
        if (clips != null && clips.size() > 0) {
            return clips.size();
        }
        return 0;
    }

    private static ArrayList<String> collectClips(Context context) {
        if (context == null) {
            return null;
        }
        clipTexts = new ArrayList<String>();
        fillClips(context);
        return clipTexts;
    }

    private static void fillClips(Context context) {
        // Only a PrivacySecurityCheckActivity supplies the ClipboardManager here; any other
        // context leaves the list empty.
        if (context != null && context instanceof PrivacySecurityCheckActivity) {
            ClipboardManager clipboard = ((PrivacySecurityCheckActivity) context).getClipboardManager();
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    String clipText;
                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        CharSequence cs = item.getText();
                        // Skips a clip labelled "ClipHelper", which is what clearClipboard writes.
                        // Null or empty item texts are also skipped: a clip with items "a", "" and
                        // null adds only "a".
                        if (!"ClipHelper".equals(clipboard.getPrimaryClipDescription().getLabel())) {
                            if (cs != null && !"".equals(cs.toString())) {
                                clipText = cs.toString();
                                clipTexts.add(clipText);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to the application context when given null. Returns true once the empty clip is
     * set, and false when the context or service is missing or an exception occurs.
     */
    public static boolean clearClipboard(Context context) {
        try {
            if (context == null) {
                context = BaseApplication.getAppContext();
            }
            if (context == null) {
                return false;
            }
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return false;
            }
            ClipData data = ClipData.newPlainText("ClipHelper", "");
            clipboard.setPrimaryClip(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
