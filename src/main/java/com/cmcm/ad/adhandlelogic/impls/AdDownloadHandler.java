/*
 * Handles a click on a download ad. For click type 1 it first tries installing through the MIUI
 * store, then may show a confirmation tip dialog, and otherwise starts the download directly.
 * Starting a download dispatches the ad parameters to an AdDispatcher and notifies the click's
 * callback and an optional AdFlowHandler. The dialog variant depends on the context type, overlay
 * permission and ROM, and a dialog result of 1 resumes the same download path. Config switches and
 * the SDK channel decide whether the tip appears, and clicks of types 2 and 3 are reported with a
 * match value parsed from the click message.
 */
package com.cmcm.ad.adhandlelogic.impls;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.R;
import com.cmcm.ad.adhandlelogic.api.AdDismisser;
import com.cmcm.ad.adhandlelogic.api.AdFlowHandler;
import com.cmcm.ad.adhandlelogic.api.AdResultHandler;
import com.cmcm.ad.adhandlelogic.api.AdStarter;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkSettings;
import com.cmcm.ad.data.report.brand.BrandChmtReport;
import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.provider.api.AdDispatcher;
import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.provider.report.AdDispatcherImpl;
import com.cmcm.ad.ui.util.miui.MiuiShopHelper;
import com.cmcm.ad.util.system.HandleTimer;
import com.cmcm.ad.util.system.RomUtils;
import com.cmcm.download.framework.DownloadDb;
import com.cmcm.download.model.DownloadState;
import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;
import com.special.permission.entrance.OverlayPermissionCheckerFactory;
import com.special.permission.entrance.OverlayPermissionHelper;
import com.special.utils.DeviceInfo;
import com.special.utils.ToastUtils;

import org.json.JSONObject;

public class AdDownloadHandler implements AdStarter, AdResultHandler, AdDismisser {

  /**
   * Dispatcher shared by install, dismiss and result events; each use checks it for null first.
   */
  private AdDispatcher adDownloader = new AdDispatcherImpl();

  @Override public void start(final AdParams adParams, final com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    if (adParams == null || adClickObj == null) {
      return;
    }

    // Set when the MIUI install or the tip dialog takes over the click. For click types other than
    // 1 it stays false, so those clicks always go straight to handleDownloadAd.
    boolean dispatched = false;
    if (adClickObj.getType() == 1) {
      AdItem adItem = adClickObj.getAdItem();
      if (adItem != null && MiuiShopHelper.tryInstallViaMiui(adItem, adParams)) {
        installApp(adParams);
        dispatched = true;
      } else {
        if (canDownload(adClickObj)) {
          // When either check fails the flag stays unset, so the download goes ahead without
          // asking.
          if (shouldShowDialog(adClickObj)) {
            showDownloadTipDialog(adParams, adClickObj);
            dispatched = true;
          }
        }
      }
      if(adItem!=null && !adItem.isHandled()) {
        HandleTimer.recordLastAdHandleTime();
      }
      if(adItem instanceof KsCacheAd) {
        notifyDownloadStart(adItem);
      }
    }

    if (!dispatched) {
      // nothing took over the click: handle it directly
      handleDownloadAd(adClickObj, adParams);
    }

    // Runs after dispatch for every non-null pair, but reportClickStat only acts on types 2 and 3.
    reportClickStat(adClickObj);
  }

  private void notifyDownloadStart(AdItem ad) {
    if(ad!=null) {
      ToastUtils.showToast(BaseApplication.getAppContext(),"开始下载："+ad.getTitle());
    }
  }

  @Override public void dismiss(AdParams adParams) {
    // Only parameters with auto-load set are forwarded on dismissal.
    if (adDownloader == null || adParams == null || !adParams.getAutoLoad()) {
      return;
    }

    adDownloader.dispatchBasic(adParams);
  }

  private void installApp(AdParams adParams) {
    if (adDownloader == null || adParams == null || !adParams.getShowAd()) {
      return;
    }

    adDownloader.dispatchLp(adParams);
  }


  /**
   * Without a callback on the click this does nothing, not even the install dispatch; otherwise it
   * dispatches first and then signals completion.
   */
  private void installAndNotify(final AdParams adParams, final com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    if (adClickObj.getCallback() == null) {
      return;
    }

    installApp(adParams);
    adClickObj.getCallback().onComplete();
  }

  /**
   * Optional flow handler set from outside; requestCallback skips it while it is null.
   */
  private AdFlowHandler callback = null;

  public void setCallback(AdFlowHandler callback) {
    this.callback = callback;
  }

  private void requestCallback(final AdParams adParams, final com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    // Non-cancelable clicks never reach the flow handler; when it is reached, its completion
    // triggers another installApp dispatch.
    if (!adClickObj.isCancelable() || callback == null) {
      return;
    }
    callback.handle(adParams, adClickObj, new AdFlowHandler.Completion() {
      @Override public void onComplete() {
        installApp(adParams);
      }
    });
  }

  private boolean canDownload(com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    AdItem adItem = adClickObj.getAdItem();
    if (adItem == null || !isDownloadType(adItem)) {
      return false;
    }
    String packageName = adItem.getPackageName();
    if (TextUtils.isEmpty(packageName) || adItem.getDownloadInfo() == null) {
      return false;
    }
    // With no download record for the package, the ad is not treated as downloadable here, so no
    // dialog is offered. Only states 0, 1, 4 and 7 pass.
    DownloadState downloadState = DownloadDb.queryByUri(BaseApplication.getAppContext(), adItem.getPackageName(), true);
    if (downloadState == null) {
      return false;
    } else {
      if (downloadState.getState() == 0 ||
          downloadState.getState() == 4 ||
          downloadState.getState() == 1 ||
          downloadState.getState() == 7) {
        return true;
      }
    }
    return false;
  }

  private void showDownloadTipDialog(final AdParams adParams, final com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    Context context = adClickObj.getContext();
    AdItem adItem = adClickObj.getAdItem();
    if (context == null || adItem == null) {
      return;
    }

    String message = "";
    // The tip text depends on whether Wi-Fi is enabled on the click's context.
    if (NetworkUtils.isWifiEnabled(context)) {
      message = context.getString(R.string.adsdk_downlaod_dialog_tip_xiaomi);
    } else {
      message = context.getString(R.string.adsdk_downlaod_dialog_tip);
    }

    // The tip text goes in the message slot; the title slot stays empty.
    showDialog(context, adItem, message, "", new DialogResultListener() {
      @Override public void onResult(int result) {
        // Any result other than 1 drops the download.
        if (result == 1) {
          handleDownloadAd(adClickObj, adParams);
        }
      }
    });
  }

  private void handleDownloadAd(final com.cmcm.ad.adhandlelogic.api.AdParams adClickObj, AdParams adParams) {
    installAndNotify(adParams, adClickObj);
    requestCallback(adParams, adClickObj);
  }

  private void showDialog(Context context, AdItem adItem, String message, String title,
                          DialogResultListener listener) {
    // Null and Activity contexts always take the plain AdDialog path. On the activity path with
    // neither app flag enabled, nothing is shown and the listener is never called.
    if (canShowDialog(context)) {
      if (AppFlags.isUiDialogEnabled()) {
        AdDialogActivity.showDownloadTipInUi(context, adItem, message, title, listener);
      } else if (AppFlags.isWorkDialogEnabled()) {
        AdDialogActivity.showDownloadTipInWork(context, adItem, message, title, listener);
      }
    } else {
      AdDialogHelper.showAdDialog(context, adItem, message, title, listener);
    }
  }

  private boolean isWifiOn() {
    return NetworkUtils.isWifiEnabled(AdSdkManager.getInstance().getContext());
  }

  /**
   * Checks run in order: if the master switch is off or the type is unsupported, the tip is
   * suppressed. Without Wi-Fi it is always shown. On Wi-Fi it needs an allowed channel with the
   * notice switch on, or an enabled click object.
   */
  private boolean shouldShowDialog(final com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    if (!isDialogSwitchOn()) {
      return false;
    }
    if (isUnsupportedType(adClickObj)) {
      return false;
    }
    if (!isWifiOn()) {
      return true;
    }
    if (isAllowedAdPlatform() && isPopDownloadNoticeEnabled()) {
      return true;
    }
    if (adClickObj.isEnabled()) {
      return true;
    }
    return false;
  }

  private boolean isUnsupportedType(final com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    AdItem item = adClickObj.getAdItem();
    return (item != null && (item.getAdType() == 5 && item.getAdType() == 9
        && item.getAdType() == 11 && item.getAdType() == 10));
  }


  /**
   * Whether the tip goes through {@link AdDialogActivity} instead of the plain dialog.
   */
  private boolean canShowDialog(Context context) {
    if (context == null || context instanceof Activity) {
      return false;
    }
    // If the overlay permission check passes, the plain dialog is used.
    if (OverlayPermissionCheckerFactory.getChecker(context).checkPermission(context, 1)) {
      return false;
    }
    // Special devices use the activity path whatever the ROM; other devices need MIUI V8 without
    // overlay access.
    if (DeviceInfo.isSpecialDevice()) {
      return true;
    }

    if (!RomUtils.isMiuiV8()) {
      return false;
    }

    if (OverlayPermissionHelper.isOverlayAllowed(context)) {
      return false;
    }

    return true;

  }

  private static boolean isPopDownloadNoticeEnabled() {
    TypedSettings config = AdSdkManager.getInstance().getConfigProvider();

    if (config == null) {

      return false;
    }

    // The default is 1, so the notice is on unless config stores another value; with no config
    // provider it is off.
    int entry =
        config.getIntSetting(1, "20", "pop_download_apk_notice_dialog", 1);

    return 1 == entry;
  }

  private static boolean isDialogSwitchOn() {
    TypedSettings config = AdSdkManager.getInstance().getConfigProvider();

    if (config == null) {

      return false;
    }

    // Same rule as the notice switch: the default of 1 means on, and any other stored value or a
    // missing provider means off.
    int entry = config.getIntSetting(1, "section_control_dialog",
        "dialog_switch", 1);

    return 1 == entry;
  }

  public static boolean isAllowedAdPlatform() {
    return "100008".equals(SdkSettings.getChannel())
        ||
        "2010000010".equals(SdkSettings.getChannel());
  }


  private boolean isDownloadType(AdItem adItem) {
    if (adItem == null) {
      return false;
    }
    // Only ad types 1 and 2 count as downloads.
    return adItem.getAdType() == 1 ||
        adItem.getAdType() == 2;
  }


  /**
   * 上报统计
   */
  private void reportClickStat(com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    if ((adClickObj.getType() == 2
        || adClickObj.getType() == 3) && adClickObj.getAdItem() != null) {
      BrandChmtReport report = new BrandChmtReport();
      // For example, a message of {"mtch":3} reports 3, while an empty message reports 0.
      int mtch = parseMatchValue(adClickObj);

      report.reportMatch(adClickObj.getAdItem().getAdId(),
          mtch, adClickObj.getType(), "");
    }
  }

  private int parseMatchValue(com.cmcm.ad.adhandlelogic.api.AdParams adClickObj) {
    try {
      String msg = adClickObj.getMessage();
      if (TextUtils.isEmpty(msg)) {
        return 0;
      }
      JSONObject jsonObject = new JSONObject(msg);
      // A missing or JSON-null key gives 0; a value that cannot be read as an int throws and also
      // ends in 0 below.
      return jsonObject.isNull("mtch") ? 0 : jsonObject.getInt("mtch");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  @Override
  public void onResult(AdParams adParams, int resultCode) {
    if(adDownloader == null || adParams == null) {
      return;
    }
    // Forwards the result code, with the default keyword code as the extra argument.
    adDownloader.dispatchWithCode(adParams, resultCode, ErrorCodes.KeywordCodes.DEFAULT_CODE);
  }
}
