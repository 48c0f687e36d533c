/*
 * Wraps a download framework for ad APKs: it starts, pauses, resumes, cancels, installs or
 * launches a download depending on its current state, and sends a report for each action. The
 * singleton must be set up with init before the actions that call checkInitialized will do
 * anything. The ad data built by buildReportJson is stored as a string under "ext2" in each
 * request's extra JSON. When a download of that MIME type reaches state 3, listenApkDownloads
 * parses the string back out, reports it and hands the file to the installer. A framework observer
 * keeps the two progress and completion notifications in step, and registered ReportCallbacks
 * receive download changes as DownloadProgress objects.
 */
package com.cmcm.ad.download;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.AdItem;
import com.cmcm.ad.R;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.download.callback.ReportCallback;
import com.cmcm.ad.download.notification.DownloadNotificationManager;
import com.cmcm.ad.download.report.DownloadReporter;
import com.cmcm.ad.interfaces.AdConstants;
import com.cmcm.download.DownloadManager;
import com.cmcm.download.framework.DownloadCallback;
import com.cmcm.download.framework.DownloadDb;
import com.cmcm.download.framework.DownloadFilter;
import com.cmcm.download.framework.DownloadListener2;
import com.cmcm.download.framework.DownloadRequest;
import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;
import com.special.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告下载任务代理类
 */
public class DownloadHelper {

    private static final String TAG = "CMSDownloadHelper";
    /**
     * Fixed notification ids, so each show replaces the earlier notification of the same kind and
     * each cancel removes it.
     */
    private static final int NOTIFY_DOWNLOADING = 3333;
    private static final int NOTIFY_FINISHED = 4444;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object
     * to another thread.
     */
    private static volatile DownloadHelper instance = null;  // 本工具类单例对象
    private DownloadManager downloader = null;               // 下载管理
    private Context context = null;                         // 上下文对象
    /**
     * Only the listeners built in registerListener add to this list, once per listener.
     * Nothing in this class removes entries.
     */
    private List<DownloadProgress> tasks = new ArrayList<DownloadProgress>();  // 当前所有下载任务集合
    // 外部监听器集合
    private Map<ReportCallback, DownloadListener2> taskListeners = new HashMap<ReportCallback, DownloadListener2>();
    private Map<String, DownloadFilter> frameworkTasks = new HashMap<String, DownloadFilter>();
    /**
     * Becomes true only when the framework's init returns true; every method that calls
     * checkInitialized bails out while it is false.
     */
    private boolean initialized = false; // 是否已经初始化



    /**
     * Framework observer registered in init that keeps one notification of each kind and cancels
     * the other: a single active download shows progress, several downloads collapse into a
     * completion group, and none clears both.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onSingleDownload(com.cmcm.download.model.DownloadState downloadState) {
            cancelNotification(NOTIFY_FINISHED);
            showDownloadNotification(downloadState);
        }

        @Override
        public void onMultipleDownloads(Map<String, com.cmcm.download.model.DownloadState> downloads) {

            // Clears the progress notification so only the completion group stays visible.
            cancelNotification(NOTIFY_DOWNLOADING);
            List<String> completes = new ArrayList<>();
            // Iterates over a copy of the keys, and skips null states, so the count shown can be
            // lower than the map size.
            List<String> keys = new ArrayList<>(downloads.keySet());
            for (String key : keys) {
                com.cmcm.download.model.DownloadState downloadState = downloads.get(key);
                if (downloadState != null) {
                    completes.add(downloadState.getTitle());
                }
            }

            showCompletedNotification(completes);
        }

        @Override
        public void onNoDownloads() {
            cancelNotification(NOTIFY_FINISHED);
            cancelNotification(NOTIFY_DOWNLOADING);
        }
    };


    /**
     * Double-checked lock: the synchronized block is entered only while no instance exists, and
     * the second check stops a second thread from building another.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化参数
     *
     * @param context 上下文对象
     */
    public void init(Context context, String dbName) {
        // Fails fast with a RuntimeException instead of leaving the helper half set up.
        if (context == null || TextUtils.isEmpty(dbName)) {
            throw new RuntimeException("CMSDownloadHelper [init] context is null or packageName is empty");
        }

        // Keeps the application context so that holding it in this singleton does not pin an
        // Activity.
        this.context = context.getApplicationContext();
        this.downloader = DownloadManager.getInstance();
        if (downloader != null) {
            // The observer is attached only after a successful framework init; on failure,
            // initialized stays false and an error is logged.
            if (this.downloader.init(this.context, dbName)) {
                this.initialized = true;
                this.downloader.registerObserver(downloadListener);
            } else {
                AdLogger.logErrorTagged(TAG, "下载器初始化失败!!!");
            }

        }
    }

    /**
     * 检测初始化状态
     */
    private boolean checkInitialized() {
        if (!this.initialized) {
            AdLogger.logErrorTagged(TAG, "InitContext 没有初始化");
        }

        return this.initialized;
    }

    /**
     * Adds a framework listener that reports finished APK downloads and installs them; it does not
     * check initialized, and each call adds one more listener.
     */
    public void listenApkDownloads() {
        DownloadManager.getInstance().addDownloadListener(new DownloadListener2() {
            @Override
            public void onDownloadChanged(com.cmcm.download.model.DownloadState state) {
                if (state == null) {
                    return;
                }

                // Only APK downloads pass this filter, and the MIME type is read from the state's
                // message field.
                if (!"application/vnd.android.package-archive".equalsIgnoreCase(state.message)) {
                    return;
                }

                int stateCode = state.getState();
                // State 3 is the finished state, the same value handleTaskAction treats as ready
                // to install.
                if (stateCode == 3) {

                    String fileKey = state.getFileKey();
                    if (TextUtils.isEmpty(fileKey)) {
                        return;
                    }

                    String extra = state.getExtra();

                    if (TextUtils.isEmpty(extra)) {
                        return;
                    }

                    JSONObject jsonObject = null;
                    int position = -1;
                    int sugType = 0;
                    int resType = 0;
                    String desc = "";
                    String rf = null;
                    String fbPos = null;
                    String hot = null;
                    String posid = "";

                    // The ext2 value is a JSON object stored as a string, so it is parsed twice.
                    // Example: extra {"ext2":"{\"posid\":\"P\",\"hot\":\"1\"}"} gives posid "P",
                    // hot true, position -1, sugType 0. If "ext2" is missing, getString throws and
                    // every default above is kept, with hot still null, which counts as not hot.
                    try {
                        jsonObject = new JSONObject(extra);
                        String ext2 = jsonObject.getString("ext2");
                        JSONObject ext2JSON = new JSONObject(ext2);

                        position = ext2JSON.optInt("x_posision", -1);
                        sugType = ext2JSON.optInt("sug_type", 0);
                        resType = ext2JSON.optInt("res_type", 0);
                        desc = ext2JSON.optString("des", "");
                        posid = ext2JSON.optString("posid", "");
                        rf = ext2JSON.optString("rf", null);
                        hot = ext2JSON.optString("hot", "0");
                        fbPos = ext2JSON.optString("fbpos", null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    AdItem adItem = new AdItem();
                    adItem.setFileKey(fileKey);
                    adItem.setResType(resType);
                    adItem.setSugType(sugType);
                    adItem.setDesc(desc);
                    adItem.setPosition(position);
                    if ("1".equals(hot)) {
                        adItem.setHot(true);
                    } else {
                        adItem.setHot(false);
                    }
                    adItem.setFbPos(fbPos);

                    // Reporting and the ad request depend on the global report flag, but
                    // installation below runs either way.
                    if (AppFlags.isReportEnabled()) {
                        DownloadReporter reporter = new DownloadReporter();
                        reporter.reportSync(fileKey, state.getTitle(), state.getUrl(),
                                posid, 0, state.getTotalMegabytes(), 0, 5);
                        int adReqInsId = 0;
                        AdDelegate.getAdDelegate().requestAd(posid, adReqInsId, 7, null);
                        AdDelegate.getFacade().reportDownload(posid, adItem, rf);
                    }

                    // Uses the global application context rather than this.context, so the install
                    // does not depend on init having stored one.
                    DownloadHelper2.getInstance().installApkFile(BaseApplication.getAppContext(), state.getPath(), state.getFileKey());
                }

            }
        });
    }

    /**
     * 查询下载任务
     *
     * @param pkg 应用包名
     * @return 下载任务对象
     */
    public DownloadProgress getTaskByPkg(String pkg) {
        // The check only logs; the database query runs even when the helper is not initialized.
        DownloadHelper helper = DownloadHelper.getInstance();
        helper.checkInitialized();
        com.cmcm.download.model.DownloadState state = DownloadDb.queryByUri(this.context, pkg, true);
        DownloadProgress task = new DownloadProgress();
        // Returns null when no row matches, because fillTask rejects a null state.
        if (fillTask(state, task)) {
            return task;
        }
        return null;
    }

    /**
     * 查询下载任务
     *
     * @param apkId 应用包名
     * @return 下载任务对象
     */
    public synchronized DownloadProgress findTask(Context context, String apkId) {

        // Returns null early for a missing context or id, but the query below uses the stored
        // this.context, not the argument.
        if (context == null || TextUtils.isEmpty(apkId)) {
            return null;
        }

        DownloadHelper helper = DownloadHelper.getInstance();
        helper.checkInitialized();
        com.cmcm.download.model.DownloadState state = DownloadDb.queryByApkId(this.context,apkId, true);
        DownloadProgress task = new DownloadProgress();
        if (fillTask(state, task)) {
            return task;
        }
        return null;
    }

    /**
     * 广告槽位点击事件处理
     *
     * @param task      下载任务
     * @param packageId 包名
     * @param adInfo    广告--AdInfo
     * @param pos       广告位置
     */
    public void processClick(DownloadProgress task, String packageId, AdConstants adInfo, String pos, boolean forceDownload, boolean useWifi) {
        // Always asks for the notification and the dialog.
        handleTaskAction(task, packageId, adInfo, pos, forceDownload, useWifi, true, true);
    }

    /**
     * 处理 下载task相应逻辑
     *
     * @param task
     * @param packageId
     * @param adInfo
     * @param pos
     */
    public void handleTaskAction(DownloadProgress task, String packageId, AdConstants adInfo, String pos, boolean forceDownload, boolean useWifi,
                                 boolean showNotify, boolean showDialog) {

        if (task == null || adInfo == null) {
            return;
        }

        String packageName = adInfo.getPackageName();
        String adUrl = adInfo.getDownloadUrl();
        String adHint = adInfo.getTitle();
        String adIcon = adInfo.getIconUrl();
        // The report JSON is built before the state checks, so it is serialized even when nothing
        // follows.
        String report = buildReportJson(packageId, adInfo, pos).toString();

        DownloadState state = task.getTask();
        if (state == null) {
            return;
        }
        // Each branch moves the task to the state that the next click expects. Example: a click in
        // state 2 pauses and sets state 4. The next click in state 4 retries and sets state 1, so
        // a third click pauses again.
        switch (state.getState()) {
            case 0:
                // 开始下载！
                startDownload(task, packageId, packageName, adUrl, adHint, adIcon, report, useWifi, showNotify);
                showDownloadToast(adHint);
                break;

            case 1:
            case 2:
                // 暂停下载！
                stopTask(state, true);
                // Updates the local state right away, without waiting for the framework callback,
                // so the next click takes the resume branch.
                state.setState(4);
                break;

            case 3:
                // 下载完成，开始安装！
                DownloadHelper2.getInstance().installApkFile(context, state.getPath(), packageName);
                break;

            case 4:
            case 7:
                // 重新下载！
                if (!NetworkUtils.isNetworkConnected(context)) {
                    // 无网络时，不处理
                    return;
                }

                // 网络条件不满足时，需要弹框提示
                if (NetworkUtils.isMobileConnected(context) && useWifi) {
                    // On mobile data with wifi-only requested, the dialog takes over and the state
                    // is left unchanged.
                    DownloadTipDialog dialog = new DownloadTipDialog(context);
                    dialog.showDownloadDialogWithUri(context, adUrl, state.getUri(), packageName, adHint, task);
                    break;
                }
                // The wifi flag is passed as installApk's forceResume argument, and redownload is
                // always allowed.
                installApk(adUrl, useWifi, true);
                state.setState(1);
                break;

            case 5:
                // 取消下载之后,需要重新加入下载
                cancelTask(state, packageId);
                // The old entry is deleted first so a fresh request can be queued for the same
                // URL.
                startDownload(task, packageId, packageName, adUrl, adHint, adIcon, report, useWifi, showNotify);
                break;

            case 8:
                // 开启APP！
                PackageUtils.launchApp(context, packageName);
                break;

            default:
                break;
        }
    }

    /**
     * 提示开始下载
     *
     * @param appName 应用名
     */
    private void showDownloadToast(String appName) {
        // The toast text is the string resource followed directly by the app name.
        Toast.makeText(BaseApplication.getAppContext(),
                BaseApplication.getAppContext().getString(R.string.adsdk_webview_download_toast) + appName, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开启下载任务
     *
     * @param task         任务
     * @param packageId    广告id
     * @param packageName  apk 包名
     * @param adUrl        广告链接
     * @param adHint       apk 名
     * @param adIcon       广告Logo
     * @param report       ， 与结果回报有关的数据集合
     * @param useFlowNoTip 是否仅wifi下下载
     */
    public void startDownload(DownloadProgress task, String packageId, String packageName, String adUrl, String adHint, String adIcon, String report,
                              boolean useFlowNoTip, boolean showNotify) {
        if (task == null) {
            return;
        }
        DownloadState state = task.getTask();
        if (state == null) {
            return;
        }
        int code = 0;
        DownloadReporter reporter = new DownloadReporter();
        // The start report uses the installed app label for the package name and the old total
        // size, before the request is queued.
        reporter.reportSync(packageName, PackageUtils.getAppLabel(context, packageName), adUrl, packageId, code, state.getTotal(), 0, 1);
        String name = buildFileName(adUrl);
        // Page is 0, force-resume is true, and the caller's flag becomes the wifi-only setting.
        // The ext2 value comes from the report, or else from the task's stored extra.
        Uri uri = this.enqueueDownload(adHint, adUrl, name, packageName, adIcon, 0, true, useFlowNoTip, resolveExt2(task, report));
        // Replaces the task's state with a new one in state 1 that carries the new URI (null if
        // queuing failed) and the old progress, so the next click takes the pause branch.
        state = new DownloadState(1).setUriProgress(uri, state.getLoad(), state.getTotal());
        task.setTask(state);
    }

    /**
     * 暂停任务
     *
     * @param state      要停止的下载任务状态
     */
    public void stopTask(DownloadState state, boolean addPending) {

        if (state == null) {
            return;
        }

        if (!checkInitialized()) {
            return;
        }

        Uri uri = state.getUri();
        // Pausing needs the framework URI, but the pause report below is sent even when there is
        // none.
        if (uri != null) {
            downloader.pauseDownload(uri, addPending);
        }
        // 上报-暂停下载
        String id = state.getFileKey();
        String url = state.getUrl();
        DownloadReporter reporter = new DownloadReporter();
        reporter.reportSync(id, PackageUtils.getAppLabel(context, id), url, null, 0, 0, 0, 2);
    }

    /**
     * 按下载链接重新开始下载任务
     *
     * @param url 下载链接地址
     */
    public void installApk(String url, boolean forceResume, boolean allowRedownload) {

        if (!checkInitialized()) {
            return;
        }

        // Finds the framework row by download URL; retry happens only when a row with a URI
        // exists.
        com.cmcm.download.model.DownloadState state = DownloadDb.queryByUri(this.context, url, true);
        Uri uri = state == null ? null : state.getUri();
        if (uri != null) {
            downloader.retryDownload(uri, forceResume, allowRedownload);
        }
        // 上报
        String id = state != null ? state.getFileKey() : null;
        DownloadReporter reporter = new DownloadReporter();
        reporter.reportSync(id, PackageUtils.getAppLabel(context, id), url, null, 0, 0, 0, 3);
    }

    /**
     * 取消下载
     *
     * @param state     下载state
     * @param packageId 广告id
     */
    public void cancelTask(DownloadState state, String packageId) {
        if (state == null) {
            return;
        }

        if (!checkInitialized()) {
            return;
        }

        Uri uri = state.getUri();
        // Deletes by the state's URI without a null check, unlike stopTask.
        downloader.deleteDownload(uri);
        // 上报-取消下载
        String id = state.getFileKey();
        DownloadReporter reporter = new DownloadReporter();
        reporter.reportSync(id, PackageUtils.getAppLabel(context, id), state.getUrl(), packageId, 0, 0, 0, 4);
    }

    /**
     * 注册任务状态回调
     *
     * @param callback 外部监听器
     */
    public void addTaskListener(ReportCallback callback) {

        // Listeners can only be attached once the framework is up, since registerListener uses the
        // downloader directly.
        if (!checkInitialized()) {
            return;
        }

        registerListener(callback);
    }


    /**
     * 注销任务状态回调
     *
     * @param callback 外部监听器
     */
    public void removeTaskListener(ReportCallback callback) {
        if (!checkInitialized()) {
            return;
        }
        unregisterListener(callback);
    }


    /**
     * 加入下载请求
     *
     * @param hint        title
     * @param url         链接地址
     * @param file        保存文件名
     * @param packageName 应用包名
     * @param page        当前界面
     * @param visible     是否强制继续下载
     * @param onlyWifi    是否仅wifi下下载
     * @return 空表示下载失败，否则为下载 uri
     */
    public Uri enqueueDownload(String hint, String url, String file, String packageName, String iconUrl, int page, boolean visible, boolean onlyWifi, String report) {

        // An empty URL or file name means no request, and null is returned.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(file)) {
            return null;
        }

        String extra = null;
        // The extra JSON is built only when a package name is given, so without one the request
        // carries a null extra and listenApkDownloads later ignores it.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pkg_name", packageName);
                jsonObject.put("icon_url", iconUrl);
                jsonObject.put("title", hint);
                jsonObject.put("source", page);
                jsonObject.put("page", page);
                // The visible argument is stored as force_resume_download, while the request
                // itself is always marked visible below.
                jsonObject.put("force_resume_download", visible);
                jsonObject.put("user_op", 2);
                // The report string is stored as a string value, which is why readers parse ext2 a
                // second time.
                jsonObject.put("ext2", report);
                extra = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        DownloadRequest req = new DownloadRequest(url);
        // The request hint is the file name, not the title passed in as hint.
        req.setHint(file);
        req.setOnlyWifi(onlyWifi);
        req.setVisible(true);
        req.setExtra(extra);

        return DownloadManager.getInstance().addDownload(req, null);
    }

    private void registerListener(ReportCallback callback) {

        // A null or already registered callback is ignored, so each callback gets exactly one
        // framework listener.
        if (callback != null && !taskListeners.containsKey(callback)) {

            // One progress object and one state per callback are reused for every event, so each
            // onReport receives the same object updated in place.
            final DownloadProgress progress = new DownloadProgress();
            final DownloadState newState = new DownloadState();

            final DownloadListener2 listener = new DownloadListener2() {
                @Override
                public void onDownloadChanged(com.cmcm.download.model.DownloadState state) {

                    // The listener does no per-download filtering here, so the shared state holds
                    // whichever download changed last.
                    boolean isFill = fillTaskInfo(state, newState);
                    if (!isFill) {
                        return;
                    }

                    progress.setTask(newState);
                    callback.onReport(progress);
                    if (tasks != null && !tasks.contains(progress)) {
                        tasks.add(progress);
                    }
                }
            };

            downloader.addDownloadListener(listener);
            // A callback that is already registered is skipped above, so the map holds its only
            // framework listener and removeTaskListener detaches it.
            if (taskListeners != null && !taskListeners.containsKey(callback)) {
                taskListeners.put(callback, listener);
            }
        }
    }

    private void unregisterListener(ReportCallback callback) {
        // 注销下载监听器
        if (taskListeners != null && taskListeners.containsKey(callback)) {
            DownloadListener2 listener = taskListeners.get(callback);
            downloader.removeDownloadListener(listener);
            taskListeners.remove(callback);
        }
    }


    private String buildFileName(String url) {
        String output = "";
        if (!TextUtils.isEmpty(url)) {
            output = url.substring(url.lastIndexOf("/") + 1);
        }
        if (TextUtils.isEmpty(output)) {
            output = "down_" + System.currentTimeMillis() + ".apk";
        }
        return output;
    }

    /**
     * 提取上报相关的数据
     *
     * @param task 下载任务
     * @return ，上报相关的数据
     */
    private String resolveExt2(DownloadProgress task, String report) {
        // An explicit report wins. Otherwise ext2 is read from the task's title, which fillTask
        // sets to the stored extra JSON.
        if (!TextUtils.isEmpty(report)) {
            return report;
        }

        if (task != null && !TextUtils.isEmpty(task.getTitle())) {
            return optJsonString(task.getTitle(), "ext2");
        }
        return "";
    }

    /**
     * 解析 Json 键值
     *
     * @param json 键值集合
     * @param key  取值键
     * @return 键值
     */
    public static String optJsonString(String json, String key) {
        // Returns null for empty input, invalid JSON or a missing key; the error is only printed.
        String output = null;
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                output = jsonObject.optString(key, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Writes the same keys that listenApkDownloads reads back from ext2, except x_posision, which
     * is never written here, so the position parsed later falls back to -1. is_ad is written but
     * not read there.
     */
    private JSONObject buildReportJson(String packageId, AdConstants adInfo, String pos) {
        int sugType = adInfo.getSugType();
        String desc = adInfo.getDesc();
        int resType = adInfo.getResType();
        int adSource = adInfo.getAdFlag();
        String fbpos = adInfo.getFbPos();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sug_type", sugType);
            jsonObject.put("res_type", resType);
            jsonObject.put("is_ad", adSource);
            jsonObject.put("des", desc);
            jsonObject.put("posid", packageId);
            jsonObject.put("rf", pos);
            jsonObject.put("fbpos", fbpos);
            // hot is stored as the string "1" or "0", matching the "1".equals check when it is
            // parsed.
            if (adInfo.isHot()) {
                jsonObject.put("hot", "1");
            } else {
                jsonObject.put("hot", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 填充任务核心内容
     *
     * @param state 当前任务状态,获取目的源
     * @param task  临时任务信息缓存
     * @return 是否填充成功
     */
    public boolean fillTaskInfo(com.cmcm.download.model.DownloadState state, DownloadState task) {

        // Copies the framework state field by field into the caller's state object and returns
        // false, doing nothing, if either side is null.
        if (state != null && task != null) {
            task.setUriProgress(state.getUri(), state.getLoadedBytes(), state.getTotalBytes());
            task.setCode(state.getCode());
            task.setUriPath(state.getUri(), state.getPath());
            task.setState(state.getState());
            task.setCode(state.getCode());
            task.setTitle(state.getTitle());
            task.setFileKey(state.getFileKey());
            task.setUrl(state.getUrl());
            task.setShowNotify(state.isShowNotify());
            task.enabled = state.enabled;
            // The framework's attempt count is carried in the local flags field.
            task.flags = state.attempts;
            task.message = state.message;
            return true;
        }
        return false;
    }

    /**
     * 填充下载任务核心内容
     *
     * @param state    当前任务状态,获取目的源
     * @param progress 实际任务内容
     * @return 是否填充成功
     */
    private boolean fillTask(com.cmcm.download.model.DownloadState state, DownloadProgress progress) {
        if (state != null && progress != null) {
            DownloadState task = progress.getTask();
            // Reuses the progress's existing state object when it has one, so callers holding it
            // see the update.
            task = task == null ? new DownloadState() : task;
            task.setUriProgress(state.getUri(), state.getLoadedBytes(), state.getTotalBytes());
            task.setCode(state.getCode());
            task.setUriPath(state.getUri(), state.getPath());
            task.setState(state.getState());
            task.setCode(state.getCode());
            task.setTitle(state.getTitle());
            task.setFileKey(state.getFileKey());
            task.setUrl(state.getUrl());
            // The raw extra JSON is kept as the progress title, which resolveExt2 later reads ext2
            // from.
            progress.setTitle(state.getExtra());
            task.setShowNotify(state.isShowNotify());
            // The referer is stored in the speed field of the progress.
            progress.setSpeed(state.getReferer());
            task.enabled = state.enabled;
            task.flags = state.attempts;
            task.message = state.message;
            progress.setTask(task);
            return true;
        }
        return false;
    }


    private void showDownloadNotification(com.cmcm.download.model.DownloadState state) {
        if (state == null) {
            return;
        }
        // The progress notification shows the download's percent, and the referer is passed as the
        // package id.
        int progress = state.getProgressPercent();
        String packageId = state.getReferer();
        Notification notification = DownloadNotifications.createNotification(state.getTitle(), progress, packageId);
        if (notification != null) {
            // Each notification gets the shared download pending intent before it is shown under
            // its fixed id.
            notification.contentIntent = DownloadNotificationManager.getDownloadPendingIntent();
            DownloadNotificationManager.showNotification(notification, NOTIFY_DOWNLOADING);
        }
    }

    private void showCompletedNotification(List<String> completes) {

        if (completes == null || completes.isEmpty()) {
            return;
        }
        // The group notification gets the number of titles and the titles themselves.
        Notification notification = DownloadNotifications.createGroupNotification(completes.size(), completes);

        if (notification != null) {
            notification.contentIntent = DownloadNotificationManager.getDownloadPendingIntent();
            DownloadNotificationManager.showNotification(notification, NOTIFY_FINISHED);
        }
    }


    private void cancelNotification(int id) {
        DownloadNotificationManager.cancelNotification(id);
    }

}
