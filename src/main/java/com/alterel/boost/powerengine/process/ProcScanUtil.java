/*
 * Static helpers for the process scan. One splits a delimited setting string into parts. The other
 * decides whether a package falls under any of the cloud app filters, judging from its kind, its
 * flags, its hidden state and its signature.
 */
package com.alterel.boost.powerengine.process;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;

import java.util.List;

public class ProcScanUtil {

    /**
     * Splits a list joined by sign; an empty text gives null.
     */
    public static String[] getSignList(String text, String sign) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(sign)) {
            return null;
        }
        // Pattern.quote makes the separator literal, so a sign such as "|" or "." splits on itself
        // and is not read as a regex. For example, "a|b" with "|" gives {"a","b"}; split drops
        // trailing empty parts.
        return text.split(java.util.regex.Pattern.quote(sign));
    }

    /**
     * Whether a package belongs to one of the filtered kinds.
     */
    public static boolean isFilter(String pkgName, List<CLOUD_APP_FILTER> filters, int type, int appFlags,
                                   boolean isHide, boolean systemSignatures) {
        // An empty name, or a null or empty filter list, means no filter applies.
        if (TextUtils.isEmpty(pkgName) || filters == null || filters.isEmpty()) {
            return false;
        }
        boolean system = type == ProcessModel.TYPE_SYSTEM;
        // The system flag and the updated flag are worked out once, before the loop, for all
        // filters. For example, TYPE_SYSTEM with FLAG_UPDATED_SYSTEM_APP set matches
        // FILTER_SYSUPDATE_APP but not FILTER_SYSNOUPDATE_APP.
        boolean updated = (appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        // The first filter that matches returns true at once; a filter whose test fails goes on to
        // the next in list order.
        for (CLOUD_APP_FILTER filter : filters) {
            switch (filter) {
                case FILTER_HIDE_APP:
                    if (isHide) return true;
                    break;
                case FILTER_SYSTEM_APP:
                    if (system) return true;
                    break;
                case FILTER_SYSCORE_APP:
                    if (system && systemSignatures) return true;
                    break;
                case FILTER_SYSUPDATE_APP:
                    if (system && updated) return true;
                    break;
                case FILTER_SYSNOUPDATE_APP:
                    if (system && !updated) return true;
                    break;
            }
        }
        return false;
    }
}
