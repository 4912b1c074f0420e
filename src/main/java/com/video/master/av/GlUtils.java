package com.video.master.av;

import android.graphics.Bitmap;

import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.util.BitmapTextureUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GL helpers for renderers that keep their shaders in assets.
 */
public final class GlUtils {

    private GlUtils() {
    }

    /** Links a program from two shader files under assets/. */
    public static int createProgram(String vertexAssetPath, String fragmentAssetPath) {
        return ImageFilter.loadProgram(readAsset(vertexAssetPath), readAsset(fragmentAssetPath));
    }

    /** Uploads the bitmap into a new texture (the bitmap is kept) and returns its id. */
    public static int loadTexture(Bitmap bitmap) {
        return BitmapTextureUtils.loadTexture(bitmap, BitmapTextureUtils.NO_TEXTURE, false);
    }

    private static String readAsset(String path) {
        try (InputStream in = WowApplication.getAppContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read asset " + path, e);
        }
    }
}
