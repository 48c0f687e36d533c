/*
 * Keeps a native library's installed copy in step with the one packed in the APK, and loads it.
 * The constructor fixes the installed path and a cache directory under the app's data folder.
 * ensureLibReady checks the app's version code against the one stored in AppPrefs, re-records each
 * required lib entry's size and hash from the APK when they differ, and compares the installed
 * file, then if needed the cached copy, with that record. A mismatching installed lib leads to the
 * APK entry being extracted into the cache. A static lock serializes ensureLibReady across
 * instances, and the zip handle opened on the way stays open until closeZip.
 */
package com.alterel.sysutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.keniu.security.util.PathUtil;
import com.alterel.prefs.AppPrefs;
import com.alterel.util.ErrorReporter;
import com.alterel.util.HashUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class NativeLibLoader {

	private Context context;
	private String apkPath;
	private String libPath;
	private String libCacheDir;

	private static boolean debugEnabled = false;

	private ZipFile zipFile;

	private String libFileName;

	private String loadedPath = null;

	private String versionName;

	private static String armeabiDir = "lib/armeabi/";
	private static String arm64Dir = "lib/arm64-v8a/";

	private static Object lock = new Object();

	/**
	 * All the dependent native libs.
	 */
	private String[] requiredLibs = new String[] { "libkcmutil.so" };

	/**
	 * System.mapLibraryName turns "foo" into "libfoo.so" on Android. Above API 8 the installed
	 * copy is looked up in nativeLibraryDir, on older systems in dataDir/lib/, and the cache
	 * directory is created up front for later copies.
	 */
	public NativeLibLoader(String fileName) {
		context = MoSecurityApplication.getInstance().getApplicationContext();
		apkPath = context.getPackageResourcePath();
		libCacheDir = PathUtil.ensureTrailingSlash(context.getApplicationInfo().dataDir) + "files/lib/";
		libFileName = System.mapLibraryName(fileName);
		if (Build.VERSION.SDK_INT > 8) {
			libPath = PathUtil.ensureTrailingSlash(context.getApplicationInfo().nativeLibraryDir)	+ libFileName;
		} else {
			libPath = PathUtil.ensureTrailingSlash(context.getApplicationInfo().dataDir) + "lib/" + libFileName;
		}
		new File(libCacheDir).mkdirs();
	}

	/**
	 * Stores the versionCode text in versionName, which recordLibInfo writes, so this must run
	 * first. Any exception counts as a mismatch, which makes the caller rebuild the record.
	 */
	private boolean isVersionMatching() {
		PackageManager pm = context.getPackageManager();
		String version = null;
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

			version = info.versionCode + "";
			versionName = version;
			String currVersion = "";

			AppPrefs pref = AppPrefs.getInstance(context);
			currVersion = pref.getLibVersion();

			boolean ret = version.equals(currVersion);

			if (this.debugEnabled) {
				Log.e("", "check_version" + ret);
			}

			return ret;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Loads the installed path, not the cached copy, and remembers it for isLoaded; System.load
	 * throws UnsatisfiedLinkError on failure.
	 */
	private boolean loadNativeLib() {
		System.load(libPath);
		loadedPath = libPath;
		return true;
	}

	/**
	 * Copy the so lib file from apk to a dir in data folder.
	 * 
	 * @throws IOException
	 */
	private void copyLibFromApk() throws IOException {
		// Reuses the zip handle recordLibInfo left open, opening the APK only when none is held.
		if (zipFile == null)
			zipFile = new ZipFile(new File(apkPath));

		File outFile = new File(cachedPathFor(libFileName));
		if (outFile.exists()) {
			outFile.delete();
		}
		byte[] buf = new byte[1024];
		int len;
		ZipEntry zipE = zipFile.getEntry((libEntryName(libFileName)));
		OutputStream out = new FileOutputStream(outFile);
		InputStream in = null;
		boolean done = false;
		try {
			in = zipFile.getInputStream(zipE);
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			done = true;
		} finally {
			try {
				if (in != null)
					in.close();
			} finally {
				out.close();
				// A copy that failed midway is deleted so a truncated library does not stay in the
				// cache.
				if (!done)
					outFile.delete();
			}
		}
		
		if (this.debugEnabled) {
			Log.e("", "copy_so" + outFile.getPath());
		}
	}

	/**
	 * Record size and hash of the required libs in the apk, then the version number.
	 * 
	 * @throws IOException
	 */
	private void recordLibInfo() throws IOException {
		ZipFile newZip = new ZipFile(new File(apkPath));
		AppPrefs pref = AppPrefs.getInstance(context);

		for (String libName : requiredLibs) {
			ZipEntry ze = newZip.getEntry((libEntryName(libName)));
			if (ze != null) {
				// Records are keyed by the names in requiredLibs, so needsUpdate finds one only
				// when libFileName is among them.
				pref.setLibSize(libName, ze.getSize());
				byte[] buf = new byte[4096];
				String md5 = null;
				InputStream is = null;
				try {
					is = newZip.getInputStream(ze);
					// One read fills at most 4096 bytes and the whole buffer is hashed; computeMd5
					// hashes files the same way, so the two results compare.
					is.read(buf);
					md5 = HashUtil.hash(buf);
					is.close();
				} catch (ZipException e) {
					ErrorReporter.report(e);
				} catch (IOException e) {
					ErrorReporter.report(e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							ErrorReporter.report(e);
						}
					}
				}

				pref.setLibHash(libName, md5);
			}

		}

		// The fresh handle replaces any previous one and stays open for copyLibFromApk. The
		// version is written last, so a failure before it leaves the version mismatched and the
		// record is rebuilt on the next call.
		closeZip();
		zipFile = newZip;
		pref.setLibVersion(versionName);
	}

	public String getCachedLibPath() {
		return cachedPathFor(libFileName);
	}

	public String getLibPath() {
		return libPath;
	}

	/**
	 * zipFile is cleared only when close succeeds; after a failed close the handle is kept.
	 */
	public void closeZip() {
		ZipFile zip = zipFile;
		if (zip != null) {
			try {
				zip.close();
				zipFile = null;
			} catch (IOException e) {
				ErrorReporter.report(e);
			}
		}
	}

	/**
	 * Return wether this lib has been loaded.
	 */
	public boolean isLoaded() {
		// True only after loadNativeLib has set loadedPath and that file is still on disk.
		return !TextUtils.isEmpty(loadedPath) && (new File(loadedPath)).exists();
	}

	public boolean isForced() {
		return false;
	}

	/**
	 * Compares only the installed file's length with the recorded size; a missing file counts as
	 * changed.
	 */
	public boolean isLibChanged() {
		AppPrefs pref = AppPrefs.getInstance(context);

		long lastLen = pref.getLibSize(libFileName);
		
		File file = new File(libPath);
		if (!file.exists() || file.length() != lastLen)
			return true;
		else 
			return false;
	}

	/**
	 * Should be called before loadLibrary.
	 * 
	 * @return 1 if the installed lib is up to date, otherwise 2
	 * @throws IOException
	 */
	public int ensureLibReady() throws IOException {
		synchronized (lock) {
			boolean versionChanged = false;

			int ret = 0;
			if (!isVersionMatching()) {
				recordLibInfo();
				versionChanged = true;
			}

			if (!needsUpdate(libFileName, libPath))
				ret = 1;
			else {// installed lib needs update
				// After a version change the cache is refreshed unconditionally, because the old
				// copy came from the previous APK; otherwise only when the cached copy no longer
				// matches the record.
				if (versionChanged
						|| needsUpdate(libFileName, cachedPathFor(libFileName))) { 
					copyLibFromApk(); 
				}
				ret = 2;
			}

			return ret;
		}
	}

	private String cachedPathFor(String libName) {
		return libCacheDir + libName;
	}

	/**
	 * Get the entry name of the lib inside the apk.
	 */
	private String libEntryName(String libName) {
		// An os.arch containing "64", e.g. "aarch64", selects lib/arm64-v8a/; anything else,
		// including an empty value, selects lib/armeabi/.
		String dir = armeabiDir;
		String cpu_arch = System.getProperty("os.arch");
		if (!TextUtils.isEmpty(cpu_arch) && cpu_arch.contains("64")) {
			dir = arm64Dir;
		}
		return dir + libName;
	}

	/**
	 * Returns null for a null file or when opening or reading throws.
	 */
	public String computeMd5(File file) {
		if (null == file)
			return null;
		InputStream is = null;
		byte[] buf = new byte[4096];
		String md5 = null;
		try {
			is = new FileInputStream(file);
			is.read(buf);
			md5 = HashUtil.hash(buf);
		} catch (ZipException e) {
			ErrorReporter.report(e);
			md5 = null;
		} catch (IOException e) {
			md5 = null;
			ErrorReporter.report(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					ErrorReporter.report(e);
				}
			}
		}

		return md5;
	}

	/**
	 * Checks in order: missing file, length differing from the recorded size, then hash. Both
	 * hashes null counts as current and only one null as stale, so a 5000-byte file recorded as
	 * 5000 bytes with equal hashes returns false.
	 */
	public boolean needsUpdate(String libName, String libFilePath) {
		AppPrefs pref = AppPrefs.getInstance(context);
		long recordedSize = pref.getLibSize(libName);
		String recordedMd5 = pref.getLibHash(libName);

		File libFile = new File(libFilePath);
		if (!libFile.exists()) {
			return true;
		}

		if (libFile.length() != recordedSize) {
			return true;
		}
		
		String fileMd5 = computeMd5(libFile);
		if(fileMd5 == null && recordedMd5 == null) {
			return false;
		}
		else if(fileMd5 == null || recordedMd5 == null) {
			return true;
		}

		return !fileMd5.equals(recordedMd5);
	}
}
