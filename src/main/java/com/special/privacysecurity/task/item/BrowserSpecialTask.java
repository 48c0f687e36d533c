/*
 * Finds and deletes leftover files of one browser described by a BrowserSpecialTaskBean. detect
 * lists the direct children of each configured folder under external storage and keeps those whose
 * names end in one of the bean's suffixes. It records their absolute paths and count. scan then
 * deletes exactly those recorded paths and, when deletion reports success, resets the count, the
 * path list and the level. Icon, title and summary come from the bean, with the icon and a byte
 * code chosen by package name. detect must run before scan, because scan acts only on paths the
 * last detect stored.
 */
package com.special.privacysecurity.task.item;

import android.content.Context;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;

import com.special.privacysecurity.R;
import com.special.privacysecurity.task.TaskDisplayHelper;
import com.special.privacysecurity.task.bean.BrowserSpecialTaskBean;
import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.CountCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.RiskLevel;
import com.special.privacysecurity.task.core.TaskType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;

/**
 * 删除浏览器垃圾文件
 */
public class BrowserSpecialTask implements CheckTask {
    
    private BrowserSpecialTaskBean bean;
    
    /**
     * Null when the bean lists no suffixes, in which case every child entry of a folder is
     * counted.
     */
    private FilenameFilter filter;
    
    /**
     * Absolute paths from the last detect, cleared at its start and after a successful scan.
     */
    private List<String> matchedPaths;
    
    private int fileCount = 0;
    
    private RiskLevel level = RiskLevel.NONE;
    
    public BrowserSpecialTask(BrowserSpecialTaskBean bean) {
        this.bean = bean;
        matchedPaths = new LinkedList<>();
        List<String> filters = bean.getFilters();
        if (filters != null && filters.size() > 0) {
            // Accepts a name that ends with any suffix. For example, with suffixes ".log" and
            // ".tmp", "a.log" matches and "a.txt" does not.
            filter = (dir, name) -> {
                for (String filterItem : filters) {
                    if (name.endsWith(filterItem)) {
                        return true;
                    }
                }
                return false;
            };
        }
    }
    
    @Override
    public RiskCategory getCategory() {
        return RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK;
    }
    
    @Override
    public void scan(Context context, CountCallback callback) {
        if (deleteFiles()) {
            fileCount = 0;
            matchedPaths.clear();
            level = RiskLevel.NONE;
            // The callback is called without a null check, so it must be non-null whenever
            // deletion succeeds. On failure nothing is reported and the recorded paths stay.
            callback.onCountResult(this, fileCount);
        }
    }
    
    private boolean deleteFiles() {
        // Holds the delete outcome of the last existing path in the list, or false when none
        // exist, so earlier outcomes do not change the result.
        boolean result = false;
        if (matchedPaths != null) {
            for (String path : matchedPaths) {
                File file = new File(path);
                if (file.exists()) {
                    result = file.delete();
                }
            }
        }
        return result;
    }
    
    @Override
    public boolean detect(Context context) {
        boolean result = false;
        fileCount = 0;
        matchedPaths.clear();
        List<String> paths = bean.getFilePaths();
        if (paths != null) {
            for (String path : paths) {
                scanPath(path);
            }
        }
        // Only raises the level; when nothing is found the level keeps its previous value.
        if (fileCount > 0) {
            level = RiskLevel.MIDDLE;
        }
        if (fileCount > 0) {
            result = true;
        }
        return result;
    }
    
    private void scanPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Paths in the bean are relative to the external storage root, so "Download/cache" becomes
        // "<root>/Download/cache".
        File src = new File(Environment.getExternalStorageDirectory() + "/" + path);
        if (src.exists()) {
            File[] files;
            if (filter != null) {
                // listFiles looks one level deep only and also returns matching subdirectories,
                // which are then counted like files. It gives null when the path is not a
                // directory or cannot be read.
                files = src.listFiles(filter);
            } else {
                files = src.listFiles();
            }
            //记录待删除的文件路径
            countFiles(files);
        }
    }
    
    private void countFiles(File[] fileList) {
        // A null array, as listFiles gives for a non-directory, adds nothing.
        if (fileList != null) {
            for (File file : fileList) {
                fileCount++;
                matchedPaths.add(file.getAbsolutePath());
            }
        }
    }
    
    @Override
    public int getResultCount() {
        return fileCount;
    }
    
    @Override
    public TaskType getTaskType() {
        return TaskType.BROWSER_SPECIAL;
    }
    
    @Override
    public RiskLevel getLevel() {
        return level;
    }
    
    @Override
    public int getIconRes() {
        return getIconByPackage(bean.getAppPkgName());
    }
    
    @Override
    public String getTitle() {
        return bean.getTitle();
    }
    
    @Override
    public SpannableString getSummary() {
        // Formats the bean's subtitle with the count and passes the position where "%d" sat in the
        // unformatted text. For "Found %d files" and 12 files, the text is "Found 12 files" and
        // the position is 6.
        return TaskDisplayHelper.highlightRange(String.format(bean.getSubTitle(), fileCount), fileCount, bean.getSubTitle().indexOf("%d"));
    }
    
    /**
     * A null package name makes the string switch throw NullPointerException; unknown names fall
     * back to the generic browser icon.
     */
    private int getIconByPackage(String packageName) {
        int iconResId;
        switch (packageName) {
            case "com.UCMobile":
                iconResId = R.drawable.task_clip_browser_uc;
                if (filter != null) {
                    iconResId = R.drawable.task_clip_browser_uc;
                }
                break;
            case "com.qihoo.browser":
                iconResId = R.drawable.task_clip_browser_360;
                break;
            case "com.baidu.searchbox":
                iconResId = R.drawable.task_clip_browser_baidu;
                break;
            case "com.browser2345":
                iconResId = R.drawable.task_clip_browser_2345;
                break;
            case "com.quark.browser":
                iconResId = R.drawable.task_clip_browser_quark;
                break;
            default:
                iconResId = R.drawable.task_clip_browser;
                break;
        }
        return iconResId;
    }
    
    /**
     * Returns a distinct byte for each listed package, and the first listed package gets one of
     * two codes depending on whether a suffix filter exists. A null bean or an unlisted package
     * gives 0, while a bean with a null package name throws in the switch.
     */
    public byte getPackageCode() {
        if (bean == null) {
            return 0;
        }
        String packageName = bean.getAppPkgName();
        switch (packageName) {
            case "com.UCMobile":
                if (filter != null) {
                    return 0x2A;
                }
                return 0x29;
            case "com.qihoo.browser":
                return 0x2B;
            case "com.baidu.searchbox":
                return 0x2C;
            case "com.browser2345":
                return 0x2D;
            case "com.quark.browser":
                return 0x2E;
            default:
                return 0;
        }
    }
    
    @Override
    public boolean isAutoFixable() {
        return false;
    }
}
