package com.alterel.sysutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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

/**
 * Static helpers for device, package, file and random queries. The cpu count and the random
 * sources are kept in static fields.
 */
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
     * Returns false for a null context or name. Any exception from the package lookup, including
     * an unknown name, also counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String s)
    {
        boolean flag;
        flag = false;
        if(context == null || s == null)
            return false;
        try
        {
            context.getPackageManager().getPackageInfo(s, 256);
        }
        catch(Exception exception)
        {
            return false;
        }
        flag = true;

        return flag;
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
        String s;
        if(Build.VERSION.SDK_INT >= 9)
            s = Build.SERIAL;
        else
            s = "";

        return s;
    }

    public static String getBrand()
    {
    	// Every '&' becomes '_', so the brand never contains '&'. An empty property falls back to
    	// the device model, then to "".
    	return getSystemProperty("ro.product.brand", "").replace("&", "_");
    }

    public static String getModel()
    {
        return getSystemProperty("ro.product.model", "").replace("&", "_");
    }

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

    public static int getDurationSeconds()
    {
        // -1 from prefs is passed through as "unset".
        long j = AppPrefs.getInstance(MoSecurityApplication.getInstance().getApplicationContext()).getDurationMillis();
        if(-1L == j)
        {
            return -1;
        } else
        {
            // Whole seconds, truncated: 5500 ms gives 5. A negative value gives -2, and anything
            // over Integer.MAX_VALUE is clamped to it.
            long l = j / 1000L;
            return l >= 0L ? l <= 0x7fffffffL ? (int)l : 0x7fffffff : -2;
        }
    }

    // Cached number of cpu cores, 0 until first counted
    private static int cpuCoreCount = 0;

    /**
     * The count is cached after the first call. A missing directory, or one with no "cpuN"
     * entries, gives 1, so this never returns 0.
     */
    public static int getCpuCount()
    {
        int m = cpuCoreCount;
        if(m > 0)
            return m;

        File file = new File("/sys/devices/system/cpu");
        if(file.exists() && file.isDirectory())
        {
            String as[] = file.list(new FilenameFilter() {

                @Override
                public boolean accept(File file1, String s)
                {
                	if(TextUtils.isEmpty(s))
                		return false;
                	// Only entries like "cpu0" or "cpu12" count. Names such as "cpufreq" or
                	// "cpuidle" fail the digits-only match.
                	return Pattern.matches("cpu\\d+", s);
                }

            }
);
            if(as == null || as.length == 0)
                cpuCoreCount = 1;
            else
                cpuCoreCount = as.length;
        } else
        {
            cpuCoreCount = 1;
        }
        m = cpuCoreCount;

        return m;
    }

    public static String getLocaleName()
    {
        // Language and country joined by '_', e.g. "en_US". An empty country leaves a trailing
        // "en_".
        return (new StringBuilder()).append(MoSecurityApplication.getInstance().GetPhoneLocale().getLanguage()).append("_").append(MoSecurityApplication.getInstance().GetPhoneLocale().getCountry()).toString();
    }

    public static String queryConfig(String s, String s1, int i, String s2)
    {
        return LocalStringDb.getInstance().getLocalString(s, s1, i, s2, null);
    }

    public static boolean isSystemApp(ApplicationInfo applicationinfo)
    {
        // Flag 0x1 is FLAG_SYSTEM and 0x80 is FLAG_UPDATED_SYSTEM_APP. An updated system app still
        // counts as system.
        int i = applicationinfo.flags;
        boolean flag;
        if((i & 1) != 0 || (i & 0x80) != 0)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public static boolean isUserApp(ApplicationInfo applicationinfo)
    {
        int i = applicationinfo.flags;
        boolean flag;
        // This is exactly the negation of isSystemApp.
        if((i & 1) == 0 && (i & 0x80) == 0)
            flag = true;
        else
            flag = false;

        return flag;
    }

    /**
     * Returns 0 for a null context. Otherwise bit i is set when entry i is installed.
     */
    public static int getInstalledSecurityAppMask(Context context)
    {
        if(context == null)
        {
        	return 0;
        }
        else
        {
        	// Each entry's index is its bit position in the result. Reordering or inserting
        	// entries changes what existing masks mean. 21 entries use bits 0..20, which fits in
        	// an int.
        	String as[] = new String[21];
            as[0] = "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmU=";
            as[1] = "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmVfbXRrNjU3Mw==";
            as[2] = "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmUub3B0aQ==";
            as[3] = "Y29tLnRlbmNlbnQucXFwaW1zZWN1cmU=";
            as[4] = "Y24ub3BkYS5hLnBob25vYWxidW1zaG91c2hvdQ==";
            as[5] = "Y29tLnFpaG9vLnNlY3VyaXR5";
            as[6] = "Y29tLnJlY2hpbGQuYWR2YW5jZWR0YXNra2lsbGVy";
            as[7] = "Y29tLmxvb2tvdXQ=";
            as[8] = "Y29tLnRydXN0Z28ubW9iaWxlLnNlY3VyaXR5";
            as[9] = "Y29tLmFudGl2aXJ1cw==";
            as[10] = "Y29tLmF2YXN0LmFuZHJvaWQubW9iaWxlc2VjdXJpdHk=";
            as[11] = "Y29tLmxiZS5zZWN1cml0eQ==";
            as[12] = "Y29tLmRyd2ViLnBybw==";
            as[13] = "Y29tLmRyd2Vi";
            as[14] = "Y29tLnFpaG9vLm1zYWZlX3R3";
            as[15] = "Y29tLnBzYWZlLm1zdWl0ZQ==";
            as[16] = "Y29tLmRpYW54aW5vcy5vcHRpbWl6ZXIuZHVwbGF5";
            as[17] = "Y29tLmF2Zy5jbGVhbmVy";
            as[18] = "Y29tLnBpcmlmb3JtLmNjbGVhbmVy";
            as[19] = "Y29tLmFuZHJvaWQudmVuZGluZw==";
            as[20] = "Y29tLnFpaG9vLmNsZWFuZHJvaWQ=";
            int i = 0;
            int j = 0;

            // One bit per installed package, at its index in the list
            for(String s = null; i < as.length; i++)
            {
                s = new String(ByteCodec.decode(as[i]));
                if(isPackageInstalled(context, s))
                {
                	j |= (1 << i);
                }

            }
            return j;
        }
    }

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

    public static boolean writeFile(String s, File file)
    {
        return writeFile(s, file, false);
    }

    /**
     * Appends when flag is true and overwrites otherwise. Missing parent directories are created
     * first. Returns false if they can't be made or if opening or writing fails. A failed flush or
     * close is only reported and still returns true.
     */
    public static boolean writeFile(String s, File file, boolean flag)
    {
        boolean flag1;
        File file1;
        flag1 = false;
        file1 = file.getParentFile();
        if(file1.exists() || file1.mkdirs())
        {
            FileWriter filewriter = null;
            try
            {
                filewriter = new FileWriter(file, flag);
                filewriter.write(s);
            }
            catch(IOException ioexception)
            {
                ErrorReporter.report(ioexception);
                if(filewriter != null)
                {
                    try
                    {
                        filewriter.close();
                    }
                    catch(IOException ioexception1)
                    {
                        ErrorReporter.report(ioexception1);
                    }
                }
                return false;
            }
            try
            {
                filewriter.flush();
            }
            catch(IOException ioexception5)
            {
                ErrorReporter.report(ioexception5);
            }
            finally
            {
                try
                {
                    filewriter.close();
                }
                catch(IOException ioexception3)
                {
                    ErrorReporter.report(ioexception3);
                }
            }
            flag1 = true;
        }
        return flag1;
    }

    private static Random random = new Random(System.currentTimeMillis());

    public static double nextRandomDouble()
    {
    	// Calls are serialized on the Random itself.
    	synchronized(random)
        {
            double d = random.nextDouble();
        	return d;
        }
    }

    static Random fallbackRandom;

    public static int randomInt(int i)
    {
        if(fallbackRandom == null)
            fallbackRandom = new Random(System.currentTimeMillis());

        return fallbackRandom.nextInt(i);
    }

    /**
     * The result lies in [i, j): randomInt(3, 7) gives 3..6. j must be greater than i, or nextInt
     * throws IllegalArgumentException.
     */
    public static int randomInt(int i, int j)
    {
        if(fallbackRandom == null)
            fallbackRandom = new Random(System.currentTimeMillis());

        return i + fallbackRandom.nextInt(j - i);
    }

	/**
	 * Lookup order: the property, then Build.MODEL if it is empty, then defVal.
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
