package com.alterel.cleancloud.util.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * SQL lists and language codes of the residual caches.
 */
public final class CloudUtil {
    private CloudUtil() {
    }

    /**
     * The cloud's language code: "tw" for traditional Chinese, "cn" for other Chinese, else the
     * two-letter language ("en_US" gives "en").
     */
    public static String normalizeLanguage(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return "en";
        }
        String l = lang.toLowerCase(Locale.US).replace('-', '_');
        if (l.equals("tw") || l.startsWith("zh_tw") || l.startsWith("zh_hk") || l.startsWith("zh_hant")) {
            return "tw";
        }
        if (l.equals("cn") || l.startsWith("zh")) {
            return "cn";
        }
        int cut = l.indexOf('_');
        return cut > 0 ? l.substring(0, cut) : l;
    }

    /**
     * "('a','b')" for the values of batch batchId (batchSize values each), quotes doubled; null
     * past the last batch.
     */
    public static String buildInClause(Collection values, int batchSize, int batchId) {
        List batch = batch(values, batchSize, batchId);
        if (batch == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < batch.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('\'').append(String.valueOf(batch.get(i)).replace("'", "''")).append('\'');
        }
        return builder.append(')').toString();
    }

    /**
     * The same for hex keys: "(X'ab12',...)" as blobs, or "('ab12',...)" as text when asBlob is
     * false. Values that are not hex are left out.
     */
    public static String buildHexInClause(Collection hexValues, int batchSize, int batchId, boolean asBlob) {
        List batch = batch(hexValues, batchSize, batchId);
        if (batch == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder("(");
        int n = 0;
        for (Object value : batch) {
            String hex = String.valueOf(value);
            if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
                continue;
            }
            if (n++ > 0) {
                builder.append(',');
            }
            builder.append(asBlob ? "X'" : "'").append(hex).append('\'');
        }
        if (n == 0) {
            builder.append("NULL");
        }
        return builder.append(')').toString();
    }

    private static List batch(Collection values, int batchSize, int batchId) {
        if (values == null || batchSize <= 0 || batchId < 0) {
            return null;
        }
        int from = batchId * batchSize;
        if (from >= values.size()) {
            return null;
        }
        List all = values instanceof List ? (List) values : new ArrayList(values);
        return all.subList(from, Math.min(values.size(), from + batchSize));
    }
}
