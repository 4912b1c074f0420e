/*
 * Shows a text clip on the timeline as a text view drawn over a filled colour rectangle.
 * setDataWrapper attaches a TrackDataWrapper of TextBean and copies the bean's text into the view.
 * The track start and end times are read from that wrapper and are 0 until one is set. Time ranges
 * and trimmable changes pushed in by the track are ignored, and dragging only halves the view's
 * alpha.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.track.TrackDataWrapper;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackParent;
import com.video.master.utils.DensityUtils2;

public class TrackEditTextSlider extends SpecifiedTextView implements TrackClip, DataWrapperProvider<TextBean> {

    @Nullable
    private TrackDataWrapper<TextBean> dataWrapper;
    private Paint paint;

    public TrackEditTextSlider(@NonNull Context context) {
        this(context, null);
    }

    public TrackEditTextSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackEditTextSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    private void initStyle() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This is the background fill colour that onDraw uses; the text is drawn in white on top
        // of it.
        paint.setColor(Color.parseColor("#F98D4F"));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // Padding is horizontal only, 5dp before the text and 10dp after it. The text is centred
        // vertically and limited to two lines.
        setPadding(DensityUtils2.dpToPx(5f), 0, DensityUtils2.dpToPx(10f), 0);
        setGravity(Gravity.CENTER_VERTICAL);

        setMaxLines(2);
    }

    @Override
    public boolean isLayoutDeferred() {
        return false;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTrackTimeRange(long startTime, long endTime) {
        // 无视
    }

    @Override
    public boolean isTrimmable() {
        return true;
    }

    @Override
    public void setTrimmable(boolean trimmable) {
        // 无视
    }

    @Override
    public int getContentEndPadding() {
        return TrackDimens.tinyMargin;
    }

    @Override
    public void setDragging(boolean dragging) {
        // 移动时提供透明度变化
        if (dragging) {
            setAlpha(0.5f);
        } else {
            setAlpha(1f);
        }
    }

    @Nullable
    @Override
    public TrackDataWrapper<TextBean> getDataWrapper() {
        return dataWrapper;
    }

    @Override
    public long getTrackEndTime() {
        return dataWrapper == null ? 0L : dataWrapper.getEndTime();
    }

    @Override
    public long getTrackStartTime() {
        return dataWrapper == null ? 0L : dataWrapper.getStartTime();
    }

    @Override
    public int getUniqueId() {
        // The id is the identity hash of this view, so two sliders bound to the same wrapper still
        // get different ids.
        return hashCode();
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getTrackLayoutParams() {
        // This assumes the view was given TrackParent.LayoutParams, as TrackSliderFactory does.
        // Any other params type throws ClassCastException here.
        return (TrackParent.LayoutParams) getLayoutParams();
    }


    /**
     * 单独刷新文本内容
     */
    public void refreshText() {
        // With no wrapper bound, the current text is left unchanged.
        if (dataWrapper == null) {
            return;
        }

        setText(dataWrapper.data.getText());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景
        canvas.drawRect(0, 0, getWidth() - TrackDimens.tinyMargin, getHeight(), paint);

        // The background is painted before super.onDraw draws the text, so the text lands on top.
        // The rect stops tinyMargin short of the right edge, which is the same width that
        // getContentEndPadding reports.
        super.onDraw(canvas);
    }

    public void setDataWrapper(@NonNull TrackDataWrapper<TextBean> dataWrapper) {
        // This replaces any earlier wrapper and updates the text at once; the track times are read
        // from this wrapper from now on.
        this.dataWrapper = dataWrapper;
        refreshText();
    }
}
