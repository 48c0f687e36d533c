/*
 * Writes a message to Android's Log at a numeric priority, cutting it into consecutive
 * 4000-character pieces so that no single Log call goes past that length.
 */
package com.cmcm.ad.logging.core;

import android.util.Log;

public class LogHelper {

    protected static void logChunked(int priority, String tag, String msg) {
        int maxLogSize = 4000;
        // For a 9000-character message, chunkCount is 2: it prints [0,4000) and [4000,8000), then
        // the tail [8000,9000). An exact multiple such as 8000 ends with one empty print.
        int chunkCount = msg.length() / maxLogSize;

        if(chunkCount > 0) {
            int i = 0;

            int end;
            for(end = 0; i < chunkCount; ++i) {
                int max = end + maxLogSize;
                printLog(priority, tag, msg.substring(end, max));
                end = max;
            }

            printLog(priority, tag, msg.substring(end, msg.length()));
        } else {
            printLog(priority, tag, msg);
        }

    }

    private static void printLog(int priority, String tag, String msg) {
        // 1 is verbose, 2 debug, 3 info, 4 warn and 5 error; any other value is silently dropped.
        switch(priority) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
        }
    }
}
