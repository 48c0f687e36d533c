/*
 * Contract for one check item. detect tests for the risk and fills the count and level that the
 * display getters read, and scan handles the risk and reports the remaining count through a
 * CountCallback. Group runs call detect, so it comes before scan and the getters.
 */
package com.special.privacysecurity.task.core;

import android.content.Context;
import android.text.SpannableString;

/**
 * 检测项（比如：剪贴板）
 */
public interface CheckTask {
    
    /**
     * 风险类型
     */
    RiskCategory getCategory();
    
    /**
     * 处理当前风险，完成后通过回调返回剩余数
     */
    void scan(Context context, CountCallback callback);
    
    /**
     * 检测当前是否有风险
     */
    boolean detect(Context context);
    
    /**
     * @return 结果数量
     */
    int getResultCount();
    
    /**
     * 具体的任务类型
     */
    TaskType getTaskType();
    
    /**
     * @return 当前的风险等级
     */
    RiskLevel getLevel();
    
    /**
     * @return 当前的风险图标，用于统一展示界面
     */
    int getIconRes();
    
    /**
     * @return 统一展示的标题
     */
    String getTitle();
    
    /**
     * @return 统一展示的副标题
     */
    SpannableString getSummary();
    
    /**
     * Each implementation shown here returns false.
     */
    boolean isAutoFixable();
}
