package com.special.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.common.R;
import com.special.common.prefs.AppPrefs;
import com.special.connector.boost.IBoostProvider;
import com.special.connector.cpu.ICpuPovider;
import com.special.connector.home.IHomeProvider;
import com.special.connector.security.ISecurityPovider;
import com.special.widgets.utils.FileSizeFormatter;
import com.special.widgets.utils.SizeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AutoGuideDialog implements View.OnClickListener {

    private final int guideType;

    public interface OnGuideActionListener {
        void onAction(int action);
    }

    private OnGuideActionListener listener;
    private List<GuideItem> items;

    public AutoGuideDialog(Context context, int guideType, OnGuideActionListener listener) {
        this.guideType = guideType;
        this.listener = listener;
        this.context = context;
        items = buildItems(context, 2);
    }

    private Context context;

    private List<GuideItem> buildItems(Context context, int comeFrom) {
        int[] types = PopupManager.getOrderConfig();
        ArrayList<GuideItem> result = new ArrayList<>();
        for (int type : types) {
            GuideItem item = new GuideItem();
            item.type = type;
            switch (type) {
                case 1:
                    item.iconRes = R.drawable.icon_dlg_junk_clean;
                    long size = AppPrefs.getInstance().getPreCleanSize();
                    if (size > 0) {
                        SizeInfo sizeInfo = FileSizeFormatter.splitSize(size);
                        item.message = String.format("扫描到垃圾<font color='#F80303'>%1$s</font>", sizeInfo.text.concat(sizeInfo.unit));
                    } else {
                        item.message = "扫描到<font color='#F80303'>大量垃圾</font>";
                    }
                    item.buttonText = "一键清理";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            ARouter.getInstance().build("/clean/CleanGarbageActivity")
                                    .withInt("comefrom", comeFrom)
                                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .navigation(context);
                        }
                    };
                    break;

                case 2:
                    item.iconRes = R.drawable.icon_dlg_cpu_cool;
                    IBoostProvider boostProvider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
                    float temperature = -1;
                    if (boostProvider != null && boostProvider.getDataSource() != null) {
                        float[] temps = boostProvider.getDataSource().getTemperatures(true);
                        if (temps != null && temps.length == 2 && temps[0] > 0 && temps[1] > 0) {
                            temperature = temps[1];
                        }
                    }

                    if (temperature > 39) {
                        item.message = String.format("手机温度高达<font color='#F80303'>%1$s</font>", temperature + "");
                    } else {
                        item.message = String.format("手机温度高达<font color='#F80303'>%1$s</font>", (37 + new Random().nextInt(20) * 0.1f) + "");
                    }

                    item.buttonText = "一键降温";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            ICpuPovider cpuPovider = (ICpuPovider) ARouter.getInstance().build("/cpu/CpuNormalActivity").navigation(context);
                            if (cpuPovider != null) {
                                cpuPovider.boostCpu(context, comeFrom);
                            }
                        }
                    };
                    break;

                case 3:
                    item.iconRes = R.drawable.icon_dlg_phoneboost;
                    int memory = getMemoryUsage();
                    if (memory > 0) {
                        item.message = String.format("手机内存占用<font color='#F80303'>%1$s</font>", memory + "%");
                    } else {
                        item.message = String.format("手机内存占用<font color='#F80303'>%1$s</font>", (60 + new Random().nextInt(16)) + "%");
                    }
                    item.buttonText = "一键加速";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
                            if (provider != null) {
                                provider.boostProcesses(context, comeFrom);
                            }
                        }
                    };
                    break;
                case 4:
                    item.iconRes = R.drawable.icon_dlg_anti_virus;
                    item.message = String.format("检测到疑似病毒<font color='#F80303'>%1$s个</font>", (1 + new Random().nextInt(4)) + "");
                    item.buttonText = "一键查杀";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            ISecurityPovider securityPovider = (ISecurityPovider) ARouter.getInstance().build("/security/SecurityMainActivity").navigation();
                            if (securityPovider != null) {
                                securityPovider.fixSecurityIssue(BaseApplication.getAppContext(), comeFrom);
                            }
                        }
                    };
                    break;
                case 5:
                    item.iconRes = R.drawable.icon_dlg_batter;
                    item.message = String.format("后台耗电应用多达<font color='#F80303'>%1$s个</font>", (30 + new Random().nextInt(30)) + "");
                    item.buttonText = "一键省电";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            ARouter.getInstance().build("/power/PowerSavingActivity")
                                    .withInt("comefrom", comeFrom)
                                    .navigation();
                        }
                    };
                    break;
                case 6:
                    item.iconRes = R.drawable.icon_dlg_wifiboost;
                    item.message = "当前wifi速度可能<font color='#F80303'>受限</font>";
                    item.buttonText = "一键加速";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            ARouter.getInstance().build("/wifi/WifiSpeedTestPortalActivity")
                                    .withInt("enter_from", comeFrom)
                                    .navigation(context);
                        }
                    };
                    break;
                case 7:
                    item.iconRes = R.drawable.icon_dlg_privacy_risk;
                    item.message = String.format("检测到隐私风险<font color='#F80303'>%1$s项</font>", (1 + new Random().nextInt(5)) + "");
                    item.buttonText = "一键修复";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            ARouter.getInstance().build("/privacysecurity/PrivacySecurityCheckActivity")
                                    .withInt("comefrom", comeFrom)
                                    .navigation(context);
                        }
                    };
                    break;
                case 8:
                    item.iconRes = R.drawable.icon_dlg_photo_recovery;
                    item.message = String.format("发现已删除老照片<font color='#F80303'>%1$s张</font>", (150 + new Random().nextInt(350)) + "");
                    item.buttonText = "一键恢复";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            ARouter.getInstance().build("/picturerecovery/PictureRecoveryHomeActivity")
                                    .withInt("comefrom", comeFrom)
                                    .navigation(context);
                        }
                    };
                    break;
                case 9:
                    item.iconRes = R.drawable.icon_dlg_account_leak;
                    item.message = "您的账号可能<font color='#F80303'>已泄露</font>";
                    item.buttonText = "一键查看";
                    item.action = new Runnable() {
                        @Override
                        public void run() {
                            IHomeProvider homeProvider = (IHomeProvider) ARouter.getInstance().build("/home/service").navigation();
                            if (homeProvider != null) {
                                homeProvider.showHome((Activity) context);
                            }
                        }
                    };
                    break;
                default:
                    item.type = -1;
                    break;

            }
            if (item.type != -1) {
                result.add(item);
            }
        }
        return result;
    }

    public static int getMemoryUsage() {
        IBoostProvider boostProvider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        if (boostProvider != null) {
            return boostProvider.getProcessCount();
        }
        return 0;
    }

    public View view;

    public View createView() {
        view = LayoutInflater.from(context).inflate(R.layout.auto_guide_dialog_layout, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        ImageView close = view.findViewById(R.id.common_dialog_close_btn);
        ImageView icon = view.findViewById(R.id.common_dialog_image);
        TextView button = view.findViewById(R.id.common_dialog_mainbutton);
        TextView text = view.findViewById(R.id.common_dialog_content_text);
        view.findViewById(R.id.common_dialog_main);
        button.setOnClickListener(this);
        close.setOnClickListener(this);

        GuideItem item = findItem(guideType);
        if (item == null) {
            return;
        }
        icon.setImageResource(item.iconRes);
        button.setText(item.buttonText);
        text.setText(Html.fromHtml(item.message));
    }

    private GuideItem findItem(int type) {
        for (GuideItem item : items) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_dialog_close_btn) {
            if (listener != null) {
                listener.onAction(1);
            }
        } else if (id == R.id.common_dialog_mainbutton) {
            GuideItem item = findItem(guideType);
            if (item != null) {
                item.action.run();
            }
            if (listener != null) {
                listener.onAction(2);
            }
        }

    }

    public static class GuideItem {
        public int iconRes;
        public String message;
        public String buttonText;
        public Runnable action;
        public int type;
    }
}
