/*
 * Generic track clip view that fills a coloured background and draws one image inside it, keeping
 * the image's aspect ratio. setDataWrapper stores the data, takes the fill colour from
 * getTrackPathColor and starts a Glide load of getImageSource. When the bitmap arrives it is
 * stored and the view redraws. Start and end times are read from the wrapper; setting times or
 * trimmability has no effect.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.video.master.function.edit.track.TrackDataWrapper;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackParent;

/**
 * <pre>
 * Base slide display with image content.
 * </pre>
 */
public abstract class TrackEditCommonImageSlider<T> extends View implements TrackClip, DataWrapperProvider<T> {

    @Nullable
    private TrackDataWrapper<T> dataWrapper;
    private Rect targetRect;
    private Rect sourceRect;
    private Bitmap bitmap;
    private Paint paint;
    /**
     * Left inset of the image, and the inset above and below it.
     */
    private final int sidePadding = TrackDimens.thumbWidth;
    private final int verticalPadding = TrackDimens.lineWidth;

    public TrackEditCommonImageSlider(@NonNull Context context) {
        this(context, null);
    }

    public TrackEditCommonImageSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackEditCommonImageSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Requires a non-null bitmap and fits it into the box left after the insets and end margins. A
     * 200x60 box (ratio 3.33) with a 400x100 bitmap (ratio 4) is width-bound and gives 200x50.
     * That box is then shifted right by sidePadding and centred vertically at (h - 50) / 2.
     */
    private void updateTargetRect() {
        final int maxWidth = getWidth() - sidePadding - TrackDimens.tinyMargin * 2;
        final int maxHeight = getHeight() - verticalPadding * 2;

        final float maxRatio = (float) maxWidth / maxHeight;
        final float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        targetRect.setEmpty();
        if (bitmapRatio > maxRatio) {
            targetRect.right = maxWidth;
            targetRect.bottom = (int) (maxWidth / bitmapRatio);
        } else {
            targetRect.bottom = maxHeight;
            targetRect.right = (int) (maxHeight * bitmapRatio);
        }
        targetRect.offset(sidePadding, (getHeight() - targetRect.bottom) / 2);
    }

    private void initPaints() {
        sourceRect = new Rect();
        targetRect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setDragging(boolean dragging) {
        // Half transparency marks the clip while it is dragged.
        if (dragging) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

    @Override
    public int getContentEndPadding() {
        return TrackDimens.tinyMargin;
    }

    @Override
    public boolean isTrimmable() {
        return true;
    }

    @Override
    public boolean isLayoutDeferred() {
        return false;
    }

    @Nullable
    @Override
    public TrackDataWrapper<T> getDataWrapper() {
        return dataWrapper;
    }

    @Override
    public long getTrackEndTime() {
        return dataWrapper == null ? 0 : dataWrapper.getEndTime();
    }

    @Override
    public long getTrackStartTime() {
        return dataWrapper == null ? 0 : dataWrapper.getStartTime();
    }

    @Override
    public int getUniqueId() {
        // View does not override hashCode, so this is the identity hash of the instance.
        return hashCode();
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getTrackLayoutParams() {
        // The cast assumes the parent gave this view TrackParent.LayoutParams; any other type
        // throws ClassCastException.
        return (TrackParent.LayoutParams) getLayoutParams();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTrackTimeRange(long startTime, long endTime) {
        // ignore
    }

    @Override
    public void setTrimmable(boolean trimmable) {
        // ignore
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background stops tinyMargin short of the right edge, matching getContentEndPadding.
        canvas.drawRect(0, 0, getWidth() - TrackDimens.tinyMargin, getHeight(), paint);

        if (bitmap != null) {
            // An empty target means the size was known before the bitmap arrived, so it is
            // computed here on first draw; sourceRect is set once to the whole bitmap.
            if (targetRect.isEmpty()) {
                updateTargetRect();
            }
            if (sourceRect.isEmpty()) {
                sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed only when a bitmap exists; otherwise onDraw computes it after loading.
        if (bitmap != null) {
            updateTargetRect();
        }
    }

    public void setDataWrapper(@NonNull TrackDataWrapper<T> dataWrapper) {
        this.dataWrapper = dataWrapper;

        Object src = getImageSource(dataWrapper);

        paint.setColor(getTrackPathColor());

        // submit() loads with the application context and no view target, so the result reaches
        // this view only through the listener.
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(src)
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning true tells Glide the resource was handled here.
                        bitmap = resource;
                        invalidate();
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide run its default failure handling; the bitmap
                        // is left unchanged, so if none was loaded before, only the background is
                        // drawn.
                        return false;
                    }
                })
               .submit();
    }

    /**
     * @return image source passed to Glide for loading.
     */
    public abstract Object getImageSource(TrackDataWrapper<T> wrapper);

    @ColorInt
    public abstract int getTrackPathColor();
}
