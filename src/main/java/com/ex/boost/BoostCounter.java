/*
 * Drives an animated counter that counts a percent up or down, or a byte size down, while a color
 * scheme follows the current level. Pacing comes from a ticker on a background HandlerThread,
 * which re-posts each value every tickDelay ms to a second handler; that handler updates
 * shadowText, the indicator and, through color messages, the rocket background. Fields such as
 * percent, targetPercent, currentSize and stopped are read and written from both threads. A
 * separate show path runs a three-second animator that counts the shown size down to zero, then
 * shows the result detail and calls the completion listener. With instant set, no thread is
 * started and values are applied directly.
 */
package com.ex.boost;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.special.widgets.ripple.ColorTransition;
import com.special.widgets.utils.ViewLayoutUtils;

import java.lang.ref.WeakReference;
import java.util.Random;

public class BoostCounter {
	private BoostAnimShadowText shadowText;
	private TextView textView;
	private RocketView rocketView;
	private ColorTransition indicator = null;
	private HandlerThread timerThread = null;
	private volatile Looper looper;
	private Handler handler, ticker;
	/**
	 * step is the percent change per tick and tickDelay the milliseconds between ticks.
	 */
	private int percent = 0, step = 5, tickDelay = 30;
	/**
	 * chunkSize is the bytes removed per tick, defaulting to 1048576, and totalDuration is the
	 * time budget used to size the chunks in animateSize.
	 */
	private long currentSize = 0, chunkSize = 1048576, totalDuration = 400;
	private int targetPercent = 0;
	private boolean stopRequested = false;
	private boolean instant = false;
	/**
	 * stopped is set when a run ends; while it is set, the ticker drops any tick it receives.
	 */
	private boolean stopped = false, paused;
	private boolean reserved = false;
	private boolean alwaysMax = false;
	private boolean sizeMode = false;
	private String extra;
	private boolean stepping = false;
	/**
	 * floorPercent is the lower bound of a decay run.
	 */
	private int floorPercent = 0;

	public BoostCounter(Activity activity, BoostAnimShadowText shadowText, TextView textView, RocketView rocketView, boolean instant) {
		this.activity = activity;
		this.shadowText = shadowText;
		this.textView = textView;
		this.rocketView = rocketView;
		// WeakHandler uses the looper of the thread that builds the counter, so view updates
		// happen there, not on the timer thread.
		this.handler = new WeakHandler(this);
		this.instant = instant;
		if (!this.instant) {
			stopLooper();
			this.timerThread = new HandlerThread("Timer[" + getClass().getSimpleName() + ".L]", Thread.MAX_PRIORITY);
			this.timerThread.start();
			// startTicker calls getLooper, which blocks until the new thread has prepared its
			// looper, and only then creates the ticker on it.
			startTicker();
		}
		if (this.extra != null)
			shadowText.setExtra(this.extra);
		shadowText.setPercent(this.percent);
		initIndicator();
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	// Size mode counts down bytes instead of percent.
	public void setSizeMode(boolean enabled, long totalBytes) {
		this.sizeMode = enabled;
		this.currentSize = totalBytes;
	}

	private void stopLooper() {
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}

	private void initIndicator() {
		indicator = new ColorTransition();
		indicator.setListener(new ColorTransition.ColorListener() {
			@Override
			public void onColorChanged(int newColor) {
				// Dropping a pending color first means a burst of changes collapses into one
				// update with the newest color.
				handler.removeMessages(47);
				handler.sendMessage(handler.obtainMessage(47, newColor, 0));
			}
		});
		// Pushes the starting color through message 47, so the rocket is colored before any
		// counting.
		indicator.notifyListener();
	}

	// Maps a level to one of four color schemes, animated or set directly.
	private void applyLevel(int level, boolean animate) {
		if (alwaysMax) {
			if (animate) indicator.animateToScheme(4); else indicator.setColorScheme(4);
			return;
		}
		if (level > 80) {
			if (animate) indicator.animateToScheme(4); else indicator.setColorScheme(4);
		} else if (level > 60) {
			if (animate) indicator.animateToScheme(3); else indicator.setColorScheme(3);
		} else if (level > 40) {
			if (animate) indicator.animateToScheme(2); else indicator.setColorScheme(2);
		} else {
			if (animate) indicator.animateToScheme(1); else indicator.setColorScheme(1);
		}
	}

	private void startTicker() {
		if (instant) return;
		stop();
		stopped =false;
		// The ticker is built once; if the thread's looper is gone, getLooper returns null and no
		// ticker is made.
		if (ticker == null && timerThread != null) {
			looper = timerThread.getLooper();
			if (looper == null) return;
			ticker = new TickHandler(looper);
		}
	}

	/**
	 * The argument is sent as the message code, 45 or 48, and stopped is cleared so TickHandler
	 * does not discard it.
	 */
	private void sendTick(int seconds) {
		if (instant) return;
		stopped =false;
		ticker.sendEmptyMessage(seconds);
	}

	/**
	 * Besides flagging the stop and dropping pending ticks, this quits the timer looper, so later
	 * ticks are not delivered and isReleased turns true.
	 */
	public synchronized void stop() {
		stopped = true;
		if (ticker != null) {
			ticker.removeMessages(45);
			ticker.removeMessages(48);
		}
		stopLooper();
	}

	public void animateToPercent(int percent) {
		this.targetPercent = percent;
		if (instant) {
			this.percent = targetPercent;
			if (this.extra != null) shadowText.setExtra(this.extra);
			shadowText.setPercent(this.percent);
			applyLevel(this.percent, false);
		} else {
			// Each 45 message reaching the main handler advances percent by step, while the ticker
			// keeps re-posting the current percent until it reaches the target; with target 12
			// percent goes 0, 5, 10, 15, and once the ticker sees it at or past the target it
			// posts targetPercent itself.
			handler.sendMessage(handler.obtainMessage(45, 0, 0));
			sendTick(45);
		}
	}

	public int getTargetPercent() { return targetPercent; }

	/**
	 * Counting down starts from targetPercent; the floor is percent minus rate, clamped to zero,
	 * so target 30 with rate 40 decays to 0.
	 */
	public void decayPercent(int rate) {
		this.percent = this.targetPercent;
		if (sizeMode) {
			animateSize(this.currentSize);
		} else if (instant) {
			handler.sendMessage(handler.obtainMessage(48, this.percent, 0));
		} else {
			stepping = false;
			floorPercent = this.percent - rate;
			if (floorPercent < 0) floorPercent = 0;
			sendTick(48);
		}
	}

	public void animateSize(long toSize) {
		if (instant) {
			handler.sendMessage(handler.obtainMessage(48, this.percent, 0));
		} else {
			stopRequested = false;
			if (totalDuration > 0) {
				// With the defaults, 400 / 30 - 2 is 11 by integer division, so 110 MB is removed
				// in 10 MB chunks over about 11 ticks.
				long n = totalDuration / tickDelay - 2;
				if (n > 0) chunkSize = currentSize / n;
			}
			// A size below 11 bytes yields a zero chunk, which falls back to 1048576 so the
			// countdown still ends.
			if (chunkSize <= 0) chunkSize = 1048576;
			sendTick(48);
		}
	}

	public void reset() {
		// Clearing queued display messages keeps a late tick from redrawing an old value over the
		// reset.
		handler.removeMessages(45);
		handler.removeMessages(48);
		targetPercent = 0;
		percent = 0;
		indicator.reset();
		indicator.setColorScheme(1);
		shadowText.clearAnimation();
		if (this.extra != null) shadowText.setExtra(this.extra);
		shadowText.setPercent(0);
		if (sizeMode) {
			sizeMode = false;
			shadowText.setSize(0);
		}
	}

	public void setVisible(boolean visible) {
		if (visible) {
			shadowText.setVisibility(View.VISIBLE);
		} else {
			shadowText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the flag is set: the looper keeps running and the ticker ignores further ticks until
	 * sendTick clears it.
	 */
	public void cancel() {
		stopped = true;
	}

	public boolean isReleased() {
		return looper == null;
	}

	/**
	 * Holds the counter weakly so queued messages do not keep it alive; messages arriving after it
	 * is collected are ignored.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<BoostCounter> ownerRef;

		public WeakHandler(BoostCounter owner) {
			ownerRef = new WeakReference<BoostCounter>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BoostCounter owner = ownerRef.get();
			if (owner == null) return;
			// arg1 is the value to show for message 45 and the color for message 47.
			int percent = msg.arg1;
			switch (msg.what) {
				case 45: // percent counting up
				owner.applyLevel(percent, true);
					if (!owner.instant) {
						if (owner.percent < owner.targetPercent) {
							owner.percent += owner.step;
						} else {
							owner.stopped = true;
							owner.stepping = false;
							// The 500 ms delay keeps the last value on screen before the finish
							// listener runs.
							sendEmptyMessageDelayed(49, 500L);
						}
					}
					if (owner.sizeMode) {
						owner.shadowText.setSize(owner.currentSize);
					} else {
						if (owner.extra != null) owner.shadowText.setExtra(owner.extra);
						if (owner.shadowText.getVisibility() != View.VISIBLE) owner.shadowText.setVisibility(View.VISIBLE);
						owner.shadowText.setPercent(percent);
					}
					break;
				case 47: // rocket/status color changed
					if (!owner.paused) {
						owner.rocketView.setBgColor(msg.arg1);
						if (owner.activity instanceof WifiProcessManagerActivity)
							((WifiProcessManagerActivity) owner.activity).applyStatusBarColor(msg.arg1);
					}
					break;
				case 48: // size / percent counting down
					if (owner.sizeMode) {
						// A remaining size smaller than one chunk, or a paused or stop-requested
						// run, is shown as zero.
						if (owner.currentSize < owner.chunkSize || owner.paused || owner.stopRequested)
							owner.currentSize = 0;
						owner.shadowText.setSize(owner.currentSize);
					} else {
						if (owner.extra != null) owner.shadowText.setExtra(owner.extra);
						if (owner.percent < 0) owner.percent = 0;
						owner.shadowText.setPercent(owner.percent);
					}
					// The color animates between schemes except in instant mode, where it switches
					// directly.
					owner.applyLevel(owner.percent, !owner.instant);
					if (owner.stopRequested || owner.instant) {
						removeMessages(48);
						owner.stopRequested = false;
						owner.stopped = true;
						owner.stepping = false;
					}
					break;
				case 49: // counting finished
					if (owner.finishListener != null) owner.finishListener.onFinish();
					break;
			}
		}
	}

	/**
	 * Runs on the timer thread and reads the counter's fields directly, only pacing steps and
	 * posting values to the main handler.
	 */
	private final class TickHandler extends Handler {
		public TickHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (instant) {
				stopped = true;
				return;
			}
			if (stopped) return;
			switch (msg.what) {
				case 45:
					// Removing the queued display message first keeps at most one pending value on
					// the main thread.
					handler.removeMessages(45);
					if (targetPercent > 0 && percent < targetPercent) {
						handler.sendMessage(handler.obtainMessage(45, percent, 0));
						sendEmptyMessageDelayed(45, tickDelay);
						stepping = true;
					} else {
						handler.sendMessage(handler.obtainMessage(45, targetPercent, 0));
						stopped = true;
					}
					break;
				case 48:
					handler.removeMessages(48);
					// Removing its own pending 48 ticks stops two countdown chains from running at
					// once when a decay is restarted.
					removeMessages(48);
					// Size mode continues while bytes remain; percent mode continues while percent
					// is above floorPercent.
					boolean more = sizeMode ? currentSize > 0 : percent > floorPercent;
					if (more) {
						percent -= step;
						currentSize -= chunkSize;
						stepping = true;
						handler.sendMessage(handler.obtainMessage(48, percent, 0));
						sendEmptyMessageDelayed(48, tickDelay);
					} else {
						// The end value is pinned to zero or to the floor before the final post.
						if (sizeMode) currentSize = 0;
						else percent = floorPercent;
						handler.sendMessage(handler.obtainMessage(48, sizeMode ? 0 : floorPercent, 0));
						stopped = true;
					}
					break;
			}
		}
	}

	public interface OnFinishListener {
		void onFinish();
	}

	/**
	 * A negative sizeBytes hides the number, a negative percent leaves the number unchanged, and a
	 * zero percent is replaced by a random value.
	 */
	public static class ResultInfo {
		public String label;
		public long sizeBytes;
		public String detail;
		public int percent;
	}

	public Activity activity;
	private ResultInfo result;
	private long totalSize;
	private OnFinishListener completionListener;
	private OnFinishListener finishListener;

	public void setFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public void show(ResultInfo result, OnFinishListener listener) {
		this.completionListener = listener;
		this.result = result;

		shadowText.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		textView.setText(result.label);
		ViewLayoutUtils.setBackground(textView, new ColorDrawable());

		textView.setOnClickListener(null);

		if (this.result.sizeBytes < 0) {
			shadowText.setVisibility(View.INVISIBLE);
		} else {
			shadowText.setUnit(SizeFormatter.getSizeUnit(this.result.sizeBytes));
			shadowText.setNumber(SizeFormatter.formatSize(this.result.sizeBytes));
		}
		// A negative size is counted down as zero.
		this.totalSize = this.result.sizeBytes < 0 ? 0 : this.result.sizeBytes;

		startAnimation();
	}

	public void setProgress(float progress) {
		// With totalSize 2000 and progress 0.25, 500 is consumed and 1500 is shown.
		long consumed = (long) (totalSize * (double) progress);
		shadowText.setNumber(SizeFormatter.formatSize(totalSize - consumed));
	}

	private void updateResult() {
		textView.setText(result.detail);

		if (result.percent >= 0) {
			if (result.percent == 0) {
				// nextInt(11) returns 0 to 10, so the substituted percent is 5 to 15.
				int random = new Random().nextInt(11);
				result.percent = random + 5;
			}
			shadowText.setUnit("%");
			// One random digit from 0 to 8 follows the point, for example 12.3.
			shadowText.setNumber(String.valueOf(result.percent + "." + new Random().nextInt(9)));
		}
	}

	private void startAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();

		ValueAnimator shaderAnimator = ValueAnimator.ofFloat(0f, 1f);
		// AccelerateInterpolator makes the countdown start slowly and speed up toward zero.
		shaderAnimator.setInterpolator(new AccelerateInterpolator());
		shaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				setProgress(value);
			}
		});
		animatorSet.playSequentially(shaderAnimator);
		// The set's duration applies to its single child, so the countdown lasts three seconds.
		animatorSet.setDuration(3000L);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The result text replaces the countdown before the caller is told the animation
				// has ended.
				updateResult();
				if (completionListener != null) {
					completionListener.onFinish();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		animatorSet.start();
	}
}
