/*
 * Delivers events on a dedicated background thread: sendEvent wraps each event in a Message for a
 * Handler on a HandlerThread, and handleMessage passes recognised events to every registered
 * listener. The private constructor starts that thread, so getInstance returns a manager whose
 * handler can accept sends.
 */
package com.special.news.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * An event manager serving the ONews package.
 * 
 */
public class EventManager {
	
	HandlerThread thread;
	Handler handler;
	/**
	 * As a LIFO view, add inserts at the front, so the newest listener is notified first; the
	 * deque's weakly consistent iterator tolerates changes during dispatch.
	 */
	Collection<EventListener> listeners = Collections.asLifoQueue(new LinkedBlockingDeque<EventListener>());
	
	private EventManager() {
		startThread();
	}
	
	public synchronized void startThread() {
		if (handler == null || thread == null) {
			thread = new HandlerThread("ONewsEventManager", 5);
			thread.start();
			
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Listeners run on this background thread, not the UI thread.
					if (BaseEvent.isEventMessage(msg)) {
						dispatch((BaseEvent) msg.obj);
					}
				}
			};
		}
	}
	
	public void addListener(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(EventListener listener) {
		try {
			listeners.remove(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dispatch(BaseEvent event) {
		for (EventListener listener : listeners) {
			listener.onEvent(event);
		}
	}
	
	/*
	 * Singleton of EventManager
	 */
	private static volatile EventManager instance = null;
	public static EventManager getInstance() {
		if (instance == null) {
			synchronized (EventManager.class) {
				if (instance == null) {
					instance = new EventManager();
				}
			}
		}
		return instance;
	}
	
	public void sendEvent(BaseEvent event) {
		Message msg = Message.obtain();
		// Must equal BaseEvent.WHAT, or handleMessage drops the event.
		msg.what = 20140508;
		msg.obj = event;
		handler.sendMessage(msg);
	}
	
	public void sendEventDelayed(BaseEvent event, long delayMills) {
		Message msg = Message.obtain();
		msg.what = 20140508;
		msg.obj = event;
		handler.sendMessageDelayed(msg, delayMills);
	}
	
}
