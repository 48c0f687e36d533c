package com.special.wifi.common.invoke;

/**
 * Default invoker that does nothing and returns null
 */
public class NullInvoker implements Invoker {

    /**
     * Ignores method and args; InvokerDispatcher falls back to this.
     */
    @Override
    public Object invoke(int method, Object... args) {
        return null;
    }
}
