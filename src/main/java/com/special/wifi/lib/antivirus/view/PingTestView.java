/*
 * Draws an animated dot: one scaled bitmap is painted several times at staggered start offsets,
 * each copy fading in and out over 800 ms while it moves across the view. prepareBitmap must run
 * first; it sets up the paints and, on the first pre-draw with a non-zero measured size, loads and
 * scales the bitmap. startFadeIn, startReverse and startSweep then pick an animation state and
 * record the start time. onDraw dispatches on that state, and each draw method calls invalidate to
 * request the next frame until its last offset plus 800 ms has passed, then resets the state to 0
 * and fires the matching AnimationCallback method.
 */
package com.special.wifi.lib.antivirus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import com.alterel.wifi.R;
import com.special.utils.ScreenUtils;
import com.special.utils.BitmapOptionsHelper;
import com.special.wifi.common.safe.bridge.ImageLoader;

import java.util.Arrays;
import java.util.HashSet;

public class PingTestView extends View {

	public static interface AnimationCallback{
		void onFirstPhaseEnd();
		void onAnimationEnd();
	}
	
	/**
	 * Matched exactly against Build.MODEL in onAttachedToWindow; listed models get a software
	 * layer.
	 */
	private static HashSet<String> blockedModels = new HashSet<String>(
			Arrays.asList(
			"LG-E425g"
			));
	
	private boolean blockedModel;
	private Bitmap dotBitmap;
	
	private Paint bitmapPaint;
	private Paint labelPaint;
	private int dotSize;
	private boolean bitmapReady = false;
	
	private final boolean animationEnabled;
	
	private int measuredWidth, measuredHeight;

	private long lastUpdateTime;
	private long animationStartMillis;
	
	private AnimationCallback animationCallback;

	private boolean cancelled;
	
	/**
	 * Start times in ms of each dot copy within a run; each copy lasts 800 ms, so fade-in and
	 * reverse end at 800+800=1600 ms and the sweep at 2100+800=2900 ms.
	 */
	private static final long[] pulseOffsets = new long[]{0, 100, 200, 300, 500, 600, 700, 800};
	private static final long[] sweepOffsets = new long[]{0, 100, 300, 500, 1600, 1700, 1900, 2100};
	/**
	 * Start of the 1600 ms window over which the sweep sets labelPaint's alpha.
	 */
	private static final long[] textOffsets = new long[]{800};
	
	protected static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		BitmapOptionsHelper.configure(decodeOptions);
		// inMutable exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) {
			decodeOptions.inMutable = true;
		}
	}

	public PingTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapPaint = new Paint();
		labelPaint = new Paint();
		animationEnabled = false;
		lastUpdateTime = -1;
		dotBitmap = null;
		measuredHeight = 0;
		measuredWidth = 0;
		cancelled = false;
		animationStartMillis = 0;
		animationCallback = null;
	}
	
	public void setCancelScan(boolean cancelled){
		this.cancelled = cancelled;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			String Model = android.os.Build.MODEL;
			blockedModel = blockedModels.contains(Model);
			if (blockedModel) {
				// Any exception from the model lookup or this call is printed and ignored, leaving
				// the view as it was.
				com.special.wifi.antivirus.compat.ViewLayerHelper.setSoftwareLayer(this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void prepareBitmap() {
		if(bitmapReady) return;

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		dotSize = ScreenUtils.dpToPx(getContext(), 27);
		labelPaint.setColor(getResources().getColor(R.color.gen_txt_white_50pa));
		labelPaint.setTextSize(ScreenUtils.dpToPx(getContext(), 14));
		
		// Resets the animation state so nothing is drawn until a start method is called.
		animationState = 0;
		
		final ViewTreeObserver observer = getViewTreeObserver();
		
		final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(!bitmapReady){
					measuredHeight = PingTestView.this.getMeasuredHeight();
					measuredWidth = PingTestView.this.getMeasuredWidth();
					// Returning true lets the frame proceed while keeping the listener registered,
					// so the load is retried on the next pre-draw once the view has a size.
					if(measuredHeight <= 0 || measuredWidth <= 0){
						return true;
					}

					Bitmap pointBmp;
					pointBmp = ImageLoader.loadBitmap("drawable://" + R.drawable.wifi_speedo_progress_dot, 2);
					dotBitmap = scaleBitmap(pointBmp, dotSize, dotSize);
					// The decoded source can be recycled at once because scaleBitmap drew it into
					// a new bitmap and only that copy is kept.
					pointBmp.recycle();

					bitmapReady = true;
				}
				// The observer captured at registration may no longer be alive, in which case the
				// listener is removed from the view's current observer instead.
				if(observer.isAlive()){
					observer.removeOnPreDrawListener(this);
				}else{
					ViewTreeObserver vto = getViewTreeObserver();
					if(vto != null){
						vto.removeOnPreDrawListener(this);
					}
				}
				return true;
			}
		};
		
		observer.addOnPreDrawListener(preDrawListener);
	}
	
	/**
	 * Draws source into a new ARGB_8888 bitmap of w by h through a scale matrix, so the aspect
	 * ratio is not kept: a 54x36 source scaled to 27x27 uses factors 0.5 and 0.75. The caller
	 * keeps ownership of source.
	 */
	public static Bitmap scaleBitmap(Bitmap source, int w, int h){
		Bitmap retVal;

		retVal = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		float scaleX = (float)w/(float)source.getWidth();
		float scaleY = (float)h/(float)source.getHeight();
		Matrix scale = new Matrix();
		scale.setScale(scaleX, scaleY, 0, 0);

		Canvas canvas = new Canvas(retVal);
		canvas.setMatrix(scale);
		canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

		return retVal;
	}

	private int animationState;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Returning here also skips the draw methods, the only place that calls invalidate in this
		// class, so while cancelled the view schedules no more frames of its own and no callback
		// fires.
		if(!bitmapReady) return;
		
		if(cancelled){
			return;
		}
		
		switch(animationState){
		case 0:
			break;
		case 1:
			drawFadeIn(canvas);
			break;
		case 2:
			drawSlideOut(canvas);
			break;
		case 3:
			drawFullSweep(canvas);
			break;
		}
	}
	
	private void drawFadeIn(Canvas canvas){
		if (animationState!=1)
			return;
		long time = System.currentTimeMillis();
		long runningTimeMs = time-animationStartMillis;
		// The run lasts until the last copy ends, 800+800=1600 ms after startFadeIn.
		if(runningTimeMs <= pulseOffsets[pulseOffsets.length-1]+800){
			for(int i=0;i<pulseOffsets.length;i++)
			{
				long pulseMillis = pulseOffsets[i];
				long pulseStart = pulseMillis;
				long pulseEnd = pulseMillis + 800;
				if(runningTimeMs>=pulseStart && runningTimeMs<=pulseEnd){
					// Each copy ramps alpha over its first and last 200 ms: 100 ms into a copy
					// gives 100*255/200=127, and 750 ms in gives (800-750)*255/200=63.
					if (runningTimeMs<pulseStart+200)
						bitmapPaint.setAlpha((int)((runningTimeMs-pulseStart)*255/200));
					else if (runningTimeMs>pulseEnd-200)
						bitmapPaint.setAlpha((int)((pulseEnd-runningTimeMs)*255/200));
					else
						bitmapPaint.setAlpha(255);
					// x runs from 0 to the view width minus the dot width along an accelerating
					// curve, reaching a quarter of the span at 400 ms; y keeps the dot vertically
					// centred.
					canvas.drawBitmap(dotBitmap, (measuredWidth-dotBitmap.getWidth())*accelerateProgress(runningTimeMs-pulseMillis, 800), (measuredHeight-dotBitmap.getHeight())/2, bitmapPaint);
				}
			}
		} else {
			// Once every copy has finished, the state drops to 0, the callback fires, and no
			// invalidate is issued, which ends the frame loop.
			animationState = 0;
			if(animationCallback != null)
				animationCallback.onFirstPhaseEnd();
			return;
		}
		invalidate();
	}

	private void drawSlideOut(Canvas canvas) {
		if (animationState!=2)
			return;
		long time = System.currentTimeMillis();
		long runningTimeMs = time-animationStartMillis;
		if(runningTimeMs <= pulseOffsets[pulseOffsets.length-1]+800){
			for(int i=0;i<pulseOffsets.length;i++) {
				long pulseMillis = pulseOffsets[i];
				long pulseStart = pulseMillis;
				long pulseEnd = pulseMillis + 800;
				if(runningTimeMs>=pulseStart && runningTimeMs<=pulseEnd){
					if (runningTimeMs<pulseStart+200)
						bitmapPaint.setAlpha((int)((runningTimeMs-pulseStart)*255/200));
					else if (runningTimeMs>pulseEnd-200)
						bitmapPaint.setAlpha((int)((pulseEnd-runningTimeMs)*255/200));
					else
						bitmapPaint.setAlpha(255);
					// Same timing and alpha as the fade-in, but x runs from the right end back to
					// 0.
					canvas.drawBitmap(dotBitmap, (measuredWidth-dotBitmap.getWidth())*(1-accelerateProgress(runningTimeMs-pulseMillis, 800)), (measuredHeight-dotBitmap.getHeight())/2, bitmapPaint);
				}
			}
		} else {
			animationState = 0;
			if (animationCallback!=null)
				animationCallback.onAnimationEnd();
			return;
		}
		invalidate();
	}
	
	
	private void drawFullSweep(Canvas canvas) {
		if (animationState!=3)
			return;
		long time = System.currentTimeMillis();
		long runningTimeMs = time-animationStartMillis;
		if(runningTimeMs <= sweepOffsets[sweepOffsets.length-1]+800){
			for(int i=0;i<sweepOffsets.length;i++) {
				long pulseMillis = sweepOffsets[i];
				long pulseStart = pulseMillis;
				long pulseEnd = pulseMillis + 800;
				if(runningTimeMs>=pulseStart && runningTimeMs<=pulseEnd){
					if (runningTimeMs<pulseStart+200)
						bitmapPaint.setAlpha((int)((runningTimeMs-pulseStart)*255/200));
					else if (runningTimeMs>pulseEnd-200)
						bitmapPaint.setAlpha((int)((pulseEnd-runningTimeMs)*255/200));
					else
						bitmapPaint.setAlpha(255);
					// Copies 2, 3, 6 and 7 (starting at 300, 500, 1900 and 2100 ms) move left
					// linearly and drop below centre after 20% of their time; at 800 ms x is at
					// 1-800*3/3200=0.25 of the span and y is 0.23/0.6, about 0.38, of the view
					// height below centre. The other copies slide as in the reverse.
					if (i>=2 && i!=4 && i!=5) {
						canvas.drawBitmap(dotBitmap, (measuredWidth-dotBitmap.getWidth())*(1-(runningTimeMs-pulseMillis)*3f/3200f), (measuredHeight-dotBitmap.getHeight())/2+delayedAccelerate(runningTimeMs-pulseMillis, 800)*measuredHeight*0.23f/0.6f, bitmapPaint);
					} else
						canvas.drawBitmap(dotBitmap, (measuredWidth-dotBitmap.getWidth())*(1-accelerateProgress(runningTimeMs-pulseMillis, 800)), (measuredHeight-dotBitmap.getHeight())/2, bitmapPaint);
				}
			}
		} else {
			animationState = 0;
			if (animationCallback!=null) {
				animationCallback.onAnimationEnd();
			}
			return;
		}
		
		for(int i=0;i<textOffsets.length;i++){
			long textMillis = textOffsets[i];
			long textStart = textMillis;
			long textEnd = textMillis + 1600;
			if(runningTimeMs>=textStart && runningTimeMs<=textEnd){
				// labelPaint alpha rises over 300 ms from 800 ms and falls over the last 500 ms
				// before 2400 ms; for example at 950 ms it is 150*255/300=127.
				if (runningTimeMs<textStart+300)
					labelPaint.setAlpha((int)((runningTimeMs-textStart)*255/300));
				else if (runningTimeMs>textEnd-500)
					labelPaint.setAlpha((int)((textEnd-runningTimeMs)*255/500));
				else
					labelPaint.setAlpha(255);
			}
		}
		
		
		invalidate();
	}
	
	/**
	 * An AccelerateInterpolator with the default factor squares its input, so half the duration
	 * gives 0.25; a new interpolator is built on each call.
	 */
	private float accelerateProgress(long runningTimeMs, long durationMs){
		AccelerateInterpolator mInterpolator = new AccelerateInterpolator();
		return mInterpolator.getInterpolation((float) runningTimeMs / durationMs);
	}

	/**
	 * Stays at 0 for the first 20% of the duration, then maps 0.2..1 onto 0..1 before squaring: at
	 * 600 of 800 ms the progress is 0.75, giving (0.55/0.8)^2, about 0.47.
	 */
	private float delayedAccelerate(long runningTimeMs, long durationMs){
		float progress = (float) runningTimeMs / durationMs;
		if (progress<0.2) return 0;
		AccelerateInterpolator mInterpolator = new AccelerateInterpolator();
		return mInterpolator.getInterpolation((progress-0.2f)/0.8f);
	}
	
	
	/**
	 * Each start method overwrites the state and restarts the clock, so calling one mid-run cuts
	 * the previous animation short without firing its callback.
	 */
	public void startFadeIn(){
		animationState = 1;
		animationStartMillis = System.currentTimeMillis();
		invalidate();
	}
	
	public void startReverse(){
		animationState = 2;
		animationStartMillis = System.currentTimeMillis();
		invalidate();
	}
	
	public void startSweep(){
		animationState = 3;
		animationStartMillis = System.currentTimeMillis();
		invalidate();
	}
	
	public void setAnimationCallback(AnimationCallback callback){
		animationCallback = callback;
	}
}
