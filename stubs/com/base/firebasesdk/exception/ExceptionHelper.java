// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), which no registry serves and of which the project holds no source.
package com.base.firebasesdk.exception;

public class ExceptionHelper {
    public static void throwException(String message) throws Exception {
        throw new IllegalArgumentException(message);
    }
}
