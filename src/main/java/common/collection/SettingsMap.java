package common.collection;

import java.util.HashMap;

/**
 * Settings of a boost scan, keyed by setting id.
 */
public class SettingsMap<K, V> extends HashMap<K, V> {
}
