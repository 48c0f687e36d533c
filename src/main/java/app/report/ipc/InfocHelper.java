/*
 * Static helpers shared by the reporting code. They cover a soft-referenced in-memory map placed
 * in front of a private SharedPreferences file, little-endian number-to-byte conversion, and
 * writing .ich files under files/infoc_sdk with a trailing retry index. They also offer a network
 * check, a content-provider update, and session id generation. appContext, uriPrefix and listener
 * are plain statics that other code must set before updateLong or the listener route can work.
 */
package app.report.ipc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.report.log.Logger2;

public class InfocHelper {
	public static Context appContext;
	public static String uriPrefix;
	/**
	 * The garbage collector may clear the map under memory pressure; getFromMemory then treats
	 * every key as missing and putToMemory starts a new map.
	 */
	public static SoftReference<Map<String, Object>> memoryCache;
	public static ReportInterface listener;
	public static ServiceConnection serviceConnection;
	
	/**
	 * Null means either that the key is absent or that the cache was never created or has been
	 * cleared.
	 */
	public static Object getFromMemory(String key) {
		if (memoryCache != null) {
			Map<String, Object> cache = memoryCache.get();
			if (cache != null) {
				return cache.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Little-endian: the low byte goes to index 0, so 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] shortToBytes(Short s) {
		byte[] b = new byte[2];
		b[1] = (byte)(s>>8 & 0xFF);  
		b[0] = (byte)(s & 0xFF);
		return b;
	}
	/**
	 * Splits on '&', then on '=', so "a=1&b" gives a to "1" and b to "". In "a=b=c" only "b" is
	 * kept, and a later duplicate key overwrites an earlier one. Null is returned when the text is
	 * empty or has no '='.
	 */
	public static ContentValues parseToValues(String content) {
		if (TextUtils.isEmpty(content) || !content.contains("=")) {
			return null;
		}
		Logger2.log("转换数据：" + content);
		ContentValues values = new ContentValues();
		String[] pairs = content.split("&");
		for (int i = 0; i < pairs.length; ++i) {
			String[] pair = pairs[i].split("=");
			if (pair.length > 1) {
				values.put(pair[0], pair[1]);
			} else {
				values.put(pair[0], "");
			}
		}
		return values;
	}
	
	/**
	 * Concatenates the current time in milliseconds with six random decimal digits, giving for
	 * example 1234 followed by 042517, which is 1234042517.
	 */
	public static String generateSessionId() {
		StringBuilder sessionBuilder = new StringBuilder();
		sessionBuilder.append(System.currentTimeMillis());
		Random random = new Random();
		StringBuilder ranBuilder = new StringBuilder();
		// Appending one digit at a time keeps leading zeros, so the suffix is always exactly six
		// characters.
		while (ranBuilder.length() < 6) {
			int num = random.nextInt(10);
			ranBuilder.append(num);
		}
		sessionBuilder.append(ranBuilder.toString());
		
		String sessionId = sessionBuilder.toString();
		Logger2.log("产生sessionid:" + sessionId);
		return sessionId;
	}
	
	/**
	 * 判断网络是否有效
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context, a missing ConnectivityManager, no active network, or any exception all
		// report false.
		if (context == null) {
			return false;
		}
		boolean available = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			available = info == null ? false : info.isConnected();
		} catch (Exception e) {
			Logger2.logError(e);
		}
		return available;
	}
	/**
	 * Only builds the path files/infoc_sdk/dataName; no directory is created here.
	 */
	public static File getInfocFile(Context context, String dataName ) {
		return new File(context.getFilesDir() + File.separator
				+ "infoc_sdk" + File.separator + dataName);
	}
	
	/**
	 * Little-endian: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}; each cast keeps only the low 8
	 * bits of the shifted value.
	 */
	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];  
        b[3] = (byte) (value >> 24);  
        b[2] = (byte) (value >> 16);  
        b[1] = (byte) (value >> 8);  
        b[0] = (byte) (value & 0xff);
        return b;  
	}
	
	/**
	 * The file name is the package name plus "_infoc_config_pref"; a null context yields null,
	 * which the callers below check.
	 */
	public static SharedPreferences getPrefs(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(context.getPackageName()
				+ "_infoc_config_pref", Context.MODE_PRIVATE);
	}
	
	/**
	 * Null-tolerant equality: two nulls are equal, and a null compared with a non-null value is
	 * not.
	 */
	public static boolean equalsSafe(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
	
	/**
	 * Eight rounds each take the lowest byte and shift right by 8, so the value is stored
	 * little-endian, like intToBytes.
	 */
	public static byte[] longToBytes(long num) {  
        byte[] b = new byte[8];  
        for(int i = 0; i < b.length; ++i) {  
            b[i] = Long.valueOf(num & 0xFF).byteValue();//将最低位保存在最低位  
            num = num >> 8;
        }  
        return b;  
    }

	/**
	 * If the soft reference was cleared, a fresh map replaces it, so entries stored before the
	 * clear are gone.
	 */
	public static void putToMemory(String key, Object obj) {
		Map<String, Object> cache = null;
		if (memoryCache == null) {
			cache = new HashMap<String, Object>();
			memoryCache = new SoftReference<Map<String,Object>>(cache);
		} else {
			cache = memoryCache.get();
			if (cache == null) {
				cache = new HashMap<String, Object>();
				memoryCache = new SoftReference<Map<String,Object>>(cache);
			}
		}
		cache.put(key, obj);
	}
	/**
	 * Reads two hex characters per byte, so "0aff" gives {0x0a, (byte) 0xff}. An odd trailing
	 * character is ignored, a blank string gives an empty array, and non-hex text throws
	 * NumberFormatException.
	 */
	public static byte[] hexToBytes(String hexStr) {  
        if(hexStr == null || hexStr.trim().equals("")) {  
            return new byte[0];  
        }  
        byte[] bArray = new byte[hexStr.length() / 2];  
        for(int i=0; i<hexStr.length() / 2; i++) {  
            String subStr = hexStr.substring(2 * i, 2 * i + 2);  
            bArray[i] = (byte) Integer.parseInt(subStr, 16);  
        }  
        return bArray;  
    } 
	
	/**
	 * Writes to files/infoc_sdk/childDirName/dataName_uuid_millis_0.ich; the trailing 0 is the
	 * index that renameWithIndex increments. The result is true only when the lock was taken and
	 * the write finished.
	 */
	public static boolean writeToFile(Context context, String childDirName, String dataName, byte[] datas) {
		boolean result = false;
		if (context == null || datas == null) {
			return false;
		}
		File parent = new File(context.getFilesDir(), "infoc_sdk");
		if (!parent.exists()) {
			// The parent is created first because mkdir makes only one level.
			parent.mkdir();
		}
		File childDir = new File(parent, childDirName);
		if (!childDir.exists()) {
			childDir.mkdir();
		}
		String fileName = dataName + "_" + UUID.randomUUID().toString() +  "_"
				+ System.currentTimeMillis() + "_0.ich";
		// 写入到磁盘
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(childDir, fileName)); 
			// tryLock returns null while another holder has the file; the write is then skipped
			// and false is returned.
			FileLock lock = fos.getChannel().tryLock();
			if(lock != null) {
				try {
					fos.write(datas);
				} finally {
					lock.release();
				}
				result = true;
			}
		} catch (IOException e) {
			result = false;
			Logger2.logError(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger2.logError(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * 把键值对存储在sharedpreference中
	 */
	public synchronized static <T> void putPref(Context context, String key, T value) {
		SharedPreferences pref = getPrefs(context);
		if (pref == null) {
			return;
		}
		Object valueInCache = getFromMemory(key);

		if (value.equals(valueInCache)) {
			return;
		}

		SharedPreferences.Editor editor = pref.edit();
		// Only the five listed types are written; for any other type, commit runs with no change
		// and the value is still cached.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean)value);
		}
		if (value instanceof String) {
			editor.putString(key, (String)value);
		}
		if (value instanceof Integer) {
			editor.putInt(key, (Integer)value);
		}
		if (value instanceof Long) {
			editor.putLong(key, (Long)value);
		}
		if (value instanceof Float) {
			editor.putFloat(key, (Float)value);
		}
		// commit writes synchronously before the value is cached, so the cache follows what was
		// committed.
		editor.commit();

		putToMemory(key, value);
	}

	/**
	 * Updates the content-provider row at uriPrefix/long/column with a single "value" entry. It
	 * needs appContext to be set, and it logs errors instead of throwing them.
	 */
	public synchronized static void updateLong(String column, Long value) {
		try {
			if (appContext == null) {
				Logger2.warn("init error , ContentResolverHelper context == null");
				return;				
			}
			ContentResolver resolver = appContext.getContentResolver();
			String base = InfocHelper.uriPrefix + "/" + "long";
			Uri uri = Uri.parse(base + "/" + column);
			ContentValues values = new ContentValues();
			values.put("value", value);
			resolver.update(uri, values, null, null);
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	public static String getPrefString(Context context, String key, String defValue) {
		SharedPreferences pref = getPrefs(context);
		if (pref == null) {
			return defValue;
		}
		return pref.getString(key, defValue);
	}
	
	public static boolean hasPref(Context context, String key) {
		SharedPreferences pref = getPrefs(context);
		if (pref == null) {
			return false;
		}
		return pref.contains(key);
	}
	/**
	 * Increments the trailing index, so name_5.ich becomes name_6.ich. The greedy match picks the
	 * last underscore-number group before ".ich". A failed rename is only left unlogged.
	 */
	public static void renameWithIndex(File file) {
		try {
			String name = file.getName();
			Pattern pattern = Pattern.compile(".*_(\\d+).ich");
			Matcher matcher = pattern.matcher(name);
			int index = 0;
			if (matcher.matches()) {
				String indexStr = matcher.group(1);
				index = Integer.parseInt(indexStr);
			}
			String newName = name.replaceAll("_(\\d+).ich", "_" + (++index) + ".ich");
			boolean result = file.renameTo(new File(file.getParent() + File.separator + newName));
			if(result) {
				Logger2.log("重命名：" + name + "  --> " + newName);
			}
		} catch(Exception e) {
			Logger2.logError(e);
		}
	}


}
