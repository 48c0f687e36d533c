/*
 * Answers package lookups through a process-wide instance that keeps results in concurrent maps
 * keyed by package name, falling back to the system PackageManager on a miss. Only lookups made
 * with flag 0 or a subset of GET_PERMISSIONS and GET_META_DATA use the caches; any other flags go
 * straight to PackageManager. Cached values are wrapped in References chosen by ReferenceFactory,
 * so a cleared reference reads as a miss and triggers a fresh lookup. A package known to be absent
 * is recorded with a shared sentinel so that repeated lookups throw without another query.
 */
package com.special.wifi.antivirus.compat;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.special.utils.LazyValue;
import com.special.wifi.common.safe.bridge.ContextHolder;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches PackageInfo and ApplicationInfo lookups per package name.
 */
public class PackageInfoCache {

    /**
     * create() builds the instance when instanceHolder first needs one; getInstance simply returns
     * instanceHolder.get().
     */
    private static LazyValue<PackageInfoCache> instanceHolder = new LazyValue<PackageInfoCache>() {
        @Override
        protected PackageInfoCache create() {
            return createInstance();
        }

        protected PackageInfoCache createInstance() {
            return new PackageInfoCache();
        }
    };

    /**
     * Shared sentinel that holds null; getPackageInfo compares against it by identity (==), so a
     * stored notFoundRef means the name is known to be missing and NameNotFoundException is thrown
     * without a query.
     */
    private static final StrongWeakReference notFoundRef = new StrongWeakReference(null);

    private final ConcurrentHashMap<String, Reference<PackageInfo>> packageInfoCache =
            new ConcurrentHashMap<String, Reference<PackageInfo>>();

    /**
     * When this holds a list, getPackageInfo answers cacheable lookups by scanning it instead of
     * calling PackageManager; it starts out wrapping null.
     */
    private Reference<List<PackageInfo>> allPackagesRef =
            ReferenceFactory.createListRef(null);
    private boolean allPackagesLoaded = false;
    
    private final ConcurrentHashMap<String, Reference<String>> labelCache =
            new ConcurrentHashMap<String, Reference<String>>();
    private final ConcurrentHashMap<String, Reference<List<ResolveInfo>>> resolveInfoCache =
            new ConcurrentHashMap<String, Reference<List<ResolveInfo>>>();

    private final ConcurrentHashMap<String, Reference<ApplicationInfo>> appInfoCache =
            new ConcurrentHashMap<String, Reference<ApplicationInfo>>();

    public static PackageInfoCache getInstance() {
        return instanceHolder.get();
    }

    /**
     * Flags 0 and GET_META_DATA share one cache entry, filled by a GET_META_DATA query, so a
     * caller passing 0 also receives meta-data; any other flags value, such as
     * GET_SHARED_LIBRARY_FILES, queries PackageManager directly and is never cached.
     */
    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        ApplicationInfo ainfo = null;
        try {
            if (flags != 0 &&
                PackageManager.GET_META_DATA != flags) {
                return ContextHolder.getContext().getPackageManager().getApplicationInfo(packageName, flags);
            }
            Reference<ApplicationInfo> ref = appInfoCache.get(packageName);
            ainfo = (ref == null ? null : ref.get());
            if (ainfo != null) {
                return ainfo;
            }
            try {
                ainfo = ContextHolder.getContext().getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
                if (ainfo != null && (flags == 0 || PackageManager.GET_META_DATA == flags)) {
                    appInfoCache.put(packageName,
                        ReferenceFactory.createAppInfoRef(ainfo));
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                throw nnfe;
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Also reached with null when an exception, including NameNotFoundException for an unknown
        // package, was caught and printed by the outer catch.
        return ainfo;
    }

    @SuppressWarnings("unchecked")
    public PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {

        PackageInfo pkgInfo = null;

        // Flags 0 is rewritten to the default pair, so callers passing 0 and callers passing the
        // pair read and fill the same entries.
        if (flags == 0) {
            flags = PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA;
        }

        // don't use this cache if we're getting any extra data.
        final int cachableInfoFlags = (PackageManager.GET_PERMISSIONS |
                PackageManager.GET_META_DATA);

        // True only when flags sets no bit outside the pair: GET_META_DATA alone passes, while
        // GET_META_DATA | GET_ACTIVITIES fails and bypasses the cache.
        if ((flags & cachableInfoFlags) == flags) {
            Reference<PackageInfo> ref = packageInfoCache.get(packageName);
            if (ref == notFoundRef) {
                throw new PackageManager.NameNotFoundException();
            }
            pkgInfo = (ref == null ? null : ref.get());
            if (pkgInfo != null) {
                return pkgInfo;
            }

            // The scan matches names case-insensitively, and a miss stores notFoundRef so that
            // later calls for that name throw at the sentinel check without scanning again.
            List<PackageInfo> pkgInfos = this.allPackagesRef.get();
            if (pkgInfos != null) {
                for (PackageInfo tmp : pkgInfos) {
                    if (tmp.packageName.equalsIgnoreCase(packageName)) {
                        pkgInfo = tmp;
                        break;
                    }
                }
                if (pkgInfo == null) {
                    packageInfoCache.put(packageName, notFoundRef);
                    throw new PackageManager.NameNotFoundException();
                }
                packageInfoCache.put(packageName,
                        ReferenceFactory.createPackageInfoRef(pkgInfo));
                return pkgInfo;
            }
        }

        if (pkgInfo == null) {
            try {
                pkgInfo = ContextHolder.getContext().getPackageManager().getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException nfe) {
                // Only the exact default pair records results, so entries fetched with extra data
                // never fill the cache. A miss is not recorded, as the package may be installed later.
                if (flags == (PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA)) {
                    // At this point any cached reference for the name was absent or already
                    // cleared, so removing it discards only an empty entry.
                    packageInfoCache.remove(packageName);
                }
                throw nfe;
            } catch (RuntimeException e) {
                // package manager failures are ignored; null is returned
            }
            if (flags == (PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA)
                    && pkgInfo != null) {
                packageInfoCache.put(packageName,
                        ReferenceFactory.createPackageInfoRef(pkgInfo));
            }
        }

        return pkgInfo;
    }

    /**
     * While StaticFlags.isReady() is false, values are wrapped in StrongWeakReference and stay
     * until clear(); otherwise they are wrapped in SoftReference, which the garbage collector may
     * clear under memory pressure, and callers then treat the null from get() as a miss.
     */
    private static class ReferenceFactory {

        public static Reference<List<PackageInfo>> createListRef(List<PackageInfo> value) {
            if (!StaticFlags.isReady()) {
                return new StrongWeakReference<List<PackageInfo>>(value);
            }
            return new SoftReference<List<PackageInfo>>(value);
        }

        public static Reference<PackageInfo> createPackageInfoRef(PackageInfo value) {
            if (!StaticFlags.isReady()) {
                return new StrongWeakReference<PackageInfo>(value);
            }
            return new SoftReference<PackageInfo>(value);
        }
        
        public static Reference<ApplicationInfo> createAppInfoRef(ApplicationInfo value) {
            if (!StaticFlags.isReady()) {
                return new StrongWeakReference<ApplicationInfo>(value);
            }
            return new SoftReference<ApplicationInfo>(value);
        }
    }

    /**
     * A WeakReference that also keeps a strong reference, so the value is never collected.
     */
    private static final class StrongWeakReference<T> extends WeakReference<T> {
        /**
         * get() returns this field rather than the weak referent, so the value stays strongly
         * reachable for as long as the reference object is held.
         */
        T strongRef;

        public StrongWeakReference(T referent) {
            super(referent);
            strongRef = referent;
        }

        @Override
        public void clear() {
            // Only the strong field is nulled; get() then returns null, which callers treat as a
            // cache miss.
            strongRef = null;
        }

        @Override
        public T get() {
            return strongRef;
        }

        @Override
        public boolean enqueue() {
            // The reference is created without a queue, so it never joins a ReferenceQueue, and
            // both queue methods report false.
            return false;
        }

        @Override
        public boolean isEnqueued() {
            return false;
        }
    }
}
