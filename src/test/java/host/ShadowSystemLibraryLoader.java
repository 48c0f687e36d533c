package host;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up, not app code: ReLinker loads native libraries through System.loadLibrary, which finds no
 * Android .so on the JVM. The libraries whose native methods the host gives by shadows (MMKV's, see
 * ShadowMMKV) count as loaded, as they would be on a device; any other library fails as it does on the JVM.
 */
@Implements(className = "com.getkeepsafe.relinker.SystemLibraryLoader")
public class ShadowSystemLibraryLoader {

    private static final Set<String> HOST_LIBRARIES = new HashSet<>(Arrays.asList("mmkv", "c++_shared"));

    @Implementation
    protected void loadLibrary(String libraryName) {
        if (!HOST_LIBRARIES.contains(libraryName)) {
            throw new UnsatisfiedLinkError("no " + libraryName + " on the host");
        }
    }
}
