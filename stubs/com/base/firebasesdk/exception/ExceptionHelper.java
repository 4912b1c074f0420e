// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), of which the first commit holds no file.
package com.base.firebasesdk.exception;

public class ExceptionHelper {
    public static void throwException(String message) throws Exception {
        throw new IllegalArgumentException(message);
    }
}
