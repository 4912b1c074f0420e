package com.video.master.utils.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Blurred copies of bitmaps and snapshots of views. */
public class BitmapBlurrer {

    /** What the view shows now, as a bitmap of its size; null when it has no size yet. */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A blurred copy: the source is shrunk by sampleSize, each pixel becomes the mean of the
     * (2 radius + 1) square around it (a horizontal then a vertical pass), and the result keeps
     * the shrunk size. The source is left as it is; null gives null.
     */
    public static Bitmap blur(Bitmap source, int radius, int sampleSize) {
        if (source == null) {
            return null;
        }
        int sample = Math.max(1, sampleSize);
        int width = Math.max(1, source.getWidth() / sample);
        int height = Math.max(1, source.getHeight() / sample);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap result = small.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, radius, true);
        boxBlur(pass, pixels, width, height, radius, false);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
