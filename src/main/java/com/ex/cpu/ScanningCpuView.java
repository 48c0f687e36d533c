/*
 * Draws a CPU scan over a centered image: a horizontal band of height arcHeight moves across it,
 * showing the end image, phone outline and shield inside the band, and the normal image plus
 * outline outside it. prepare or prepareWithSize must be called first. It registers a pre-draw
 * listener that, once the view has a positive size, decodes the bitmaps, centers their rects and
 * sets laidOut; onDraw draws nothing before that. The band position progressOffset is driven
 * either by the internal ScanAnimation, started with startScanAnimation and reporting completion
 * through FinishCallback, or from outside through setPercent. recycleBitmaps releases the images
 * when the owner is done.
 */
package com.ex.cpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.special.utils.BrandUtils;
import com.special.utils.ViewUtils;
import com.special.widgets.view.ScanningShieldView;

/**
 * 扫描圆
 */
public class ScanningCpuView extends View {

    /**
     * 加载图片的Paint
     */
    private Paint bitmapPaint = new Paint();
    /**
     * 画线的Paint
     */
    private Paint linePaint = new Paint();
    /**
     * Copy of bitmapPaint taken once layout completes, used only for the shield bitmap.
     */
    private Paint shieldPaint = new Paint();
    /**
     * 是否已经进行了布局
     */
    private boolean laidOut = false;
    /**
     * 控件的高度（扫描图区域 (含 扫描曲线 ，扫描中的蓝色方形展示区 ，波浪)）
     */
    private int viewHeight = 0;
    /**
     * Width counterpart of viewHeight; both come from prepareWithSize's custom size or from the
     * measured size.
     */
    private int viewWidth = 0;
    /**
     * 参考图的高度
     */
    private int refImageHeight = 440;
    /**
     * Reference image width in pixels, paired with refImageHeight for scaling against the
     * reference screen.
     */
    private int refImageWidth = 248;
    /**
     * 屏幕的高度
     */
    private int screenHeight = 0;
    /**
     * Screen width read in prepareWithSize and compared with refScreenWidth.
     */
    private int screenWidth = 0;
    /**
     * 参考图的屏幕高度，此时的图比例最佳
     */
    private int refScreenHeight = 1280;
    /**
     * Reference screen width; a screen narrower than this or shorter than refScreenHeight triggers
     * image scaling.
     */
    private int refScreenWidth = 720;
    /**
     * 图片缩放后的高度（屏幕小于参考屏幕时按比例计算）
     */
    private int scaledImageHeight = 0;
    /**
     * Stays 0 when the screen is at least the reference size, which makes decodeBitmap load the
     * images at natural size.
     */
    private int scaledImageWidth = 0;
    /**
     * 扫描图在view中的顶部位置
     */
    private int arcTop = 0;
    /**
     * 曲线高度
     */
    private int arcHeight = 0;
    /**
     * view的扫描进度线的y，view坐标
     */
    private float progressOffset = 0;
    /**
     * Whole-view bounds, used as the target when centering the image rects.
     */
    private Rect viewRect = new Rect();
    /**
     * Band rectangle for onDraw; its left and right span the view width, and only top and bottom
     * move each frame.
     */
    private Rect clipRect = new Rect();

    /**
     * bitmap之保存扫描未经过的区域
     */
    private Rect normalRect = new Rect();
    /**
     * bitmap之保存扫描经过的区域
     */
    private Rect phoneRect = new Rect();
    /**
     * 整幅图扫描完成时的样式
     */
    private Rect endRect = new Rect();
    /**
     * 防护罩
     */
    private Rect shieldRect = new Rect();
    /**
     * 保存未经过扫描的图片
     */
    private Bitmap normalBitmap = null;
    /**
     * 扫描完成的图片
     */
    private Bitmap endBitmap = null;
    /**
     * 扫描线上的护盾
     */
    private Bitmap shieldBitmap = null;
    /**
     * 保存扫描经过的图片
     */
    private Bitmap phoneBitmap = null;
    /**
     * 扫描动画
     */
    private ScanAnimation scanAnimation;
    /**
     * Notified when both passes of scanAnimation have ended.
     */
    private FinishCallback preAnimFinishCallback = null;

    /**
     * Replaces any earlier callback; it is read in onAnimationEnd, so setting it after the
     * animation starts still takes effect.
     */
    public void setPreAnimFinishCallBack(FinishCallback callBack) {
        this.preAnimFinishCallback = callBack;
    }

    public ScanningCpuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface FinishCallback {
        void onFinish();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //禁用硬件加速
        ViewUtils.disableHardwareLayer(this);
    }

    /**
     * Zero size means the pre-draw listener uses the measured width and height.
     */
    public void prepare(){
        prepareWithSize(0, 0);
    }

    /**
     * 预准备（初始化参数等）
     * @param customViewHeight
     * @param customViewWidth
     */
    public void prepareWithSize(final int customViewHeight, final int customViewWidth){
        // laidOut only becomes true inside the listener, so a call made before the first pre-draw
        // still registers another listener and recreates the animation.
        if(laidOut) return;
        screenHeight = BrandUtils.getScreenHeight(getContext());
        screenWidth = BrandUtils.getScreenWidth(getContext());
        //如果屏幕尺寸小于参考屏幕的尺寸
        if(screenWidth < refScreenWidth || screenHeight < refScreenHeight){
            // Example for a 480x800 screen: height 440*800/1280 = 275 and width 248*480/720 = 165;
            // both are computed even when only one dimension is below the reference.
            scaledImageHeight = refImageHeight * screenHeight / refScreenHeight;
            scaledImageWidth = refImageWidth * screenWidth / refScreenWidth;
        }
        bitmapPaint.setDither(false);
        initAnimation();
        //onPreDraw: 在 draw 方法之前调
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //这方法会多次回调，所以用变量 laidOut 来做个标记，为了更加高效的绘制
                if (!laidOut) {
                    // The custom size is used only when both values are nonzero; otherwise the
                    // measured size is taken.
                    if(customViewHeight != 0 && customViewWidth != 0){
                        viewHeight = customViewHeight;
                        viewWidth = customViewWidth;
                    } else {
                        viewHeight = getMeasuredHeight();
                        viewWidth = getMeasuredWidth();
                    }
                    // With a zero measured size nothing is set and laidOut stays false, so the
                    // next pre-draw tries again.
                    if (viewHeight > 0 && viewWidth > 0) {
                        normalBitmap = decodeBitmap(R.drawable.cpu_scanning_normal, scaledImageWidth, scaledImageHeight);
                        endBitmap = decodeBitmap(R.drawable.cpu_scanning_end , scaledImageWidth, scaledImageHeight);
                        shieldBitmap = decodeBitmap(R.drawable.privacy_scanning_shield_light_left, 0, 0);
                        // The shield is decoded at natural size and then replaced by the result of
                        // mirrorBitmap.
                        shieldBitmap = ScanningShieldView.mirrorBitmap(shieldBitmap);

                        phoneBitmap = decodeBitmap(R.drawable.cpu_scanning_normal_phone, scaledImageWidth, scaledImageHeight);
                        // clipRect starts as the full view, so later top and bottom edits keep a
                        // full-width band.
                        clipRect = new Rect(0, 0, viewWidth, viewHeight);
                        //控件的区域
                        viewRect.set(0, 0, viewWidth, viewHeight);
                        if(normalBitmap != null) normalRect.set(0, 0, normalBitmap.getWidth(), normalBitmap.getHeight());
                        if(phoneBitmap != null) phoneRect.set(0, 0, phoneBitmap.getWidth(), phoneBitmap.getHeight());
                        if(endBitmap != null) endRect.set(0, 0, endBitmap.getWidth(), endBitmap.getHeight());
                        // The shield rect is stretched to the view width and keeps its own height;
                        // it is not centered because onDraw positions it by translating the
                        // canvas.
                        if(shieldBitmap != null) shieldRect.set(0, 0, viewWidth, shieldBitmap.getHeight());
                        //图片的normalRect居中
                        centerRect(normalRect, viewRect);
                        centerRect(phoneRect, viewRect);
                        centerRect(endRect, viewRect);
                        //第一部分的高度
                        arcTop = normalRect.top;
                        //扫描不动部分的高度
                        arcHeight = normalRect.bottom - normalRect.top;
                        // The band starts at the image bottom, so the first frame shows the whole
                        // normal image; e.g. image top 280 and height 440 give 720.
                        progressOffset = arcTop + arcHeight;
                        //控件大小设为父组件的测量大小
                        ViewGroup.LayoutParams lp = getLayoutParams();
                        // The layout size is copied from the parent's measured size, and
                        // setLayoutParams requests a new layout pass.
                        ViewGroup parentView = (ViewGroup) getParent();
                        lp.width = parentView.getMeasuredWidth();
                        lp.height = parentView.getMeasuredHeight();
                        setLayoutParams(lp);
                        // Set before the paints are configured; later pre-draws skip the whole
                        // block.
                        laidOut = true;
                        bitmapPaint.setAntiAlias(true); // 抗锯齿
                        shieldPaint.set(bitmapPaint);
                        linePaint.setAntiAlias(true); //抗锯齿
                        linePaint.setStrokeWidth(4.0f);
                        linePaint.setColor(0xffffff);
                        linePaint.setStyle(Paint.Style.FILL);
                    }
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    private void initAnimation(){
        scanAnimation = new ScanAnimation();
        //TODO 这里配置扫描动画的时间
        scanAnimation.setDuration(500l);
        scanAnimation.setRepeatMode(Animation.REVERSE);
        scanAnimation.setRepeatCount(1);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires once, after the reversed pass ends.
                if(preAnimFinishCallback != null){
                    preAnimFinishCallback.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startScanAnimation(){
        // scanAnimation is created only in prepareWithSize, so calling this before prepare does
        // nothing.
        if(scanAnimation != null){
            super.startAnimation(scanAnimation);
        }
    }

    /**
     * 使srcRect在destRect中居中
     * @param srcRect
     * @param destRect
     */
    private void centerRect(Rect srcRect, Rect destRect) {
        // Example: a 248x440 rect in a 720x1000 view becomes left 236, top 280, right 484, bottom
        // 720; integer division rounds odd differences down.
        srcRect.set((destRect.width() - srcRect.width()) / 2,
                (destRect.height() - srcRect.height()) / 2,
                (destRect.width() + srcRect.width()) / 2,
                (destRect.height() + srcRect.height()) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the pre-draw listener has decoded the bitmaps.
        if (!laidOut) return;
        //剪切扫描不动部分
        clipRect.top = (int)progressOffset + 1;
        clipRect.bottom = (int)(progressOffset + arcHeight);
        canvas.save();
        //imageRect - clipRect ：背景图 -> 方形中部
        canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        //默认状态 -> 扫描蓝光结束位置前的背景 （透明背景）
        if(normalBitmap != null && !normalBitmap.isRecycled()){
            canvas.drawBitmap(normalBitmap, null, normalRect, bitmapPaint);
        }
        //手机的线稿（在两个蓝光之间的）
        if(phoneBitmap != null && !phoneBitmap.isRecycled()){
            canvas.drawBitmap(phoneBitmap, null, phoneRect,  bitmapPaint);
        }
        //clipRect顶部重新定位
        clipRect.top = (int)progressOffset;
        // Restoring drops the DIFFERENCE clip before the band is clipped with INTERSECT.
        canvas.restore();
        //剪切扫描动态部分
        canvas.save();
        clipRect.top = (int)progressOffset;
        clipRect.bottom = (int)(progressOffset + arcHeight);
        //imageRect∩clipRect ：背景图 -> 方形之内
        canvas.clipRect(clipRect, Region.Op.INTERSECT);
        //蓝色背景
        if(normalBitmap != null && !normalBitmap.isRecycled()){
            // Inside the band the end image replaces the normal one, and the outline is then drawn
            // over it.
            canvas.drawBitmap(endBitmap, null, endRect, bitmapPaint);
        }
        //手机的线稿
        if(phoneBitmap != null && !phoneBitmap.isRecycled()){
            canvas.drawBitmap(phoneBitmap, null, phoneRect,  bitmapPaint);
        }
        //护盾
        canvas.translate(0, progressOffset);
        if(normalBitmap != null && !normalBitmap.isRecycled()){
            canvas.drawBitmap(shieldBitmap, null, shieldRect, shieldPaint);
        }
        canvas.restore();
    }

    /**
     * 设置扫描进度
     *
     * @param percent
     */
    public void setPercent(float percent) {
        // percent 0 puts the band at the image bottom and 1 puts it at arcTop; e.g. arcTop 280,
        // arcHeight 440 and percent 0.25 give 280 + 440*0.75 = 610.
        progressOffset = arcTop + arcHeight * (1f - percent);
        invalidate();
    }

    public void recycleBitmaps() {
        // onDraw checks isRecycled on normalBitmap and phoneBitmap before drawing, and the other
        // draws are gated on normalBitmap, so invalidating after this draws none of these images.
        if (normalBitmap != null) {
            normalBitmap.recycle();
        }
        if (endBitmap != null) {
            endBitmap.recycle();
        }
        if(shieldBitmap != null){
            shieldBitmap.recycle();
        }
        if (phoneBitmap != null) {
            phoneBitmap.recycle();
        }
    }

    /**
     * 加载 ResId -> BitMap，并缩放
     * @param resId
     * @param width
     * @param height
     * @return
     */
    private Bitmap decodeBitmap(final int resId, final int width, final int height) {

        Bitmap result = null;
        // -1 returns null without touching resources.
        if (resId == -1) {
            return result;
        }

        try {
            // A zero in either dimension loads the resource at its natural size without scaling.
            if (width== 0 || height == 0) {
                return BitmapFactory.decodeResource(getResources(), resId);
            }
            BitmapFactory.Options boundRes = new BitmapFactory.Options();
            boundRes.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, boundRes);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.outWidth = width;
            opts.outHeight = height;
            Bitmap source = BitmapFactory.decodeResource(getResources(), resId,  opts);
            // Scales to exactly width x height with filtering, ignoring the source aspect ratio.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source,
                    width, height, true);
            // The source is recycled only when a new bitmap was created, since createScaledBitmap
            // may return the source itself.
            if(scaledBitmap != source){
                source.recycle();
            }
            result = scaledBitmap;
        }
        catch (Exception ex) {
            // Any failure is printed and null is returned; onDraw's null checks then skip that
            // image.
            ex.printStackTrace();
        }

        return result;
    }

    private class ScanAnimation extends Animation{

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime 0 maps to the image bottom (arcTop + arcHeight) and 1 maps to
            // arcTop, so the band moves upward; the reversed repeat feeds times back from 1 to 0.
            progressOffset = arcTop + arcHeight * (1f - interpolatedTime);
            if(ViewUtils.isHardwareAccelerated(ScanningCpuView.this)){
                invalidate();
            }
        }
    }
}
