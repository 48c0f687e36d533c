/*
 * Maps each RiskCategory to its wrapper drawable and to an ItemDisplayInfo holding that icon with
 * a fixed title and subtitle, and builds SpannableStrings that color part of a text in #EA5238.
 * getDisplayInfo reuses getWrapperIcon, so icons and texts stay paired per category. Resources
 * come from the application context.
 */
package com.special.privacysecurity.task;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.special.base.application.BaseApplication;
import com.special.privacysecurity.R;
import com.special.privacysecurity.task.bean.ItemDisplayInfo;
import com.special.privacysecurity.task.core.RiskCategory;

/**
 * 获取页面展示item数据，方便区分
 */
public class TaskDisplayHelper {
    public static int getWrapperIcon(RiskCategory category) {
        // Stays 0 for any category without a case; a null category throws NullPointerException at
        // the enum switch.
        int iconId = 0;
        switch (category) {
            case PROPERTY_SECURITY_RISK:
                //财产安全风险
                iconId = R.drawable.wrapper_property_security_risk;
                break;
            case PRIVATE_INFO_LEAKAGE_RISK:
                //隐私文件泄露
                iconId = R.drawable.wrapper_private_info_leakage_risk;
                break;
            case PRIVACY_TRACES_LEAKAGE_RISK:
                //隐私使用痕迹泄露风险
                iconId = R.drawable.wrapper_privacy_traces_leakage_risk;
                break;
            case INTRUSION:
                //被入侵偷窥
                iconId = R.drawable.wrapper_intrusion;
                break;
            case MONITORED_RISK:
                //被监控
                iconId = R.drawable.wrapper_monitored_risk;

                break;
        }
        return iconId;
    }


    public static ItemDisplayInfo getDisplayInfo(RiskCategory category) {
        // Returned as null for any category not listed below.
        ItemDisplayInfo info = null;
        switch (category) {
            case PROPERTY_SECURITY_RISK:
                //财产安全风险
                info = new ItemDisplayInfo(
                        getWrapperIcon(category),
                        "财产安全风险",
                        "支付环境和账号是否存在风险"
                );
                break;
            case PRIVATE_INFO_LEAKAGE_RISK:
                //隐私文件泄露
                info = new ItemDisplayInfo(
                        getWrapperIcon(category),
                        "私密信息泄露风险",
                        "个人私密照片文档是否存在风险"
                );
                break;
            case PRIVACY_TRACES_LEAKAGE_RISK:
                //隐私使用痕迹泄露风险
                info = new ItemDisplayInfo(
                        getWrapperIcon(category),
                        "隐私痕迹泄漏风险",
                        "手机使用记录是否存在泄露风险"
                );
                break;
            case INTRUSION:
                //被入侵偷窥
                info = new ItemDisplayInfo(
                        getWrapperIcon(category),
                        "被入侵偷窥风险",
                        "手机是否存在被偷窥和破解的风险"
                );
                break;
            case MONITORED_RISK:
                //被监控
                info = new ItemDisplayInfo(
                        getWrapperIcon(category),
                        "被监控风险",
                        "是否被安装监控类软件"
                );
                break;
        }
        return info;
    }

    public static String getString(int stringId) {
        return BaseApplication.getAppContext().getResources().getString(stringId);
    }

    public static SpannableString getHighlightedCount(int stringId,int countNumber){
        // The resource is formatted with countNumber as its argument.
        String content = BaseApplication.getAppContext().getResources().getString(stringId,countNumber);
        SpannableString spanString = new SpannableString(content);
        // Colors only the first as many characters as the count has digits, so the formatted
        // string must begin with the number; with 12, characters 0 and 1 are colored.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#EA5238")),
                0,String.valueOf(countNumber).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    public static SpannableString highlightRange(String content, int number, int startPosition) {
        SpannableString spanString = new SpannableString(content);
        // The span covers the digits of number starting at startPosition, a minus sign included
        // for negatives, and must lie within content.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#EA5238")),
                startPosition,startPosition + String.valueOf(number).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    public static SpannableString getPlainText(int stringId) {
        String content = getString(stringId);
        SpannableString spanString = new SpannableString(content);
        // A zero-length span at 0 colors nothing, so the text looks plain while still being a
        // SpannableString.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#EA5238")),
                0,0,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }


}
