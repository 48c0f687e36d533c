/*
 * Declares native scanning entry points together with one Java helper that builds a String from
 * UTF-8 bytes. The native methods take paths, depth limits, progress controls, lists and
 * callbacks, as their parameters show.
 */
package com.alterel.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FileScanner {

	// Native scan that reports its results through the given callback.
	public static native void b(String path, int maxDepth, IProgressCtrl progress,
			long[] countInfo, List convertorList, ScanCallback target);
	
	public static native boolean a(String path, int maxDepth, IProgressCtrl progress, List intersectList, List result);
	
	public static native void b(String path, IProgressCtrl progress,
			int maxScanFileDepth, int maxScanDirDepth, int maxListNum,
			List filter, List filterDir,
			int scanFlags, IPathScanCallback callback, long[] countInfo);
	
	public static native ScanResult a(String path, INameFilter filter);
	
	public static native boolean a(String path);
	
    /**
     * create new string from utf-8 encoding bytes.
     */
    public static String decodeUtf8(byte[] text) {
        // Every Java platform must support UTF-8, so the null result from the catch branch is not
        // expected; a null array throws from the String constructor instead.
        String result = null;
        try {
            result = new String(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // just not happen
            ErrorReporter.report(e);
        }
        return result;
    }
    
    public static native void a(String path, int maxDepth,
			IProgressCtrl progress, long[] countInfo,
			List convertorList);
}
