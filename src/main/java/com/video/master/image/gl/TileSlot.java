/*
 * Abstract slot for one tile, left entirely to subclasses: draw takes a Canvas with a source Rect
 * and destination RectF, alongside bitmap accessors and a BitmapRegionDecoder setter.
 */
package com.video.master.image.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class TileSlot {
    public TileSlot() {
    }

    public abstract void draw(Canvas canvas, Rect srcRect, RectF dstRect);

    public abstract void setBitmap(Bitmap bitmap);

    public abstract Bitmap getBitmap();

    public abstract void setDecoder(BitmapRegionDecoder decoder);
}
