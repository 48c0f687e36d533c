/*
 * Chinese display strings: four junk group names, three selection-state labels and one "suggest
 * cleanup" label.
 */
package com.special.clean;

public final class CleanConstants {

    public static final String[] junk_group_Style = {
        "缓存垃圾", "卸载残留", "广告垃圾", "无用安装包"
    };

    public static final String[] selectionStates = {
        "选中", "未选中", "Child有改动"
    };

    public static final String[] labels = {
        "建议清理"
    };

}
