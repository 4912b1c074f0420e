// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.wrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The helpers that the host hands the SDK, one per type. */
public class Wrappers {
    private static final Map<Class<?>, Object> WRAPPERS = new ConcurrentHashMap<>();

    public static void set(Object wrapper) {
        WRAPPERS.put(wrapper.getClass(), wrapper);
    }
}
