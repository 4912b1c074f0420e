/*
 * Paints a row of equal slots across the view's width, one thumbnail for each slot. The slot count
 * comes from setThumbnailCount or, when that is not positive, from the size of the list. Each
 * bitmap is centre-cropped to its slot's aspect ratio, so it fills the slot without stretching.
 * setThumbnailBitmap can be called from any thread.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of video thumbnails behind a trim or split bar: the width is cut into thumbnailCount equal
 * slots, and each slot shows the thumbnail of the same index, cropped to the slot's shape.
 */
public class VideoThumbnailBarBg extends View {

    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Never null, since the setter replaces null with an empty list. The list is kept as passed,
     * so later changes to it show on the next draw.
     */
    private List<Bitmap> thumbnails = new ArrayList<>();
    /**
     * 0 or less means one slot for each bitmap in the list.
     */
    private int thumbnailCount;

    public VideoThumbnailBarBg(Context context) {
        this(context, null);
    }

    public VideoThumbnailBarBg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbnailBarBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbnailCount(int count) {
        this.thumbnailCount = count;
    }

    public void setThumbnailBitmap(List<Bitmap> thumbnails) {
        this.thumbnails = thumbnails == null ? new ArrayList<Bitmap>() : thumbnails;
        // Background threads post the redraw; the main thread redraws directly.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a count of 5 on a 500 px wide view gives slots 100 px wide.
        int count = thumbnailCount > 0 ? thumbnailCount : thumbnails.size();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        float slotWidth = getWidth() / (float) count;
        // With fewer bitmaps than slots, the last slots stay blank. Null or recycled bitmaps leave
        // a blank slot at their own index.
        for (int i = 0; i < count && i < thumbnails.size(); i++) {
            Bitmap bitmap = thumbnails.get(i);
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            // Each edge is rounded from the float slot width, so neighbouring slots share an edge
            // with no gap. For example, a width of 400 and a count of 3 give 0–133, 133–267 and
            // 267–400.
            dstRect.set(Math.round(i * slotWidth), 0, Math.round((i + 1) * slotWidth), height);
            // Centre crop: the largest part of the bitmap with the slot's aspect ratio.
            float slotRatio = dstRect.width() / (float) Math.max(1, height);
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // For example, a 160×90 bitmap in a 100×100 slot has a ratio of 1.78, which is above
            // 1, so its sides are cut: w = 90 and the source rectangle is (35, 0, 125, 90).
            if (bw / (float) bh > slotRatio) {
                int w = Math.round(bh * slotRatio);
                srcRect.set((bw - w) / 2, 0, (bw + w) / 2, bh);
            } else {
                // A bitmap narrower than the slot keeps its full width and loses equal parts from
                // the top and bottom.
                int h = Math.round(bw / slotRatio);
                srcRect.set(0, (bh - h) / 2, bw, (bh + h) / 2);
            }
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }
}
