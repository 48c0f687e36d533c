package com.special.wifi.common.wifi.state;

import com.special.wifi.common.invoke.Invoker;
import com.special.wifi.common.invoke.NullInvoker;

import java.util.HashMap;

/**
 * Dispatches calls to the invoker registered for a version, falling back to a no-op invoker
 */
public class InvokerDispatcher {

    /**
     * Lookups lock on the map itself.
     */
    private static volatile HashMap<Integer, Invoker> invokers = new HashMap<>();
    private static volatile Invoker defaultInvoker;

    /**
     * Hands in the invoker for a version; a later one for the same version replaces it.
     */
    public static void register(int version, Invoker invoker) {
        synchronized (invokers) {
            invokers.put(version, invoker);
        }
    }

    private static Invoker getInvoker(int version) {
        synchronized (invokers) {
            return invokers.get(version);
        }
    }

    /**
     * Double-checked creation; volatile makes the published instance visible to other threads.
     */
    private static Invoker getDefaultInvoker() {
        if (defaultInvoker == null) {
            synchronized (InvokerDispatcher.class) {
                if (defaultInvoker == null) {
                    defaultInvoker = new NullInvoker();
                }
            }
        }
        return defaultInvoker;
    }

    /**
     * An unknown version or a NoSuchMethodException falls back to NullInvoker, giving null; any
     * other exception propagates.
     */
    public static Object dispatch(int version, int method, Object... args) {
        Invoker invoker = null;
        // A null returned by a registered invoker is passed through without falling back.
        if ((invoker = getInvoker(version)) != null) {
            try {
                return invoker.invoke(method, args);
            } catch (Exception ignore) {
                // An invoker may throw NoSuchMethodException undeclared; the default invoker is used then
                if (!(ignore instanceof NoSuchMethodException)) {
                    throw ignore;
                }
            }
        }
        return getDefaultInvoker().invoke(method,args);
    }

}
