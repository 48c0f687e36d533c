/*
 * Calls a named method on an object by reflection. It searches the object's class and then each
 * superclass for a declared method, forces access to it, and swallows any failure. Only the static
 * invoke entry is public: it builds an invoker, marks it accessible and runs it with no arguments.
 */
package com.cmcm.ad.interfaces.webview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射调用类
 * <p>
 * 在当前类及其父类中查找方法并调用
 */
public class ReflectInvoker {
    private boolean accessible;
    private boolean isStatic;
    private Class<?> targetClass;
    private final String methodName;
    private List<Class<?>> paramTypes;
    private List<Object> args;
    private final Object target;

    /**
     * A null target leaves targetClass null. findMethod then finds nothing and throws, and invoke
     * swallows that.
     */
    private ReflectInvoker(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
        this.paramTypes = new ArrayList<Class<?>>();
        this.args = new ArrayList<Object>();
        if (target != null) {
            this.targetClass = target.getClass();
        }
    }

    /**
     * @param target     要调用的目标
     * @param methodName 要调用的方法名
     */
    public static void invoke(Object target, String methodName) {
        // Every exception is caught, including an InvocationTargetException that wraps an
        // exception thrown by the called method itself, so callers never see a failure.
        try {
            new ReflectInvoker(target, methodName)
                    .withAccessible()
                    .invokeMethod();
        } catch (Exception e) {
            // do nothing when reflect exception
        }
    }

    private ReflectInvoker withAccessible() {
        this.accessible = true;
        return this;
    }

    private Object invokeMethod() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Nothing adds to paramTypes or args, so both stay empty and only no-argument methods
        // match.
        Class[] paramTypeArray = new Class[paramTypes.size()];
        paramTypeArray = paramTypes.toArray(paramTypeArray);
        Method method = findMethod(targetClass, methodName, paramTypeArray);
        if (accessible) {
            method.setAccessible(true);
        }
        Object[] argArray = args.toArray();
        if (isStatic) {
            return method.invoke(null, argArray);
        } else {
            return method.invoke(target, argArray);
        }
    }

    private Method findMethod(Class<?> targetClazz, String methodName, Class<?>... paramsTypes) throws NoSuchMethodException {
        Class<?> clazz = targetClazz;
        // getDeclaredMethod sees private and protected methods, but of one class only. The loop
        // therefore climbs the superclasses until it passes Object and clazz becomes null.
        while (clazz != null) {
            try {
                return clazz.getDeclaredMethod(methodName, paramsTypes);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }
}
