// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), of which the first commit holds no file.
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
