/*
 * Runs the security scan screen. It builds a color transition, a shield panel controller and a
 * scanning animator, and funnels their callbacks through a Handler so the views are updated in one
 * place. Animator progress arrives as MSG_UPDATE_PROGRESS, and at 100 percent a delayed
 * MSG_SCAN_COMPLETE hides the panel. The panel-out animation then marks the scan complete and,
 * unless the scan was cancelled or destroyed, saves a safe status and opens the result page. A
 * background thread, started by the activity, blocks on waitLock until the panel signals ready or
 * the scan is cancelled. scanState is kept in the saved bundle so a recreated screen shows a
 * finished scan instead of rerunning it.
 */
package com.ex.security;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.common.prefs.AppPrefs;
import com.special.common.result.ResultPageHelper;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.widgets.ripple.ColorTransition;
import com.special.widgets.view.ScanningShieldView;

/**
 * Shows the time wall animation.
 */
public final class SecurityTimeWallFragment extends Fragment {

    private View rootView;

    /**
     * Activity who opens this fragment.
     */
    private WifiSecurityMainActivity activity;

    private SecurityScanningPanel shieldController;

    private ScanningAnimator scanWorker;

    private ColorTransition progressView;

    /**
     * Created without an explicit Looper, so messages run on the thread that constructs the
     * fragment; the color, progress and timer callbacks post here instead of touching views
     * directly.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_COMPLETE:
                    finishScan();
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Progress that arrives after a cancel or onDestroy has set finished is
                    // dropped.
                    if (finished) {
                        return;
                    }
                    ScanProgress progress = (ScanProgress) msg.obj;
                    onScanProgress(progress);
                    break;
                // arg1 carries the color int posted by the ColorTransition listener.
                case MSG_COLOR_CHANGE_PERCENT:
                    if (activity != null) {
                        activity.setRootBackground(msg.arg1);
                        activity.setTitleBackground(msg.arg1);
                        activity.applyStatusColor(msg.arg1);
                    }
                    if (shieldController != null) {
                        shieldController.setPanelColor(msg.arg1);
                    }
                    break;
                // Posted 500 ms after each onResume.
                case MSG_WAITING_SCAN_READY_TIMEOUT:
                    if (scanWorker != null) {
                        scanWorker.pause();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Scan thread
     */
    private boolean scanPaused = false;
    /**
     * stateLock guards scanPaused, which is read by updateProgress and written by setScanPaused.
     */
    private Object stateLock = new Object();
    private boolean scanReady = false;
    private boolean finished;
    private boolean cancelled = false;
    private Thread scanThread;
    /**
     * The empty array serves only as a monitor; it guards scanReady and cancelled for the scan
     * thread.
     */
    private byte[] waitLock = new byte[0];

    /**
     * Stays SCANNING until pauseScanning, the panel-out callback or a restored completed state
     * sets COMPLETE; onSaveInstanceState saves it.
     */
    private int scanState = SCAN_STATE_SCANNING;
    /**
     * Set only from a saved COMPLETE state; it makes the scan thread exit at once and
     * resumeScanState show the finished result.
     */
    private boolean restoredCompleted;

    public SecurityTimeWallFragment() {
        stateKey = "seucurity_current_state";
        initialized = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (WifiSecurityMainActivity) getActivity();
        rootView = inflater.inflate(R.layout.security_time_wall_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restoring first makes restoredCompleted known before initShield reaches resumeScanState.
        restoreState(savedInstanceState);

        if (initialized) {
            return;
        }

        // progressView must exist before updateStatusFromLastScan, because applyStatus with
        // isAnimation true calls progressView directly. initShield comes after it, since it builds
        // scanWorker and starts or restores the scan.
        initProgressView();
        updateStatusFromLastScan();
        initShield();
        markInitialized();
        openResultService();
    }

    private final String stateKey;
    private boolean initialized = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    private void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        // The scan state is the only value this fragment keeps across recreation.
        outState.putInt(stateKey, scanState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // A bundle without the key is treated as still scanning.
        int state = savedInstanceState.getInt(stateKey, SCAN_STATE_SCANNING);

        if (state == SCAN_STATE_COMPLETE) {
            restoredCompleted = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        setScanPaused(false);
        uiHandler.sendEmptyMessageDelayed(MSG_WAITING_SCAN_READY_TIMEOUT, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The worker is resumed only while the scan is still running; after completion it is left
        // alone.
        if (scanWorker != null && scanState == SCAN_STATE_SCANNING) {
            scanWorker.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shieldController != null) {
            shieldController.stop();
        }
        // Pausing makes updateProgress ignore color changes that arrive after destruction.
        setScanPaused(true);
        if (progressView != null) {
            progressView.setDefaultColor();
        }
        // finished is set before pauseScanning so late progress is ignored and the panel-out
        // callback records no status.
        finished = true;
        pauseScanning();
    }

    private void setScanPaused(boolean paused) {
        synchronized (stateLock) {
            scanPaused = paused;
        }
    }

    private void updateProgress(int colorScheme) {
        synchronized (stateLock) {
            if (!scanPaused && progressView != null) {
                progressView.animateToScheme(colorScheme);
            }
        }
    }

    /**
     * Handler message codes; they only need to be distinct.
     */
    private static final int MSG_COLOR_CHANGE_PERCENT = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_SCAN_COMPLETE = 4;
    private static final int MSG_WAITING_SCAN_READY_TIMEOUT = 3;

    private static final int RESULT_TYPE_SECURITY = 5;

    private static final int COLOR_SCHEME_DEFAULT = 1;
    private static final int COLOR_SCHEME_SAFE = 2;
    private static final int COLOR_SCHEME_EXIST_TROJAN = 3;

    private static final int SCAN_STATE_SCANNING = 1;
    private static final int SCAN_STATE_COMPLETE = 2;

    /**
     * Looks up the result provider by router path and tells it which result type this screen
     * produces.
     */
    private void openResultService() {
        IResultProvider provider = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        provider.showResultType(RESULT_TYPE_SECURITY);
    }

    /**
     * Records the time in preferences, builds the result page data, and lets ResultPageHelper
     * adjust it for the launch source when the host is WifiSecurityMainActivity, then opens the
     * page through the routed provider.
     */
    private void showScanResult() {
        AppPrefs.getInstance().setResultPageForSecurityAndPrivacyLastTime();
        ResultPageData data = new ResultPageData(getString(R.string.security_scan_title), 2);
        data.setTextPrimary(getString(R.string.security_scan_title));
        data.setFrom(109);
        data.setBgColor(getResources().getColor(R.color.cm_lite_big_green));

        if (getActivity() instanceof WifiSecurityMainActivity) {
            WifiSecurityMainActivity act = (WifiSecurityMainActivity) getActivity();
            ResultPageHelper.applyGoToPage(act.getFromSource(), data);
        }
        IResultProvider provider = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        provider.openResultPage(activity, data);
    }

    /**
     * Start the background scan thread.
     */
    public synchronized void startScanWithWait() {

        // The method is synchronized and checks isAlive, so repeated calls while a thread is still
        // waiting start no second thread.
        if (scanThread != null && scanThread.isAlive()) {
            return;
        }

        scanThread = new Thread("SecurityTimeWallFragment_startScanWithWait") {
            @Override
            public void run() {
                // A restored completed scan needs no waiting; the flag is cleared and the thread
                // ends.
                if (restoredCompleted) {
                    restoredCompleted = false;
                    // scan complete, no need to scan anymore
                    return;
                }
                synchronized (waitLock) {
                    // The loop rechecks scanReady after every wake and exits early on cancel; an
                    // interrupt is only printed and the wait repeats.
                    while (!scanReady) {
                        if (cancelled) {
                            // cancel
                            cancelled = false;
                            return;
                        }
                        try {
                            waitLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // If both ready and cancelled were set before the thread woke, cancellation
                    // wins and initialization is skipped.
                    if (cancelled) {
                        cancelled = false;
                        return;
                    }
                }
                markInitialized();
            }
        };
        scanThread.start();
    }

    /**
     * Sets initialized only once an activity is attached; it is called both from onActivityCreated
     * and from the scan thread.
     */
    private void markInitialized() {
        if (activity != null && !initialized) {
            initialized = true;
        }
    }

    /**
     * Shows the previous outcome without a transition: Safe if the saved flag is true, otherwise
     * Unknow.
     */
    private void updateStatusFromLastScan() {
        if (isLastScanSafe()) {
            applyStatus(true, SecurityTypes.SecurityStatus.Safe);
        } else {
            applyStatus(true, SecurityTypes.SecurityStatus.Unknow);
        }
    }

    private void initProgressView() {
        setScanPaused(false);
        progressView = new ColorTransition();
        // Each color step is posted as MSG_COLOR_CHANGE_PERCENT with the color in arg1, and is
        // skipped once the activity is finishing.
        progressView.setListener(new ColorTransition.ColorListener() {

            @Override
            public void onColorChanged(int color) {
                if (!activity.isFinishing()) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_COLOR_CHANGE_PERCENT, color, 0));
                }
            }
        });
    }

    private void onCancelClicked() {

        // Cancel does nothing once the scan has completed.
        if (scanState == SCAN_STATE_COMPLETE) {
            return;
        }

        // finished is set before pauseScanning so the panel-out callback skips the safe status and
        // result page. The Cancel status then saves false as the last result.
        finished = true;
        pauseScanning();
        applyStatus(true, SecurityTypes.SecurityStatus.Cancel);
    }

    /**
     * Only a live thread is signalled: cancelled is set under waitLock and notifyAll wakes the
     * waiting thread so it can return.
     */
    private void stopScanThread() {
        if (scanThread != null && scanThread.isAlive()) {
            synchronized (waitLock) {
                cancelled = true;
                waitLock.notifyAll();
            }
        }
    }

    /**
     * Called from both the panel-in end and the scan-complete callback. Setting the flag and
     * notifying again are harmless, and each call also resets the worker.
     */
    private void signalScanReady() {
        synchronized (waitLock) {
            scanReady = true;
            waitLock.notifyAll();
            stopScanWorker();
        }
    }

    /**
     * Runs from the delayed MSG_SCAN_COMPLETE: it hides the panel, marks the scan complete and
     * applies Safe through the animated path.
     */
    private void finishScan() {
        if (activity != null) {
            stopScanning();
            setScanStatus(false, false);
        }
    }

    private void stopScanWorker() {
        if (scanWorker != null) {
            scanWorker.reset();
        }
    }

    /**
     * percent is on a 0 to 100 scale, while the panel takes a fraction. For example, a callback
     * value of 0.85 becomes percent 85, setPercent(0.85) and the above-80 text.
     */
    private void onScanProgress(ScanProgress progress) {
        if (progress != null && isViewReady()) {
            SecurityScanningPanel sp = shieldController;
            if (sp != null) {
                sp.setPercent(progress.percent / 100);
                if (progress.percent < 80) {
                    sp.setInfoText(activity.getStringById(R.string.security_timewall_scanning_txt_below_percent80));
                } else {
                    sp.setInfoText(activity.getStringById(R.string.security_timewall_scanning_txt_above_percent80));
                }
            }

            if (progress.percent >= 100) {
                // Send delay message
                // to finish the scan.
                uiHandler.removeMessages(MSG_SCAN_COMPLETE);
                uiHandler.sendEmptyMessageDelayed(MSG_SCAN_COMPLETE, 100);
            }
        }
    }

    private boolean isViewReady() {
        return activity != null && isAdded();
    }

    private void stopScanning() {
        pauseScanning();
        if (shieldController != null) {
            shieldController.hidePanel();
        }
    }

    private void initShield() {

        // onComplete moves the worker to phase 7 before releasing the scan thread.
        shieldController = new SecurityScanningPanel(activity, new SecurityScanningPanel.ScanCompleteListener() {

            @Override
            public void onComplete() {

                if (scanWorker != null) {
                    scanWorker.setPhase(7);
                }
                signalScanReady();
            }
        });

        shieldController.setPanelInListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the panel-in animation also counts as ready, so the scan thread is
                // released here as well.
                signalScanReady();
            }
        });

        shieldController.setPanelOutListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel leaving marks the scan complete. The safe status and the result page
                // follow only if the scan was not cancelled or destroyed first.
                scanState = SCAN_STATE_COMPLETE;

                if (!finished) {
                    setScanStatus(false, true);
                    showScanResult();
                }
            }
        });

        shieldController.setScanCompleteListener(new ScanningShieldView.TwinklingFinishedCallback() {
            @Override
            public void onAllTwinklingFinished() {

                if (scanWorker != null) {
                    // All twinkling finished moves the worker to phase 6.
                    scanWorker.setPhase(6);
                }
            }
        });

        shieldController.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // The worker animates the shield view. Each progress value is scaled by 100 and posted to
        // uiHandler, so onScanProgress runs on the handler's thread.
        scanWorker = new ScanningAnimator(shieldController.getShieldView());
        scanWorker.setCallback(new ScanningAnimator.ProgressCallback() {

            @Override
            public void onProgress(float value) {
                ScanProgress progress = new ScanProgress();
                progress.percent = value * 100;
                uiHandler.obtainMessage(MSG_UPDATE_PROGRESS, progress).sendToTarget();
            }

            @Override
            public void onFinished() {
            }
        });

        resumeScanState();
    }

    /**
     * Unless a completed scan was restored, the panel starts scanning. If one was restored, Safe
     * is applied immediately, the state is set to COMPLETE, the panel is reset, the worker is
     * stopped and any waiting scan thread is cancelled.
     */
    private void resumeScanState() {

        if (shieldController == null || activity == null) {
            return;
        }

        // A missing shield or activity above means nothing is started.
        if (isLastScanSafe() && !restoredCompleted) {
            shieldController.startScanning(false);
        } else if (restoredCompleted) {
            setScanStatus(true, true);
            shieldController.refreshVisibility();
            scanState = SCAN_STATE_COMPLETE;
            shieldController.reset();
            if (scanWorker != null) {
                scanWorker.stop();
            }
            stopScanThread();
        } else {
            shieldController.startScanning(false);
        }
    }

    /**
     * Holder passed in Message.obj from the worker callback to the handler.
     */
    private class ScanProgress {
        public float percent;
    }


    /**
     * Cancels the waiting thread, hides the panel and marks the scan complete. Cancel, destroy and
     * finishScan all end the scan through here.
     */
    private void pauseScanning() {
        stopScanThread();
        if (shieldController != null) {
            shieldController.hidePanel();
        }
        scanState = SCAN_STATE_COMPLETE;
    }

    /**
     * Always applies Safe with the given animation mode.
     */
    private void setScanStatus(boolean isAnimation, boolean needSave) {
        applyStatus(isAnimation, SecurityTypes.SecurityStatus.Safe);
    }

    /**
     * Safe saves true, while Unknow and Cancel save false; any other status uses the default
     * scheme and saves nothing. isAnimation true sets the scheme on progressView directly. False
     * goes through updateProgress, which animates and is skipped while paused.
     */
    private void applyStatus(boolean isAnimation, SecurityTypes.SecurityStatus status) {

        if (status == null) {
            return;
        }

        int colorScheme;
        boolean isSecure;
        switch (status) {
            case Safe:
                colorScheme = COLOR_SCHEME_SAFE;
                isSecure = true;
                saveLastScanStatus(isSecure);
                break;
            case Unknow:
                colorScheme = COLOR_SCHEME_EXIST_TROJAN;
                isSecure = false;
                saveLastScanStatus(isSecure);
                break;
            case Cancel:
                colorScheme = COLOR_SCHEME_EXIST_TROJAN;
                isSecure = false;
                saveLastScanStatus(isSecure);
                break;
            default:
                colorScheme = COLOR_SCHEME_DEFAULT;
                break;
        }
        if (isAnimation) {
            progressView.setColorScheme(colorScheme);
        } else {
            updateProgress(colorScheme);
        }
    }

    /**
     * Defaults to false when no scan result has been stored yet.
     */
    public boolean isLastScanSafe() {
        return AppPrefs.getInstance().getBoolean("security_scan_last_status", false);
    }

    public void saveLastScanStatus(boolean isSecure) {
        AppPrefs.getInstance().putBoolean("security_scan_last_status", isSecure);
    }
}
