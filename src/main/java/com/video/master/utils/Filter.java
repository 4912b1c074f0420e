package com.video.master.utils;

/** A test on items: true keeps the item. */
public interface Filter<T> {
    boolean accept(T item);
}
