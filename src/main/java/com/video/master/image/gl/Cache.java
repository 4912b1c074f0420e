package com.video.master.image.gl;

/**
 * A bounded set of items: adding one may push out another, which is handed back to the caller.
 */
public interface Cache<T> {
    /** Adds or refreshes the item; returns the item pushed out to make room, or null. */
    T put(T item);

    /** Drops the item; returns whether it was held. */
    boolean remove(T item);
}
