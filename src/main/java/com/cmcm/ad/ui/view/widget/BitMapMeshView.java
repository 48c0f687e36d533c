/*
 * Draws a bitmap through a grid mesh whose rows ripple up and down in a sine wave that shifts
 * every frame. The constructor sizes the vertex arrays and fills them from the bitmap through
 * initMesh. Each onDraw calls warp to move the y coordinates and advance phase, then draws the
 * mesh and invalidates itself to request the next frame, so the animation keeps going while the
 * view is drawn.
 */
package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cmcm.ad.R;

public class BitMapMeshView  extends View {

    /**
     * 用于记录 动画的相位,调整相位可以造成水波移动的效果
     **/
    private float phase;

    //声明一个数组,记录原始位置
    private float[] origVerts;

    //记录最终位置坐标
    private float[] verts;

    /**
     * These count mesh cells; the vertex grid is one larger each way, 51 by 11 = 561 points,
     * stored as x,y pairs in 1122 floats.
     */
    private int rows = 10;
    private int columns = 50;

    //Mesh的顶点个数
    private int meshCount = (columns + 1) * (rows + 1);


    private Bitmap bitmap;

    public BitMapMeshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        verts = new float[meshCount * 2];
        origVerts = new float[meshCount * 2];
        initMesh();
    }

    public BitMapMeshView(Context context) {
        this(context,null);
    }

    public BitMapMeshView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public void setBitMapResourc(Bitmap bitMap){
        bitmap = bitMap;
    }

    /**
     * 生成坐标 ,一次性生成足够的坐标
     **/
    private void initMesh() {

        // During the constructor bitmap is still null, so the packaged drawable is decoded and the
        // grid spans its width and height. The index grows row by row, so vertex (i, j) is pair
        // i*(columns+1)+j, the same layout warp uses.
        if(bitmap != null){
            return;
        }

        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.adsdk_drawercard);
        float height =bitmap.getHeight();
        float width = bitmap.getWidth();

        int index = 0;
        for (int i = 0; i < rows+1; i++) {
            float fy = height / rows * i;
            for (int j = 0; j < columns+1; j++) {
                float fx = width / columns * j;

                // 都跟原始位置一样
                origVerts[index * 2 + 0] =verts [index * 2 + 0]  = fx;
                origVerts[index * 2 + 1] =verts [index * 2 + 1]  = fy;
                index += 1;
            }
        }
    }

    /**
     * 修改数值,形成波的样式
     **/
    private void warp() {

        for (int i = 0; i < rows + 1; i++) {
            for (int j = 0; j < columns + 1; j++) {

                verts[(i*(columns+1)+j)*2+0] += 0 ;
                // Only y moves, by 7*sin(j/columns*π/2 + phase) px, so the width covers a quarter
                // wave. For example, with phase 0 column 0 stays put and column 50 moves 7 px
                // down.
                verts[(i*(columns+1)+j)*2+1]  = origVerts[(i*(columns+1)+j)*2+1] + (float)Math.sin((float)j/columns * 0.5 *Math.PI  + phase)*7;
            }

        }
        // Advancing by 0.08 rad per frame completes a full period in about 79 frames.
        phase += 0.08f;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //调用warp方法修改坐标
        warp();
        /** 根据修改后的坐标创建mesh **/
        canvas.drawBitmapMesh(bitmap, columns, rows, verts, 0, null, 0, null);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so none pass to views beneath.
        return true;
    }
}
