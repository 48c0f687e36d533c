/*
 * Draws a round indicator: a filled disc, an outline arc that shrinks as progress grows, and the
 * skip string centred on top. onMeasure caches the size and arc bounds that the three draw steps
 * in onDraw read, so drawing depends on a prior measure pass. setProgress turns a 0–100 value into
 * a fraction and requests a redraw with postInvalidate, so it may be called off the UI thread.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.special.widgets.R;

/**
 * 圆形的进度指示器
 */
public class CircleProgressView extends View
{
	private Paint fillPaint;			//填充画笔
	private Paint strokePaint;		//描边画笔
	private Paint	textPaint = null;	//画笔
	
	private float progress;			//百分比
	private int width;				//宽度 
	private int height;				//高度 
	private RectF arcBounds;			//椭圆矩形
	private int strokeWidth = 2;		//描边宽度
	private String guideText = null;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints()
	{
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(getResources().getColor(R.color.widgets_color_ad_progress_tips_bg)); // 半透明背影
		
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(getResources().getColor(R.color.widgets_color_dialog_text)); // 进度描边 
		guideText = getResources().getString(R.string.widgets_strings_guide_skip);
		
		textPaint =  new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.widgets_color_dialog_text));			//  文字颜色			
	}
	
	// //////////////////////
	// 绘制进度
	//
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.drawBackground(canvas);
		this.drawProgressArc(canvas);
		this.drawGuideText(canvas);
	}
	
	private void drawBackground(Canvas canvas)
	{
		int radius = width;
		// The disc's diameter is the width; x is centred on the width and y on the height.
		canvas.drawCircle(radius / 2, height / 2, radius / 2, fillPaint);
	}
	
	private void drawProgressArc(Canvas canvas)
	{
		float startAngle = 0.0F;
		// The arc shows what remains, starting at 3 o'clock and running clockwise: setProgress(25)
		// gives 0.25 and a 270-degree sweep, and 100 gives no arc.
		float sweepAngle = (1.0F - progress) * 360.0F;
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, strokePaint);
	}
	private void drawGuideText(Canvas canvas)
	{
		textPaint.setTextSize(width / 3);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();	
		// Baseline for vertical centring, where top is negative; e.g. width 90, top -30 and bottom
		// 8 give (90 - 8 + 30) / 2 = 56.
		int y = (width - fm.bottom-fm.top)/2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getResources().getString(R.string.widgets_strings_guide_skip), width / 2, y, textPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Inset by half the stroke (2 / 2 = 1) so the outline is not clipped at the view edges.
		arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
	}

	public void setProgress(int p)
	{
		// Multiplying by 1.0 avoids integer division: 50 becomes 0.5, not 0.
		progress = (float)(p * 1.0 / 100);
		postInvalidate();
	}
}
