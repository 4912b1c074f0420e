// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), of which the first commit holds no file.
package com.cs.bd.function.sdk.core.util;

public class DataUtil {
    public static <T> T getFirst(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }
}
