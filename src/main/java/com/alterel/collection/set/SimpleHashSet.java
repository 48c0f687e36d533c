package com.alterel.collection.set;

import java.util.HashSet;

/**
 * A plain hash set.
 */
public class SimpleHashSet<E> extends HashSet<E> {
}
