/*
 * Draws time ranges as translucent gradient bars on a strip that maps the time window in trimTime
 * onto the measured width, inset by margin on both sides. With no selected range, every range in
 * rangeList is drawn in the normal paint. Once a selected range is set, only that range is drawn,
 * in the more opaque paint, with darkened shading on both sides of it and a handle bitmap at each
 * end. setTrimTime must be called before the first draw, because drawRange reads trimTime's start
 * and total time. onMeasure sets width and height and builds the gradient shaders.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.edit.data2.EditTimeline;
import com.video.master.utils.DensityUtils;

import java.util.List;

public class TextChooseBg extends View {
    /**
     * ARGB strings that Color.parseColor turns into the two ends of the unselected gradient in
     * onMeasure.
     */
    private String normalColorStart = "#99fe7a57";
    private String normalColorEnd = "#99fc4e7b";
    private Paint normalPaint;
    private Shader rangeShader;
    private List<EditTimeline.TimeRange> rangeList;
    /**
     * Horizontal inset in pixels, taken as the difference of two dimension resources; every drawn
     * x is shifted right by it, and width leaves it out on both sides.
     */
    private int margin;

    private String selectedColorStart = "#e6fe7a57";
    private String selectedColorEnd = "#e6fc4e7b";

    private Paint borderPaint;
    private Paint selectedPaint;
    private Shader activeRangeShader;
    private int width;
    private int height;
    private EditTimeline.TimeRange selectedRange;
    private Rect rect;
    private Rect startBorder;
    private Rect endBorder;
    /**
     * Pixel offsets from the latest drawRange call, measured from the inset; drawBorders and
     * drawHandles reuse them, so they only match the selected range when drawRange runs first.
     */
    private long startPosition;
    private long endPosition;
    private Paint bitmapPaint;

    private Bitmap startBorderBitmap;
    private Bitmap endBorderBitmap;
    private int borderWidth;
    /**
     * Visible time window that range times are scaled against; setting it does not invalidate, so
     * it takes effect on the next draw.
     */
    private EditTimeline.TimeRange trimTime;

    public TextChooseBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChooseBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        margin = context.getResources().getDimensionPixelSize(R.dimen.sticker_choose_panel_margin) - context.getResources().getDimensionPixelSize(R.dimen.sticker_choose_barborder_margin);
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0x4D000000);
        bitmapPaint = new Paint();
        borderPaint.setAntiAlias(true);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        rect = new Rect(0, 0, 0, 0);
        startBorder = new Rect(0, 0, 0, 0);
        endBorder = new Rect(0, 0, 0, 0);
        // Both handles come from the same drawable, and borderWidth is the start bitmap's width.
        startBorderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seekbar_border);
        endBorderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seekbar_border);
        borderWidth = startBorderBitmap.getWidth();
        endBorderBitmap.getWidth();
    }

    private void drawItems(Canvas canvas) {
        if (selectedRange != null) {
            // drawRange must come first, because it sets the positions the shading and handles
            // use.
            drawRange(canvas, selectedRange, true);
            drawBorders(canvas);
            drawHandles(canvas, startBorderBitmap, endBorderBitmap);
        } else {
            // A null list draws nothing; otherwise each range is drawn with the unselected paint.
            if (rangeList != null && rangeList.size() >= 0) {
                for (EditTimeline.TimeRange range : rangeList) {
                    drawRange(canvas, range, false);
                }
            }
        }
    }

    private void drawHandles(Canvas canvas, Bitmap start, Bitmap end) {
        // The start handle is shifted left by its own width, so its right edge sits on the range
        // start; the end handle's left edge sits on the range end.
        canvas.drawBitmap(start, startPosition + margin - borderWidth, 0, bitmapPaint);
        canvas.drawBitmap(end, (int) endPosition + margin, 0, bitmapPaint);
    }

    private void drawBorders(Canvas canvas) {
        // Translucent black covers the strip from the inset to the range start and from the range
        // end to the far edge, dimming everything outside the selection.
        startBorder.set(margin, 0, (int) startPosition + margin, height);
        canvas.drawRect(startBorder, borderPaint);
        endBorder.set((int) endPosition + margin, 0, width + margin, height);
        canvas.drawRect(endBorder, borderPaint);
    }

    private void drawRange(Canvas canvas, EditTimeline.TimeRange range, boolean isSelected) {
        // Linear scaling within the window: with trimTime starting at 1000 and lasting 10000, a
        // width of 500 and a range starting at 3000, the result is (3000 - 1000) * 500 / 10000 =
        // 100 px before the margin is added.
        startPosition = (range.getStartTime() - trimTime.getStartTime()) * width / trimTime.getTotalTime();
        endPosition = (range.getEndTime() - trimTime.getStartTime()) * width / trimTime.getTotalTime();
        rect.set((int) startPosition + margin,
                0,
                (int) endPosition + margin,
                height);
        if (isSelected) {
            canvas.drawRect(rect, selectedPaint);
        } else {
            canvas.drawRect(rect, normalPaint);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawItems(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth() - margin * 2;
        height = getMeasuredHeight();
        // Shaders are created only on the first measure; the gradient runs diagonally from
        // (margin, 0) to (margin + width, height).
        if (rangeShader == null) {
            rangeShader = new LinearGradient(margin, 0, margin + width, height, new int[]{Color.parseColor(normalColorStart), Color.parseColor(normalColorEnd)}, null, Shader.TileMode.REPEAT);
            normalPaint.setShader(rangeShader);
        }
        if (activeRangeShader == null) {
            activeRangeShader = new LinearGradient(margin, 0, margin + width, height, new int[]{Color.parseColor(selectedColorStart), Color.parseColor(selectedColorEnd)}, null, Shader.TileMode.REPEAT);
            selectedPaint.setShader(activeRangeShader);
        }
    }

    public void setTrimTime(EditTimeline.TimeRange trimTime) {
        this.trimTime = trimTime;
    }

    public void setRangeList(List<EditTimeline.TimeRange> rangeList) {
        this.rangeList = rangeList;
        invalidate();
    }

    /**
     * Passing null returns the view to drawing all ranges unselected.
     */
    public void setSelectedRange(EditTimeline.TimeRange selectedRange) {
        this.selectedRange = selectedRange;
        invalidate();
    }
}
