/*
 * Builds the Volley image stack once per process: a memory LRU of bitmaps, a disk cache of up to
 * 100 MiB and a started request queue, joined in one ImageLoader. init must store a context before
 * the first getInstance, because the constructor runs initCache with it; without one, the app
 * context from AppEnvUtils is used. initCache sizes the memory cache and hands it to
 * createImageLoader, which picks a disk directory and a network stack. If no disk directory can be
 * found, the loader stays null and getImageLoader throws.
 */
package com.cm.content.onews.bitmapcache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.cm.content.onews.logging.Logger2;
import com.special.news.channel.AppEnvUtils;

import java.io.File;
import java.util.HashSet;

public class BitmapCacheManager {
	private ImageLoader imageLoader;
	private Cache diskCache;
	private RequestQueue requestQueue;
	private final static int MIB = 1024 * 1024;
	private static int cacheSize = 3 * MIB;
	/**
	 * The field is volatile and written under the class lock, so the double-checked read in
	 * getInstance sees a fully built object.
	 */
	private static volatile BitmapCacheManager instance;
	private static Context context;

	private BitmapCacheManager() {
		initCache(context);
	}

	public static BitmapCacheManager getInstance() {
		if (instance == null) {
			synchronized (BitmapCacheManager.class) {
				if (instance == null) {
					instance = new BitmapCacheManager();
				}
			}
		}
		return instance;
	}

	public static void init(Context ctx) {
		context = ctx;
	}

	/**
	 * Memory cache budget in bytes, taken when the loader is first built.
	 */
	public static void setCacheSize(int size) {
		cacheSize = size;
	}

	class ManagedBitmapCache extends BitmapLruCache {
		/** URLs whose next put is skipped. */
		HashSet<String> skipKeys = new HashSet<String>();

		public ManagedBitmapCache(int maxSize) {
			super(maxSize);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			// remove returns true only when the URL was listed, so the skip is used up: one put is
			// dropped and later puts for that URL are stored.
			if (skipKeys.remove(url))
				return;
			super.putBitmap(url, bitmap);
		}
	}

	private synchronized void createImageLoader(Context context,
			ImageLoader.ImageCache memoryCache) {
		// Inits CacheStorage here only when nothing has set it up yet, so an earlier init, such as
		// the one with "news_v3", keeps its name.
		if (!CacheStorage.initialized) {
			CacheStorage.init(context, context.getPackageName() + "_volley");
		}

		File file = null;
		String diskCacheDir = CacheStorage.getIconCacheDir();
		if (!TextUtils.isEmpty(diskCacheDir)) {
			file = new File(diskCacheDir);
		} else {
			// Falls back to the app's internal cache dir; returning here leaves imageLoader null.
			file = getDiskCacheDir(context);
			if (file == null) {
				return;
			}
		}

		// This user agent (package name and versionCode, or "volley/0" when the lookup fails) is
		// only used by the HttpClientStack branch below API 9.
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		HttpStack stack = null;
		if (Build.VERSION.SDK_INT >= 9) {
			stack = new HurlStack();
		} else {
			stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		}

		BasicNetwork network = new BasicNetwork(
				stack) {

			// Volley errors are rethrown; any other exception is wrapped in a VolleyError.
			@Override
			public NetworkResponse performRequest(
					Request<?> request) throws VolleyError {
				NetworkResponse response = new NetworkResponse(
						new byte[1]);
				try {
					response = super.performRequest(
							request);
				} catch (VolleyError e) {
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					throw new VolleyError(e);
				}
				return response;
			}
		};
		if (diskCache == null) {
			// maxSize is in bytes: 100 * 1,048,576 = 104,857,600.
			int maxSize = 100 * MIB;
			diskCache = new DiskBasedCache(file, maxSize);
		}
		requestQueue = new RequestQueue(diskCache, network);
		// The queue is started before the ImageLoader wraps it, so the requests the loader adds
		// get dispatched.
		requestQueue.start();
		imageLoader = new ImageLoader(requestQueue, memoryCache);
	}

	private synchronized void initCache(Context ctx) {
		if (ctx == null) {
			ctx = AppEnvUtils.getAppContext();
		}

		final ActivityManager am = ((ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE));
		int classMemory = am.getMemoryClass();
		// The limit is one eighth of the per-app heap class. A memory class of 128 MB gives 16
		// MiB, so the default 3 MiB is kept; a size of 0, or one above the limit, becomes the
		// limit.
		int limit = MIB * classMemory / 8;
		cacheSize = (cacheSize != 0 && cacheSize <= limit) ? cacheSize : limit;
		if (Logger2.debugEnabled) {
			Logger2.logVolley(" * CACHE SIZE : " + cacheSize);
		}

		createImageLoader(ctx, new ManagedBitmapCache(cacheSize));
	}

	private File getDiskCacheDir(Context context) {
		File dir = context.getCacheDir();
		if (dir == null) {
			return null;
		}

		String filePath = dir.getAbsolutePath() + "/cm_image_cache/";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Never returns null; callers must expect IllegalStateException when setup stopped early.
	 */
	public synchronized ImageLoader getImageLoader() {
		if (imageLoader != null) {
			return imageLoader;
		}
		throw new IllegalStateException("ImageLoader not initialized");
	}

	private ImageLoader.ImageListener responseListener = new ImageLoader.ImageListener() {
		@Override
		public void onResponse(ImageLoader.ImageContainer response,
				boolean isImmediate) {
			if (Logger2.debugEnabled) {
				Logger2.logVolley(String.format("ON RESPONSE( %4dms ) : %s", 0, response.getRequestUrl()));
			}
		}

		@Override
		public void onErrorResponse(
				VolleyError error) {
			if (Logger2.debugEnabled) {
				Logger2.logVolley(String.format("ON ERROR   ( %4dms ) : " + error.getMessage()));
			}
		}
	};

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

}
