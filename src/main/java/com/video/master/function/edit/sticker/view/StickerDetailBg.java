/*
 * Draws the highlighted part of a sticker time-control bar. drawRange clamps the sticker's time
 * span into the outer range, turns it into pixel positions and fills it. Handle bitmaps are then
 * drawn at both ends, and a translucent border covers the whole span when the state reports it
 * invalid. onMeasure keeps two handle widths out of the drawable track so the handles fit at the
 * edges.
 */
package com.video.master.function.edit.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.video.master.R;
import com.video.master.function.edit.data2.ClipTimeManager;

/**
 *
 * 功能描述: 画贴纸时间控制条上选中区间的背景
 */

public class StickerDetailBg extends View {

    private Paint fillPaint = new Paint();
    private Paint borderPaint;
    private Paint handlePaint;
    private Rect clipRect;
    private Bitmap handleBitmap;
    private Bitmap flippedHandleBitmap;
    private int handleWidth;
    /**
     * Measured widths of the two handle bitmaps, used to offset the fill and the border around the
     * handles.
     */
    private int flippedHandleWidth;

    private int contentWidth;
    private int contentHeight;

    /**
     * Pixel positions of the clamped span, set in drawRange and then read by drawHandles and
     * drawBorder, so drawRange must run first within a draw pass.
     */
    private long startX;
    private long endX;
    /**
     * Outer range that maps onto the track width.
     */
    private ClipTimeManager.ClipTimeRange range;
    /**
     * Holds the sticker's own time span and whether it is valid.
     */
    private ClipTimeManager.TimeRangeSource state;

    public StickerDetailBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerDetailBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.video_edit_sticker_detail_seekbar_bg));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.video_edit_sticker_detail_seekbar_bg_filter));

        handlePaint = new Paint();
        clipRect = new Rect(0, 0, 0, 0);

        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_control);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        // The second handle is the first rotated 180 degrees, giving the mirrored handle for the
        // right edge.
        flippedHandleBitmap = Bitmap.createBitmap(handleBitmap, 0, 0, handleBitmap.getWidth(), handleBitmap.getHeight(), matrix, true);
        handleWidth = handleBitmap.getWidth();
        handleBitmap.getWidth();
        flippedHandleWidth = flippedHandleBitmap.getWidth();
    }

    private void drawContent(Canvas canvas) {
        // Nothing is drawn while either the outer range or the state is null.
        if (state == null || range == null) {
            return;
        }
        drawRange(canvas, state.getTimeRange());
        drawHandles(canvas, handleBitmap, flippedHandleBitmap);
        if (!state.isValid()) {
            drawBorder(canvas);
        }
    }

    private void drawHandles(Canvas canvas, Bitmap handleBitmap, Bitmap flippedHandleBitmap) {
        canvas.drawBitmap(handleBitmap, startX, 0, handlePaint);
        // The right handle sits one handle width past endX, inside the two handle widths that
        // onMeasure keeps free.
        canvas.drawBitmap(flippedHandleBitmap, (int) endX + flippedHandleWidth, 0, handlePaint);
    }

    private void drawBorder(Canvas canvas) {
        // The border spans from startX across the track span plus both handle widths.
        clipRect.set((int) startX, 0, (int) endX + handleWidth * 2, contentHeight);
        canvas.drawRect(clipRect, borderPaint);
    }

    private void drawRange(Canvas canvas, ClipTimeManager.ClipTimeRange timeRange) {
        long start, end;
        // Same clamping as the text detail rows: a span entirely outside the range collapses to
        // the nearer edge, otherwise each end is pinned into the range.
        if (timeRange.getEndTime() < range.getStartTime()) {
            start = range.getStartTime();
            end = range.getStartTime();
        } else {
            if (timeRange.getStartTime() > range.getEndTime()) {
                start = range.getEndTime();
                end = range.getEndTime();
            } else {
                start = timeRange.getStartTime() < range.getStartTime() ? range.getStartTime() : timeRange.getStartTime();
                end = (timeRange.getEndTime() > range.getEndTime() ? range : timeRange).getEndTime();
            }
        }
        // Maps time to pixels, for example range start 1000 with total time 4000 and contentWidth
        // 400 puts a start of 2000 at 100 px; long math keeps the product from overflowing int.
        startX = (start - range.getStartTime()) * contentWidth / range.getTotalTime();
        endX = (end - range.getStartTime()) * contentWidth / range.getTotalTime();
        // The fill runs from the middle of the left handle to the middle of the right handle.
        clipRect.set((int) startX + handleWidth / 2, 0, (int) endX + handleWidth * 3 / 2, contentHeight);
        canvas.drawRect(clipRect, fillPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Leaves room for the two handles, so track positions 0 through contentWidth plus the
        // handles fill the measured width.
        contentWidth = getMeasuredWidth() - handleWidth * 2;
        contentHeight = getMeasuredHeight();
    }
}
