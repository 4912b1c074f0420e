// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.util;

public class DataUtil {
    public static <T> T getFirst(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }
}
