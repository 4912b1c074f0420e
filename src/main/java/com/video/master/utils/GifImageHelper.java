package com.video.master.utils;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows a local image or animated GIF in an ImageView (through Glide), and pauses or resumes it. */
public class GifImageHelper {

    public static void load(ImageView view, String path) {
        if (view == null || path == null) {
            return;
        }
        Glide.with(view).load(path).into(view);
    }

    /** Stops the animation the view shows, if any. */
    public static void pause(ImageView view) {
        Animatable animatable = animatable(view);
        if (animatable != null && animatable.isRunning()) {
            animatable.stop();
        }
    }

    /** Starts again the animation the view shows, if any. */
    public static void resume(ImageView view) {
        Animatable animatable = animatable(view);
        if (animatable != null && !animatable.isRunning()) {
            animatable.start();
        }
    }

    /** Cancels the view's load and drops the image or GIF it shows. */
    public static void clearGif(ImageView view) {
        if (view == null) {
            return;
        }
        Glide.with(view).clear(view);
    }

    private static Animatable animatable(ImageView view) {
        if (view == null) {
            return null;
        }
        Drawable drawable = view.getDrawable();
        return drawable instanceof Animatable ? (Animatable) drawable : null;
    }
}
