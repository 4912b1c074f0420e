package com.video.master.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList indexed without bounds errors: get out of range gives null, and set past the end
 * grows the list with nulls up to the index (a track or lane number may come before the ones
 * below it are filled).
 */
public class SafeArrayList<E> extends ArrayList<E> {

    public SafeArrayList() {
        super();
    }

    public SafeArrayList(Collection<? extends E> c) {
        super(c);
    }

    @Override
    public E get(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }
        return super.get(index);
    }

    @Override
    public E set(int index, E element) {
        if (index < 0) {
            return null;
        }
        while (size() <= index) {
            add(null);
        }
        return super.set(index, element);
    }
}
