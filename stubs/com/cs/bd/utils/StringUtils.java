// Stand-in for the maker's utility library (com.cs.bd.utils), which is not served by any registry.
package com.cs.bd.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
