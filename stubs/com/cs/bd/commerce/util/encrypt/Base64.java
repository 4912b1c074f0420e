// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
// The app passes it only literals that it hides from readers; those are not decoded here (the
// call fails, as the callers already allow for).
package com.cs.bd.commerce.util.encrypt;

import java.io.UnsupportedEncodingException;

public class Base64 {

    public static String decodeToString(String encoded, String charset) throws UnsupportedEncodingException {
        throw new UnsupportedEncodingException("hidden literals are not decoded in this build");
    }
}
