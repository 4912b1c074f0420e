/*
 * Draws one timeline item's span inside the time window range as a bar, with a handle bitmap at
 * each end; the end handle is the start bitmap rotated 180 degrees. If the item is disabled, a
 * filter-coloured overlay covers both handles and the bar. The item's times are clamped to the
 * window before being scaled to pixels. detail and range must both be set, through
 * setDetailWithRange, before the first draw, since drawContent dereferences both.
 */
package com.video.master.function.edit.text.view;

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
import com.video.master.function.edit.data2.EditTimeline;

public class TextDetailBg extends View {

    private Paint bgPaint = new Paint();
    private Paint filterPaint;
    private Paint handlePaint;
    private Rect rect;
    private int width;
    private int height;
    private EditTimeline.TimeRange range;
    private EditTimeline.EditTimelineItem detail;
    private Bitmap startBorderBitmap;
    private Bitmap endBorderBitmap;
    private int borderWidth;
    private int endBorderWidth;
    /**
     * Set by drawRange and reused by drawHandles and drawSelection, so drawRange must run first in
     * drawContent.
     */
    private long startPosition;
    private long endPosition;

    public TextDetailBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDetailBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.video_edit_sticker_detail_seekbar_bg));
        filterPaint = new Paint();
        filterPaint.setAntiAlias(true);
        filterPaint.setColor(ContextCompat.getColor(context, R.color.video_edit_sticker_detail_seekbar_bg_filter));
        handlePaint = new Paint();
        rect = new Rect(0, 0, 0, 0);
        startBorderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_control);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        // A 180-degree rotation keeps the bitmap's width and height, so endBorderWidth equals
        // borderWidth.
        endBorderBitmap = Bitmap.createBitmap(startBorderBitmap, 0, 0, startBorderBitmap.getWidth(), startBorderBitmap.getHeight(), matrix, true);
        borderWidth = startBorderBitmap.getWidth();
        startBorderBitmap.getWidth();
        endBorderWidth = endBorderBitmap.getWidth();
    }

    private void drawContent(Canvas canvas) {
        drawRange(canvas, detail.getTimeRange());
        drawHandles(canvas, startBorderBitmap, endBorderBitmap);
        // The overlay is drawn last, so it sits on top of the bar and the handles.
        if (!detail.isEnabled()) {
            drawSelection(canvas);
        }
    }

    private void drawHandles(Canvas canvas, Bitmap start, Bitmap end) {
        canvas.drawBitmap(start, startPosition, 0, handlePaint);
        // With startPosition 0, endPosition 200 and a border width of 20, the start handle spans 0
        // to 20, the bar spans 10 to 230 and the end handle spans 220 to 240, so each handle
        // overlaps the bar by half its width.
        canvas.drawBitmap(end, (int) endPosition + endBorderWidth, 0, handlePaint);
    }

    private void drawSelection(Canvas canvas) {
        // Covers from the start handle's left edge to the end handle's right edge, startPosition
        // to endPosition + 2 * borderWidth.
        rect.set((int) startPosition, 0, (int) endPosition + borderWidth * 2, height);
        canvas.drawRect(rect, filterPaint);
    }

    private void drawRange(Canvas canvas, EditTimeline.TimeRange detailRange) {
        long start = detailRange.getStartTime();
        long end = detailRange.getEndTime();
        // An item entirely before the window collapses to zero length at the window start, and one
        // entirely after collapses at the window end; an overlapping item is trimmed to the
        // window.
        if (detailRange.getEndTime() < range.getStartTime()) {
            start = range.getStartTime();
            end = range.getStartTime();
        } else if (detailRange.getStartTime() > range.getEndTime()) {
            start = range.getEndTime();
            end = range.getEndTime();
        } else {
            if (detailRange.getStartTime() < range.getStartTime()) {
                start = range.getStartTime();
            }
            if (detailRange.getEndTime() > range.getEndTime()) {
                end = range.getEndTime();
            }
        }
        // With a window from 2000 to 12000, a width of 400 and a clamped start of 4500, the result
        // is (4500 - 2000) * 400 / 10000 = 100 px.
        startPosition = (start - range.getStartTime()) * width / range.getTotalTime();
        endPosition = (end - range.getStartTime()) * width / range.getTotalTime();
        rect.set((int) startPosition + borderWidth / 2,
                0,
                (int) endPosition + borderWidth * 3 / 2,
                height);
        canvas.drawRect(rect, bgPaint);
    }

    /**
     * Keeps the previously set range, so this is only usable after setDetailWithRange.
     */
    public void setDetail(EditTimeline.EditTimelineItem detail) {
        this.detail = detail;
        invalidate();
    }

    public void setDetailWithRange(EditTimeline.EditTimelineItem detail, EditTimeline.TimeRange range) {
        this.detail = detail;
        this.range = range;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One border width is reserved on each side, so a full-window item still fits both handles
        // inside the view.
        width = getMeasuredWidth() - borderWidth * 2;
        height = getMeasuredHeight();
    }
}
