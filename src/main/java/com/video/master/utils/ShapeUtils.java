/*
 * Builds in code a rounded rectangle background that changes color while pressed.
 */
package com.video.master.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 代码生成的背景
 */
public class ShapeUtils {

    /**
     * A rectangle in normalColor that turns pressedColor while pressed.
     *
     * @param radius corner radius in pixels
     */
    public static Drawable createPressedDrawable(int normalColor, int pressedColor, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added first. A StateListDrawable uses the first matching state
        // set, and the empty set added next matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, rect(pressedColor, radius));
        drawable.addState(new int[]{}, rect(normalColor, radius));
        return drawable;
    }

    /**
     * The int radius from the caller widens to float here.
     */
    private static GradientDrawable rect(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}
