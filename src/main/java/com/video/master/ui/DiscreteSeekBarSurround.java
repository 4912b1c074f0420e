/*
 * Wraps a DiscreteSeekBar in a FrameLayout that draws six duration labels above chosen tick
 * positions and passes its own touches on to the seek bar. initSeekBar adds the seek bar at the
 * bottom with 24dp side margins and room above for one line of text; onDraw reads the seek bar's
 * point positions to place each label; onTouchEvent shifts x into the seek bar's frame and sets y
 * to 0 before forwarding.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.utils.DensityUtils;

public class DiscreteSeekBarSurround extends FrameLayout {
    private Context context;
    private DiscreteSeekBar seekBar;

    /**
     * Paired by position with labels: with value (i + 1) * 0.5, indices 0, 3, 7, 11, 15 and 19
     * give 0.5, 2, 4, 6, 8 and 10, matching the text, so both arrays must stay the same length.
     */
    private final int[] tickIndices = new int[]{0, 3, 7, 11, 15, 19};
    private final String[] labels = new String[]{"0.5s", "2s", "4s", "6s", "8s", "10s"};
    private TextPaint labelPaint;
    private Rect labelBounds = new Rect();
    private float labelBaseline;
    private boolean dragging;

    public DiscreteSeekBarSurround(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and the labels are drawn there.
        this.setWillNotDraw(false);
        this.context = context;
        initSeekBar();
    }

    private void initSeekBar() {
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(context.getResources().getColor(R.color.duration_text));
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        labelPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style_bold)));
        // Ascent is negative, so this is the height from the top of the tallest glyph to the
        // bottom of the font, used as the label row's height.
        labelBaseline = labelPaint.getFontMetrics().bottom - labelPaint.getFontMetrics().ascent;
        //add progress
        seekBar = new DiscreteSeekBar(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.topMargin = DensityUtils.dp2px(context, 14) + Math.round(labelBaseline);//预留空间容纳文本
        params.bottomMargin = DensityUtils.dp2px(context, 14);
        // onDraw adds the same 24dp to each label's x, because the seek bar's points are measured
        // from its own left edge.
        params.setMarginStart(DensityUtils.dp2px(context, 24));
        params.setMarginEnd(DensityUtils.dp2px(context, 24));
        addView(seekBar, params);
    }

    private boolean isInsideSeekBar(float x, float y) {
        // Expects the already shifted x; the last 56dp of width and the label row at the top count
        // as outside.
        boolean xInside = x >= 0 && x <= getWidth() - DensityUtils.dp2px(context, 56);
        boolean yInside = y >= (Math.round(labelBaseline)) && y <= getHeight();
        return xInside && yInside;
    }

    public DiscreteSeekBar getDiscreteSeekBar() {
        return seekBar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw label
        float[] points = seekBar.getPoints();
        for (int i = 0; i < tickIndices.length; i++) {
            float startX = points[tickIndices[i]];
            labelPaint.getTextBounds(labels[i], 0, labels[i].length(), labelBounds);
            // x centres the text on the point; y puts the baseline at labelBaseline less the
            // descent, plus leading.
            canvas.drawText(labels[i], startX - labelBounds.width() / 2f + DensityUtils.dp2px(context, 24), labelBaseline - labelPaint.getFontMetrics().descent + labelPaint.getFontMetrics().leading, labelPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 32dp is the 24dp start margin plus the seek bar's 8dp start padding.
        float x = event.getX() - DensityUtils.dp2px(context, 32);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInsideSeekBar(x, y) && isEnabled()) {
                    dragging = true;
                    // Setting y to 0 lets the event pass the seek bar's own y check, which needs 0
                    // <= y <= its height.
                    event.setLocation(x, 0);
                    return seekBar.onTouchEvent(event);
                }
                dragging = false;
                return super.onTouchEvent(event);
            // UP is forwarded whatever dragging is, and the seek bar ignores it unless its own
            // drag is active; dragging is cleared only on CANCEL or the next DOWN.
            case MotionEvent.ACTION_UP:
                event.setLocation(x, 0);
                return seekBar.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    event.setLocation(x, 0);
                    return seekBar.onTouchEvent(event);
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    event.setLocation(x, 0);
                    return seekBar.onTouchEvent(event);
                }
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
