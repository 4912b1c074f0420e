/*
 * Reads the asset through the class loader as the resource "assets/<name>", so no Context is
 * needed.
 */
package com.cs.bd.infoflow.sdk.core.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads a text file packed in the app's assets; empty when there is none. */
public class AssetReader {

    public static String read(String name) {
        try (InputStream in = AssetReader.class.getClassLoader().getResourceAsStream("assets/" + name)) {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole buffer is decoded at once, so a UTF-8 character split across 4096-byte
            // reads stays intact.
            return out.toString("UTF-8");
        } catch (Throwable e) {
            Logger.log("AssetReader", "read: ", name, " ", e);
            return "";
        }
    }
}
