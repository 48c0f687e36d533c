package com.alterel.cleancloud.util.common;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Lists kept in one text column: values separated by ','. Folder lists of type 5 rows are
 * separated by '|' (a folder name may hold a ','). Blank values are left out.
 */
public final class IdListParser {
    private IdListParser() {
    }

    public static ArrayList parseList(String text) {
        return split(text, ',');
    }

    public static Collection parseCollection(String text) {
        return split(text, ',');
    }

    public static ArrayList parseDirList(String text) {
        return split(text, '|');
    }

    /** the values joined as parseList reads them */
    public static String join(Collection values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (value == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(value);
            }
        }
        return builder.toString();
    }

    private static ArrayList split(String text, char separator) {
        ArrayList list = new ArrayList();
        if (text == null) {
            return list;
        }
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                String value = text.substring(start, i).trim();
                if (!value.isEmpty()) {
                    list.add(value);
                }
                start = i + 1;
            }
        }
        return list;
    }
}
