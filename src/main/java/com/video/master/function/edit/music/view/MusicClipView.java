/*
 * A horizontal trimming ruler for a music track. It draws a translucent track between two fixed
 * screen margins, a coloured selection between two draggable handle bitmaps, a row of white tick
 * marks and a vertical playback cursor. Handle and cursor positions are stored as pixel x values
 * and mapped linearly to and from milliseconds of the track's total length. A touch-down picks
 * which item to drag, moves then shift it, and the release clamps it, then commits or reverts the
 * selection, with each step reported through ClipListener. setMusicInfo and setOnClipListener must
 * be called before any touch or setCursorPosition, because those paths read musicInfo and call the
 * listener directly.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.function.edit.trim.DensityScaler;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.TimeUtils2;

public class MusicClipView extends View {
    private Context context;

    private Paint tickPaint; //刻度画笔
    private Paint cursorPaint; // 游标画笔
    private Paint labelPaint;
    private Paint borderPaint;
    private TextPaint timeTextPaint;
    private Paint bitmapPaint;

    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;

    private int screenWidth;

    /**
     * Tick lengths in pixels; each tick is centred vertically within trackHeight.
     */
    private int shortTickHeight; // 小刻度高度
    private int mediumTickHeight; // 中刻度高度
    private int longTickHeight; // 大刻度高度
    private int extraTickHeight; // 超大刻度高度
    private int trackHeight;
    private int topOffset; // 顶部的偏移量

    /**
     * Gap between neighbouring ticks; together with lineWidth it sets the loop step in
     * drawTimeline.
     */
    private int tickSpacing; // 每个分度间隔2dp

    private int lineWidth; // 刻度线宽
    private int selectionColor;
    private int textColor;
    /**
     * Pixel margin at each end; the usable width for time mapping is screenWidth minus both
     * margins.
     */
    private static final int startMargin = DrawUtils.dip2px(40);
    private static final int endMargin = startMargin;

    /**
     * x of the selection's inner edges; the left bitmap is drawn just left of startPosition and
     * the right one just right of endPosition, so the handles sit outside the selected span.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    private boolean dragging = false; // 是否拖动滑块
    /**
     * Which item the current gesture moves; chosen once on ACTION_DOWN and kept until release.
     */
    private static int DRAG_START = 0;
    private static int DRAG_END = 1;
    private static int DRAG_CURSOR = 2;
    private int dragMode = DRAG_START;
    /**
     * Distance between the touch x and the grabbed item at touch-down, so the item does not jump
     * to the finger. For example, start at 100 and a touch at 90 give offset 10, and a move to 120
     * puts start at 130.
     */
    private int dragOffset;
    /**
     * Extra pixels of slack around each handle and the cursor when hit testing a touch-down.
     */
    public static final int dragTolerance = DrawUtils.dip2px(10);

    private MusicEditInfo musicInfo;

    private int handleWidth;
    private int cursorPosition = startMargin;
    /**
     * Cleared when a handle drag starts and set again only by setCursorPosition.
     */
    private boolean cursorVisible = true;


    private ClipListener clipListener;

    public MusicClipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicClipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeline(canvas);
    }

    @Override
    public void computeScroll() {
        // 空实现，不处理滚动
    }

    /**
     * Hit tests in a fixed order: left handle, then right handle, then cursor, so where their
     * zones overlap the earlier one wins. The left zone runs from startPosition minus handleWidth
     * minus tolerance up to startPosition plus tolerance, matching where its bitmap is drawn.
     * Returning true for every event keeps move and up events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < startPosition + dragTolerance && event.getX() > startPosition - handleWidth - dragTolerance) { // 按下时 判断是否拖到左边的handle
                    dragMode = DRAG_START;
                    dragOffset = (int) (startPosition - event.getX());
                    dragging = true;
                } else if (event.getX() > endPosition - dragTolerance && event.getX() < endPosition + handleWidth + dragTolerance) { // 按下时，判断是否拖到右边的handle
                    dragMode = DRAG_END;
                    dragOffset = (int) (event.getX() - endPosition);
                    dragging = true;
                } else if (event.getX() > cursorPosition - dragTolerance && event.getX() < cursorPosition + dragTolerance) { // 按下时，判断是否拖到游标
                    dragMode = DRAG_CURSOR;
                    dragOffset = (int) (event.getX() - cursorPosition);
                    dragging = true;
                } else {
                    dragging = false;
                }

                // Reports the grabbed handle's current pixel and millisecond values at once,
                // before any movement.
                if (dragging) {
                    if (dragMode == DRAG_START) {
                        clipListener.onHandleMoved(startPosition, positionToDuration(startPosition, musicInfo.getMusicDurationMs()), true);
                    } else if (dragMode == DRAG_END) {
                        clipListener.onHandleMoved(endPosition, positionToDuration(endPosition, musicInfo.getMusicDurationMs()), false);
                    } else if (dragMode == DRAG_CURSOR) {
                        clipListener.onCursorDragStarted();
                    }
                    // Only a handle drag hides the cursor and reports the selected length.
                    if (dragMode != DRAG_CURSOR) {
                        clipListener.onDragStarted();
                        clipListener.onDurationChanged(TimeUtils2.formatMinutesSecondsTenths(getMusicDuration()));
                        cursorVisible = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Each guard tests the stored position before this move, so a single move can
                    // carry it past a margin or the other handle. Once it is out of range, later
                    // moves leave it alone until release clamps or reverts it.
                    if (dragMode == DRAG_START && startPosition >= startMargin && startPosition <= endPosition) {
                        startPosition = ((int) event.getX()) + dragOffset;
                        invalidate();
                    } else if (dragMode == DRAG_END && endPosition <= screenWidth - endMargin && endPosition >= startPosition) {
                        endPosition = ((int) event.getX()) - dragOffset;
                        invalidate();
                    } else if (dragMode == DRAG_CURSOR && cursorPosition <= endPosition && cursorPosition >= startPosition) {
                        cursorPosition = ((int) event.getX()) - dragOffset;
                        invalidate();
                    }

                    // Handle values are reported on every move event, including those that did not
                    // change the position.
                    if (dragMode == DRAG_START) {
                        clipListener.onHandleMoved(startPosition, positionToDuration(startPosition, musicInfo.getMusicDurationMs()), true);
                    } else if (dragMode == DRAG_END) {
                        clipListener.onHandleMoved(endPosition, positionToDuration(endPosition, musicInfo.getMusicDurationMs()), false);
                    }
                    if (dragMode != DRAG_CURSOR) {
                        if (clipListener != null) {
                            clipListener.onDurationChanged(TimeUtils2.formatMinutesSecondsTenths(getMusicDuration()));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    break;
                }
                dragging = false;
                if (dragMode != DRAG_CURSOR) {
                    // Clamps the handles back inside the margins. If they have crossed, resetView
                    // restores the last committed clip times from musicInfo; otherwise the new
                    // pixels are written back as milliseconds.
                    if (startPosition < startMargin) {
                        startPosition = startMargin;
                    }
                    if (endPosition > screenWidth - endMargin) {
                        endPosition = screenWidth - endMargin;
                    }
                    if (startPosition > endPosition) {
                        resetView();
                    } else {
                        updateMusicInfo();
                    }
                    clipListener.onRangeReleased(dragMode == DRAG_START);
                    if (clipListener != null) {
                        clipListener.onDurationChanged(TimeUtils2.formatMinutesSecondsTenths(getMusicDuration()));
                    }
                    invalidate();
                } else { // 如果拖游标，定义游标范围
                    // Keeps the cursor inside the selection before seeking to its millisecond
                    // value.
                    if (cursorPosition < startPosition) {
                        cursorPosition = startPosition;
                    }
                    if (cursorPosition > endPosition) {
                        cursorPosition = endPosition;
                    }
                    clipListener.onCursorSeeked(positionToDuration(cursorPosition, musicInfo.getMusicDurationMs()));
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void init(Context context) {
        this.context = context;
        // The screen width, not the measured view width, is used for all mapping and drawing.
        screenWidth = DensityUtils.getScreenWidth(context);

        shortTickHeight = DensityUtils.dpToPx(context, 4); // 刻度高度
        mediumTickHeight = DensityUtils.dpToPx(context, 8);
        longTickHeight = DensityUtils.dpToPx(context, 15);
        extraTickHeight = DensityUtils.dpToPx(context, 24);
        trackHeight = DensityUtils.dpToPx(context, 40);
        topOffset = DensityUtils.dpToPx(context, 20);

        lineWidth = DensityUtils.dpToPx(context, 2); // 线宽
        tickSpacing = DensityUtils.dpToPx(context, 2); // 刻度间隔

        screenWidth = DensityUtils.getScreenWidth(context) ;
        selectionColor = 0xff248bff;
        textColor = 0xff982b2b;

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0xffffffff);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(lineWidth);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(0xffffffff);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeWidth(DensityUtils.dpToPx(context, 3));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xffffffff);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setStrokeWidth(2);
        labelPaint.setTextSize(DensityScaler.dpToPx(getContext(), 12));

        timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(textColor);
        timeTextPaint.setStyle(Paint.Style.FILL);
        timeTextPaint.setStrokeWidth(lineWidth);
        timeTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_crop_ctrl_l);
        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_crop_ctrl_r);
        // Both handles are assumed to share this width; it sets the hit zones and the selection
        // padding.
        handleWidth = leftHandleBitmap.getWidth();
    }

    /**
     * Multiplying in long avoids int overflow for long tracks. With a usable width of 840 and a
     * start margin of 120, 30000 of 60000 ms maps to 420 + 120 = 540. A totalDuration of zero
     * makes the long division throw ArithmeticException.
     */
    private int durationToPosition(int duration, int totalDuration) {
        return (int) ((long) duration * (screenWidth - startMargin - endMargin) / totalDuration + startMargin);
    }

    /**
     * Inverse of durationToPosition, using a float ratio: 540 gives (540 − 120) / 840 = 0.5, so
     * 30000 of 60000 ms. Pixels outside the margins give negative values or values past the total.
     */
    private int positionToDuration(int position, int totalDuration) {
        float ratio = (position -  startMargin) / (float) (screenWidth - startMargin - endMargin);
        return (int) (ratio * totalDuration);
    }

    /**
     * Commits the handle pixels to musicInfo as clip start and end milliseconds.
     */
    private void updateMusicInfo() {
        musicInfo.setClipStartTimeMs(positionToDuration(startPosition, musicInfo.getMusicDurationMs()));
        musicInfo.setClipEndTimeMs(positionToDuration(endPosition, musicInfo.getMusicDurationMs()));
    }

    /**
     * Selected length in milliseconds, found by converting each handle separately and subtracting.
     */
    private int getMusicDuration() {
        return positionToDuration(endPosition, musicInfo.getMusicDurationMs()) - positionToDuration(startPosition, musicInfo.getMusicDurationMs());
    }

    /**
     * Repositions only the handles from musicInfo's stored clip times; the cursor is left where it
     * is.
     */
    public void resetView() {
        startPosition = durationToPosition(musicInfo.getClipStartTimeMs(), musicInfo.getMusicDurationMs());
        endPosition = durationToPosition(musicInfo.getClipEndTimeMs(), musicInfo.getMusicDurationMs());
        invalidate();
    }

    /**
     * Paints in order: background track, selection, ticks, cursor, then handles, so each later
     * layer covers the earlier ones.
     */
    private void drawTimeline(Canvas canvas) {
        // borderPaint is reconfigured on every draw, replacing the stroke and style set in init.
        borderPaint.setStrokeWidth(2F);

        borderPaint.setColor(0x1affffff);
        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startMargin, topOffset, screenWidth - endMargin, topOffset + trackHeight, borderPaint);

        // 绘制选中的区域
        borderPaint.setColor(selectionColor);
        // The selection rectangle extends half a handle width beyond each edge, reaching under the
        // handle bitmaps.
        canvas.drawRect(startPosition - handleWidth / 2F, topOffset, endPosition + handleWidth / 2F, topOffset + trackHeight, borderPaint);

        // 刻度按8个一组循环绘制，每组第4个为超大刻度
        for (int i = startMargin + 5; i <= screenWidth  - endMargin - 5; i = i + lineWidth + tickSpacing) {
            int tickIndex = (i /  (lineWidth + tickSpacing)) % 8;
            // Ticks strictly inside the selection are opaque white; all others are a faint
            // translucent white.
            if (i > startPosition && i < endPosition) {
                tickPaint.setColor(0xffffffff);
            } else {
                tickPaint.setColor(0x0DFFFFFF);
            }

            // Heights rise symmetrically toward index 4: short at 1 and 7, medium at 0, 2 and 6,
            // long at 3 and 5, and extra long at 4.
            switch (tickIndex) {
                case 0:
                case 2:
                case 6:
                    canvas.drawLine(i, topOffset + (trackHeight - mediumTickHeight) / 2, i, topOffset +
                            (trackHeight + mediumTickHeight) / 2, tickPaint);
                    break;
                case 3:
                case 5:
                    canvas.drawLine(i, topOffset + (trackHeight - longTickHeight) / 2, i, topOffset +
                            (trackHeight + longTickHeight) / 2, tickPaint);
                    break;
                case 4:
                    canvas.drawLine(i, topOffset + (trackHeight - extraTickHeight) / 2, i,
                            topOffset + (trackHeight + extraTickHeight) / 2, tickPaint);
                    break;
                case 1:
                case 7:
                    canvas.drawLine(i, topOffset + (trackHeight - shortTickHeight) / 2, i, topOffset +
                            (trackHeight + shortTickHeight) / 2, tickPaint);
                    break;
                default:
                    break;
            }
        }

        // 画游标
        if (cursorVisible) {
            canvas.drawLine( cursorPosition, topOffset, cursorPosition, topOffset + trackHeight, cursorPaint);
        }

        // 画左侧和右侧的slider
        canvas.drawBitmap(leftHandleBitmap, startPosition - handleWidth, topOffset, bitmapPaint);
        // The right bitmap begins at endPosition, while the left one ends at startPosition.
        canvas.drawBitmap(rightHandleBitmap, endPosition, topOffset, bitmapPaint);
    }

    /**
     * Takes milliseconds, converts them to pixels and shows the cursor again.
     */
    public void setCursorPosition(int time) {
        cursorPosition = durationToPosition(time, musicInfo.getMusicDurationMs());
        cursorVisible = true;
        invalidate();
    }

    /**
     * Keeps a clone, so handle edits reach the caller only through getMusicInfo. If cloning fails,
     * the earlier musicInfo and handle positions stay as they were.
     */
    public void setMusicInfo(MusicEditInfo musicInfo) {
        try {
            this.musicInfo = (MusicEditInfo) musicInfo.clone();
            resetView();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks sent during touch handling. Positions are pixels, durations are milliseconds from
     * the track start, and durationText is the selected length formatted as minutes, seconds and
     * tenths.
     */
    public interface ClipListener {

        void onHandleMoved(int position, int duration, boolean isLeftHandle);

        void onDurationChanged(String durationText);

        void onCursorSeeked(int duration);

        void onCursorDragStarted();

        void onDragStarted();

        /**
         * isLeftHandle is true when the gesture that just ended moved the left handle.
         */
        void onRangeReleased(boolean isLeftHandle);

    }

    public void setOnClipListener(ClipListener listener) {
        this.clipListener = listener;
    }

    /**
     * Commits the current handle pixels first, so the returned object holds the on-screen
     * selection; repeated calls return the same internal instance.
     */
    public MusicEditInfo getMusicInfo() {
        updateMusicInfo();
        return musicInfo;
    }
}
