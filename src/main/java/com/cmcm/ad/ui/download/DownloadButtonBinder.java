/*
 * Binds an ad item to a button and keeps the button's text in step with the ad's download task.
 * bind first copies the DownloadHelper's task for the same package into the item when the states
 * differ. Ad types 1 and 2 then get task-driven text and, with autoDownload, a progress listener
 * on DownloadHelper. Other ad types get fixed download/open text. unbind clears the item and
 * button and removes the listener, so the binder should be unbound before it is dropped.
 */
package com.cmcm.ad.ui.download;

import android.text.TextUtils;
import android.widget.Button;

import com.cmcm.ad.R;
import com.cmcm.ad.download.DownloadHelper;
import com.cmcm.ad.download.DownloadProgress;
import com.cmcm.ad.download.DownloadState;
import com.cmcm.ad.download.callback.ReportCallback;
import com.cmcm.ad.interfaces.AdItem;
import com.special.base.application.BaseApplication;

public class DownloadButtonBinder {
    private AdItem adData;
    private Button button;
    private boolean autoDownload;

    /**
     * autoDownload is stored even when card or btn is null, in which case nothing else changes.
     */
    public void bind(AdItem card, Button btn, boolean autoDownload) {
        this.autoDownload = autoDownload;
        if (card != null && btn != null) {
            this.adData = card;
            this.button = btn;
            syncTaskState();
            if (this.adData.getAdType() == 1 || this.adData.getAdType() == 2) {
                setupWithTask();
            } else {
                setDefaultText();
            }
        }
    }

    /**
     * Acts only when both the helper and the item have a task. The item's own progress object is
     * kept, and its task is replaced only when the states differ.
     */
    private void syncTaskState() {
        DownloadProgress freshTask = DownloadHelper.getInstance().getTaskByPkg(this.adData.getPkgName());
        DownloadProgress task = this.adData.getDownloadProgress();
        if (freshTask != null && task != null) {
            if (freshTask.getState() != task.getState()) {
                task.setTask(freshTask.getTask());
            }
            this.adData.setDownloadProgress(task);
        }
    }

    /**
     * Action type 1 shows the download label; every other action type shows the open label.
     */
    private void setDefaultText() {
        if (this.adData != null && this.button != null) {
            String tipText;
            if (this.adData.getActionType() == 1) {
                tipText = BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_download);
            } else {
                tipText = BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_open);
            }
            this.button.setText(tipText);
        }
    }

    /**
     * The market text is an interim label that updateButtonText usually overwrites. The listener
     * is removed before resumeDownload, so rebinding with autoDownload false leaves it
     * unregistered.
     */
    private void setupWithTask() {
        if (this.adData != null) {
            if (this.button != null) {
                setMarketText();
                updateButtonText(this.adData.getDownloadProgress());
                unregisterListener();
                resumeDownload();
            }
        }
    }

    /**
     * Precedence: action type 2 shows the ad's button text in upper case, or the open label if
     * that text is empty. Otherwise a live task with autoDownload shows the state text. Otherwise
     * the button text or the download label is shown.
     */
    private void updateButtonText(DownloadProgress task) {
        String tipText = this.adData.getButtonText();
        if (this.adData.getActionType() == 2) {
            if (TextUtils.isEmpty(tipText)) {
                this.button.setText(BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_open));
            } else {
                this.button.setText(tipText.toUpperCase());
            }
        } else if (hasDownloadProgress() && this.autoDownload) {
            updateButton(task);
        } else if (TextUtils.isEmpty(tipText)) {
            this.button.setText(BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_download));
        } else {
            this.button.setText(tipText.toUpperCase());
        }
    }

    protected void updateButton(DownloadProgress task) {
        if (this.adData != null && this.button != null) {
            applyStateText(this.button, task);
        }
    }

    /**
     * State mapping: 0 shows download, 1 and 2 show the progress value, 3 shows install, 4 and 7
     * show continue, 5 shows retry, and 8 shows open. Any other state, or a null task, leaves the
     * text unchanged.
     */
    public void applyStateText(Button btn, DownloadProgress task) {
        if (btn != null && task != null) {
            switch (task.getState()) {
                case 0:
                    btn.setText(BaseApplication.getAppContext().getString(R.string.adsdk_download_download));
                    return;
                case 1:
                case 2:
                    btn.setText(task.getProgress());
                    return;
                case 3:
                    btn.setText(BaseApplication.getAppContext().getString(R.string.adsdk_download_install));
                    return;
                case 4:
                case 7:
                    btn.setText(BaseApplication.getAppContext().getString(R.string.adsdk_download_continue));
                    return;
                case 5:
                    btn.setText(BaseApplication.getAppContext().getString(R.string.adsdk_download_retry));
                    return;
                case 8:
                    btn.setText(BaseApplication.getAppContext().getString(R.string.adsdk_download_open));
                    return;
                default:
                    return;
            }
        }
    }

    public void setMarketText() {
        if (this.adData != null) {
            if (this.button != null) {
                String actionButton = this.adData.getButtonText();
                if (TextUtils.isEmpty(actionButton)) {
                    actionButton = BaseApplication.getAppContext().getResources().getString(R.string.adsdk_market_download);
                }
                this.button.setText(actionButton.toUpperCase());
            }
        }
    }

    /**
     * True only when the item has progress whose task exists with a non-zero state; state 0 counts
     * as not started.
     */
    protected boolean hasDownloadProgress() {
        if (this.adData == null) {
            return false;
        }
        if (this.adData.getDownloadProgress() == null) {
            return false;
        }
        DownloadState state = this.adData.getDownloadProgress().getTask();
        if (state == null || state.getState() == 0) {
            return false;
        }
        return true;
    }

    private void resumeDownload() {
        if (this.autoDownload) {
            DownloadHelper.getInstance().addTaskListener(this.downloadListener);
        }
    }

    /**
     * Reports are matched to this ad by title, not by package, and only when both titles are
     * non-empty. Reports with no task or no uri are ignored.
     */
    private ReportCallback downloadListener = new ReportCallback() {
        @Override
        public void onReport(DownloadProgress task) {
            if (DownloadButtonBinder.this.adData != null && task != null) {
                DownloadState taskState = task.getTask();
                if (taskState == null || taskState.getUri() == null) {
                    return;
                }
                String itemTitle = DownloadButtonBinder.this.adData.getTitle();
                String taskTitle = taskState.getTitle();
                if (!TextUtils.isEmpty(itemTitle) && !TextUtils.isEmpty(taskTitle) && itemTitle.equals(taskTitle)) {
                    DownloadButtonBinder.this.updateButtonText(task);
                }
            }
        }
    };

    private void unregisterListener() {
        DownloadHelper.getInstance().removeTaskListener(this.downloadListener);
    }

    /**
     * After unbind, bind has to be called again before the button will react to downloads.
     */
    public void unbind() {
        this.adData = null;
        this.button = null;
        unregisterListener();
    }
}
