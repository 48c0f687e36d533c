/*
 * A LinearLayout that paints a colored curtain over its top area with a curved lower edge. It
 * draws its children only once the curtain reaches maxRatio of the height, and then tells a
 * ReachListener once. dispatchDraw calls drawDrop first, which paints the curtain and may latch
 * reached, so the children can draw in that same pass. onMeasure stretches the height by
 * heightRatio so that the curtain's share matches the content's measured height.
 */
package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cmcm.ad.R;

public class CurtainView extends LinearLayout {
    private String TAG = "CurtainView";
    /**
     * Shapes the curved edge: its interpolate result times the height is how far the curve's
     * control point sits below the rectangle.
     */
    private ParabolicInterpolator curve;
    private Paint paint;
    private Path path;

    private float currentRatio; // 当前比例
    private float maxRatio; // 最大比例
    private float heightRatio;

    private int curtainColor; // 垂帘颜色

    private ReachListener reachListener;
    /**
     * Latched to true on the first reach and never reset, so notifyReach runs at most once per
     * view.
     */
    private boolean reached;

    public interface ReachListener {
        void onReach();
    }

    public CurtainView(Context context) {
        this(context, null);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取属性值
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CurtainView);
        if (ta != null) {
            curtainColor = ta.getColor(R.styleable.CurtainView_curtainColor, 0xffefefef);
            ta.recycle();
        }
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Dividing by heightRatio enlarges the height: a 190 px measurement becomes 200, and the
        // 0.95 curtain rectangle then covers exactly 190 px.
        int height = (int) (getMeasuredHeight() / heightRatio);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private void init() {
        heightRatio = 0.95f;
        // maxRatio equals heightRatio, which ties the curtain's limit to the height stretch in
        // onMeasure.
        maxRatio = heightRatio;
        // Nothing moves the curtain, so it starts down: the first draw reaches maxRatio and shows
        // the children.
        currentRatio = maxRatio;
        curve = new ParabolicInterpolator(maxRatio);
        // anti + fill
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // init runs after the attribute read because it copies curtainColor into the paint here.
        paint.setColor(curtainColor);
        path = new Path();
    }

    public void setCurtainColor(int curtainColor) {
        this.curtainColor = curtainColor;
    }

    public void setReachListener(ReachListener listener) {
        reachListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // drawDrop runs before the check so that on the first frame it can set reached, letting
        // the children draw in the same pass.
        drawDrop(canvas);
        // 垂帘到达最大比例后才绘制子View
        if (!reached) {
            return;
        }

        super.dispatchDraw(canvas);
    }

    private boolean drawDrop(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // 抛物线比例
        float parabolicRatio = curve.interpolate(currentRatio);

        // 抛物线下坠距离
        float parabolicHeight = h * parabolicRatio;

        // 当前长方形比例
        float curtainRatio = getDropRectRatio();

        // 当前长方形高度
        float currentRectHeight = h * curtainRatio;

        // 抛物线控制点高度
        float upperRemainRectHeight = currentRectHeight + parabolicHeight;

        log("drawDownDrop   " + (int)currentRectHeight + "(" + curtainRatio + ") " + (int)upperRemainRectHeight + "(" + parabolicRatio + ")");

        // 画矩形
        canvas.drawRect(0, 0, w, currentRectHeight, paint);

        // 画抛物线
        if (parabolicRatio > 0) {
            path.reset();
            path.moveTo(0, currentRectHeight);
            // A quadratic curve from the left to the right end of the rectangle's bottom edge,
            // with its control point at mid-width parabolicHeight lower, so the edge bulges
            // downward.
            path.quadTo(w / 2, upperRemainRectHeight, w, currentRectHeight);
            canvas.drawPath(path, paint);
        }


        // Because currentRatio starts at maxRatio, the first draw passes this test and the
        // listener fires on the first frame.
        if (curtainRatio >= maxRatio && !reached) {
            reached = true;
            notifyReach();
            return true;
        }

        return false;
    }

    /**
     * 计算当前垂帘的高度，即矩形部分的高度，不包含带弧度的底部
     *
     * @return 矩形部分的比例，不超过最大比例
     */
    private float getDropRectRatio() {
        // Caps the rectangle at maxRatio even if currentRatio is larger.
        if (currentRatio >= maxRatio) {
            return maxRatio;
        } else {
            return currentRatio;
        }
    }

    private void notifyReach() {
        if (reachListener == null) {
            return;
        }
        reachListener.onReach();
    }

    private void log(String msg) {
    }
}
