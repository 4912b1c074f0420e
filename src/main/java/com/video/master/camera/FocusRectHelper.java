/*
 * Builds a square focus area around a touch point, keeps it inside the view, maps it through the
 * caller's matrix, and rounds the result into an integer Rect.
 */
package com.video.master.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class FocusRectHelper {

    /**
     * The side is multi times one eighth of the longer view side. For example, on a 1920x1080 view
     * with multi 1 the side is 240. A touch at (10,500) gives left clamp(-110,0,1680)=0 and top
     * clamp(380,0,840)=380, so the square is (0,380,240,620) before mapping.
     */
    public static Rect getFocusRect(int touchX, int touchY, float multi, int mWidth, int mHeight, Matrix matrix) {
        int stepOfFocus = (int) (multi * getFocusSize(mWidth, mHeight));
        int centerX = touchX;
        int centerY = touchY;
        int focusLength = stepOfFocus / 2;
        int left, top;
        left = clamp(centerX - focusLength, 0, mWidth - stepOfFocus);
        top = clamp(centerY - focusLength, 0, mHeight - stepOfFocus);
        RectF area = new RectF(left, top, left + stepOfFocus, top + stepOfFocus);
        Rect result = new Rect();
        matrix.mapRect(area);
        FocusRectHelper.toRect(area, result);
        return result;
    }

    private static int getFocusSize(int width, int height) {
        return Math.max(width, height) / 8;
    }



    public static void toRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }
}
