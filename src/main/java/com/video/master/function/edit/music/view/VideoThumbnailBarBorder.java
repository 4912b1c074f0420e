/*
 * Darkens the bar outside the selected span and draws a white frame around it. The frame's edges
 * are the selection's offsets from rangeStart, scaled by the view width over rangeLength. setRange
 * sets the bar's span and selects all of it; updateSelection then moves the edges, and each change
 * redraws.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Frame drawn over a VideoThumbnailBarBg around the selected part of the clip. The bar spans
 * rangeLength time units from rangeStart; updateSelection takes the selected edges in the same
 * units.
 */
public class VideoThumbnailBarBorder extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private int rangeLength;
    private int rangeStart;
    private int selectedStart;
    private int selectedEnd;

    public VideoThumbnailBarBorder(Context context) {
        this(context, null);
    }

    public VideoThumbnailBarBorder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbnailBarBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // The stroke is 3 dp, turned into pixels with the screen density.
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // Black with 0x99 alpha, so the cut-away part stays visible but dimmed.
        shadePaint.setColor(0x99000000);
    }

    /**
     * Resets the selection to the whole range, so any earlier updateSelection edges are dropped.
     */
    public void setRange(int length, int start) {
        this.rangeLength = length;
        this.rangeStart = start;
        this.selectedStart = start;
        this.selectedEnd = start + length;
        invalidate();
    }

    public void updateSelection(int start, int end) {
        this.selectedStart = start;
        this.selectedEnd = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A length of zero or less draws nothing, which also keeps the division below from
        // dividing by zero.
        if (rangeLength <= 0) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // For example, rangeStart 1000, length 4000 and a 400 px view with the selection from 2000
        // to 4000 give left = 100 and right = 300. Edges beyond the range are clamped to the view.
        float left = Math.max(0f, (selectedStart - rangeStart) * width / rangeLength);
        float right = Math.min(width, (selectedEnd - rangeStart) * width / rangeLength);
        canvas.drawRect(0, 0, left, height, shadePaint);
        canvas.drawRect(right, 0, width, height, shadePaint);
        // Moving the frame in by half the stroke keeps the whole line inside the selection and the
        // view.
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(left + inset, inset, right - inset, height - inset, borderPaint);
    }
}
