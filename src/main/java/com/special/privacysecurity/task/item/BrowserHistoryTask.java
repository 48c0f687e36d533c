/*
 * Checks the default browser's bookmarks as a privacy-traces item. detect reads the bookmark count
 * through BookmarkHelper and sets a medium risk level when it is above zero, and scan deletes the
 * bookmarks and reports zero remaining. The count from the last detect feeds both getResultCount
 * and the summary text, while found decides whether getResultCount returns that count.
 */
package com.special.privacysecurity.task.item;

import android.content.Context;
import android.text.SpannableString;

import com.special.privacysecurity.R;
import com.special.privacysecurity.task.TaskDisplayHelper;
import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.CountCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.RiskLevel;
import com.special.privacysecurity.task.core.TaskType;
import com.special.privacysecurity.task.bookmark.BookmarkHelper;

/**
 * 默认浏览器历史痕迹检测
 */
public class BrowserHistoryTask implements CheckTask {
    
    /**
     * True after a detect that finds bookmarks, and after a scan whose delete reports failure.
     */
    private boolean found = false;
    
    private RiskLevel level = RiskLevel.NONE;
    
    private int count = 0;
    
    @Override
    public RiskCategory getCategory() {
        return RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK;
    }
    
    @Override
    public void scan(Context context, CountCallback callback) {
        // A successful delete clears found, so getResultCount drops to 0 while count keeps the old
        // value. The callback gets 0 either way and may be null.
        found = !BookmarkHelper.deleteBookmarks();
        if (callback != null) {
            callback.onCountResult(this, 0);
        }
    }
    
    @Override
    public boolean detect(Context context) {
        count = BookmarkHelper.getBookmarkCount();
        // For example, 5 bookmarks give found true and level MIDDLE, while 0 bookmarks give level
        // NONE.
        found = count > 0;
        if (found) {
            level = RiskLevel.MIDDLE;
        } else {
            level = RiskLevel.NONE;
        }
        return found;
    }
    
    @Override
    public int getResultCount() {
        return found ? count : 0;
    }
    
    @Override
    public TaskType getTaskType() {
        return TaskType.DEFAULT_BROWSER_HISTORY;
    }
    
    @Override
    public RiskLevel getLevel() {
        return level;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.task_clip_browser;
    }
    
    @Override
    public String getTitle() {
        return TaskDisplayHelper.getString(R.string.privacy_security_task_browser_history_title);
    }
    
    @Override
    public SpannableString getSummary() {
        // Uses the raw count from the last detect, not getResultCount, so after a successful scan
        // the summary still shows the old number.
        return TaskDisplayHelper.getHighlightedCount(R.string.privacy_security_task_browser_history_sub_title, count);
    }
    
    @Override
    public boolean isAutoFixable() {
        return false;
    }
}
