package com.alterel.collections.map;

import java.util.HashMap;

/**
 * Values looked up by a text key.
 */
public class LookupMap extends HashMap<String, Object> {
}
