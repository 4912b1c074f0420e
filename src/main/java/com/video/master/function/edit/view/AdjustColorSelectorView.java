/*
 * Draws a horizontally scrollable strip of colour cells from COLOR_PALETTE, optionally preceded by
 * a transparent swatch, and reports taps through ColorChooseListener. A caller first runs
 * setToDefaultMeasureConfigs, which stores the content width in totalWidth; onSizeChanged then
 * derives leftSpace and maxScroll from it. dispatchTouchEvent turns drags into Scroller moves,
 * short taps into selections and fast releases into flings. computeScroll applies the Scroller
 * position clamped to [0, maxScroll] and keeps scrollOffset in step with the real scroll X. onDraw
 * paints the cells at their content positions, raising the selected cell and outlining it in
 * white.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.video.master.R;
import com.video.master.utils.DensityUtils;

import java.util.Objects;

public class AdjustColorSelectorView extends View {

    /**
     * Fifty opaque ARGB colours; a cell's index is its position in this array, and hit testing and
     * drawing both multiply that index by cellSize.
     */
    public final static int[] COLOR_PALETTE = new int[]{
            0xFFFFFFFF, 0xFFBBBBBB, 0xFF4E4E4E, 0xFF212121, 0xFF000000, 0xFFFFD7CD, 0xFFF9AB9D, 0xFFEC5C60,
            0xFFCB3243, 0xFFCD181F, 0xFFFFF2CA, 0xFFFDE472, 0xFFF3AF59, 0xFFFC7F3D, 0xFFED3F0F, 0xFFFFF1F1,
            0xFFFFE1E4, 0xFFFFA4B9, 0xFFFF679F, 0xFFFB2C78, 0xFFE7D5E7, 0xFFD3A6D8, 0xFFBA66AF, 0xFFA53B8E,
            0xFF65218C, 0xFF99D2F9, 0xFF81ADEA, 0xFF2961A9, 0xFF0E2E89, 0xFF171982, 0xFFA5E7F6, 0xFF7CE3FF,
            0xFF00B0D0, 0xFF058BC0, 0xFF08447E, 0xFFDEEEE9, 0xFFB3D0C5, 0xFF4DAF9D, 0xFF21887C, 0xFF0F664E,
            0xFFD3E5A6, 0xFFAACE87, 0xFFA3AF38, 0xFF6D822B, 0xFF366131, 0xFFE4D9C0, 0xFFD6C392, 0xFFA3815A,
            0xFF72462F, 0xFF3E3129,
    };
    /**
     * -1 means no cell is selected; any other value raises that cell by selectionInset and gets a
     * white outline in drawColorCells.
     */
    private int selectedIndex = -1;
    private Paint fillPaint, borderPaint;
    private int cellSize, topOffset, cellHeight, padding;
    private Scroller scroller;
    //滑动相关属性
    private int scrollOffset, lastTouchX, flingEnd, flingStart, totalWidth, leftSpace, maxScroll;
    private int minFlingVelocity, maxFlingVelocity, touchSlop;
    private VelocityTracker velocityTracker;
    private ColorChooseListener colorListener;
    private Drawable transparentDrawable;
    private int transparentWidth;
    /**
     * settled becomes false when a fling starts and true again once computeScroll reaches
     * flingStart or flingEnd, or when a touch-down stops the Scroller.
     */
    private boolean settled, showTransparent = false;
    private float downX;
    private int topInset, selectionInset;

    public AdjustColorSelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustColorSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 当选择的颜色触碰到边缘区域的时候滑动调色板
     *
     * @param x 当前选择控件触碰的
     */
    private void scrollIfNearEdge(int x) {
        // The edge zone is two cells wide and is measured against the screen width, not the view
        // width; with a 28dp cell, a tap within 56dp of either screen edge scrolls one 28dp cell
        // toward that side.
        final int scrollWidth = cellSize;
        int threshold = cellSize * 2;
        if (x <= threshold) {
            //向左滑
            scroller.startScroll(scroller.getCurrX(), 0, -scrollWidth, 0);
        } else if (x >= DensityUtils.getScreenWidth(getContext()) - threshold) {
            //向右滑
            scroller.startScroll(scroller.getCurrX(), 0, scrollWidth, 0);
        }
    }

    private void initTransparentDrawable() {
        if (transparentDrawable == null) {
            transparentDrawable = Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.ic_color_transparent));
            // The bounds keep the drawable's intrinsic size and push it down by topInset +
            // topOffset, so it lines up with the colour cells.
            transparentDrawable.setBounds(0, topInset + topOffset, transparentDrawable.getIntrinsicWidth(), transparentDrawable.getIntrinsicHeight() + topInset + topOffset);
        }
    }

    private void drawColorCells(Canvas canvas) {
        for (int index = 0, len = COLOR_PALETTE.length; index < len; index++) {
            // Cells start at padding*2 and each is cellSize wide; with padding 2dp and cellSize
            // 28dp, cell 3 spans 88dp to 116dp, and a selected cell moves up by selectionInset
            // (6dp).
            int top = padding * 2 + topOffset;
            int bottom = padding * 2 + topOffset + cellHeight;
            if (index == selectedIndex) {
                top -= selectionInset;
                bottom -= selectionInset;
            }
            fillPaint.setColor(COLOR_PALETTE[index]);
            canvas.drawRect(
                    padding * 2 + cellSize * index,
                    top,
                    padding * 2 + cellSize * (index + 1),
                    bottom,
                    fillPaint);
        }

        if (selectedIndex == -1) {
            return;
        }

        // The outline uses the selected cell's raised rectangle, and its stroke width equals
        // padding (see init).
        borderPaint.setColor(Color.WHITE);
        canvas.drawRect(
                padding * 2 + cellSize * selectedIndex,
                padding * 2 + topOffset - selectionInset,
                padding * 2 + cellSize * (selectedIndex + 1),
                padding * 2 + topOffset + cellHeight - selectionInset,
                borderPaint);
    }

    private void init(Context context) {
        getContext().getResources().getColor(R.color.video_edit_bottom_panel_bg);

        cellSize = DensityUtils.dp2px(context, 28);
        cellHeight = DensityUtils.dp2px(context, 28);
        DensityUtils.dp2px(context, 8);

        padding = DensityUtils.dp2px(context, 2);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(padding);
        scroller = new Scroller(context);
        scroller.fling(0, 0, 100000, 0, 0, 0, 0, 0);

        topOffset = DensityUtils.dp2px(context, 4);
        transparentWidth = DensityUtils.dp2px(context, 40);
        topInset = DensityUtils.dp2px(context, 3);
        selectionInset = DensityUtils.dp2px(context, 6);
        invalidate();

        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // A quarter of the system touch slop, so a release counts as a tap only when the finger
        // barely moved since ACTION_DOWN.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 4;
        settled = true;
    }

    @Override
    public void computeScroll() {
        // Every Scroller position is clamped to [0, maxScroll] before it is applied, and
        // postInvalidate keeps computeScroll running until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() < 0) {
                scrollTo(0, 0);
                scrollOffset = 0;
            } else if (scroller.getCurrX() > maxScroll) {
                scrollTo(maxScroll, 0);
                scrollOffset = maxScroll;
            } else {
                scrollTo(scroller.getCurrX(), 0);
                scrollOffset = scroller.getCurrX();
                if (!settled && (flingEnd == scrollOffset || flingStart == scrollOffset)) {
                    settled = true;
                }
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        boolean clicked = false;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                //初始化滚动参数
                downX = event.getX();
                // A touch-down halts any running fling at once, so the next drag starts from the
                // position shown.
                if (!scroller.isFinished()) {
                    settled = true;
                    scroller.forceFinished(true);
                }

                lastTouchX = x;
                if (velocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                    velocityTracker = VelocityTracker.obtain();
                }
                // Add a user's movement to the tracker.
                velocityTracker.addMovement(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                // A positive distance means the finger moved left, so the content scrolls right;
                // for example, scrollOffset 10 with distance -30 clamps to 0 by scrolling -10.
                int distance = lastTouchX - x;
                if (distance < 0) {
                    if (distance + scrollOffset <= 0) {
                        scroller.startScroll(scrollOffset, y, -scrollOffset, 0);
                        scrollOffset = 0;
                        invalidate();
                    } else {
                        scroller.startScroll(scrollOffset, y, distance, 0);
                        scrollOffset = scrollOffset + distance;
                        invalidate();
                    }
                } else if (distance > 0) {
                    // This test is the same as scrollOffset + distance > maxScroll; past it the
                    // move stops exactly at maxScroll.
                    if (scrollOffset + leftSpace + distance > totalWidth) {
                        scroller.startScroll(scrollOffset, y, maxScroll - scrollOffset, 0);
                        scrollOffset = maxScroll;
                        invalidate();
                    } else {
                        scroller.startScroll(scrollOffset, y, distance, 0);
                        scrollOffset = scrollOffset + distance;
                        invalidate();
                    }

                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                final float currentX = event.getX();
                final float deltaX = Math.abs(currentX - downX);
                // A tap is detected by total travel from downX, not by per-move distance;
                // getScrollX() + currentX converts the touch into a content x coordinate.
                if (deltaX < touchSlop) {
                    clicked = true;
                    float orientation = getScrollX() + currentX;
                    boolean transparent = false;
                    if (showTransparent) {
                        // With the transparent swatch shown, the first transparentWidth pixels
                        // report colour 0 and clear the selection; otherwise the x is shifted left
                        // by that width so cell hit testing starts at zero.
                        if (orientation <= transparentWidth) {
                            colorListener.onColorChosen(0);
                            selectedIndex = -1;
                            transparent = true;
                        } else {
                            orientation -= transparentWidth;
                        }
                    }

                    if (!transparent) {
                        // Integer division picks the cell; with cellSize 84px, content x 200 gives
                        // index 2. Each tap calls colorListener without a null check, so a
                        // listener must be set before the view receives taps.
                        int index = (int) (orientation / cellSize);
                        if (index < 0 || index > COLOR_PALETTE.length - 1) {
                            return false;
                        }
                        selectedIndex = index;
                        colorListener.onColorChosen(COLOR_PALETTE[index]);
                    }

                    invalidate();
                    scrollIfNearEdge((int) currentX);

                    // system recycles the object.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }

                if (!clicked) {
                    // Velocity is in pixels per second, capped at maxFlingVelocity; flingEnd =
                    // scrollOffset - velocity, clamped to [0, totalWidth - leftSpace]; for
                    // example, scrollOffset 300 with velocity -1200 targets 1500.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int xVelocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(xVelocity) > minFlingVelocity) {
                        settled = false;
                        flingEnd = scrollOffset - xVelocity;
                        flingEnd = flingEnd < 0 ? 0 : flingEnd;
                        flingEnd = flingEnd >= totalWidth - leftSpace ? totalWidth - leftSpace : flingEnd;
                        if (!scroller.isFinished()) {
                            scroller.forceFinished(true);
                            scrollTo(scrollOffset, 0);
                        }
                        flingStart = scrollOffset;
                        if (xVelocity < 0) {
                            // The huge fixed velocity is bounded by the min and max X limits, so
                            // the fling always runs between scrollOffset and flingEnd, in the
                            // direction set by the sign of the velocity.
                            scroller.fling(scrollOffset, 0, 100000, 0, scrollOffset, flingEnd, 0, 0);
                        } else {
                            scroller.fling(scrollOffset, 0, -100000, 0, flingEnd, scrollOffset, 0, 0);
                        }

                        // Duration is extended by distance*1000 / max(1000, |v|) ms; a 1200px
                        // fling at 2400px/s adds 500ms.
                        scroller.extendDuration((int) ((float) (Math.abs(flingEnd - flingStart) * 1000) / Math.max(1000, Math.abs(xVelocity))));
                        invalidate();
                    }
                    // system recycles the object.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                break;
        }
        //update latest touch position
        lastTouchX = x;

        // Taps are consumed here and return true; every other event still reaches the normal View
        // dispatch.
        if (!clicked) {
            return super.dispatchTouchEvent(event);
        } else
            return true;
    }

    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    /**
     * totalWidth is the content width that onSizeChanged and the fling clamp rely on.
     */
    public void setMeasuredSize(int width, int height) {
        this.totalWidth = width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The swatch is drawn at x 0, and the cells are translated by transparentWidth, which
        // matches the offset the tap handling subtracts.
        if (showTransparent) {
            initTransparentDrawable();
            transparentDrawable.draw(canvas);
            canvas.save();
            canvas.translate(transparentWidth, 0);
            drawColorCells(canvas);
            canvas.restore();
        } else {
            drawColorCells(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        leftSpace = w;
        // maxScroll is computed only here, from whatever totalWidth is at this moment, so
        // setToDefaultMeasureConfigs has to run before the size is assigned.
        maxScroll = totalWidth - leftSpace;
    }

    /**
     * Picks the first palette entry equal to color, with no listener call; an unmatched color
     * leaves the previous selection in place.
     */
    public void setChooseColor(int color) {
        for (int index = 0, len = COLOR_PALETTE.length; index < len; index++) {
            if (COLOR_PALETTE[index] == color) {
                selectedIndex = index;
                break;
            }
        }
        invalidate();
    }

    /**
     * 直接选中颜色index
     * @param num index
     */
    public void setChooseNum(int num) {
        this.selectedIndex = num;
        invalidate();

    }
    public void setColorChooseListener(ColorChooseListener listener) {
        this.colorListener = listener;
    }

    public void setToDefaultMeasureConfigs(boolean showTransparent) {
        this.showTransparent = showTransparent;
        if (showTransparent) {
            //调节background的宽度
            setMeasuredSize(DensityUtils.dp2px(getContext(), COLOR_PALETTE.length * 28 + 8) + transparentWidth, DensityUtils.dp2px(getContext(), 36));
        } else {
            setMeasuredSize(DensityUtils.dp2px(getContext(), COLOR_PALETTE.length * 28 + 8), DensityUtils.dp2px(getContext(), 36));
        }
    }

    public interface ColorChooseListener {
        /**
         * Receives the chosen ARGB colour, or 0 when the transparent swatch is tapped.
         */
        void onColorChosen(int color);
    }
}
