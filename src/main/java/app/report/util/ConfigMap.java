package app.report.util;

import java.util.HashMap;

/**
 * The event table read from kfmt.dat, keyed by event name.
 */
public class ConfigMap<K, V> extends HashMap<K, V> {
}
