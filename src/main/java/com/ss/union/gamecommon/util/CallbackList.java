package com.ss.union.gamecommon.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered callbacks; iterating works on a snapshot, so a callback may add or remove others.
 */
public class CallbackList<T> implements Iterable<T> {
    private final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<T>();

    public void add(T item) {
        // An item already present (by equals) is not added again.
        items.addIfAbsent(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Changes made after the iterator starts go unseen, and its remove is not supported.
        return items.iterator();
    }
}
