/*
 * Keeps at most one pending guide per float type in a shared map. One component can put a guide,
 * and the transparent guide screen can later fetch and remove it by the same type. All three
 * methods lock on the single instance, so calls from different threads do not interleave.
 */
package com.alterel.security.accessibilitysuper.permissionguide;

import android.util.SparseArray;

/**
 * Hands guides to the transparent guide screen by float type (the "float_type" extra).
 */
public final class FloatingDataController {
    private static final FloatingDataController INSTANCE = new FloatingDataController();

    private final SparseArray<FloatingData> data = new SparseArray<FloatingData>();

    private FloatingDataController() {
    }

    public static FloatingDataController getInstance() {
        return INSTANCE;
    }

    /**
     * Putting a second guide under the same type replaces the first one.
     */
    public synchronized void putData(int type, FloatingData floatingData) {
        data.put(type, floatingData);
    }

    public synchronized FloatingData getData(int type) {
        return data.get(type);
    }

    public synchronized void removeData(int type) {
        data.remove(type);
    }
}
