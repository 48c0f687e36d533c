/*
 * Shows either an image fetched by URL through the RequestManager's Volley ImageLoader or a bitmap
 * supplied locally. setLocalImageBitmap turns on local mode and requests a layout. onLayout then
 * applies the local bitmap after the superclass layout, so it replaces whatever NetworkImageView
 * set. A later setImageUrl switches local mode off again.
 */
package com.special.widgets.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class AppIconImageView extends NetworkImageView {
	
	protected Rect clipRect = null;
	protected Paint paint = null;
	
	public static void bindActivity(Activity activity){

	}
	
	private boolean useLocalBitmap;
	private Bitmap localBitmap;
	private int defaultImageResId;
	
	
	public AppIconImageView(Context context) {
		this(context, null);
	}

	public AppIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AppIconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void loadImage(String url, int position, Boolean cache) {
		ImageLoader loader = com.special.network.request.RequestManager.getInstance(getContext()).getImageLoader();
		// This goes through the overridden setImageUrl below, so local-bitmap mode is cleared.
		this.setImageUrl(url, loader);
	}
	
	public boolean getNeedReload(){
		return false;
	}

	public void setLocalImageBitmap(Bitmap bm) {
		// A null bitmap leaves the flag as it was; if local mode is already on, onLayout then
		// shows null.
		if (bm != null) {
			useLocalBitmap = true;
		}
		localBitmap = bm;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The local bitmap is reapplied on every layout while local mode is on.
		if (useLocalBitmap) {
			setImageBitmap(localBitmap);
		}
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Clearing the flag stops onLayout from overwriting the network image.
		useLocalBitmap = false;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	public void setDefaultImageResId(int defaultImage) {
		defaultImageResId = defaultImage;
		super.setDefaultImageResId(defaultImage);
	}

}
