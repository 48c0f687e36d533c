/*
 * Static helpers for the account check: the last typed query in its own preference file, format
 * checks for e-mail addresses and mainland phone numbers, history rows built from BreachMatcher's
 * pairing of monitored accounts with their stored answers, and a fixed list of anti-fraud notices.
 * Each call reads the preferences afresh through the application context, so no state is held
 * here.
 */
package com.special.accountdetect.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.special.accountdetect.BreachMatcher;
import com.special.accountdetect.DetectMainActivity;
import com.special.accountdetect.bean.DetectRecord;
import com.special.accountdetect.bean.FraudNews;
import com.special.base.application.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers of the account check: the last query, the account formats, the monitored history and
 * the anti-fraud notices.
 */
public class DetectUtils {

    private static final String PREFS = "account_detect";
    private static final String KEY_LAST_QUERY = "last_query";

    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * A 1, then a digit from 3 to 9, then nine more digits: 13800000000 matches, 12800000000 does
     * not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLastQuery(String account) {
        prefs().edit().putString(KEY_LAST_QUERY, account).apply();
    }

    public static String getLastQuery() {
        // Returns an empty string when nothing has been saved yet.
        return prefs().getString(KEY_LAST_QUERY, "");
    }

    /** An e-mail address. */
    public static boolean isValidAccount(String account) {
        return account != null && EMAIL.matcher(account).matches();
    }

    /** A mainland mobile number, 11 digits. */
    public static boolean isPhoneNumber(String account) {
        return account != null && PHONE.matcher(account).matches();
    }

    /**
     * One row per monitored account, newest first: the date of its last answer and how many
     * breaches are left to handle. The history row shows leaked() in the safe colour, without the
     * arrow to the detail: it is set when no breach is left to handle.
     */
    public static List<DetectRecord> buildResultList(Context context) {
        Map<SearchModel, PwnParentModel> matches = BreachMatcher.matchBreachData(context);
        List<DetectRecord> records = new ArrayList<>();
        // No pairing at all gives an empty history rather than null.
        if (matches == null) {
            return records;
        }
        List<SearchModel> models = new ArrayList<>(matches.keySet());
        // Sorted by the monitored account's own time, newest first, not by the answer's query
        // time.
        Collections.sort(models, new Comparator<SearchModel>() {
            @Override
            public int compare(SearchModel a, SearchModel b) {
                return Long.compare(b.time, a.time);
            }
        });
        for (SearchModel model : models) {
            PwnParentModel answer = matches.get(model);
            DetectRecord record = new DetectRecord();
            record.setAccount(model.key);
            int open = 0;
            if (answer != null) {
                for (PwnModel pwn : answer.pwnModels) {
                    // A breach counts as open while its modifiedPwdTime is not positive: with
                    // three breaches and one marked, the row reads found 2 leaks.
                    if (pwn.getModifiedPwdTime() <= 0) {
                        open++;
                    }
                }
                record.setTime(answer.queryTime);
            } else {
                // With no stored answer, the row falls back to the time the account was added or
                // last checked.
                record.setTime(model.time);
            }
            record.setDate(DetectMainActivity.formatTime(record.getTime()));
            // The states are: not checked when there is no answer, otherwise found N leaks or no
            // leak found.
            if (answer == null) {
                record.setState("未检测");
            } else if (open > 0) {
                record.setState("发现" + open + "处泄露");
            } else {
                record.setState("未发现泄露");
            }
            // An unchecked account also has open 0, so it gets the same leaked() value as one with
            // every breach handled.
            record.setLeaked(open == 0);
            records.add(record);
        }
        return records;
    }

    public static List<FraudNews> getNewsList() {
        // Builds a new list of the same three notices on each call.
        List<FraudNews> news = new ArrayList<>();
        news.add(new FraudNews("收到“账号异常”短信？先别点链接",
                "冒充平台客服发送账号冻结、异常登录的短信，诱导点击钓鱼链接输入账号密码。请通过官方App或官网核实。"));
        news.add(new FraudNews("不同网站请使用不同密码",
                "一处网站泄露后，骗子会用同一账号密码尝试登录其他网站（撞库），重要账号应使用独立密码。"));
        news.add(new FraudNews("验证码就是钥匙，任何人索要都不要给",
                "自称客服、公检法或熟人索要短信验证码的，都是诈骗。验证码只在自己操作时使用。"));
        return news;
    }
}
