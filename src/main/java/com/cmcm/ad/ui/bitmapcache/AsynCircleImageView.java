/*
 * An image view that fetches its picture through the shared Volley image loader, rather than the
 * Glide path its parent uses, and shows it as a 40 dp square with 5 dp rounded corners. A null URL
 * or a failed fetch leaves the current image in place.
 */
package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.special.utils.DensityUtils;

public class AsynCircleImageView extends AsyncImageView {

    public AsynCircleImageView(Context context) {
        this(context, null);
    }

    public AsynCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsynCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadImage(String url) {

        if (url == null)
            return;

        // Volley can call onResponse without a bitmap while the request is still in flight, so
        // only responses that carry a bitmap update the view.
        BitmapCacheManager.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null) {
                    if (response.getBitmap() != null) {
                        setImageBitmap(toCircle(response.getBitmap()));

                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // do nothing
            }
        });
    }


    /**
     * 转换图片成圆角
     *
     * @param bitmap 传入Bitmap对象
     */
    public Bitmap toCircle(Bitmap bitmap) {
        float rx = 5;
        // The side is 40 dp and the corner radius 5 dp, each converted to pixels by dpToPx.
        int size = DensityUtils.dpToPx(getContext(), 40);
        float ry = DensityUtils.dpToPx(getContext(), rx);

        // The source is stretched to the square first, so a non-square image loses its aspect
        // ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint mPaint = new Paint();
        Rect rect = new Rect(0, 0, size, size);
        RectF rectf = new RectF(rect);

        mPaint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the rounded rect stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawRoundRect(rectf, ry, ry, mPaint);
        // 设置当两个图形相交时的模式，SRC_IN为取SRC图形相交的部分，多余的将被去掉
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Because SRC_IN is now set, only the pixels inside the rounded rect drawn above keep the
        // bitmap's colours.
        canvas.drawBitmap(bitmap, rect, rect, mPaint);
        return output;
    }
}
