/*
 * Draws a shared static bitmap through a mesh of 51 by 11 vertices and moves the vertices up and
 * down in a sine wave on every frame. The bitmap has to be set through setBitMapResourc before a
 * view is constructed, because initMesh builds the rest grid in the constructor. Without a bitmap
 * the view draws nothing and measures as a plain View. onDraw advances the wave and invalidates
 * itself, so the animation runs continuously.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class BitMapMeshView extends View {
    // 网格顶点数：51 列 x 11 行
    private int vertexCount = 561;
    /**
     * Vertex positions that are actually drawn, stored as x,y pairs; baseVerts holds the rest grid
     * that the wave is added to.
     */
    private float[] meshVerts;
    private float[] baseVerts;
    /**
     * Wave phase in radians; it grows by 0.08 per frame with no limit.
     */
    private float wavePhase;

    /**
     * Static, so every instance shares one bitmap. Setting it after construction leaves the mesh
     * arrays at zero until initMesh runs again.
     */
    public static void setBitMapResourc(Bitmap res) {
        bitmap = res;
    }

    private static Bitmap bitmap = null;

    public BitMapMeshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        meshVerts = new float[vertexCount * 2];
        baseVerts = new float[vertexCount * 2];
        initMesh();
    }

    public BitMapMeshView(Context context) {
        this(context, null);
    }

    public BitMapMeshView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /*
        控件初始化
     */
    public void initMesh() {
        if (bitmap == null) {
            return;
        }
        int count = 0;
        // Half the bitmap size, scaled by display density, is split into 10 rows and 50 columns of
        // cells. For example, a 200 px wide bitmap at density 2 gives a half width of 200 and
        // cells 4 wide.
        float bmHalfHeight = bitmap.getHeight() * getContext().getResources().getDisplayMetrics().density / 2;
        float bmHalfWidth = bitmap.getWidth() * getContext().getResources().getDisplayMetrics().density / 2;
        float everyHeight = bmHalfHeight / 10.0F;
        float everyWidth = bmHalfWidth / 50.0F;

        for (int y = 0; y < 11; y++) {
            float fy = everyHeight * y;
            for (int x = 0; x < 51; x++) {
                float fx = everyWidth * x;
                // The rest grid and the live grid start out equal, so the first frame only moves y
                // values.
                baseVerts[(count * 2) + 0] = meshVerts[(count * 2) + 0] = fx;
                baseVerts[(count * 2) + 1] = meshVerts[(count * 2) + 1] = fy;
                count += 1;
            }
        }
    }

    /*
        更新网格的顶点
     */
    private void animateWave() {
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 51; x++) {
                int vertexIndex = (y * 51 + x) * 2;
                meshVerts[vertexIndex + 0] += 0;

                // x / 50 runs from 0 to 1 across the columns, so the wave spans a quarter turn
                // across the width. With wavePhase 0, the left column keeps its rest y and the
                // right column is offset by the full +7.
                double sinX = (x / 50.0F);
                float sinY = (float) Math.sin(sinX * 0.5 * Math.PI + wavePhase);
                meshVerts[vertexIndex + 1] = baseVerts[vertexIndex + 1] + sinY * 7.0F;
            }
        }
        wavePhase += 0.08F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        super.onDraw(canvas);
        animateWave();
        // A mesh of 50 by 10 cells needs 51 by 11 vertices, which matches vertexCount 561.
        canvas.drawBitmapMesh(bitmap, 50, 10, meshVerts, 0, null, 0, null);
        // Requests the next frame immediately, so drawing repeats for as long as the view keeps
        // being drawn.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bitmap != null) {
            // The width uses the same density-scaled half width as the mesh; the height keeps the
            // default taken from the measure spec.
            int w = (int) (bitmap.getWidth() * getContext().getResources().getDisplayMetrics().density / 2);
            int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event, so none reach the views underneath.
        return true;
    }
}
