/*
 * Static helpers that report device and app facts: whether a package is installed, OS level,
 * serial, brand and model, a fixed app version number, CPU core count, locale, and a bitmask of
 * which entries in an encoded package list are installed. Brand and model both go through
 * getSystemProperty. The CPU count is computed once and then cached in a static field. writeFile
 * and the random helpers cover general file and number needs, and several methods reach the app
 * through MoSecurityApplication.getInstance(), so that application object must exist before they
 * are called.
 */
package com.alterel.sysutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.alterel.config.LocalStringDb;
import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.keniu.security.util.ByteCodec;
import com.alterel.prefs.AppPrefs;
import com.alterel.util.ErrorReporter;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Pattern;

public final class DeviceUtils2
{

    public DeviceUtils2()
    {
    }

    public static boolean isAvailable(Context context)
    {
        return true;
    }

    /**
     * Presence is probed by asking PackageManager for the package info. Any exception, such as the
     * not-found error for a missing package, is read as not installed, and null arguments
     * short-circuit to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        if(context == null || packageName == null)
            return false;
        try
        {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        }
        catch(Exception exception)
        {
            return false;
        }

        return true;
    }

    public static long getConstantOne()
    {
        return 1L;
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getSerialNumber()
    {
        // Build.SERIAL exists from API level 9, so older devices get an empty string instead of
        // touching a missing field.
        if(Build.VERSION.SDK_INT >= 9)
            return Build.SERIAL;
        else
            return "";
    }

    public static String getBrand()
    {
    	// Any '&' becomes '_', so a brand "A&B" comes back as "A_B"; an empty property falls back
    	// as getSystemProperty describes.
    	return getSystemProperty("ro.product.brand", "").replace("&", "_");
    }

    public static String getModel()
    {
        return getSystemProperty("ro.product.model", "").replace("&", "_");
    }

    /**
     * Returns a fixed number instead of asking the package manager; getVersionCodeString and
     * getVersion both hand back its decimal text "100036".
     */
    public static int getVersionCode()
    {
        synchronized(DeviceUtils2.class)
        {
        }
    	return 100036;
    }

    public static String getVersionCodeString()
    {
        return Integer.valueOf(getVersionCode()).toString();
    }

    public static String getVersion()
    {
        return getVersionCodeString();
    }

    /**
     * Converts the stored millisecond duration to whole seconds: the stored value -1 passes
     * through as -1, a negative result becomes -2, and anything above Integer.MAX_VALUE is capped
     * there; 90500 ms yields 90.
     */
    public static int getDurationSeconds()
    {
        long millis = AppPrefs.getInstance(MoSecurityApplication.getInstance().getApplicationContext()).getDurationMillis();
        if(-1L == millis)
        {
            return -1;
        } else
        {
            long seconds = millis / 1000L;
            // Integer division truncates toward zero, so -500 ms gives 0 seconds and returns 0,
            // while -1500 ms gives -1 and maps to -2.
            return seconds >= 0L ? seconds <= Integer.MAX_VALUE ? (int)seconds : Integer.MAX_VALUE : -2;
        }
    }

    // Cached number of cpu cores, 0 until first counted
    private static int cpuCoreCount = 0;

    /**
     * Counts entries named "cpu" followed by digits, so cpu0 to cpu3 give 4 while cpufreq or
     * cpuidle are ignored. A missing directory or no match yields 1, so the cached value is
     * positive after the first call and later calls skip the scan.
     */
    public static int getCpuCount()
    {
        if(cpuCoreCount > 0)
            return cpuCoreCount;

        File file = new File("/sys/devices/system/cpu");
        if(file.exists() && file.isDirectory())
        {
            String cpuDirs[] = file.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name)
                {
                	if(TextUtils.isEmpty(name))
                		return false;
                	return Pattern.matches("cpu\\d+", name);
                }

            }
);
            if(cpuDirs == null || cpuDirs.length == 0)
                cpuCoreCount = 1;
            else
                cpuCoreCount = cpuDirs.length;
        } else
        {
            cpuCoreCount = 1;
        }

        return cpuCoreCount;
    }

    /**
     * Joins language and country with an underscore, e.g. "en_US"; an empty country gives "en_".
     */
    public static String getLocaleName()
    {
        return (new StringBuilder()).append(MoSecurityApplication.getInstance().GetPhoneLocale().getLanguage()).append("_").append(MoSecurityApplication.getInstance().GetPhoneLocale().getCountry()).toString();
    }

    public static String queryConfig(String dbName, String tableName, int id, String defaultVal)
    {
        return LocalStringDb.getInstance().getLocalString(dbName, tableName, id, defaultVal, null);
    }

    public static boolean isSystemApp(ApplicationInfo applicationinfo)
    {
        // An updated system app still counts as system.
        int flags = applicationinfo.flags;
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public static boolean isUserApp(ApplicationInfo applicationinfo)
    {
        return !isSystemApp(applicationinfo);
    }

    /**
     * Returns 0 for a null context. Otherwise bit i is set when the i-th package below, after
     * ByteCodec decoding, is installed; with 21 entries only bits 0 to 20 are used, so the mask
     * fits an int. If entries 0 and 3 are installed the result is 1 | 8 = 9. Appending keeps
     * existing bits stable, while reordering or removing entries changes what each bit means.
     */
    public static int getInstalledSecurityAppMask(Context context)
    {
        if(context == null)
        {
        	return 0;
        }
        else
        {
        	String encodedPackages[] = new String[21];
            encodedPackages[0] = "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmU=";
            encodedPackages[1] = "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmVfbXRrNjU3Mw==";
            encodedPackages[2] = "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmUub3B0aQ==";
            encodedPackages[3] = "Y29tLnRlbmNlbnQucXFwaW1zZWN1cmU=";
            encodedPackages[4] = "Y24ub3BkYS5hLnBob25vYWxidW1zaG91c2hvdQ==";
            encodedPackages[5] = "Y29tLnFpaG9vLnNlY3VyaXR5";
            encodedPackages[6] = "Y29tLnJlY2hpbGQuYWR2YW5jZWR0YXNra2lsbGVy";
            encodedPackages[7] = "Y29tLmxvb2tvdXQ=";
            encodedPackages[8] = "Y29tLnRydXN0Z28ubW9iaWxlLnNlY3VyaXR5";
            encodedPackages[9] = "Y29tLmFudGl2aXJ1cw==";
            encodedPackages[10] = "Y29tLmF2YXN0LmFuZHJvaWQubW9iaWxlc2VjdXJpdHk=";
            encodedPackages[11] = "Y29tLmxiZS5zZWN1cml0eQ==";
            encodedPackages[12] = "Y29tLmRyd2ViLnBybw==";
            encodedPackages[13] = "Y29tLmRyd2Vi";
            encodedPackages[14] = "Y29tLnFpaG9vLm1zYWZlX3R3";
            encodedPackages[15] = "Y29tLnBzYWZlLm1zdWl0ZQ==";
            encodedPackages[16] = "Y29tLmRpYW54aW5vcy5vcHRpbWl6ZXIuZHVwbGF5";
            encodedPackages[17] = "Y29tLmF2Zy5jbGVhbmVy";
            encodedPackages[18] = "Y29tLnBpcmlmb3JtLmNjbGVhbmVy";
            encodedPackages[19] = "Y29tLmFuZHJvaWQudmVuZGluZw==";
            encodedPackages[20] = "Y29tLnFpaG9vLmNsZWFuZHJvaWQ=";
            int i = 0;
            int mask = 0;

            // One bit per installed package, at its index in the list
            for(String packageName = null; i < encodedPackages.length; i++)
            {
                packageName = new String(ByteCodec.decode(encodedPackages[i]));
                if(isPackageInstalled(context, packageName))
                {
                	mask |= (1 << i);
                }

            }
            return mask;
        }
    }

    /**
     * Any exception while reading the setting yields an empty string.
     */
    public static String getAndroidId()
    {
    	try
    	{
			return Settings.System.getString(
					MoSecurityApplication.getInstance().getContentResolver(),
					Settings.System.ANDROID_ID);
		} catch (Exception e) {
			return "";
		}
    }

    public static boolean writeFile(String content, File file)
    {
        // Overwrites the file, as the three-argument form does with append false.
        return writeFile(content, file, false);
    }

    /**
     * Appends when append is true and overwrites otherwise. Missing parent directories are created
     * first. Returns false if they can't be made or if opening or writing fails. A failed flush or
     * close is only reported and still returns true.
     */
    public static boolean writeFile(String content, File file, boolean append)
    {
        boolean written;
        File parentDir;
        written = false;
        parentDir = file.getParentFile();
        if(parentDir.exists() || parentDir.mkdirs())
        {
            FileWriter fileWriter = null;
            try
            {
                fileWriter = new FileWriter(file, append);
                fileWriter.write(content);
            }
            catch(IOException e)
            {
                ErrorReporter.report(e);
                // The writer is still null when its constructor threw, so it is closed only if it
                // was opened.
                if(fileWriter != null)
                {
                    try
                    {
                        fileWriter.close();
                    }
                    catch(IOException closeError)
                    {
                        ErrorReporter.report(closeError);
                    }
                }
                return false;
            }
            // Reaching this point means the write succeeded and fileWriter is non-null; the flush
            // has its own try so the finally closes the writer even when flushing throws.
            try
            {
                fileWriter.flush();
            }
            catch(IOException e)
            {
                ErrorReporter.report(e);
            }
            finally
            {
                try
                {
                    fileWriter.close();
                }
                catch(IOException e)
                {
                    ErrorReporter.report(e);
                }
            }
            written = true;
        }
        return written;
    }

    /**
     * Seeded from the clock at class load; nextRandomDouble locks on this instance, so its callers
     * take turns on one sequence.
     */
    private static Random random = new Random(System.currentTimeMillis());

    public static double nextRandomDouble()
    {
    	synchronized(random)
        {
        	return random.nextDouble();
        }
    }

    static Random fallbackRandom;

    public static int randomInt(int i)
    {
        // fallbackRandom is created on the first call of either randomInt overload. The result
        // lies in [0, i), and Random.nextInt throws IllegalArgumentException when i is not
        // positive.
        if(fallbackRandom == null)
            fallbackRandom = new Random(System.currentTimeMillis());

        return fallbackRandom.nextInt(i);
    }

    public static int randomInt(int i, int j)
    {
        if(fallbackRandom == null)
            fallbackRandom = new Random(System.currentTimeMillis());

        // The result lies in [i, j), e.g. randomInt(5, 8) gives 5, 6 or 7; j must exceed i or
        // nextInt throws.
        return i + fallbackRandom.nextInt(j - i);
    }

	/**
	 * An empty property value falls back to Build.MODEL, and only if that is also empty to defVal,
	 * so defVal is returned only when both are empty.
	 */
	public static String getSystemProperty(String propName, String defVal) {
        String prop = SystemProperties.get(propName);
        if (TextUtils.isEmpty(prop)) {
            prop = Build.MODEL;
        }
        if (TextUtils.isEmpty(prop)) {
            prop = defVal;
        }
        return prop;
    }

}
