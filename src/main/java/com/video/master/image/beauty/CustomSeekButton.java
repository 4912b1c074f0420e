/*
 * Draws a horizontal row of selectable steps, each a circular dot whose diameter grows from left
 * to right, with a text label below and track segments joining neighbouring dots. The first layout
 * pass runs layoutItems, which fills parallel lists of slot rects, dot rects and label layouts;
 * onDraw reads those lists together with curPos, the x position the active colour reaches.
 * Releasing a tap inside a slot calls selectIndex, which lets the optional OnSelectListener accept
 * or veto the index and then animates curPos to that slot's centre. Until layout has run, a
 * selection only updates selectedIndex.
 */
package com.video.master.image.beauty;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

import com.video.master.application.WowApplication;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ViewUtils3;

import java.util.ArrayList;

/**
 * 美颜功能的拨动条
 */
public class CustomSeekButton extends View {
    /**
     * Size of each item's square slot and diameter of the largest (last) dot; dot diameters step
     * evenly from minSize for the first item up to this value for the last.
     */
    private int dotSize = DensityUtils.dpToPx(WowApplication.getApplication(), 32f);
    private int thumbStroke;
    private int trackWidth;
    private int paddingStart;
    private int paddingTop;
    private int minSize;

    /**
     * labels, itemRects, dotRects, normalLayouts and selectedLayouts are read by the same index,
     * one entry per item.
     */
    private ArrayList<String> labels;
    private ArrayList<RectF> itemRects;
    private ArrayList<RectF> dotRects;
    private ArrayList<StaticLayout> normalLayouts;
    private ArrayList<StaticLayout> selectedLayouts;
    private RectF viewBounds;
    private int selectedIndex = 0;
    /**
     * Set once layoutItems has run; drawing, touch handling and moving curPos all wait for it.
     */
    private boolean hasLayout;
    /**
     * textY is the top of the label row; touchBottom, the bottom of that row, is the lowest y that
     * still counts as a tap on an item.
     */
    private float textY;
    private float touchBottom;

    private RectF activeRect;
    private RectF inactiveRect;
    private float itemWidth;
    /**
     * X coordinate in view space: every dot whose centre is at or left of it is drawn active, and
     * the track between dots is split at this point.
     */
    private float curPos;

    private TextPaint textPaint;
    private TextPaint selectedTextPaint;
    private Paint inactiveTrackPaint;
    private Paint activePaint;
    private Paint inactiveDotPaint;

    private ObjectAnimator posAnimator;
    private OnSelectListener listener;

    public CustomSeekButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObjects();
    }

    /**
     * Keeps a single 300 ms animator; a repeat call cancels it and restarts from the current
     * curPos, so a tap during an animation continues from where the thumb is instead of jumping.
     */
    private void animateToIndex(final int toIndex) {
        final float toPos = itemRects.get(toIndex).centerX();
        if (posAnimator == null) {
            // The Property wrapper lets ObjectAnimator drive the private getCurPos and setCurPos,
            // and setCurPos invalidates so every frame redraws.
            posAnimator = ObjectAnimator.ofFloat(this, new Property<CustomSeekButton, Float>(Float.class, "curPos") {
                @Override
                public Float get(final CustomSeekButton object) {
                    return object.getCurPos();
                }

                @Override
                public void set(final CustomSeekButton object, final Float value) {
                    object.setCurPos(value);
                }
            }, getCurPos(), toPos).setDuration(300);
        } else {
            posAnimator.cancel();
            posAnimator.setFloatValues(getCurPos(), toPos);
        }
        posAnimator.start();
    }

    private void initObjects() {
        labels = new ArrayList<>();
        itemRects = new ArrayList<>();
        dotRects = new ArrayList<>();
        normalLayouts = new ArrayList<>();
        selectedLayouts = new ArrayList<>();
        viewBounds = new RectF();
        activeRect = new RectF();
        inactiveRect = new RectF();

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        selectedTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        inactiveTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        inactiveDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Builds two single-line layouts per label, one per paint; layout width is the text's desired
     * width plus one pixel so rounding cannot force a wrap, and text wider than itemWidth is
     * ellipsized at the end.
     */
    private void buildLayouts(final int count) {
        for (int i = 0; i < count; i++) {
            final String text = labels.get(i);
            final float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
            normalLayouts.add(new StaticLayout(text, 0, text.length(), textPaint, (int) (textWidth + 1), Layout.Alignment.ALIGN_NORMAL, 1, 0, false,
                    TextUtils.TruncateAt.END, (int) (itemWidth + 1)));
            final float selectedWidth = StaticLayout.getDesiredWidth(text, selectedTextPaint);
            selectedLayouts.add(new StaticLayout(text, 0, text.length(), selectedTextPaint, (int) (selectedWidth + 1), Layout.Alignment.ALIGN_NORMAL, 1, 0, false,
                    TextUtils.TruncateAt.END, (int) (itemWidth + 1)));
        }
    }

    private void layoutItems(final RectF bounds) {
        // Shifts the bounds to start at 0,0 so geometry and the equality check are in local
        // coordinates; the passed RectF itself is modified.
        bounds.offset(-bounds.left, -bounds.top);
        if (viewBounds.equals(bounds)) {
            return;
        }
        hasLayout = true;
        viewBounds.set(bounds);
        final int size = labels.size();
        // With fewer than two labels the spacing below would divide by size - 1 = 0, so no items
        // are built and onDraw loops over empty lists.
        if (size < 2) {
            return;
        }
        final float viewHeight = bounds.height();
        final float viewWidth = bounds.width();
        // Diameter step per item, e.g. dotSize 96, minSize 24 and four labels give 24, so
        // diameters are 24, 48, 72, 96.
        final float sizeDiff = 1.0F * (dotSize - minSize) / (size - 1);
        float xOffset = paddingStart;
        // Gap between slot left edges, so the first slot starts at paddingStart and the last ends
        // paddingStart from the right; e.g. width 1080, paddingStart 40, dotSize 96, four labels:
        // (1080 - 80 - 96) / 3 = 301.33.
        final float distance = 1.0F * (viewWidth - paddingStart * 2 - dotSize) / (size - 1);
        // Label width is the smallest of an equal share, twice the first dot centre's x and the
        // slot spacing; with the numbers above: min(270, (40 + 48) * 2 = 176, 301.33) = 176.
        itemWidth = viewBounds.width() / size;
        itemWidth = Math.min(itemWidth, (paddingStart + dotSize / 2) * 2);
        itemWidth = Math.min(itemWidth, distance);
        buildLayouts(size);
        // Total height of dot row, gap and one label line; v centres that block vertically in the
        // view.
        final float h = dotSize + paddingTop + normalLayouts.get(0).getHeight();
        final float v = (viewHeight - h) / 2;
        final float bottom = v + dotSize;
        textY = bottom + paddingTop;
        touchBottom = textY + normalLayouts.get(0).getHeight();
        itemRects.clear();
        dotRects.clear();
        for (int i = 0; i < size; i++, xOffset += distance) {
            final RectF rect = new RectF();
            final RectF dotRect = new RectF();
            // Half of this item's diameter, used to centre its dot inside its slot.
            final float centerDiff = (minSize + i * sizeDiff) / 2;
            rect.set(xOffset, v, xOffset + dotSize, bottom);
            dotRect.set(rect.centerX() - centerDiff, rect.centerY() - centerDiff, rect.centerX() + centerDiff, rect.centerY() + centerDiff);
            itemRects.add(rect);
            dotRects.add(dotRect);
        }
        // Places the thumb on the current selection with no animation.
        curPos = itemRects.get(selectedIndex).centerX();
    }

    /**
     * A listener returning false keeps the old selectedIndex, yet the thumb still moves to
     * selectedIndex, so a vetoed tap leaves it on the previous item.
     */
    private void selectIndex(int index, final boolean animated, final boolean fromUser) {
        if (listener != null) {
            if (listener.onSelect(fromUser, index)) {
                selectedIndex = index;
            }
        } else {
            selectedIndex = index;
        }
        if (hasLayout) {
            if (animated) {
                animateToIndex(selectedIndex);
            } else {
                // 这里需要先cancel, 否则setCurPos会被先前的动画覆盖了
                if (posAnimator != null) {
                    posAnimator.cancel();
                }
                setCurPos(itemRects.get(selectedIndex).centerX());
            }
        }
    }

    private float getCurPos() {
        return curPos;
    }

    private void setCurPos(float curPos) {
        this.curPos = curPos;
        invalidate();
    }

    public int getCurSelectIndex() {
        return selectedIndex;
    }

    /**
     * Per item, a dot at or left of curPos gets an active segment from the previous dot and a
     * filled active dot; otherwise the segment is drawn inactive, active or split at curPos, and
     * the dot uses the inactive paint.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!hasLayout) {
            return;
        }
        final int count = itemRects.size();
        for (int i = 0; i < count; i++) {
            final RectF item =  itemRects.get(i);
            final RectF dot = dotRects.get(i);
            StaticLayout currentLayout = normalLayouts.get(i);
            if (dot.centerX() <= curPos) {
                // 左边
                if (i != 0) {
                    // 第0个元素没有左边
                    activeRect.set(dotRects.get(i - 1).right, dot.centerY() - trackWidth / 2, dotRects.get(i).left, dot.centerY() + trackWidth / 2);
                    canvas.drawRect(activeRect, activePaint);
                }
                // 圆点
                canvas.drawCircle(dot.centerX(), dot.centerY(), dot.width() / 2, activePaint);
                // Exact equality holds only when the thumb rests on this dot, so the selected
                // label style shows only after an animation ends.
                if (dot.centerX() == curPos) {
                    currentLayout = selectedLayouts.get(i);
                }
            } else {
                // 右边
                if (i != 0) {
                    // 第0个元素没有左边
                    float leftX = dotRects.get(i - 1).right;
                    // curPos is left of this whole gap, so the gap is entirely inactive.
                    if (leftX > curPos) {
                        inactiveRect.set(leftX, dot.centerY() - thumbStroke / 2, dot.left, dot.centerY() + thumbStroke / 2);
                        canvas.drawRect(inactiveRect, inactiveTrackPaint);
                    } else if (dot.left <= curPos) {
                        activeRect.set(leftX, dot.centerY() - trackWidth / 2, dot.left, dot.centerY() + trackWidth / 2);
                        canvas.drawRect(activeRect, activePaint);
                    } else {
                        activeRect.set(leftX, dot.centerY() - trackWidth / 2, curPos, dot.centerY() + trackWidth / 2);
                        canvas.drawRect(activeRect, activePaint);
                        inactiveRect.set(curPos, dot.centerY() - thumbStroke / 2, dot.left, dot.centerY() + thumbStroke / 2);
                        canvas.drawRect(inactiveRect, inactiveTrackPaint);
                    }
                }
                // 圆点
                canvas.drawCircle(dot.centerX(), dot.centerY(), dot.width() / 2 - thumbStroke / 2, inactiveDotPaint);
            }
            // 绘制文字
            float textX = item.centerX() - currentLayout.getLineWidth(0) / 2;
            // Saving and restoring the canvas keeps the translate from shifting later items.
            int sc = canvas.save();
            canvas.translate(textX, textY);
            currentLayout.draw(canvas);
            canvas.restoreToCount(sc);
        }
        if (posAnimator != null && posAnimator.isRunning()) {
            // 动画过程中绘制一个原点，用于体现动画效果
            float diameter = minSize + (curPos - itemRects.get(0).centerX()) / (viewBounds.width() - paddingStart * 2 - dotSize) * (dotSize - minSize);
            canvas.drawCircle(curPos, itemRects.get(0).centerY(), diameter / 2, activePaint);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is built only while hasLayout is false, that is, on the first layout pass.
        if (!hasLayout) {
            layoutItems(ViewUtils3.getViewRect(this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED height larger than dotSize is replaced by exactly dotSize, and a width
        // that is not EXACTLY becomes AT_MOST of the given size before the default measuring.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED && height > dotSize) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!hasLayout) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Claiming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                final float curX = event.getX();
                final float curY = event.getY();
                for (int i = 0; i < itemRects.size(); i++) {
                    final RectF item = itemRects.get(i);
                    // Hit area spans the slot horizontally and runs from the slot top down to the
                    // bottom of the label row; the first matching item wins.
                    if (curX <= item.right && curX >= item.left && curY <= touchBottom && curY >= item.top) {
                        selectIndex(i, true, true);
                        break;
                    }
                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    public void setSelectedListener(final OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returning true accepts the index; the touch handler, the only caller of selectIndex here,
     * passes true for bySelf.
     */
    public interface OnSelectListener {
        boolean onSelect(boolean bySelf, int index);
    }
}
