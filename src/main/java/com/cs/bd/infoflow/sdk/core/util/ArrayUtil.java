package com.cs.bd.infoflow.sdk.core.util;

/** Array helpers that take null for empty. */
public class ArrayUtil {

    public static <T> int size(T[] array) {
        return array == null ? 0 : array.length;
    }
}
