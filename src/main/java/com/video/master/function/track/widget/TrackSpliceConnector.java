/*
 * Draws a splice marker: a blue rounded rectangle filling the view, with a short white vertical
 * line at its centre. Sizes are converted from dp once in the constructor. A single Paint is
 * switched between fill and stroke on every draw.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;
import com.video.master.utils.DensityUtils2;

public class TrackSpliceConnector extends View implements TrackItemView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cornerRadius;
    private int lineLength;

    public TrackSpliceConnector(Context context) {
        this(context, null);
    }

    public TrackSpliceConnector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackSpliceConnector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
    }

    private void initDimens() {
        cornerRadius = DensityUtils2.dpToPx(2);
        // The line length and stroke width are both fixed in dp here, so the marker does not scale
        // with the view's size.
        lineLength = DensityUtils2.dpToPx(8);
        paint.setStrokeWidth(DensityUtils2.dpToPx(2));
    }

    @Override
    public boolean isLayoutDeferred() {
        return true;
    }

    @Override
    public int getUniqueId() {
        return hashCode();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getTrackLayoutParams() {
        return (TrackParent.LayoutParams) getLayoutParams();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 背景
        paint.setColor(0xFF238BFF);
        // Colour and style are reset before each shape because the same Paint is reused for the
        // stroke below.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);

        // 一根竖线
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // This is the top of the line, placed so the line is centred vertically. For example, a
        // 40px tall view with a 16px line gives 12, so the line runs from y 12 to 28.
        int centerY = (getHeight() - lineLength) / 2;
        canvas.drawLine(getWidth() / 2f, centerY, getWidth() / 2f, centerY + lineLength, paint);
    }
}
