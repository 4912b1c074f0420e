// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http.security;

import android.util.Base64;

/** Bytes to and from the text form that requests carry (Base64, no line breaks). */
public class ByteCodec {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
