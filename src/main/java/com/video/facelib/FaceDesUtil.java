/*
 * Loads the desJni native library when the class initializes and declares two static native
 * methods implemented there.
 */
package com.video.facelib;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class FaceDesUtil {

    static {
        System.loadLibrary("desJni");
    }

    public static native byte[] decryptModel(String modelName, String modelKey, AssetManager assetManager);

    public static native void writeFrameInputBuffer(ByteBuffer buffer, byte[] frameData, int width, int height);
}
