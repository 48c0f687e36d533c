/*
 * Puts an ad's GIF into a bound GifImageView and drives its playback. bindAd either decodes the
 * ad's GIF URL as a file on the calling thread or hands off to downloadAndShow, which builds a
 * file path on a pool thread and then decodes it on the main thread. Both paths share gifDrawable
 * and the R.id.tag_gif tag on the view, which records the source on screen so rebinding the same
 * source only restarts a stopped animation. onAttach starts playback, onShow stops it, and
 * onDetach recycles the drawable and clears the tag; a failed decode falls back to the ad's static
 * image.
 */
package com.cmcm.ad.ui.download.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.R;
import com.cmcm.ad.data.thirdparty.AdThreadPool;
import com.cmcm.ad.data.file.FileNames;
import com.cmcm.ad.data.file.FileUtils;
import com.cmcm.ad.data.impl.VideoDownloadTask;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import pl.droidsonroids.gif.GifImageView;
import com.special.base.application.BaseApplication;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Shows an ad's GIF in a GifImageView. The "pre_gif" setting picks the source: the GIF URL decoded
 * directly as a local file, or a file fetched by downloadAndShow, which also takes a web address.
 */
public class GifAdDisplayer extends AdViewBase {

    /**
     * Carries the decode step of downloadAndShow back to the main thread, so the view and drawable
     * are touched there rather than on the pool thread that resolves the file path.
     */
    private static Handler mainHandler2 = new Handler(Looper.getMainLooper());
    protected GifImageView gifView;
    /**
     * Drawable this class last set on gifView; null after onDetach, which is why the start, stop
     * and reset methods check it first.
     */
    private GifDrawable gifDrawable;

    /**
     * Set on every bindAd call before hasContent is checked, so it stays set even when binding
     * returns early.
     */
    private AdItem adData;

    /**
     * Loop count passed to the drawable through setLoopCount. Values above 65535 are clamped to 65535
     * before use.
     */
    private int loopCount = 65535;

    @Override
    public void bindAd(AdItem data) {
        this.adData = data;
        if (!hasContent()) {
            return;
        }

        // Defaults to 1 when there is no config provider. With 1, gifUrl is decoded directly, or,
        // when it is a web address, fetched as with 2. With 2, the download path is used. Any other
        // value shows nothing.
        int gifLoadSwitch = 1;
        TypedSettings configProvider = AdSdkManager.getInstance().getConfigProvider();
        if (configProvider != null) {
            gifLoadSwitch = configProvider.getIntSetting(1, "new_download_switch", "pre_gif", 1);
        }
        // GifDrawable's String constructor opens a local file path, so a network URL under setting
        // 1 is moved to the download branch instead.
        if (gifLoadSwitch == 1 && URLUtil.isNetworkUrl(data.getGifUrl())) {
            gifLoadSwitch = 2;
        }
        if (gifLoadSwitch == 1) {
            String gifUrl = data.getGifUrl();
            if (TextUtils.isEmpty(gifUrl)) {
                return;
            }
            // The tag holds the source last decoded into this view; a match means the GIF is
            // already shown and only its playback state needs checking.
            Object currentTag = gifView.getTag(R.id.tag_gif);
            if (gifUrl.equals(currentTag)) {
                // 该gif已在显示，判断播放状态，如果没有播放，则重启
                Drawable drawable = gifView.getDrawable();
                if (drawable != null && drawable instanceof GifDrawable) {
                    gifDrawable = (GifDrawable) drawable;
                    if (!gifDrawable.isPlaying()) {
                        // 没有播放，重启
                        onAttach();
                    }
                }
                return;
            }
            try {
                // Stops and recycles the previous drawable and clears the tag before the new one
                // replaces it, so the old drawable's native memory is released.
                onDetach();
                gifDrawable = new GifDrawable(gifUrl);
                gifView.setImageDrawable(gifDrawable);
                // Tagging after setImageDrawable marks this URL as shown, so the next bindAd with
                // the same URL takes the restart branch instead of decoding again.
                gifView.setTag(R.id.tag_gif, gifUrl);
                // 循环次数最大为 65535
                if (loopCount > 65535) {
                    gifDrawable.setLoopCount(65535);
                } else {
                    gifDrawable.setLoopCount(loopCount);
                }
                gifDrawable.start();

            } catch (Throwable e) {
                e.printStackTrace();
                String imageUrl = data.getImageUrl();
                BitmapCacheManager.getInstance().displayImage(gifView, imageUrl);
            }
        } else if (gifLoadSwitch == 2) {
            downloadAndShow(data);
        }
    }

    /**
     * Stops without recycling, so a later onAttach can start the same drawable again.
     */
    @Override
    public void onShow() {
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    @Override
    public void onAttach() {
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    /**
     * Clearing the tag forces the next bindAd to decode afresh, even when it carries the same
     * source as before.
     */
    @Override
    public void onDetach() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }
        if (gifView != null) {
            gifView.setTag(R.id.tag_gif, null);
        }
    }

    /**
     * Rewinds the current animation to its first frame; does nothing when no drawable is held.
     */
    public void reset() {
        if (gifDrawable != null) {
            gifDrawable.reset();
        }
    }

    /**
     * Must be called before bindAd, because hasContent needs a non-null gifView and bindAd returns
     * early without it.
     */
    public void bindGifView(GifImageView gifView) {
        this.gifView = gifView;

        TypedSettings configProvider = AdSdkManager.getInstance().getConfigProvider();
        if (configProvider != null) {
            configProvider.getIntSetting(1, "new_download_switch", "pre_gif", 1);
        }
    }

    @Override
    public boolean hasContent() {
        if (adData != null && gifView != null) {
            return true;
        }
        return false;
    }

    /**
     * Read only when a new drawable is built, so a change after binding affects the next decode,
     * not the GIF already playing.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * The file is keyed on the ad's image URL, not its GIF URL: for an external files directory D
     * the path is D/Download/ plus FileNames.getFileName(imageUrl). The main-thread step is posted
     * whether or not the file already existed.
     */
    public void downloadAndShow(final AdItem item) {
        AdThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without an application context there is no files directory to resolve, so
                // nothing is shown.
                if (BaseApplication.getAppContext() == null) {
                    return;
                }
                String path = "";
                try {
                    File file = BaseApplication.getAppContext().getExternalFilesDir("");
                    if (null == file) {
                        return;
                    }
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                final String downloadPath = path + "/Download/";
                String downloadFileName = downloadPath + FileNames.getFileName(item.getImageUrl());
                // A download is started only when the file is absent, so an already cached file
                // goes straight to decoding.
                if (!FileUtils.fileExists(downloadFileName)) {
                    VideoDownloadTask task = new VideoDownloadTask(item.getImageUrl(), item.getDownloadName(), 2, null);
                    task.start();
                }

                mainHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        String fileName = FileNames.getFileName(item.getImageUrl());
                        String filePath = downloadPath + fileName;
                        if (TextUtils.isEmpty(filePath)) {
                            return;
                        }
                        // Here the tag is compared with the file path, while the direct branch of
                        // bindAd tags with the URL, so switching from one branch to the other
                        // decodes again.
                        Object downloadFileTag = gifView.getTag(R.id.tag_gif);
                        if (filePath.equals(downloadFileTag)) {
                            // 该gif已在显示，判断播放状态，如果没有播放，则重启
                            Drawable drawable = gifView.getDrawable();
                            if (drawable != null && drawable instanceof GifDrawable) {
                                gifDrawable = (GifDrawable) drawable;
                                if (!gifDrawable.isPlaying()) {
                                    // 没有播放，重启
                                    onAttach();
                                }
                            }
                        } else {
                            try {
                                onDetach();
                                // If the file is still absent when this runs, the constructor
                                // throws and the catch below shows the static image instead.
                                gifDrawable = new GifDrawable(filePath);
                                gifView.setImageDrawable(gifDrawable);
                                gifView.setTag(R.id.tag_gif, filePath);
                                if (loopCount > 65535) {
                                    gifDrawable.setLoopCount(65535);
                                } else {
                                    gifDrawable.setLoopCount(loopCount);
                                }
                                gifDrawable.start();

                            } catch (Throwable e) {
                                e.printStackTrace();
                                String imageUrl = item.getImageUrl();
                                BitmapCacheManager.getInstance().displayImage(gifView, imageUrl);
                            }
                        }
                    }
                });
            }
        });

    }
}
