// Stand-in for the maker's utility library (com.cs.bd.utils), which is not served by any registry.
// It hands on to the commerce library's DrawUtils.
package com.cs.bd.utils;

/** Screen width and density. */
public class DrawUtils {
    public static int sWidthPixels = com.cs.bd.commerce.util.DrawUtils.sWidthPixels;

    public static int dip2px(float dip) {
        return com.cs.bd.commerce.util.DrawUtils.dip2px(dip);
    }
}
