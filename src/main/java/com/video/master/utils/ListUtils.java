package com.video.master.utils;

import java.util.Collection;
import java.util.List;

/**
 * 集合工具
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static String[] concat(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** The item at index, or null when the list is null or has no such index. */
    public static <T> T getOrNull(List<T> list, int index) {
        return isValidIndex(list, index) ? list.get(index) : null;
    }

    /** The number of items; 0 for null. */
    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    /** The values as a primitive array, in order; empty for null. */
    public static long[] toLongArray(List<Long> list) {
        long[] array = new long[size(list)];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
