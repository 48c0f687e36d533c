/*
 * Turns ad actions delivered by the SDK through the AdFlowHandler callback into device actions,
 * chosen by the numeric type in AdParams. handle() sends each type to one private helper: launch
 * an installed app or start its download, open a landing page, open a browser, or run a click that
 * tries a package link or URL first. Download work goes through startDownload, which attaches the
 * DownloadHelper task found by click URL to the item's progress and passes an AdData snapshot to
 * processClick. The Completion is invoked only when the chosen helper reports success.
 */
package com.special.commerce;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cmcm.ad.AdData;
import com.cmcm.ad.adhandlelogic.AdLogic;
import com.cmcm.ad.adhandlelogic.api.AdFlowHandler;
import com.cmcm.ad.adhandlelogic.api.AdParams;
import com.cmcm.ad.data.util.AdIntentLauncher;
import com.cmcm.ad.download.DownloadHelper;
import com.cmcm.ad.download.DownloadProgress;
import com.cmcm.ad.download.DownloadState;
import com.cmcm.ad.interfaces.AdItem;
import com.special.base.application.BaseApplication;
import com.special.commerce.browser.BrowserOpener;
import com.special.utils.PackageUtils;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

import org.json.JSONObject;

public class AdActionHandler implements AdFlowHandler {
    @Override
    public void handle(com.cmcm.ad.provider.api.AdParams param, AdParams adParams, Completion completion) {
        // A null AdParams or ad item returns without calling completion.
        if (adParams == null) {
            return;
        }
        if (adParams.getAdItem() == null) {
            return;
        }
        boolean isSuccessHandle = true;
        // Types 2, 3 and any unlisted value leave isSuccessHandle true, so completion runs. Type 1
        // completes only when handleAppAction returns true. handleClickAction returns true on
        // every path.
        switch (adParams.getType()) {
            case 1:
                isSuccessHandle = handleAppAction(param, adParams);
                break;
            case 2:
                openLandingPage(adParams);
                break;
            case 3:
                openBrowserPage(adParams);
                break;
            case 4:
                isSuccessHandle = handleClickAction(param, adParams);
                break;
        }
        if (isSuccessHandle) {
            invokeCallback(completion);
        }
    }

    /**
     * The fragment comes from cloud config with an empty default, so an unset value or an empty
     * click URL gives false. Otherwise a click URL "x/frag/y" with fragment "frag" matches.
     */
    public boolean isFinanceUrl(AdItem adItem) {
        String financeUrl = CloudConfig.getStringValue(1, "cm_cn_alipayurl", "url", "");
        if (!TextUtils.isEmpty(financeUrl) && !TextUtils.isEmpty(adItem.getClickUrl()) &&
                adItem.getClickUrl().contains(financeUrl)) {
            return true;
        }
        return false;
    }


    /**
     * A launch counts as handled. Otherwise handle() completes only if startDownload found the
     * item's progress in state 0 or 3.
     */
    private boolean handleAppAction(com.cmcm.ad.provider.api.AdParams param, AdParams adParams) {
        boolean isHandled;
        if (isDownloadFinished(adParams)) {
            launchInstalledApp(adParams);
            isHandled = true;
        } else {
            isHandled = startDownload(param, adParams);
        }
        return isHandled;
    }

    /**
     * 下载的状态为8 并且非空 的话 证明下载完成
     *
     * @param adParams adparam参数
     * @return 是否完成
     */
    private boolean isDownloadFinished(AdParams adParams) {
        // The package must be installed before the download state matters. handle() has already
        // rejected a null ad item.
        AdItem adItem = adParams.getAdItem();
        if (!PackageUtils.hasPackage(BaseApplication.getAppContext(), adItem.getPkgName())) {
            return false;
        }
        // A missing progress object is treated as unfinished, which sends handleAppAction to
        // startDownload.
        DownloadProgress downloadProgress = adItem.getDownloadProgress();
        if (downloadProgress == null) {
            return false;
        }
        return downloadProgress.getState() == 8;
    }

    private void launchInstalledApp(AdParams adParams) {
        AdItem adItem = adParams.getAdItem();
        PackageUtils.launchApp(adParams.getContext(), adItem.getPkgName());
    }

    /**
     * open landing page
     */
    private void openLandingPage(AdParams adParams) {
        // Targets are tried in order and the first match returns: the configured finance fragment,
        // the fixed xyysll URL, a position id matching extendsCode, then the message JSON.
        AdItem adItem = adParams.getAdItem();


        if (isFinanceUrl(adItem)) {
            if (!TextUtils.isEmpty(adItem.getClickUrl())) {
                Intent intent = new Intent(adParams.getContext(), AlipayActivity.class);
                // NEW_TASK lets startActivity run from a context that is not an Activity; the same
                // flag is set on both router navigations below.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("finance_navigate_url", adItem.getClickUrl());
                adParams.getContext().startActivity(intent);
                return;
            }
        }

        String reportItem = adItem.getPosId();
        if (isXyysllPage(adItem)) {
            BrowserOpener.startStubActivity(adParams.getContext(), adItem.getClickUrl());
            return;
        }
        // Unlike the fallback at the end, this navigation also passes app_come_from and the
        // position id.
        if (isRestrictedTarget(adItem)) {
            ARouter.getInstance().build("/result_page/MarketAppWebActivity")
                    .withBoolean("app_come_from", true)
                    .withString("app_web_url", adItem.getClickUrl())
                    .withString("URL", adItem.getClickUrl())
                    .withString("app_web_title", adItem.getTitle())
                    .withString("app_append_msg", adParams.getTitle())
                    .withString("app_ad_posid", adItem.getPosId())
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation();
            return;
        }
        String jsonParam = adParams.getMessage();
        int action = 0;
        int adId = 0;
        // A non-JSON message or a non-integer field throws into the catch, leaving that field and
        // any later one at 0.
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            if (jsonObject.has("action")) {
                action = jsonObject.getInt("action");
            }

            if (jsonObject.has("appid")) {
                adId = jsonObject.getInt("appid");
            }

            if (jsonObject.has("app_name")) {
                jsonObject.getString("app_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (action != 0 && adId != 0) {
            if (reportItem != null) {
                try {
                    Integer.parseInt(reportItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when action or appid is missing or zero; for example {"action":1} keeps adId
            // at 0 and opens the market web page.
            ARouter.getInstance().build("/result_page/MarketAppWebActivity")
                    .withString("app_web_url", adItem.getClickUrl())
                    .withString("URL", adItem.getClickUrl())
                    .withString("app_web_title", adItem.getTitle())
                    .withString("app_append_msg", adParams.getTitle())
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation();
        }
    }

    /**
     * open browser
     */
    private void openBrowserPage(AdParams adParams) {
        AdItem adItem = adParams.getAdItem();
        // Completion for this type never depends on the outcome, because handle() does not look at
        // it.
        BrowserOpener.openAndReport(adParams.getContext(), adItem.getClickUrl(),
                adItem.getPosId(), 1);
    }

    /**
     * handle click
     */
    private boolean handleClickAction(com.cmcm.ad.provider.api.AdParams param, AdParams adParams) {
        AdItem adItem = adParams.getAdItem();
        if (adItem == null) {
            return true;
        }
        // check package
        if (!TextUtils.isEmpty(adItem.getPkgName())) {
            // With a package name, the icon URL is passed to openLink only when that package is
            // installed. A failed open or an absent package goes to reportClickStatus.
            if (PackageUtils.hasPackage(adParams.getContext(), adItem.getPkgName())) {
                boolean isSuccess = AdIntentLauncher.openLink(adParams.getContext(),
                        adItem.getPkgName(), adParams.getIconUrl(), param);
                if (isSuccess) {
                    return isSuccess;
                }
                reportClickStatus(param, adParams, adItem, true);
            } else {
                reportClickStatus(param, adParams, adItem, true);
            }
        } else if (!TextUtils.isEmpty(adParams.getIconUrl())) {
            // Without a package name, the icon URL itself is opened as a URL.
            boolean isSuccess = AdIntentLauncher.openUrl(adParams.getContext(), adParams.getIconUrl(), param);
            if (isSuccess) {
                return isSuccess;
            }
            reportClickStatus(param, adParams, adItem, true);
        } else {
            reportClickStatus(param, adParams, adItem, true);
        }
        return true;
    }

    /**
     * 报告点击状态
     */
    private void reportClickStatus(com.cmcm.ad.provider.api.AdParams param, AdParams adParams,
                                   AdItem adItem, boolean needOpenBrowser) {
        // The subtitle takes priority: when it is non-empty, only result 257 is sent. Otherwise a
        // non-empty click URL starts the download and then sends 258. With neither, nothing
        // happens.
        if (!TextUtils.isEmpty(adParams.getSubtitle())) {
            AdLogic.getInstance().getResultHandler().notifyResult(param, 257);
        } else if (!TextUtils.isEmpty(adItem.getClickUrl())) {
            startDownload(param, adParams);
            AdLogic.getInstance().getResultHandler().notifyResult(param, 258);
        }
    }

    private boolean isXyysllPage(AdItem adItem) {
        String xyysllPage = "http://promo.example/2017/huodong/xyysll/index.html";
        // Exact, case-sensitive comparison with one fixed URL; a null click URL gives false.
        return xyysllPage.equals(adItem.getClickUrl());
    }

    private boolean isRestrictedTarget(AdItem adItem) {
        // Case-insensitive match of the position id against extendsCode.
        return TokenQueryBuilder.isExtendsToken(adItem.getPosId());
    }

    private boolean startDownload(com.cmcm.ad.provider.api.AdParams param, AdParams adParams) {
        AdItem adItem = adParams.getAdItem();
        if (adItem == null) {
            return false;
        }
        // The lookup is keyed by the click URL. Without a registered task nothing is started and
        // false is returned.
        DownloadProgress progress =
                DownloadHelper.getInstance().getTaskByPkg(adItem.getClickUrl());
        if (progress == null) {
            return false;
        }
        DownloadState task = progress.getTask();
        // The helper's task is set on the item's own progress before its state is read and before
        // processClick uses it.
        if (task != null && adItem.getDownloadProgress() != null) {
            adItem.getDownloadProgress().setTask(task);
        }
        if (adItem.getDownloadProgress() == null) {
            return false;
        }
        // Captured before the reset below: state 0 or 3 returns true, so a progress state of 8
        // returns false even when the task reset below happens.
        boolean isDownloadStart = (adItem.getDownloadProgress().getState() == 0 ||
                adItem.getDownloadProgress().getState() == 3);
        AdData item = new AdData();
        item.setPkgName(adItem.getPkgName());
        item.setClickUrl(adItem.getClickUrl());
        item.setTitle(adItem.getTitle());
        item.setImageUrl(adItem.getImageUrl());
        item.setCount(param.getCount());
        item.setSceneName(param.getSceneName());
        item.setIndex(param.getIndex());
        item.setTrackUrls(param.getTrackUrls());
        item.setIconUrl(adParams.getIconUrl());
        Object status = adItem.getExtra("ad_status");
        // ad_status is carried into the snapshot only when the extra is an Integer.
        if (status != null && status instanceof Integer) {
            item.setAdStatus((Integer) status);
        }
        // a finished download whose app is not installed starts over
        if (adItem.getDownloadProgress().getTask() != null
                && adItem.getDownloadProgress().getTask().getState() == 8) {
            if (!PackageUtils.isInstalled(BaseApplication.getAppContext(), adItem.getPkgName())) {
                adItem.getDownloadProgress().getTask().setState(0);
            }
        }
        DownloadHelper.getInstance().listenApkDownloads();
        DownloadProgress itemProgress = adItem.getDownloadProgress();
        DownloadHelper.getInstance().processClick(itemProgress, param.getPosId(),
                item, "", false, false);
        return isDownloadStart;
    }

    private void invokeCallback(Completion completion) {
        // A null completion is ignored.
        if (completion == null) {
            return;
        }
        completion.onComplete();
    }
}
