package com.alterel.boost.powerengine.depsdefaultimpl.whitedb;

import android.content.ContentValues;

/**
 * One row of a process whitelist table: package (process_name), title and the packed mark
 * (column checked). The mark's low byte is the list's own ignore level; the high byte holds the
 * user's choices, read by the engine's checker (UserStateChecker): bit 8 the user put it on the
 * list, bit 9 the user unchecked it, bit 10 the user took it off the list, bit 11 the user
 * checked it.
 */
public class TaskWhiteListMetaData {

    public static final String[] COLUMS = {"id", "title", "process_name", "checked"};

    public int _id;
    public String pkgname;
    public String title;
    public int mark;

    public static String getCreateSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "process_name TEXT, "
                + "checked INTEGER DEFAULT 0)";
    }

    public static ContentValues toContentValues(String pkgname, String title, int mark) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("process_name", pkgname);
        values.put("checked", mark);
        return values;
    }

    @Override
    public String toString() {
        return "TaskWhiteListMetaData [_id=" + _id + ", mark=" + mark + ", pkgname=" + pkgname
                + ", title=" + title + "]";
    }

    /** The mark's bits (see the class comment). */
    public static final class MarkHelper {
        public static final int USER_WHITE = 0x100;
        public static final int USER_UNCHECKED = 0x200;
        public static final int USER_UNWHITE = 0x400;
        public static final int USER_CHECKED = 0x800;
        public static final int USER_MASK = 0xFF00;
        public static final int LEVEL_MASK = 0xFF;

        private MarkHelper() {
        }

        /** the user ticked (true) or unticked (false) the process in the boost list */
        public static int setUserChecked(int mark, boolean checked) {
            mark &= ~(USER_CHECKED | USER_UNCHECKED);
            return mark | (checked ? USER_CHECKED : USER_UNCHECKED);
        }

        public static int addToWhiteListByUser(int mark) {
            return (mark & ~USER_UNWHITE) | USER_WHITE;
        }

        public static int removeFromWhiteListByUser(int mark) {
            return (mark & ~USER_WHITE) | USER_UNWHITE;
        }

        public static boolean isUserModified(int mark) {
            return (mark & USER_MASK) != 0;
        }

        /**
         * On the list: the user put it there, or the list's own level says so and the user has
         * not taken it off.
         */
        public static boolean isInWhiteList(int mark) {
            if ((mark & USER_WHITE) != 0) {
                return true;
            }
            return (mark & LEVEL_MASK) != 0 && (mark & USER_UNWHITE) == 0;
        }
    }
}
