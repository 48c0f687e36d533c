/*
 * A scanning screen that pairs a scanning view of app icons with a progress bar and a percentage
 * readout. Callers add package names, and setScanListener then starts a worker thread that loads
 * and resizes each app's icon. The worker posts the list back through the handler, where showIcons
 * hands the icons to the scanning view and animates the bar toward 99%. finishScan animates the
 * rest of the way to 100% and then stops the scanning view. setDuration installs the callback that
 * forwards the scan-finished event to the caller's listener and releases the icons.
 */
package com.special.power.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.base.application.BaseApplication;
import com.special.power.bitmap.AppIconLoader;
import com.special.superpower.R;
import com.special.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  * 
 *  App待机扫描界面
 *  
 */
public class BatteryScanningLayout extends RelativeLayout {

    /**
     * Receives the bar's percentage, 0 to 100, on every animation frame.
     */
    public interface ProgressListener {
        public void onProgress(int progress);
    }

    private BatteryProgressBar progressBar;

    private LiteNumView numView;

    private RadoScanningView scanningView;

    private TextView descText;

    /**
     * 总扫描时间
     */
    private long duration = 3000L;

    /**
     * 扫描进度条动画
     */
    private ValueAnimator animator;

    /**
     * Copy-on-write, so the worker thread iterates a snapshot while addPackages may append; names
     * added after the worker starts iterating are not loaded.
     */
    private List<String> packageNames = new CopyOnWriteArrayList();

    private ScanCallbacks.OnScanFinishedListener listener;

    /**
     * Bound to the looper of the thread that builds the view, normally the UI thread, so the
     * worker's post runs showIcons there.
     */
    private Handler handler = new Handler();

    private ProgressListener progressListener;

    public BatteryScanningLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.boost_tag_app_standby_scanning_layout, this);

        progressBar = (BatteryProgressBar)findViewById(R.id.battery_item_progress);
        numView = (LiteNumView)findViewById(R.id.battery_item_num_view);
        scanningView = (RadoScanningView)findViewById(R.id.battery_item_center2);

        int screenHeight = ScreenUtils.getScreenHeightPixels(getContext());
        ViewGroup.LayoutParams scanningLayoutParams = scanningView.getLayoutParams();
        // The scanning view takes two fifths of the screen height; a 1920 px screen gives 768 px.
        scanningLayoutParams.height = screenHeight * 2 / 5;
        scanningView.setLayoutParams(scanningLayoutParams);

        descText = (TextView)findViewById(R.id.battery_scanning_text);
        descText.setText(R.string.boost_tag_acc_scanning_desc_text);
    }

    /**
     * 设置扫描描述内容
     * 
     * @param descStr
     */
    public void setDesc(String descStr) {
        descText.setText(descStr);
    }

    /**
     * 设置扫描总时间，单位毫秒。
     * 
     * @param duration
     */
    public void setDuration(long duration) {
        // Zero or negative durations keep the previous value, 3000 ms by default.
        if (duration > 0L) {
            this.duration = duration;
        }

        // The finished callback is wired here, not in initView, so it is forwarded only after
        // setDuration is called. It reads the listener field when the scan ends, so
        // setScanListener must have run by then.
        scanningView.setListener(new ScanCallbacks.OnScanFinishedListener() {
            @Override
            public void onScanFinished() {
                listener.onScanFinished();
                // The icons are released only after the caller has been notified.
                scanningView.releaseIcons();
            }
        });
    }

    /**
     * 完成扫描
     */
    public void finishScan() {
        // 取消之前的动画，如果有的话
        if (progressBar.getProgress() != 100) {
            // Cancels the running 0-to-99% animation so that two animators do not drive the bar at
            // once.
            if (animator != null) {
                animator.cancel();
            }

            // Allows 15 ms per remaining percent; at 60% the last 40% take 600 ms.
            long leftDuration = 15 * (100 - progressBar.getProgress());
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The scanning view is stopped only once the bar has finished filling.
                    if (scanningView != null) {
                        scanningView.stopAfterCycle();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            };

            // Turns the percent back into a 0..1 fraction so the new animation resumes where the
            // bar stands; 60 becomes 0.6.
            float startValue = progressBar.getProgress() / 100.0f;
            animator = createProgressAnimator(startValue, 1.0f, leftDuration, 0L, listener);
            animator.start();
        } else {
            // The bar is already full, so the scanning view is stopped at once with no further
            // animation.
            scanningView.stopAfterCycle();
        }
    }

    /**
     * Call this before setScanListener, because the worker reads a snapshot of the list when it
     * begins iterating.
     */
    public void addPackages(List<String> packageNames) {
        this.packageNames.addAll(packageNames);
    }

    public void setScanListener(ScanCallbacks.OnScanFinishedListener listener) {
        this.listener = listener;
        // Setting the listener also starts icon loading and, through it, the progress animation.
        loadIcons();
    }

    private void loadIcons() {
        numView.setNumFontSize(60);
        numView.setRightTopFontSize(22);
        numView.setRightTopText("%");
        // With a max of 200 the bar moves in finer steps, but getProgress still reports 0 to 100.
        progressBar.setMax(100 * 2);

        new Thread("app_standby_load_icon_thread") {

            @Override
            public void run() {
                List<Bitmap> icons = new ArrayList<Bitmap>();
                Context context = BaseApplication.getInstance();
                int dpi = context.getResources().getDisplayMetrics().densityDpi;

                ListIterator<String> it = packageNames.listIterator();
                while (it.hasNext()) {
                    String packageName = it.next();

                    Bitmap originalIcon = loadAppIcon(packageName);
                    if (originalIcon == null) {
                        continue;
                    }

                    int bucketSize = ScreenUtils.getDensityBucket(dpi);
                    // An icon whose width is within 5 px of the density bucket size is kept as
                    // loaded; any other icon is scaled to a fraction of the bucket.
                    if (Math.abs(originalIcon.getWidth() - bucketSize) > 5) {
                        Bitmap resizeIcon = null;
                        // Above 480 dpi an icon becomes four fifths of the bucket, otherwise two
                        // thirds; a bucket of 144 gives 115 px or 96 px.
                        if (dpi > 480) {
                            resizeIcon = scaleBitmap(originalIcon, bucketSize * 4 / 5,
                                    bucketSize * 4 / 5);
                        } else {
                            resizeIcon = scaleBitmap(originalIcon, bucketSize * 2 / 3, bucketSize
                                    * 2 / 3);
                        }
                        icons.add(resizeIcon);
                    } else {
                        icons.add(loadAppIcon(packageName));
                    }
                }

                // Hands the finished list to the handler's thread so that the views and the
                // animator are touched there, not on the worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showIcons(icons);
                    }
                });
            }
        }.start();
    }

    /**
     * Returns a scaled bitmap and recycles the source when a new bitmap was made. A zero width or
     * height, or a failed scale, returns the input unchanged.
     */
    private Bitmap scaleBitmap(Bitmap picture, int width, int height) {
        if (picture == null) {
            return null;
        }

        Bitmap resultBitmap = null;
        if (width == 0 || height == 0) {
            resultBitmap = picture;
        } else {
            try {
                resultBitmap = Bitmap.createScaledBitmap(picture, width, height, true);
                // createScaledBitmap can return the source itself when no scaling is needed, so
                // recycling then would destroy the result.
                if (resultBitmap != picture) {
                    picture.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultBitmap != null ? resultBitmap : picture;
    }

    private void showIcons(List<Bitmap> icons) {
        scanningView.setIcons(icons);
        // Stops at 0.99, leaving the last step to finishScan; with a max of 200 that is 198, shown
        // as 99%.
        float endValue = 0.99f;
        animator = createProgressAnimator(0.0f, endValue, duration, 150L, null);
        animator.start();
    }

    /**
     * Builds an accelerating animator. Each frame writes the fraction times the bar's max into the
     * bar, then copies the bar's resulting percent to the number view and to progressListener.
     */
    private ValueAnimator createProgressAnimator(float startValue, float endValue, long duration,
            long startDelay, Animator.AnimatorListener listener) {
        ValueAnimator progressAnimator = ObjectAnimator.ofFloat(startValue, endValue);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorProgress = (Float)animation.getAnimatedValue();
                progressBar.setProgress((int)(animatorProgress * progressBar.getMax()));
                // Reads the value back because setProgress may ignore a lower value, so the
                // readout always shows the bar's actual state.
                int newProgress = progressBar.getProgress();

                if (progressListener != null) {
                    progressListener.onProgress(newProgress);
                }
                numView.setNumText("" + newProgress);
            }
        });
        if (listener != null) {
            progressAnimator.addListener(listener);
        }
        progressAnimator.setStartDelay(startDelay);
        return progressAnimator;
    }

    /**
     * 获取安装应用图标
     */
    private Bitmap loadAppIcon(String pkgName) {
        // Returns an immutable copy of the loader's icon, or null if there is none or it is
        // recycled, so the recycle in scaleBitmap touches only the copy.
        Bitmap icon = null;
        try {
            icon = AppIconLoader.getInstance().getIcon(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Out-of-memory is rethrown with the package name and its APK file size in the
            // message, or -1 when the size lookup fails.
            long packageSize = -1L;
            try {
                PackageManager pm = BaseApplication.getAppContext().getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                packageSize = new File(info.publicSourceDir).length();
            } catch (Throwable ee) {
            }
            throw new OutOfMemoryError("Load Installed Icon: " + pkgName + " - size:" + packageSize);
        }

        if (icon != null && !icon.isRecycled()) {
            return icon.copy(icon.getConfig(), false);
        }
        return null;
    }

    public void setScanAnimatorProgressListener(
            ProgressListener progressListener) {
        // The listener is read on each frame, so one set mid-animation starts receiving values on
        // the next frame.
        this.progressListener = progressListener;
    }
}
