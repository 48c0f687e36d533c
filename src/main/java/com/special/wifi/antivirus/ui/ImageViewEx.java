package com.special.wifi.antivirus.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.special.wifi.antivirus.core.ErrorReporter;

@SuppressLint("AppCompatCustomView")
public class ImageViewEx extends ImageView{
	
	/**
	 * used to remember the last exception for error reporting
	 */
	private Throwable lastError = null;
	
	
	public ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
    }

    /**
     * Reports drawing errors instead of letting them crash the view.
     */
	@Override
	public void onDraw(Canvas canvas) {
		// Any Throwable from drawing is reported and swallowed, so that frame simply goes undrawn.
		try {
			super.onDraw(canvas);
		} catch (Throwable t) {
		    t.printStackTrace();
		    // Prefers the exception made at the last setImageBitmap call, whose stack trace shows
		    // where the bitmap was set.
		    ErrorReporter.getInstance().logError(lastError!=null?lastError:t, (String) ErrorReporter.FLAG);
		}
	}
	
	/**
	 * Remembers where the bitmap was set for later error reports; null or recycled bitmaps are ignored.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Created on every call, including calls whose bitmap is then ignored.
		lastError = new Exception("ImageViewEx setImageBitmap exception");
		if (bm!=null && !bm.isRecycled())
			super.setImageBitmap(bm);		
	}

}
