/*
 * Keeps items in an ArrayList and defers removals while any iteration is open: the slot is set to
 * null so positions do not shift during an open walk, and the final endIteration compacts the
 * nulls away. beginIteration and endIteration must be called in pairs.
 */
package com.special.clean.prescan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一个列表，只在没有迭代器指向其的情况下，对其进行修改操作，该类创建的迭代器为快照迭代器
 *
 * @param <T> 泛型
 */

public class DeferredList<T> {
    private ArrayList<T> items = new ArrayList<>();
    private int nestDepth;
    private boolean hasPendingRemoval;

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void add(T item) {
        items.add(item);
    }

    public void remove(T item) {
        // Only the first equal item is affected; a nulled slot keeps isEmpty false until
        // compaction.
        int index = items.indexOf(item);
        if (index != -1) {
            if (nestDepth == 0) {
                items.remove(index);
            } else {
                hasPendingRemoval = true;
                items.set(index, null);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        // The copy is taken now, so later adds and removals are not seen by this iterator.
        return ((List<T>) items.clone()).iterator();
    }

    public void beginIteration() {
        nestDepth++;
    }

    public void endIteration() {
        nestDepth--;
        if (nestDepth == 0 && hasPendingRemoval)
            compact();
    }

    private void compact() {
        hasPendingRemoval = false;

        int size = items.size();
        ArrayList<T> compacted = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            if (items.get(i) != null)
                compacted.add(items.get(i));
        }

        items = compacted;
    }
}
