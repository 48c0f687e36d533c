/*
 * Runs background work on one lazily started, low-priority HandlerThread shared by the whole
 * process. Each entry point creates the thread under the class lock on first use, and queued tasks
 * then run one at a time on its looper.
 */
package com.special.concurrent.background;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread extends HandlerThread {
   private static BackgroundThread sInstance;
   private static Handler handler;

   public BackgroundThread() {
      super("Common-BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
   }

   private static synchronized void ensureThread() {
      if (sInstance == null) {
         sInstance = new BackgroundThread();
         // The thread must be started first: getLooper waits until its looper exists, so the
         // Handler never gets a null looper.
         sInstance.start();
         handler = new Handler(sInstance.getLooper());
      }
   }

   public static Handler getHandler() {
      synchronized (BackgroundThread.class) {
         ensureThread();
         return handler;
      }
   }

   public static void post(Runnable runnable) {
      synchronized (BackgroundThread.class) {
         ensureThread();
         handler.post(runnable);
      }
   }

   public static void postDelayed(Runnable runnable, long delayMillis) {
      synchronized (BackgroundThread.class) {
         ensureThread();
         handler.postDelayed(runnable, delayMillis);
      }
   }
}
