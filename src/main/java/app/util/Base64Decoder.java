/*
 * Decodes a Base64 string and turns the bytes into text using the platform's default charset.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Decoder {
    private static final Charset charset = Charset.defaultCharset();

    public static String decode(String url) {
        byte[] decoderByte = Base64.decode(url, Base64.DEFAULT);
        return new String(decoderByte, charset);
    }
}
