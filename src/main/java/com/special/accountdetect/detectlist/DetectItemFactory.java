/*
 * Turns a detection result into the ordered DetectItem list the adapter draws, and also supplies
 * fixed tip lists and a sample list. buildItems makes a leak row per model still counted, then
 * appends either a count row or the safe header and tips. It finally sorts by viewType so the
 * count or header comes first. The tip lists are built fresh on each call.
 */
package com.special.accountdetect.detectlist;

import android.text.TextUtils;

import com.special.accountdetect.R;
import com.special.accountdetect.bean.CountItem;
import com.special.accountdetect.bean.DangerTip;
import com.special.accountdetect.bean.DetectItem;
import com.special.accountdetect.bean.SafeHeader;
import com.special.accountdetect.bean.LeakItem;
import com.special.accountdetect.bean.SafeTip;
import com.special.accountdetect.util.PwnModel;
import com.special.accountdetect.util.PwnParentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DetectItemFactory {

    /**
     * parent and its pwnModels must not be null. Models with a positive getModifiedPwdTime() are
     * left out of both the rows and the count.
     */
    public static List<DetectItem> buildItems(PwnParentModel parent){
        List<DetectItem> result = new ArrayList<>();
        int count = 0;
        for (PwnModel model : parent.pwnModels) {
            if (model.getModifiedPwdTime()>0) continue;
            count++;
            LeakItem leakItem = new LeakItem();
            leakItem.logPath = model.getLogPath();
            // The title falls back from domain to name to the model's own title, which is used
            // even if empty.
            if (!TextUtils.isEmpty(model.getDomain())){
                leakItem.title = model.getDomain();
            }else if (!TextUtils.isEmpty(model.getName())){
                leakItem.title = model.getName();
            }else{
                leakItem.title = model.getTitle();
            }
            leakItem.breachDate = model.getBreachDate();
            leakItem.data = model.getData();
            result.add(leakItem);
        }
        // Zero remaining leaks, including an empty model list, yields the safe header and four
        // tips instead of a count row.
        if (count==0){
            List<DetectItem> safeTips = safeTips();
            result.addAll(safeTips);
        }else{
            CountItem countItem = new CountItem(count);
            result.add(countItem);
        }

        // Collections.sort is stable, so rows of equal viewType keep their insertion order. E.g.
        // two leaks give [leak, leak, count(2)], sorted to [count(2), leak, leak]; with no leaks,
        // [header 3, tip 5 ×4] is already in order.
        Collections.sort(result, new Comparator<DetectItem>() {
            @Override
            public int compare(DetectItem o1, DetectItem o2) {
                if (o1.viewType>o2.viewType) return 1;
                if (o1.viewType<o2.viewType) return -1;
                return 0;
            }
        });
        return result;
    }

    public static List<DetectItem> safeTips(){
        List<DetectItem> items = new ArrayList<>();
        items.add(new SafeHeader());
        items.add(SafeTip.create(R.drawable.ic_detect_safe_tip_1, "根据重要程度设置密码", "根据网站/APP知名度和重要度，分别设置不同 安全级别的通用密码和重要密码，两类密码应该 完全不同。"));
        items.add(SafeTip.create(R.drawable.ic_detect_safee_tip_2, "优先使用第三方登录", "在网站/APP上，尽量使用第三方登录（如支付宝 、QQ、微信、微博等）或者手机验证码的方式进行 账号注册和登录，以降低密码被盗的风险。"));
        items.add(SafeTip.create(R.drawable.ic_detect_safe_tip_3, "手动登录网站", "应该避免直接点击短信、邮件中的链接进行登录 建议通过自行输入官方网站链接地址进行登录 以免遇到伪装官方网页诈骗。"));
        items.add(SafeTip.create(R.drawable.ic_detect_safe_tip_4, "及时升级系统和软件", "及时升级手机、电脑等设备的操作系统，对办公、 社交、工具等常用软件及时进行版本升级。"));
        return items;
    }

    /**
     * The same four tips as safeTips, headed by a DangerTip instead of a SafeHeader.
     */
    public static List<DetectItem> dangerTips(){
        List<DetectItem> items = new ArrayList<>();
        items.add(new DangerTip());
        items.add(SafeTip.create(R.drawable.ic_detect_safe_tip_1, "根据重要程度设置密码", "根据网站/APP知名度和重要度，分别设置不同 安全级别的通用密码和重要密码，两类密码应该 完全不同。"));
        items.add(SafeTip.create(R.drawable.ic_detect_safee_tip_2, "优先使用第三方登录", "在网站/APP上，尽量使用第三方登录（如支付宝 、QQ、微信、微博等）或者手机验证码的方式进行 账号注册和登录，以降低密码被盗的风险。"));
        items.add(SafeTip.create(R.drawable.ic_detect_safe_tip_3, "手动登录网站", "应该避免直接点击短信、邮件中的链接进行登录 建议通过自行输入官方网站链接地址进行登录 以免遇到伪装官方网页诈骗。"));
        items.add(SafeTip.create(R.drawable.ic_detect_safe_tip_4, "及时升级系统和软件", "及时升级手机、电脑等设备的操作系统，对办公、 社交、工具等常用软件及时进行版本升级。"));
        return items;
    }

    /**
     * Fixed sample list with a count of 3 and three leak rows that have preset icons; it is
     * already in viewType order, so it is not sorted.
     */
    public static List<DetectItem> demoItems(){
        List<DetectItem> items = new ArrayList<>();
        items.add(new CountItem(3));

        LeakItem item1 = new LeakItem();
        item1.iconRes = R.drawable.ic_detect_fake_icon_1;
        item1.title = "优酷";
        item1.breachDate = "2020-4-6";
        item1.data = "密码,IP 地址";
        items.add(item1);

        LeakItem item2 = new LeakItem();
        item2.iconRes = R.drawable.ic_detect_fake_icon_2;
        item2.title = "当当网";
        item2.breachDate = "2020-4-6";
        item2.data = "密码,IP 地址";
        items.add(item2);

        LeakItem item3 = new LeakItem();
        item3.iconRes = R.drawable.ic_detect_fake_icon_3;
        item3.title = "Adobe";
        item3.breachDate = "2020-4-6";
        item3.data = "密码,IP 地址";
        items.add(item3);

        return items;
    }

}
