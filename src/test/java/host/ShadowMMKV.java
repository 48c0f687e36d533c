/*
 * Replaces MMKV's native methods with Java maps, one store per mmap id, each reached through a
 * numeric handle that the open methods hand out and the encode and decode methods take. Every
 * change rewrites the store's whole map to its file by Java serialization, and loading reads it
 * back. jniInitialize sets the root folder and reloads each known store from it, while reset
 * empties values but keeps handles. The methods take a lock on the class around the shared maps,
 * and instance methods without a handle parameter read MMKV's nativeHandle field by reflection.
 * Opening without an explicit root before MMKV.initialize yields handle 0.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import com.tencent.mmkv.MMKV;

/**
 * Host set-up, not app code: MMKV's native library (libmmkv.so) cannot load on the JVM, so this shadow of
 * MMKV's native methods does their work as a device's library would: one key-value store per mmap id,
 * kept in a file under the root directory given to MMKV.initialize. MMKV's own Java code runs unchanged.
 */
@Implements(MMKV.class)
public class ShadowMMKV {

    /**
     * STORES maps handle to store and HANDLES maps mmap id to handle, so one id keeps one handle
     * for the whole JVM; neither map ever shrinks.
     */
    private static final Map<Long, Store> STORES = new HashMap<>();
    private static final Map<String, Long> HANDLES = new HashMap<>();
    private static String rootDir;
    /**
     * Handles start at 1, so the 0 that open returns without a root never names a store.
     */
    private static long nextHandle = 1;

    /**
     * Read only by handle(), for the methods whose native signature carries no handle.
     */
    @RealObject
    private MMKV realMmkv;

    /** One store: its values (Boolean, Integer, Long, Float, Double, String, String[], byte[]) and file. */
    private static final class Store {
        /**
         * The id is also the file name under the root.
         */
        final String id;
        File file;
        LinkedHashMap<String, Object> values;

        Store(String id) {
            this.id = id;
        }

        @SuppressWarnings("unchecked")
        void load(File file) {
            this.file = file;
            values = new LinkedHashMap<>();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    values = (LinkedHashMap<String, Object>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    values = new LinkedHashMap<>(); // an unreadable file starts empty, as MMKV's recovery does
                }
            }
        }

        void save() {
            // mkdirs lets the first save under a new root succeed; a failed write throws rather
            // than returning false to MMKV.
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(values);
            } catch (IOException e) {
                throw new IllegalStateException("mmkv file " + file, e);
            }
        }
    }

    /**
     * Each test is a fresh install: the values go, but the handles stay valid, since the app's singletons
     * (MmkvStore) keep their MMKV instances across the tests of one sandbox. The next MMKV.initialize
     * points every store at its file under the new root.
     */
    @Resetter
    public static synchronized void reset() {
        // Files stay on disk; only the in-memory values are dropped.
        for (Store store : STORES.values()) {
            store.values = new LinkedHashMap<>();
        }
        // Until the next initialize, open without a rootPath returns 0.
        rootDir = null;
    }

    @Implementation
    protected static synchronized void jniInitialize(String root, String cacheDir, int logLevel) {
        // Every store opened so far is reloaded from root/id, so a long-lived instance reads the
        // new test's files folder.
        rootDir = root;
        for (Store store : STORES.values()) {
            store.load(new File(root, store.id));
        }
    }

    @Implementation
    protected static synchronized long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        return open(mmapID, rootPath);
    }

    @Implementation
    protected static synchronized long getMMKVWithIDAndSize(String mmapID, int size, int mode, String cryptKey) {
        // Size, mode and cryptKey are ignored; the store always lives under rootDir.
        return open(mmapID, null);
    }

    @Implementation
    protected static synchronized long getDefaultMMKV(int mode, String cryptKey) {
        // The default instance is an ordinary store with the id "mmkv.default".
        return open("mmkv.default", null);
    }

    private static long open(String mmapID, String rootPath) {
        // If both rootPath and rootDir are null, 0 is returned and no store is made.
        String root = rootPath != null ? rootPath : rootDir;
        if (root == null) {
            return 0;
        }
        Long handle = HANDLES.get(mmapID);
        // The first open of an id creates its handle and store; later opens reuse them.
        if (handle == null) {
            handle = nextHandle++;
            HANDLES.put(mmapID, handle);
            STORES.put(handle, new Store(mmapID));
        }
        Store store = STORES.get(handle);
        File file = new File(root, mmapID);
        // A reload happens only when the file differs, so reopening under the same root keeps the
        // in-memory values.
        if (!file.equals(store.file)) {
            store.load(file);
        }
        return handle;
    }

    private static synchronized Store store(long handle) {
        // An unknown handle, such as 0, throws instead of reading an empty store.
        Store store = STORES.get(handle);
        if (store == null) {
            throw new IllegalStateException("no mmkv instance " + handle);
        }
        return store;
    }

    private static synchronized boolean put(long handle, String key, Object value) {
        Store store = store(handle);
        // Each put saves at once and returns true; write errors surface as exceptions from save.
        store.values.put(key, value);
        store.save();
        return true;
    }

    private static synchronized <T> T get(long handle, String key, Class<T> type, T defaultValue) {
        Object value = store(handle).values.get(key);
        // No conversion is made: a stored Integer 5 read with decodeLong returns the default
        // value.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    private long handle() {
        try {
            // MMKV keeps its handle in the private field nativeHandle.
            java.lang.reflect.Field field = MMKV.class.getDeclaredField("nativeHandle");
            field.setAccessible(true);
            return field.getLong(realMmkv);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        return get(handle, key, Boolean.class, defaultValue);
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return put(handle, key, value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        return get(handle, key, Integer.class, defaultValue);
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return put(handle, key, value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        return get(handle, key, Long.class, defaultValue);
    }

    @Implementation
    protected boolean encodeFloat(long handle, String key, float value) {
        return put(handle, key, value);
    }

    @Implementation
    protected float decodeFloat(long handle, String key, float defaultValue) {
        return get(handle, key, Float.class, defaultValue);
    }

    @Implementation
    protected boolean encodeDouble(long handle, String key, double value) {
        return put(handle, key, value);
    }

    @Implementation
    protected double decodeDouble(long handle, String key, double defaultValue) {
        return get(handle, key, Double.class, defaultValue);
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        // A null string removes the key, as null sets and byte arrays do below.
        if (value == null) {
            removeValueForKey(handle, key);
            return true;
        }
        return put(handle, key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        return get(handle, key, String.class, defaultValue);
    }

    @Implementation
    protected boolean encodeSet(long handle, String key, String[] value) {
        if (value == null) {
            removeValueForKey(handle, key);
            return true;
        }
        // The array is cloned on the way in and out, so later changes to a caller's array do not
        // reach the stored value.
        return put(handle, key, value.clone());
    }

    @Implementation
    protected String[] decodeStringSet(long handle, String key) {
        String[] value = get(handle, key, String[].class, null);
        // A missing or differently typed key gives null, since there is no default parameter.
        return value == null ? null : value.clone();
    }

    @Implementation
    protected boolean encodeBytes(long handle, String key, byte[] value) {
        if (value == null) {
            removeValueForKey(handle, key);
            return true;
        }
        return put(handle, key, value.clone());
    }

    @Implementation
    protected byte[] decodeBytes(long handle, String key) {
        byte[] value = get(handle, key, byte[].class, null);
        return value == null ? null : value.clone();
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        synchronized (ShadowMMKV.class) {
            return store(handle).values.containsKey(key);
        }
    }

    @Implementation
    protected long count(long handle) {
        synchronized (ShadowMMKV.class) {
            return store(handle).values.size();
        }
    }

    @Implementation
    protected long totalSize(long handle) {
        synchronized (ShadowMMKV.class) {
            Store store = store(handle);
            // Reports the file's size on disk, 0 before the first save; actualSize returns the
            // same number.
            return store.file.exists() ? store.file.length() : 0;
        }
    }

    @Implementation
    protected long actualSize(long handle) {
        return totalSize(handle);
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        synchronized (ShadowMMKV.class) {
            Store store = store(handle);
            // The file is rewritten only if the key was present.
            if (store.values.remove(key) != null) {
                store.save();
            }
        }
    }

    @Implementation
    protected int valueSize(long handle, String key, boolean actualSize) {
        // Object.class accepts any value: strings count UTF-8 bytes, so "é" gives 2, byte arrays
        // their length, other values 8 and a missing key 0; the actualSize flag is ignored.
        Object value = get(handle, key, Object.class, null);
        if (value instanceof String) {
            return ((String) value).getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length;
        }
        return value == null ? 0 : 8;
    }

    @Implementation
    protected String[] allKeys() {
        synchronized (ShadowMMKV.class) {
            // Keys come in insertion order, which the LinkedHashMap keeps through save and load.
            return store(handle()).values.keySet().toArray(new String[0]);
        }
    }

    @Implementation
    protected void removeValuesForKeys(String[] keys) {
        synchronized (ShadowMMKV.class) {
            Store store = store(handle());
            // The file is saved once after all removals, even when none of the keys were present.
            for (String key : keys) {
                store.values.remove(key);
            }
            store.save();
        }
    }

    @Implementation
    protected void clearAll() {
        synchronized (ShadowMMKV.class) {
            Store store = store(handle());
            // Saving the empty map leaves a file, so totalSize stays above 0 afterward.
            store.values.clear();
            store.save();
        }
    }

    @Implementation
    protected String mmapID() {
        synchronized (ShadowMMKV.class) {
            // Returns the id the store was opened with.
            return store(handle()).id;
        }
    }

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        // Every handle passes the process-mode check.
        return true;
    }

    @Implementation
    protected static int pageSize() {
        // A fixed page size of 4096 bytes.
        return 4096;
    }

    @Implementation
    protected static String version() {
        // A fixed version string.
        return "host";
    }
}
