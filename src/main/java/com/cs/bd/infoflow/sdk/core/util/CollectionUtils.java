/*
 * Treats null as an empty collection or array: size gives 0, isEmpty gives true, get gives null
 * and indexOf gives -1.
 */
package com.cs.bd.infoflow.sdk.core.util;

import java.util.Collection;
import java.util.List;

/** Null-safe list helpers. */
public class CollectionUtils {

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The item at that index, or null when there is none. */
    public static <T> T get(List<T> list, int index) {
        // Returns null for an index out of range rather than throwing. A stored null element also
        // comes back as null.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public static int indexOf(List<?> list, Object item) {
        return list == null ? -1 : list.indexOf(item);
    }

    public static int indexOf(Object[] array, Object item) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // The == test matches null to null, so indexOf(["a", null], null) returns 1. Only
                // item's equals is called, never an element's.
                if (array[i] == item || (item != null && item.equals(array[i]))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
