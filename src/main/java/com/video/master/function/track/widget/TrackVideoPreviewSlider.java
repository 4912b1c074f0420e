/*
 * Draws a video or image clip on the timeline as a row of thumbnail cells over a grey background,
 * with an optional duration label at the right end. bindVideoEditInfo stores the MediaClip and
 * TimelineScale, works out a square source crop, and starts observing thumbnails from
 * VideoThumbnailCache. Each delivery replaces the bitmap list and triggers a redraw. The view is
 * its own LifecycleOwner: it is resumed when attached to a window and destroyed when detached. The
 * track start and end times come from VideoEditDataManager combined with the clip's trim.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.bitmapcache.VideoThumbnailCache;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.track.base.TimeFormatter;
import com.video.master.function.track.base.TimelineScale;
import com.video.master.function.track.base.TrackClipItem;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackParent;
import com.video.master.utils.DensityUtils2;

import java.util.List;

public class TrackVideoPreviewSlider extends View implements TrackClipItem, LifecycleOwner {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect sourceRect = new Rect();
    private final Rect destRect = new Rect();
    private int labelHorizontalPadding;
    private int labelVerticalPadding;
    private int labelMinHeight;
    private boolean drawVideoDuration = false;
    // 用于监听生命活动
    private LifecycleRegistry lifecycleRegistry;
    @Nullable private Rect textBounds;
    @Nullable private TextPaint textPaint;
    @Nullable private MediaClip videoEditInfo;
    @Nullable private List<Bitmap> previewBitmaps;

    // 拖拽时用这个修正绘制时的左右偏移
    private int tempClipStartOffset;

    @Nullable
    private TimelineScale timelineScale;

    public TrackVideoPreviewSlider(@NonNull Context context) {
        this(context, null);
    }

    public TrackVideoPreviewSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackVideoPreviewSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    /**
     * Returns the trim start as a pixel position on the timeline scale; onDraw shifts the
     * thumbnail row left by this amount. It returns 0 when the trim starts at zero, when no clip
     * is bound, or when no scale is set.
     */
    private int getClipStartX() {
        final long clipStartTime = getClipStartTime();
        if (clipStartTime == 0) {
            return 0;
        } else {
            if (timelineScale == null) {
                return 0;
            }
            return timelineScale.timeToPixels(clipStartTime);
        }
    }

    private void drawDurationLabel(Canvas canvas, int offset) {
        if (timelineScale == null) {
            return;
        }
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(DensityUtils2.dpToPxFloat(8f));
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Montserrat-Regular.ttf"));
        }
        if (textBounds == null) {
            textBounds = new Rect();
        }

        // The label shows the time that the view's full width represents on the current scale, not
        // a value read from the trim.
        final String text = TimeFormatter.formatShortTime(timelineScale.pixelsToTime(getWidth()));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // The text is right-aligned against the content end padding, then moved by offset to
        // cancel the canvas translate done in onDraw. For example, with width 300, end padding 4,
        // horizontal padding 10, text width 40 and offset -20, x is 266 on the canvas, which is
        // 246 in view space.
        final int x = (getWidth() - getContentEndPadding() - labelHorizontalPadding - textBounds.width()) - offset;
        final int y = labelVerticalPadding + textBounds.height();
        final int right = (getWidth() - getContentEndPadding()) - offset;
        final int left = x - labelHorizontalPadding;
        // The box height is the text height plus vertical padding on both sides, but never less
        // than labelMinHeight. The box always starts at the top edge.
        final int bottom = Math.max(textBounds.height() + labelVerticalPadding * 2, labelMinHeight);
        // This changes the shared backgroundPaint colour, which is why onDraw sets the grey again
        // at the start of every frame.
        backgroundPaint.setColor(0x7D000000);
        canvas.drawRect(left, 0, right, bottom, backgroundPaint);
        canvas.drawText(text, x, y, textPaint);
    }

    private void initDefaults() {
        backgroundPaint.setColor(0xFFB5B5B5);
        labelHorizontalPadding = DensityUtils2.dpToPx(5f);
        labelVerticalPadding = DensityUtils2.dpToPx(3f);
        labelMinHeight = DensityUtils2.dpToPx(16f);
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public boolean isTrimmable() {
        return true;
    }

    @Override
    public void setTrackTimeRange(long startTime, long endTime) {
        // 无视
    }

    @Override
    public void setTrimmable(boolean trimmable) {
        // The trimmable state only turns the duration label on or off.
        setDrawVideoDuration(trimmable);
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
    public int getContentEndPadding() {
        return TrackDimens.tinyMargin;
    }

    @Override
    public void setDragging(boolean dragging) {
        //不处理
    }

    public long getClipEndTime() {
        if (videoEditInfo == null) {
            return 0;
        }
        // Trim times are divided by 1000 here; for example, a trim end of 2,500,000 is returned as
        // 2500.
        return videoEditInfo.getTrim().getEndTime() / 1000;
    }

    public long getClipStartTime() {
        if (videoEditInfo == null) {
            return 0;
        }
        return videoEditInfo.getTrim().getStartTime() / 1000;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public long getTrackEndTime() {
        if (videoEditInfo == null) {
            return 0;
        }
        // The end is the clip's start on the track plus its trimmed duration. For example, a start
        // of 3000 and a duration of 2000 give 5000.
        return videoEditInfo.getTrim().getDuration() + VideoEditDataManager.getInstance().getClipStartTime(videoEditInfo);
    }

    @Override
    public long getTrackStartTime() {
        if (videoEditInfo == null) {
            return 0;
        }
        return VideoEditDataManager.getInstance().getClipStartTime(videoEditInfo);
    }

    @Override
    public int getUniqueId() {
        return hashCode();
    }

    public long getVideoDuration() {
        if (videoEditInfo == null) {
            return 0L;
        }
        if (videoEditInfo.isImage()) {
            // An image clip returns a fixed 10 * 1000 instead of reading a media duration.
            return 10 * 1000;
        }
        return videoEditInfo.getVideoInfo().getDuration();
    }

    public MediaClip getVideoEditInfo() {
        return videoEditInfo;
    }

    public float getVideoSpeed() {
        if (videoEditInfo == null) {
            return 1.0f;
        }
        return videoEditInfo.getTrim().getSpeed();
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getTrackLayoutParams() {
        return (TrackParent.LayoutParams) getLayoutParams();
    }

    public void onPositionChanged(long position) {
        //        无视
    }

    public void onDurationChanged(long duration) {
        //        无视
    }

    /**
     * The clip must be non-null, since its rotation and video info are read straight away. Width
     * and height are swapped for rotated clips before the thumbnail size is computed.
     */
    public void bindVideoEditInfo(MediaClip videoEditInfo, TimelineScale dimensProvider) {
        this.videoEditInfo = videoEditInfo;
        this.timelineScale = dimensProvider;

        final int videoWidth;
        final int videoHeight;
        if (videoEditInfo.isRotated()) {
            videoWidth = videoEditInfo.getVideoInfo().getHeight();
            videoHeight = videoEditInfo.getVideoInfo().getWidth();
        } else {
            videoWidth = videoEditInfo.getVideoInfo().getWidth();
            videoHeight = videoEditInfo.getVideoInfo().getHeight();
        }

        int wDest, hDest;
        wDest = TrackDimens.trackHeightLarge;
        // One side of the thumbnail is trackHeightLarge and the other is scaled by the aspect
        // ratio. For example, a 1920x1080 clip with trackHeightLarge 60 gives hDest 106. The crop
        // is then a centred square of the smaller side: 60x60, offset by (23, 0).
        hDest = (int) ((float) videoWidth / videoHeight * wDest);

        // 处理短边超过长边的情况
        int srcSize = hDest;
        if (hDest > wDest) {
            srcSize = wDest;
        }

        sourceRect.set(0, 0, srcSize, srcSize);
        sourceRect.offset((hDest - srcSize) / 2, (wDest - srcSize) / 2);
        VideoThumbnailCache.getThumbnails(videoEditInfo, dimensProvider, hDest, wDest).observe(this, videoThumbnails -> {
            // Each update replaces the whole list with bitmaps chosen for the clip's current
            // speed, then redraws.
            previewBitmaps = videoThumbnails.getBitmapsForProgress(videoEditInfo.getTrim().getSpeed());
            invalidate();
        });
    }

    public void refreshBitmaps() {
        if (videoEditInfo == null) {
            return;
        }
        // This reads the cache synchronously and does not call invalidate, so the change shows
        // only after the next redraw.
        previewBitmaps = VideoThumbnailCache.getCachedThumbnails(videoEditInfo);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 复用时若已销毁则重建
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            // DESTROYED is a terminal state for a LifecycleRegistry, so a reattached view gets a
            // new registry instead of moving the old one back.
            lifecycleRegistry = new LifecycleRegistry(this);
        }
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        // A new registry is created right after destroying the old one, so the view can be resumed
        // again. Observers registered on the old registry are not moved to the new one.
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setColor(0xFFB5B5B5);
        // The grey base is always drawn, even with no clip or no thumbnails, and stops short of
        // the content end padding.
        canvas.drawRect(0, 0, getWidth() - getContentEndPadding(), getHeight(), backgroundPaint);

        if (videoEditInfo == null) {
            return;
        }

        // An empty sourceRect means no crop has been computed yet, so only the grey base is shown.
        if (previewBitmaps == null || previewBitmaps.isEmpty() || sourceRect.isEmpty()) {
            return;
        }

        // 需要裁剪至Padding区域
        canvas.clipRect(0, 0, getWidth() - getContentEndPadding(), getHeight());

        // This combines the drag correction with the trim shift. For example, a trim start at
        // 120px with no drag gives -120, so the cells start 120px left of the view.
        int offsetX = tempClipStartOffset - getClipStartX();

        if (offsetX != 0) {
            canvas.translate(offsetX, 0);
        }
        final int width = getWidth();
        // Each thumbnail fills one fixed-width cell at full view height, placed one after another.
        final int cellWidth = TrackDimens.defaultScaleDp;
        int x = 0;
        for (Bitmap bitmap : previewBitmaps) {
            // Missing or recycled bitmaps still advance x, so later cells keep their positions.
            if (bitmap == null || bitmap.isRecycled()) {
                x += cellWidth;
                continue;
            }
            destRect.set(x, 0, x + cellWidth, getHeight());
            // The checks add offsetX back to compare in view space. Cells entirely to the left are
            // skipped, and the loop stops at the first cell that starts at or past the view width.
            if (destRect.right + offsetX <= 0) {
                // 如果在左侧
                x += cellWidth;
                continue;
            }
            if (destRect.left + offsetX >= width) {
                // 在右侧了
                break;
            }
            canvas.drawBitmap(bitmap, sourceRect, destRect, null);
            x += cellWidth;
        }
        if (this.drawVideoDuration) {
            drawDurationLabel(canvas, offsetX);
        }
    }

    public void setDrawVideoDuration(boolean drawVideoDuration) {
        this.drawVideoDuration = drawVideoDuration;
        invalidate();
    }

    public void setTempClipStartOffset(int tempClipStartOffset) {
        this.tempClipStartOffset = tempClipStartOffset;
        invalidate();
    }

}
