/*
 * Holds one rendered line for KaraokeTextFilter: its bitmap, its character count and each
 * character's right edge as a width fraction; getAspectRatio returns width over height.
 */
package com.video.master.function.edit.keytheme.shorttheme.punk;

import android.graphics.Bitmap;

public class LineBitmap {

    public final int charCount;

    public final Bitmap bitmap;

    public final float[] charPositions;

    public LineBitmap(int charCount, Bitmap bitmap, float[] charPositions) {
        this.charCount = charCount;
        this.bitmap = bitmap;
        this.charPositions = charPositions;
    }

    public float getAspectRatio() {
        return (float)bitmap.getWidth() / bitmap.getHeight();
    }

}
