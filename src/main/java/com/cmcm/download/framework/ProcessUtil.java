/*
 * Works out which process of the app the code is running in and records it in static flags.
 * initProcessName reads the current process name with currentProcessName and passes it to
 * parseProcessName, which sets at most one flag from the name's suffix. The name and flags are
 * shared static state, so the getters only give meaningful results after initProcessName has run
 * in that process.
 */
package com.cmcm.download.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtil {

    /**
     * Holds the name found by initProcessName; it stays null until that call succeeds.
     */
    private static String processName;

    private static boolean mainProcess = false;
    private static boolean workerProcess = false;
    private static boolean serviceProcess = false;
    private static boolean laserProcess = false;


    /**
     * Catches every Throwable, so a failed lookup leaves processName null and all flags false
     * rather than crashing the caller.
     */
    public static void initProcessName(Context context){

        try {
            processName = currentProcessName(context);

            //解析进程
            parseProcessName(processName);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }
    public static void parseProcessName(String name){
        // A name with no ':' is the default process. A name with a ':' is checked for the service
        // suffix first, then worker, then LaserService. An unmatched suffix sets no flag at all.
        if(name.contains(":")){
            if(name.contains(":service")){
                serviceProcess = true;
            }else if(name.contains(":worker")){
                workerProcess = true;
            }else if(name.contains(":LaserService")){
                laserProcess = true;
            }
        }else{
            mainProcess = true;
        }
    }


    public static boolean isWorkerProcess(){
        return workerProcess;
    }

    public static boolean isMainProcess(){
        return mainProcess;
    }


    /**
     * 读取当前进程名, 先读 /proc/self/cmdline, 失败时再查询 ActivityManager
     *
     * @param context 上下文
     * @return 进程名
     */
    public static String currentProcessName(Context context) {
        // Tries the kernel's command line for this process first, then the running-process list,
        // then the application's default process name.
        File file = new File("/proc/self/cmdline");
        if (file.exists() && !file.isDirectory()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = in.readLine();
                if (!TextUtils.isEmpty(line)) {
                    // The command line ends in NUL characters, and trim drops them because it
                    // strips every char up to U+0020. For example "com.app:worker\0" becomes
                    // "com.app:worker".
                    return line.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Used on API 21 and above when the file is missing, empty or unreadable. It returns the
        // entry whose pid matches this process.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
                if (list != null) {
                    for (ActivityManager.RunningAppProcessInfo info : list) {
                        if (info.pid == android.os.Process.myPid()) {
                            return info.processName.trim();
                        }
                    }
                }
            }
        }
        // Reached when both lookups give nothing. This is the application's default process name,
        // so the process is then parsed as the main one.
        return context.getApplicationInfo().processName;
    }

}
