package com.cs.bd.infoflow.sdk.core.wrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The helpers that the host hands the info flow, one per interface; empty until InfoFlowCore fills it. */
public class Wrappers {
    private static final Map<Class<?>, Object> WRAPPERS = new ConcurrentHashMap<>();

    public static <T> void set(Class<T> type, T wrapper) {
        WRAPPERS.put(type, wrapper);
    }

    public static boolean isEmpty() {
        return WRAPPERS.isEmpty();
    }

    /** The helper of that type; fails when none was handed in. */
    public static <T> T get(Class<T> type) {
        T wrapper = getSafe(type);
        if (wrapper == null) {
            throw new IllegalStateException("No wrapper for " + type.getName());
        }
        return wrapper;
    }

    /** The helper of that type, or null. */
    public static <T> T getSafe(Class<T> type) {
        return type.cast(WRAPPERS.get(type));
    }

    public static void clear() {
        WRAPPERS.clear();
    }
}
