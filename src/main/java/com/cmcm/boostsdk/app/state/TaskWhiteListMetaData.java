/*
 * Plain record for a white-list entry with mark, package name, title and row id, plus a
 * column-name array and bit tests on an int flags value.
 */
package com.cmcm.boostsdk.app.state;

/**
 *  进程白名单对象
 */
public class TaskWhiteListMetaData {

    /** 黑白名单类型 */
    protected int     mark;

    /** 包名 */
    protected String  packageName;

    /** 应用程序名 */
    protected String  title;

    /** 记录 id */
    protected int rowId;

    public static final String[] COLUMNS = { "id", "title",
            "process_name",
            "checked" };

    /**
     * Labels rowId as _id and packageName as pkgname in the output.
     */
    @Override
    public String toString() {
        return "TaskWhiteListMetaData [_id=" + rowId + ", mark=" + mark + ", pkgname="
                + packageName + ", title=" + title + "]";
    }

    /**
     * Each check masks bits and reports whether any masked bit is set; flags 0x300 passes
     * hasHighBits, isFlagBit8 and isFlagBit9 but not isFlagBit10 or isFlagBit11.
     */
    public static class FlagChecks {
        public static boolean hasHighBits(int flags) {
            return (0xFF00 & flags) != 0;
        }

        public static boolean isFlagBit9(int flags) {
            return (0x200 & flags) != 0;
        }

        public static boolean isFlagBit8(int flags) {
            return (0x100 & flags) != 0;
        }

        public static boolean isFlagBit11(int flags) {
            return (0x800 & flags) != 0;
        }

        public static boolean isFlagBit10(int flags) {
            return (0x400 & flags) != 0;
        }
    }

}
