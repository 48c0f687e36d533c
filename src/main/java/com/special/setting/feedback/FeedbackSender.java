/*
 * Builds and posts user feedback as a multipart form. Each public send method delegates to a
 * private builder that fills a HashMap with the user's text, the source type and device details
 * such as model, OS release, language, country code, ROM, channel and device uuid. The attachment
 * variants also fill a four-slot UploadFile array, with a log in slot 0 and images after it. Every
 * builder ends in postFeedback, which picks the endpoint through isTucServer and hands the map and
 * array to HttpUploader. The variants differ in whether files are attached and in how, or whether,
 * follow_transfer_model is set.
 */
package com.special.setting.feedback;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.drarivik.cloudconfig.prefs.ConfigFacade;
import com.special.base.application.BaseApplication;
import com.special.common.break_animation.ActivityLauncher;
import com.special.common.version.AppStorage;
import com.special.concurrent.background.BackgroundThread;
import com.special.setting.upload.HttpUploader;
import com.special.setting.upload.UploadFile;
import com.special.utils.DeviceInfo;
import com.special.utils.LazyValue;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lazily created singleton. Every send builds the form on the calling thread, and only the upload
 * runs on BackgroundThread.
 */
public class FeedbackSender {

    /**
     * onResult receives HttpUploader's result string and the millisecond time taken when the send
     * began. It runs on the background thread that did the upload.
     */
    public interface SendCallback {
        void onResult(String result, long startTime);
    }

    private FeedbackSender() {
    }

    private static final LazyValue<FeedbackSender> holder = new LazyValue<FeedbackSender>() {
        @Override
        protected FeedbackSender create() {
            return new FeedbackSender();
        }
    };

    public static FeedbackSender getInstance() {
        return holder.get();
    }

    /**
     * Posts a text-only form with no files, no follow_transfer_model and no bean fields.
     */
    public void sendFeedback(SendCallback callback, String content, String contact, String source) {
        submitFeedback(callback, content, contact, source);
    }

    /**
     * Takes follow_transfer_model from the bean's cnid or internationId.
     */
    public void sendFeedbackWithLogs(SendCallback callback, String content, String contact, String[] paths, String source, FeedbackDataBean feedbackData) {
        sendWithAttachments(callback, content, contact, paths, source, feedbackData);
    }

    /**
     * Sends follow_transfer_model as the fixed code 107.
     */
    public void sendFeedbackWithTransfer(SendCallback callback, String content, String contact, String[] paths, String source, FeedbackDataBean feedbackData) {
        sendTransferFeedback(callback, content, contact, paths, source, feedbackData);
    }

    /**
     * TypeA sends follow_transfer_model 43 while isTucServer is true and 115 otherwise. TypeB uses
     * 41 or 116 under the same rule.
     */
    public void sendFeedbackTypeA(SendCallback callback, String content, String contact, String[] paths, String source, FeedbackDataBean feedbackData) {
        sendFeedbackInternal(callback, content, contact, paths, source, feedbackData, isTucServer() ? 43 : 115);
    }

    public void sendFeedbackTypeB(SendCallback callback, String content, String contact, String[] paths, String source, FeedbackDataBean feedbackData) {
        sendFeedbackInternal(callback, content, contact, paths, source, feedbackData, isTucServer() ? 41 : 116);
    }

    private void submitFeedback(final SendCallback callback, String content, String contact, String source) {
        // The time is taken before the form is built, so the value handed to onResult marks the
        // start of the send, not the end of the upload.
        final long currentTime = System.currentTimeMillis();
        final HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("model", Build.MODEL);
        params.put("type", source);
        params.put("sysversion", Build.VERSION.RELEASE);
        params.put("cmversion", ConfigFacade.getChannelName());
        params.put("uuid", ActivityLauncher.getDeviceUuid());
        params.put("syslang", Locale.getDefault().getLanguage());
        params.put("cn", String.valueOf(ActivityLauncher.getCountryCode()));
        params.put("rom_ver",
                DeviceInfo.getInstance().getRomName() + ":" + DeviceInfo.getInstance().getRomVersion());
        // iid is a fixed value, sent unchanged by every builder.
        params.put("iid", "20210926145647");
        params.put("plugin_vers", getPluginVersions());
        postFeedback(params, null, currentTime, callback);
    }

    /**
     * The Runnable captures params and files, so they must not change after this call. A null
     * callback drops the result, and files may be null or hold null slots.
     */
    private void postFeedback(final HashMap<String, String> params, final UploadFile[] files, final long currentTime, final SendCallback callback) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                String feedback;
                // isTucServer chooses between the two endpoints.
                if (isTucServer()) {
                    feedback = HttpUploader.postMultipart(
                            "https://feedback-primary.example/submit", params, files);
                } else {
                    feedback = HttpUploader.postMultipart(
                            "http://feedback-secondary.example/submit", params, files);
                }
                if (callback != null) {
                    callback.onResult(feedback, currentTime);
                }
            }
        });
    }

    private void sendWithAttachments(SendCallback callback, String content, String contact, String[] paths, String source, FeedbackDataBean feedbackData) {
        final long currentTime = System.currentTimeMillis();
        final HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("model", Build.MODEL);
        params.put("type", source);
        params.put("sysversion", Build.VERSION.RELEASE);
        params.put("cmversion", ConfigFacade.getChannelName());
        params.put("uuid", ActivityLauncher.getDeviceUuid());
        params.put("syslang", Locale.getDefault().getLanguage());
        params.put("cn", String.valueOf(ActivityLauncher.getCountryCode()));
        params.put("rom_ver",
                DeviceInfo.getInstance().getRomName() + ":" + DeviceInfo.getInstance().getRomVersion());
        params.put("iid", "20210926145647");
        params.put("plugin_vers", getPluginVersions());
        // With null feedbackData, follow_transfer_model, middelreason and misdeltype are left out
        // entirely.
        if (null != feedbackData) {
            // The same server choice picks which bean id identifies the model: cnid on one side,
            // internationId on the other.
            if(isTucServer()){
                params.put("follow_transfer_model", "" + feedbackData.cnid);
            }else {
                params.put("follow_transfer_model", "" + feedbackData.internationId);
            }
            // The mis-file fields are sent only for a bean marked mis-file and not game-boost. A
            // bean with both flags set sends neither field.
            if (!feedbackData.isGameBoost && feedbackData.isMisFile) {
                params.put("middelreason", feedbackData.misFileReason);
                params.put("misdeltype", feedbackData.misFileType);
            }
        }

        // Slot 0 holds the log and slot i + 1 holds the image at paths[i], so at most three paths
        // fit. A fourth non-empty, existing file would index past the array. Unfilled slots stay
        // null.
        final UploadFile[] files = new UploadFile[4];
        UploadFile logsFile = new UploadFile();
        File logFile = null;
        if (null != ActivityLauncher.getLogFilePath()) {
            logFile = new File(ActivityLauncher.getLogFilePath());
            // A log over 2 MB (2,097,152 bytes) is dropped in favor of the cached 0.log, so a 3 MB
            // log of 3,145,728 bytes falls back. A missing file reports length 0, passes this
            // check, and is then rejected by exists().
            if (logFile.length() > 1024 * 1024 * 2) {
                logFile = null;
            }
        }
        if (logFile != null && logFile.exists()) {
            logsFile.setFile(logFile);
        } else if (Environment.getExternalStorageDirectory() != null) {
            logsFile.setFile(new File(AppStorage.getCachePath(BaseApplication.getAppContext()),
                    "/logs/" + "0.log"));
        }

        logsFile.setFieldName("log");
        // Missing or zero-length logs leave slot 0 null, so no log is attached.
        if (logsFile.getFile().exists() && logsFile.getFile().length() > 0) {
            files[0] = logsFile;
        }
        if (paths != null && paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                if (!TextUtils.isEmpty(path)) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setFile(new File(path));
                    // Field names follow the path index, not the slot: paths[0] becomes image,
                    // paths[1] image_1 and paths[2] image_2. An empty path or missing file leaves
                    // its slot null without shifting later images.
                    uploadFile.setFieldName(getImageKey(i));
                    if (uploadFile.getFile().exists() && uploadFile.getFile().length() > 0) {
                        files[i + 1] = uploadFile;
                    }
                }
            }
        }
        postFeedback(params, files, currentTime, callback);
    }

    /**
     * Builds the same form and attachments as sendWithAttachments, except that
     * follow_transfer_model is fixed at 107 instead of read from the bean.
     */
    private void sendTransferFeedback(SendCallback callback, String content, String contact, String[] paths, String source, FeedbackDataBean feedbackData) {
        final long currentTime = System.currentTimeMillis();
        final HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("model", Build.MODEL);
        params.put("type", source);
        params.put("sysversion", Build.VERSION.RELEASE);
        params.put("cmversion", ConfigFacade.getChannelName());
        params.put("uuid", ActivityLauncher.getDeviceUuid());
        params.put("syslang", Locale.getDefault().getLanguage());
        int followModel = 107;
        params.put("follow_transfer_model", followModel + "");
        params.put("cn", String.valueOf(ActivityLauncher.getCountryCode()));
        params.put("rom_ver",
                DeviceInfo.getInstance().getRomName() + ":" + DeviceInfo.getInstance().getRomVersion());
        params.put("iid", "20210926145647");
        params.put("plugin_vers", getPluginVersions());
        // No bean id is sent here; feedbackData only controls the mis-file fields.
        if (null != feedbackData) {
            if (!feedbackData.isGameBoost && feedbackData.isMisFile) {
                params.put("middelreason", feedbackData.misFileReason);
                params.put("misdeltype", feedbackData.misFileType);
            }
        }

        final UploadFile[] files = new UploadFile[4];
        UploadFile logsFile = new UploadFile();
        File logFile = null;
        if (null != ActivityLauncher.getLogFilePath()) {
            logFile = new File(ActivityLauncher.getLogFilePath());
            if (logFile.length() > 1024 * 1024 * 2) {
                logFile = null;
            }
        }
        if (logFile != null && logFile.exists()) {
            logsFile.setFile(logFile);
        } else if (Environment.getExternalStorageDirectory() != null) {
            logsFile.setFile(new File(AppStorage.getCachePath(BaseApplication.getAppContext()),
                    "/logs/" + "0.log"));
        }

        logsFile.setFieldName("log");
        // Same rule as the other builders: an absent or empty log leaves slot 0 null.
        if (logsFile.getFile().exists() && logsFile.getFile().length() > 0) {
            files[0] = logsFile;
        }
        if (paths != null && paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                if (!TextUtils.isEmpty(path)) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setFile(new File(path));
                    uploadFile.setFieldName(getImageKey(i));
                    if (uploadFile.getFile().exists() && uploadFile.getFile().length() > 0) {
                        files[i + 1] = uploadFile;
                    }
                }
            }
        }
        postFeedback(params, files, currentTime, callback);
    }

    /**
     * Shared by TypeA and TypeB. It builds the same form as sendTransferFeedback, except that the
     * follow_transfer_model code comes from followModel.
     */
    private void sendFeedbackInternal(SendCallback callback, String content, String contact, String[] paths, String source, FeedbackDataBean feedbackData, int followModel) {
        final long currentTime = System.currentTimeMillis();
        final HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("model", Build.MODEL);
        params.put("type", source);
        params.put("sysversion", Build.VERSION.RELEASE);
        params.put("cmversion", ConfigFacade.getChannelName());
        params.put("uuid", ActivityLauncher.getDeviceUuid());
        params.put("syslang", Locale.getDefault().getLanguage());

        params.put("follow_transfer_model", followModel + "");
        params.put("cn", String.valueOf(ActivityLauncher.getCountryCode()));
        params.put("rom_ver",
                DeviceInfo.getInstance().getRomName() + ":" + DeviceInfo.getInstance().getRomVersion());
        params.put("iid", "20210926145647");
        params.put("plugin_vers", getPluginVersions());
        if (null != feedbackData) {
            if (!feedbackData.isGameBoost && feedbackData.isMisFile) {
                params.put("middelreason", feedbackData.misFileReason);
                params.put("misdeltype", feedbackData.misFileType);
            }
        }

        final UploadFile[] files = new UploadFile[4];
        UploadFile logsFile = new UploadFile();
        File logFile = null;
        if (null != ActivityLauncher.getLogFilePath()) {
            logFile = new File(ActivityLauncher.getLogFilePath());
            if (logFile.length() > 1024 * 1024 * 2) {
                logFile = null;
            }
        }
        if (logFile != null && logFile.exists()) {
            logsFile.setFile(logFile);
        } else if (Environment.getExternalStorageDirectory() != null) {
            logsFile.setFile(new File(AppStorage.getCachePath(BaseApplication.getAppContext()),
                    "/logs/" + "0.log"));
        }

        logsFile.setFieldName("log");
        if (logsFile.getFile().exists() && logsFile.getFile().length() > 0) {
            files[0] = logsFile;
        }
        if (paths != null && paths.length > 0) {
            // Each path index i fills slot i + 1, so this variant also accepts at most three
            // paths.
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                if (!TextUtils.isEmpty(path)) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setFile(new File(path));
                    uploadFile.setFieldName(getImageKey(i));
                    if (uploadFile.getFile().exists() && uploadFile.getFile().length() > 0) {
                        files[i + 1] = uploadFile;
                    }
                }
            }
        }
        postFeedback(params, files, currentTime, callback);
    }

    private String getPluginVersions() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * Maps indexes 0, 1 and 2 to image, image_1 and image_2; any other index also returns image.
     */
    private String getImageKey(int index) {
        switch (index) {
            case 0:
                return "image";
            case 1:
                return "image_1";
            case 2:
                return "image_2";
        }
        return "image";
    }


    /**
     * As written, it returns true, so postFeedback uses the first endpoint, sendWithAttachments
     * sends cnid, and TypeA and TypeB send 43 and 41.
     */
    private boolean isTucServer() {
        return true;
    }
}
