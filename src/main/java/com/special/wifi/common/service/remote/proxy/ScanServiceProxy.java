/*
 * Static gateway to a WifiCallback service fetched through InvokerDispatcher.dispatch with caller
 * 0 and a fixed method code. getVersion reads the service's getStatus as a capability level, and
 * each public call checks that level before acting: state-listener calls need 1, onError, onStart,
 * onStop and release need 2, and setStatus needs 3. No service, or a failure while fetching it or
 * reading its status, gives level 0, so every gated call is skipped. The service is fetched again
 * on each call and never cached.
 */
package com.special.wifi.common.service.remote.proxy;

import com.special.wifi.common.callback.WifiCallback;
import com.special.wifi.common.wifi.state.InvokerDispatcher;
import com.special.wifi.common.wifi.state.WifiStatus;

public class ScanServiceProxy {
    /**
     * Any exception from the dispatch or the cast is printed and turned into null, so callers
     * treat a failed lookup the same as no service.
     */
    public static WifiCallback getService() {
        try {
            return (WifiCallback) invoke(5837799);
        } catch (Exception e) {
            reportError(e);
            return null;
        }
    }

    private static Object invoke(int method, Object... args) {
        return invokeRaw(0, method, args);
    }

    private static Object invokeRaw(int caller, int method, Object... args) {
        return InvokerDispatcher.dispatch(caller, method, args);
    }

    private static void reportError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Returns 0 both when no service is found and when getStatus throws, so a 0 does not tell the
     * two cases apart.
     */
    public static int getVersion() {
        WifiCallback service = getService();
        if (service == null) {
            return 0;
        }
        try {
            return service.getStatus();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True once a service of version 1 or more answers.
     */
    public static boolean isInitialized() {
        return getVersion() >= 1;
    }

    public static void initialize() {
        WifiCallback callback;
        // getVersion fetches the service itself, so it is fetched a second time here, and that
        // second result is null-checked before use.
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                // Exceptions from the listener lookup or from onDone are printed and swallowed, so
                // initialize never throws.
                callback.getCallback().onDone();
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().setEnabled(enabled);
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    public static void register(WifiStatus status, int code) {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().update(status, code);
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    public static void setOption(String options, boolean flag) {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().setOption(options, flag);
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    /**
     * The seven ints reach configure in the same order, with no checks on their ranges.
     */
    public static void reportStat(int level, int pri1, int pri2, int intervalMs, int delayMs, int threshold, int maxVerify) {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().configure(level, pri1, pri2, intervalMs, delayMs, threshold, maxVerify);
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    public static void sync() {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().sync();
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    /**
     * Compares the version with the given level. For example, a version of 2 enables levels 1 and
     * 2, so onError, onStart, onStop and release run, but log skips setStatus.
     */
    public static boolean isLevelEnabled(int level) {
        return getVersion() >= level;
    }

    /**
     * Unlike the level-1 methods, this and the other level 2 and 3 calls have no try block, so an
     * exception thrown by the service reaches the caller.
     */
    public static void logError(Throwable e, String msg) {
        if (isLevelEnabled(2)) {
            WifiCallback callback = getService();
            if (callback != null) {
                callback.onError(e, msg);
            }
        }
    }

    /**
     * Forwards to the service's onStart; resume below forwards to onStop and suspend to release.
     */
    public static void flush() {
        if (isLevelEnabled(2)) {
            WifiCallback callback = getService();
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    public static void resume() {
        if (isLevelEnabled(2)) {
            WifiCallback callback = getService();
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    public static void suspend() {
        if (isLevelEnabled(2)) {
            WifiCallback callback = getService();
            if (callback != null) {
                callback.release();
            }
        }
    }

    public static void log(int level) {
        if (isLevelEnabled(3)) {
            WifiCallback callback = getService();
            if (callback != null) {
                callback.setStatus(level);
            }
        }
    }

    /**
     * Reports false when the version is below 1, when no service is found, and when the listener
     * call throws.
     */
    public static boolean isEnabled() {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                return callback.getStateListener().isEnabled();
            } catch (Exception e) {
                reportError(e);
                return false;
            }
        }
        return false;
    }

    public static void start() {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().start();
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    public static void stop() {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().stop();
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    public static void reset() {
        WifiCallback callback;
        if (getVersion() >= 1 && (callback = getService()) != null) {
            try {
                callback.getStateListener().reset();
            } catch (Exception e) {
                reportError(e);
            }
        }
    }
}
