/*
 * Shows short custom toasts using the app context from AppEnvUtils. Each toast uses a custom
 * layout, sits at the top at full width and is cancelled by a shared Handler after
 * cancelDelayMillis. showThrottled drops a call if too little time has passed since the last toast
 * it allowed.
 */
package com.cm.content.onews.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.special.news.R;
import com.special.news.channel.AppEnvUtils;

public class ToastUtils {

	/**
	 * new Handler() binds to the looper of the thread that first loads this class, and the cancel
	 * runnables run on that thread.
	 */
	private final static Handler handler = new Handler();

	private  static long cancelDelayMillis = 1000L;
	private  static long minIntervalMillis = 2000L;

	/**
	 * Starts at 0, so the first showThrottled call with a time above 2000 passes.
	 */
	private  static long lastShowTime = 0;

	public static void show(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * show toast, when the current time -lastshowtime > minIntervalMillis
	 */
    public static void showThrottled(String text,long time) {

        // For example, with lastShowTime 5000, a time of 6500 differs by 1500 and is dropped,
        // while 7100 differs by 2100 and is shown. The caller supplies the time, and lastShowTime
        // is updated even when the text turns out empty.
        if (time - lastShowTime > minIntervalMillis) {
            lastShowTime = time;
            show(text);
        }

    }

	private static void showToast(String text, int duration)
	{
		// Null or empty text shows nothing.
		if(TextUtils.isEmpty(text))
			return;

		Context appContext = AppEnvUtils.getAppContext();
		View toastView = LayoutInflater.from(appContext).inflate(R.layout.news_news_toast, null);
		((TextView) toastView.findViewById(R.id.toast_text)).setText(text);
		final Toast toast = new Toast(appContext);
		// Top and full width, shifted down 70 pixels.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 70);
		toast.setDuration(duration);
		toast.setView(toastView);
		toast.show();
		if (handler != null) {
			// Cancelling after 1000 ms ends the toast sooner than LENGTH_SHORT would.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (toast != null) {
						toast.cancel();
					}
				}
			}, cancelDelayMillis);
		}

	}
}
