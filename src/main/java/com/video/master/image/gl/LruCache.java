package com.video.master.image.gl;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * {@link Cache} of at most a fixed number of items; the least recently put one goes first.
 */
public class LruCache<T> implements Cache<T> {
    private final int maxSize;
    private final LinkedHashSet<T> items = new LinkedHashSet<>();

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized T put(T item) {
        items.remove(item);
        items.add(item);
        if (items.size() <= maxSize) {
            return null;
        }
        Iterator<T> it = items.iterator();
        T eldest = it.next();
        it.remove();
        return eldest;
    }

    @Override
    public synchronized boolean remove(T item) {
        return items.remove(item);
    }
}
