// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util.io;

public class StringUtils {
    /** The object's text, "" for null. */
    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }
}
