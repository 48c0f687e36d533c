/*
 * Checks the clipboard as a privacy-traces item. On the very first detect, tracked by a flag in
 * ClipboardSettings, it reports one item without reading the clipboard and clears the flag. After
 * that the count comes from ClipboardHelper. scan clears the clipboard and always reports zero
 * remaining, and any found result gives a medium risk level.
 */
package com.special.privacysecurity.task.item;

import android.content.Context;
import android.text.SpannableString;

import com.special.privacysecurity.R;
import com.special.privacysecurity.prefs.ClipboardSettings;
import com.special.privacysecurity.task.TaskDisplayHelper;
import com.special.privacysecurity.task.clipboard.ClipboardHelper;
import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.CountCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.RiskLevel;
import com.special.privacysecurity.task.core.TaskType;

public class ClipboardTask implements CheckTask {
    
    private boolean found = false;
    
    private RiskLevel level = RiskLevel.NONE;
    
    private int count;
    
    @Override
    public boolean detect(Context context) {
        // With a null context, count and found keep their values from the previous call, so the
        // level is recomputed from that earlier state.
        if (context != null) {
            if (ClipboardSettings.getInstance().isClipboardFirst()) {
                count = 1;
                found = true;
                //确保仅放行一次
                ClipboardSettings.getInstance().setClipboardFirst(false);
            } else {
                count = ClipboardHelper.getClipCount(context);
                found = count > 0;
            }
        }
        if (found) {
            level = RiskLevel.MIDDLE;
        } else {
            level = RiskLevel.NONE;
        }
        return found;
    }
    
    @Override
    public RiskCategory getCategory() {
        return RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK;
    }
    
    @Override
    public void scan(Context context, CountCallback callback) {
        if (context != null) {
            // found stays true only when clearing reports failure, which keeps getResultCount at
            // the old count. The callback must be non-null because it is called without a check,
            // even when the context is null.
            found = !ClipboardHelper.clearClipboard(context);
        }
        callback.onCountResult(this, 0);
    }
    
    @Override
    public int getResultCount() {
        return found ? count : 0;
    }
    
    @Override
    public TaskType getTaskType() {
        return TaskType.CLIPBOARD;
    }
    
    @Override
    public RiskLevel getLevel() {
        return level;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.task_clip_board;
    }
    
    @Override
    public String getTitle() {
        return TaskDisplayHelper.getString(R.string.privacy_security_task_clip_board_title);
    }
    
    @Override
    public SpannableString getSummary() {
        // The summary is fixed text and does not include the count.
        return TaskDisplayHelper.getPlainText(R.string.privacy_security_task_clip_board_sub_title);
    }
    
    @Override
    public boolean isAutoFixable() {
        return false;
    }
    
}
