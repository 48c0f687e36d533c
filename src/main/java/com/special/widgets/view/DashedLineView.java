/*
 * Draws a horizontal dashed line across the full width, as thick as the view is tall, in the
 * colour named by the "src" attribute. The colour id is read once from the raw AttributeSet; the
 * paint is restyled and a new path built on every draw.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.special.utils.ViewUtils;

/**
 * 自实现的虚线view
 */
public class DashedLineView extends View {

	private final String attributeName = "src";
	private Paint paint;
	private int colorResId;

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		int attributeCount = attrs.getAttributeCount();
		for (int i = 0; i < attributeCount; i++) {
			// 获取资源id
			if (attributeName.equals(attrs.getAttributeName(i))) {
				// Black is the fallback when the attribute is not a resource reference.
				colorResId = attrs.getAttributeResourceValue(i, android.R.color.black);
				break;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewUtils.disableHardwareLayer(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 设置画笔
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(colorResId));
		paint.setStrokeWidth(canvas.getHeight());

		// 创建路径
		Path path = new Path();
		// 设置起始点 是一个绝对点
		path.moveTo(0, 0);
		// 设置要移动到的目标点
		path.lineTo(canvas.getWidth(), 0);
		// 虚线的实体长，虚线间距长，偏移量 和前两个存在关系
		DashPathEffect pathEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		// The intervals give a 5 px dash and a 5 px gap, repeated; phase 1 shifts the pattern
		// start by one pixel.
		paint.setPathEffect(pathEffect);
		canvas.drawPath(path, paint);
	}
}
