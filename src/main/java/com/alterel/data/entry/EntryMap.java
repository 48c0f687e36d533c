package com.alterel.data.entry;

import java.util.HashMap;

/**
 * Table rows keyed by their id.
 */
public class EntryMap extends HashMap<String, Object> {
}
