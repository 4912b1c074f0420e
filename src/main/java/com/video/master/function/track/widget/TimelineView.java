/*
 * Draws a time ruler, with a text label at each tick and a dot midway between ticks, starting from
 * half the display width. Tick spacing in pixels is the TimelineScale's scale times the current
 * TimeUnit. The unit is chosen again whenever the scale is set, so zooming changes label density.
 * Text bounds are cached to avoid measuring each label on every frame.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.track.base.TimeFormatter;
import com.video.master.function.track.base.TimelineScale;
import com.video.master.function.track.base.TrackDimens;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Timeline render heavily, use {@link #textBoundsCache} cache for better draw performance.
 * </pre>
 */
public class TimelineView extends View {

    private enum TimeUnit {
        HALF_SECONDS(500),
        ONE_SECONDS(1000),
        TWO_SECONDS(2000),
        THREE_SECONDS(3000),
        FIVE_SECONDS(5000),
        TEN_SECONDS(10000);

        int millis;

        TimeUnit(int millis) {
            this.millis = millis;
        }
    }

    private Map<Integer, Rect> textBoundsCache;
    private Paint linePaint;
    private TextPaint textPaint;
    // 刻度尺基于数学原点的绘制位置
    private int originX;
    private TimelineScale contract;
    // 时间单位
    private TimeUnit timeUnit = TimeUnit.ONE_SECONDS;

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private String formatLabel(int i) {
        // In half-second mode, odd ticks get the fixed "15f" label. Other ticks get the timecode
        // of i * millis / 1000 whole seconds, e.g. tick 4 at 500 ms gives 2.
        if (timeUnit == TimeUnit.HALF_SECONDS && i % 2 != 0) {
            return "15f";
        }
        return TimeFormatter.formatTimecode(i * timeUnit.millis / 1000);
    }

    private void initPaints() {
        new Rect();
        textBoundsCache = new HashMap<>();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(6f);
        linePaint.setAlpha(127);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(127);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.font_current_style));
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));

        // Overriding setScale ties the tick unit to every scale change made through
        // getTimelineContract.
        contract = new TimelineScale(TrackDimens.defaultScaleDp) {
            @Override
            public void setScale(float scale) {
                super.setScale(scale);
                updateTimeUnit(scale);
            }
        };

        // Uses the display width rather than the view width, so tick 0 sits at the horizontal
        // centre of the screen.
        originX = getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Keyed by label length, so labels of equal length share the bounds measured for the first
     * one.
     */
    private Rect getTextBoundsCached(String label) {
        // 使用文本长度作为缓存key
        int key = label.length();
        Rect rect = textBoundsCache.get(key);
        if (rect == null) {
            rect = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), rect);
            textBoundsCache.put(key, rect);
        }
        return rect;
    }

    private void updateTimeUnit(float scale) {
        // Thresholds are tested in this order, and the first one that scale meets or exceeds picks
        // the unit; a scale below all of them keeps the previous unit.
        if (scale >= TrackDimens.maxWidth) {
            timeUnit = TimeUnit.HALF_SECONDS;
        } else if (scale >= TrackDimens.itemHeight) {
            timeUnit = TimeUnit.ONE_SECONDS;
        } else if (scale >= TrackDimens.iconSize) {
            timeUnit = TimeUnit.TWO_SECONDS;
        } else if (scale >= TrackDimens.labelHeight) {
            timeUnit = TimeUnit.THREE_SECONDS;
        } else if (scale >= TrackDimens.iconPadding) {
            timeUnit = TimeUnit.FIVE_SECONDS;
        } else if (scale >= TrackDimens.smallPadding) {
            timeUnit = TimeUnit.TEN_SECONDS;
        }
    }

    public TimelineScale getTimelineContract() {
        return contract;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // All x positions below are relative to originX.
        canvas.translate(originX, 0);

        final int width = getWidth();
        final int height = getHeight();

        final int textCenter = height;
        final int lineCenter = getHeight() / 2;
        // 按时间单位间隔， 计算需要绘制的宽度 单位px
        final float dx = contract.getScale() * timeUnit.millis / 1000.0f;
        // 按绘制的宽度规划出绘制的时间间隔LABEL
        final int count = (int) Math.ceil(width / dx);
        int left, center;
        String label;
        Rect textBounds;

        for (int i = 0; i < count; i++) {
            left = (int) (i * dx);
            // The dot sits halfway between this tick and the next, e.g. dx 100 puts tick 3 at 300
            // and its dot at 350.
            center = (left + (int) ((i + 1) * dx)) / 2;
            label = formatLabel(i);
            textBounds = getTextBoundsCached(label);
            // Labels are centred on their tick. The baseline is (text height + view height) / 2,
            // e.g. 10 px text in a 40 px view gives y 25.
            canvas.drawText(label, left - textBounds.width() / 2, (textBounds.height() + textCenter) / 2, textPaint);
            canvas.drawPoint(center, lineCenter, linePaint);
        }

        canvas.restore();
    }
}
