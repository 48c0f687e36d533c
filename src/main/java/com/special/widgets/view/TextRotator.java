/*
 * Rotates a TextView through a list of strings. A ScrollThread walks the list, advancing the index
 * via nextIndex() about every 100 ms, and passes each item to showText(), which packs it into a
 * Message for TextHandler; the handler sets the text on the thread that built the rotator. The
 * texts list doubles as the lock and wait monitor shared by the thread and nextIndex().
 */
package com.special.widgets.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextRotator {
	
	/**
	 * Handler() with no Looper binds to the Looper of the thread running the TextRotator
	 * constructor, so that thread must have one; the weak reference means pending messages do not
	 * keep the rotator reachable.
	 */
	private static class TextHandler extends Handler {

		private WeakReference<TextRotator> owner;
		
		TextHandler(TextRotator rotator) {
			owner = new WeakReference<TextRotator>(rotator);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg != null && owner != null) {
				final TextRotator instance = owner.get();
				// what 0 is the only message type, matching the value showText sets.
				if(msg.what == 0 && instance != null) {
					Bundle bundle = msg.getData();
					CharSequence text = bundle.getCharSequence("info");
					instance.textView.setText(text);
				}
			}
		}
	}

	private class ScrollThread extends Thread {
		
		TextRotator owner;
		
		private boolean stopped;
		
		@Override
		public synchronized void run() {
			if(owner.textView == null) return;
			
			// The thread holds the list's monitor for the whole loop; each wait(100) releases it,
			// which is the only moment other threads can lock texts.
			synchronized(owner.texts) {
				int index = owner.nextIndex();
				showItem(index);
				while(!stopped) {
					try {
						SystemClock.uptimeMillis();
						owner.texts.wait(100);
					}catch (InterruptedException e) {
					}
					SystemClock.uptimeMillis();
					index = owner.nextIndex();
					if(!stopped) {
						showItem(index);					
					}
				}
				// Once stopped, the list is emptied while still holding its lock.
				owner.texts.clear();
			}
		}
		
		private void showItem(int index) {
			// Bounds check: with an empty list nextIndex() returns 0, and 0 < 0 fails, so nothing
			// is shown.
			if(index >=0 && index < owner.texts.size()) {
				owner.showText(owner.texts.get(index));
			}
		}
	}
	
	private TextView textView = null;
	
	private CharSequence text = null;
	
	private ArrayList<String> texts = null;
	
	private int startIndex = 0, index = 0;
	
	private TextRotator.ScrollThread scrollThread = null;	
	
	private TextRotator.TextHandler textHandler = null;
	
	public TextRotator(TextView tv) {
		textView = tv;
		textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		texts = new ArrayList<String>();
		textHandler = new TextRotator.TextHandler(this);
	}
	
	public void setBackgroundRes(int resid) {
		if(textView != null) {
			textView.setBackgroundResource(resid);
		}
	}
	
	/**
	 * Pre-increments and wraps under the list lock: with 3 items and index 2, ++ gives 3, which is
	 * >= 3, so 0. Since index starts at 0, the first item shown is index 1 when the list has more
	 * than one entry.
	 */
	private int nextIndex() {
		int oldValue = 0;
		synchronized(texts) {			
			oldValue = ++index;			
			if(oldValue >= texts.size()) {
				oldValue = 0;
			}		
			index = oldValue;
		}
		return index;
	}
	
	private void showText(CharSequence text) {
		if(text == null) return;
		
		// Message.obtain() reuses a pooled message; the text travels in a Bundle under the key the
		// handler reads back.
		Message message = Message.obtain();
		message.what = 0;
		
		Bundle bundle = new Bundle();
		bundle.putCharSequence("info", text);

		message.setData(bundle);
		textHandler.sendMessage(message);
	}
	
}
