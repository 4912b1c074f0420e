/*
 * Displays a photo whose pan, zoom and rotation are handled by a PhotoViewAttacher, and while one
 * finger is held on it draws a round brush cursor at the finger plus a square magnifier in a top
 * corner showing the image area under that finger. The attacher's matrix-change callback keeps
 * visibleRect (the on-screen image bounds) and the magnifier size current, and the first layout
 * with a live bitmap fills displayRect, imageRect and drawableRect through initialize.
 * onTouchEvent routes single-finger gestures to the cursor and multi-finger or untracked ones to
 * the attacher. onDraw reads visibleRect, so the attacher must have reported a matrix before the
 * first draw that follows initialization. setProgress sets the brush radius between 12dp and 27dp.
 */
package com.video.master.image.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.video.master.application.WowApplication;
import com.video.master.widget.photoview.IPhotoView;
import com.video.master.widget.photoview.PhotoViewAttacher;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ViewUtils3;

import java.util.ArrayList;

public class BigEyesView extends ImageView implements IPhotoView {
    /**
     * Upper bound, in pixels, on the side of the magnifier square; the square also never exceeds
     * the visible image's width or height.
     */
    private static final float maxRadius = DensityUtils.dpToPx(WowApplication.getApplication(), 120.0f);
    /**
     * Brush radius range in pixels, used by setProgress for progress 100 and 0.
     */
    private static final int maxProgressRadius = DensityUtils.dpToPx(WowApplication.getApplication(), 27.0f);
    private static final int minProgressRadius = DensityUtils.dpToPx(WowApplication.getApplication(), 12.0f);
    private Paint backgroundPaint;
    private Paint borderPaint;
    private RectF circleRect;
    private RectF currentCircleRect;
    private Paint currentRingPaint;

    private Paint crossPaint;
    private int crossStrokeWidth;
    /**
     * Brush cursor radius in view pixels, shared by every cursor drawCursor paints and converted
     * to drawable pixels by getCurRadius.
     */
    private float radius;
    private Paint bitmapPaint;
    /**
     * Kept only as the fallback that getCurBitmap returns when no working bitmap is set.
     */
    private Bitmap originalBitmap;
    /**
     * Aspect-fit bounds of the bitmap inside displayRect, used once by initialize to size the
     * first magnifier.
     */
    private RectF imageRect;
    private RectF displayRect;
    /**
     * Working bitmap: the magnifier samples from it, and onDraw paints no overlay while it is null
     * or recycled.
     */
    private Bitmap bitmap;
    /**
     * False until initialize runs; while false, onDraw adds no overlays and touches get only
     * default ImageView handling.
     */
    private boolean initialized;
    private boolean drawCenterCircle;
    private boolean drawCurrentCircle;
    private float touchX;
    private float touchY;
    private Rect srcRect;
    /**
     * True while the magnifier sits in the top-left corner; onDraw flips it when the finger enters
     * the magnifier.
     */
    private boolean leftSide;
    /**
     * Side length, in view pixels, of the magnifier square and of the image area it samples.
     */
    private float circleRadius;
    /**
     * 2dp inset of the magnifier from the view edge, also half the ring stroke width.
     */
    private int edgePadding;
    private TrackingListener statusListener;
    /**
     * 1 from a single-finger ACTION_DOWN until the gesture ends or a second finger lands, 0
     * otherwise; while 1, moves redraw the cursor instead of panning.
     */
    private int touchState;
    /**
     * Drawable's intrinsic size, used as the scale between view pixels and image pixels.
     */
    private RectF drawableRect;
    /**
     * On-screen bounds of the displayed image as last reported by the attacher, in view
     * coordinates.
     */
    private RectF visibleRect;

    private final PhotoViewAttacher photoView;

    private PhotoViewAttacher.OnMatrixChangeListener matrixChangeListener;

    public BigEyesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigEyesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialized = false;
        leftSide = true;
        radius = maxProgressRadius;
        drawCenterCircle = false;
        edgePadding = DensityUtils.dpToPx(WowApplication.getApplication(), 2.0F);
        drawCurrentCircle = false;
        touchState = 0;
        // Each pan or zoom resizes the magnifier and puts it back in its current corner. Example:
        // a 900x600 visible image with maxRadius at 360 gives a 360 square; the right-corner
        // branch needs displayRect, which only initialize sets.
        matrixChangeListener = new PhotoViewAttacher.OnMatrixChangeListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                if (visibleRect == null) {
                    visibleRect = new RectF();
                }
                visibleRect.set(rect);

                circleRadius = Math.min(visibleRect.width(), maxRadius);
                circleRadius = Math.min(visibleRect.height(), circleRadius);

                if (leftSide) {
                    currentCircleRect.set(0, 0, circleRadius, circleRadius);
                    currentCircleRect.offset(edgePadding, edgePadding);
                } else {
                    currentCircleRect.set(displayRect.width() - circleRadius, 0, displayRect.width(), circleRadius);
                    currentCircleRect.offset(-edgePadding, edgePadding);
                }
            }
        };
        // Goes to super because the overridden setScaleType forwards to photoView, which is still
        // null here and would make the call a no-op; the attacher drives the image through the
        // MATRIX scale type.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        photoView = new PhotoViewAttacher(this);
        setOnMatrixChangeListener(matrixChangeListener);
        initPaints();
    }


    /**
     * Fits the bitmap inside displayRect at its own aspect ratio and centres it. Example: a
     * 1000x500 bitmap in an 800x800 rect is wider (ratio 2 > 1), so it becomes 800x400 with its
     * top 200 below displayRect.top. Requires a non-null bitmap.
     */
    private void computeImageRect(RectF displayRect) {
        imageRect = new RectF();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = (float) bitmap.getHeight();
        float displayWidth = displayRect.width();
        float displayHeight = displayRect.height();
        float imageWidth;
        float imageHeight;
        float bitmapRatio = bitmapWidth / bitmapHeight;
        float displayRatio = displayWidth / displayHeight;
        if (bitmapRatio > displayRatio) {
            imageWidth = displayWidth;
            imageHeight = displayWidth / bitmapWidth * bitmapHeight;
        } else {
            imageHeight = displayHeight;
            imageWidth = displayHeight / bitmapHeight * bitmapWidth;
        }

        imageRect.left = (displayWidth - imageWidth) / 2.0F + displayRect.left;
        imageRect.top = (displayHeight - imageHeight) / 2.0F + displayRect.top;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.bottom = imageRect.top + imageHeight;
    }

    /**
     * Paints the brush: a translucent fill, a white outline, and a cross whose arms reach radius/3
     * from the centre. Example: radius 81 gives arms from -27 to +27; crossStrokeWidth / 2 is
     * integer division, so an odd stroke width loses a pixel.
     */
    private void drawCursor(Canvas canvas, float cursorX, float cursorY) {
        canvas.drawCircle(cursorX, cursorY, radius, backgroundPaint);
        canvas.drawCircle(cursorX, cursorY, radius, borderPaint);

        float l = radius * 2.0F / 3.0F;
        float sl = l / 2.0F;
        canvas.drawRect(cursorX - sl, cursorY - crossStrokeWidth / 2, cursorX + sl, cursorY + crossStrokeWidth / 2, crossPaint);
        canvas.drawRect(cursorX - crossStrokeWidth / 2, cursorY - sl, cursorX + crossStrokeWidth / 2, cursorY + sl, crossPaint);
    }

    private void initPaints() {
        setWillNotDraw(false);

        // Draws this view in software rather than with hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Pinch zoom may go up to 8x, and the attacher's middle zoom step is 1x.
        setMaximumScale(8);
        setMediumScale(1);
        new ArrayList<>();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(WowApplication.getApplication(), 2.0F));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#33000000"));

        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        crossPaint.setStrokeJoin(Paint.Join.ROUND);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        currentRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentRingPaint.setStyle(Paint.Style.STROKE);
        currentRingPaint.setColor(Color.WHITE);
        // The stroke is centred on the ring outline and onDraw clips at edgePadding outside the
        // magnifier, so only the inner half shows: a band exactly edgePadding wide around the
        // square.
        currentRingPaint.setStrokeWidth((float) (edgePadding * 2));

        crossStrokeWidth = DensityUtils.dpToPx(WowApplication.getApplication(), 2.0F);
        currentCircleRect = new RectF();
        srcRect = new Rect();
        circleRect = new RectF();
    }


    /**
     * Converts the brush radius from view pixels to drawable pixels. Example: a 2000-pixel-wide
     * drawable shown 1000 pixels wide gives ratio 2, so radius 60 becomes 120.
     */
    private float getCurRadius() {
        float ratio = drawableRect.width() / visibleRect.width();
        float curRadius = radius * ratio;
        return curRadius;
    }

    private void applyCircleSelection(Bitmap bitmap, CircleInfo circleInfo) {

    }

    public float getBaseScale() {
        return this.photoView.getBaseScale();
    }

    /**
     * Prefers the working bitmap and falls back to the original when none is set.
     */
    public Bitmap getCurBitmap() {
        return bitmap != null ? bitmap : originalBitmap;
    }

    public Matrix getDisplayMatrix() {
        return this.photoView.getDisplayMatrix();
    }

    public RectF getDisplayRect() {
        return this.photoView.getDisplayRect();
    }

    public Bitmap getDstBitmap() {
        if (bitmap != null) {
            bitmap.isRecycled();
        }

        return bitmap;
    }

    public IPhotoView getIPhotoViewImplementation() {
        return this.photoView;
    }

    @Deprecated
    public float getMaxScale() {
        return this.getMaximumScale();
    }

    public float getMaximumScale() {
        return this.photoView.getMaximumScale();
    }

    public float getMediumScale() {
        return this.photoView.getMediumScale();
    }

    @Deprecated
    public float getMidScale() {
        return this.getMediumScale();
    }

    @Deprecated
    public float getMinScale() {
        return this.getMinimumScale();
    }

    public float getMinimumScale() {
        return this.photoView.getMinimumScale();
    }

    public PhotoViewAttacher.OnPhotoTapListener getOnPhotoTapListener() {
        return this.photoView.getOnPhotoTapListener();
    }

    public PhotoViewAttacher.OnViewTapListener getOnViewTapListener() {
        return this.photoView.getOnViewTapListener();
    }

    public float getScale() {
        return this.photoView.getScale();
    }

    @Override
    public ScaleType getScaleType() {
        return this.photoView.getScaleType();
    }

    public Bitmap getVisibleRectangleBitmap() {
        return this.photoView.getVisibleRectangleBitmap();
    }

    /**
     * Runs only while not initialized. Sizes the magnifier from the aspect-fit image rect, puts it
     * at the top-left, and needs a non-null bitmap and drawable.
     */
    public void initialize(RectF displayRect) {
        if (!initialized) {
            this.displayRect = displayRect;
            computeImageRect(displayRect);
            drawableRect = new RectF(0, 0, (float) getDrawable().getIntrinsicWidth(), (float) getDrawable().getIntrinsicHeight());

            circleRadius = Math.min(imageRect.width(), maxRadius);
            circleRadius = Math.min(imageRect.height(), circleRadius);
            currentCircleRect.set(0, 0, circleRadius, circleRadius);
            currentCircleRect.offset(edgePadding, edgePadding);
            leftSide = true;
            initialized = true;
        }
    }

    public void setBitmapInternal(Bitmap bitmap, boolean reset) {
        super.setImageBitmap(bitmap);
        // Drops the layout state when either bitmap is null or a different bitmap has other
        // dimensions, so the next layout re-runs initialize. Swapping in another 1000x800 bitmap
        // for a 1000x800 one keeps the current magnifier geometry.
        if (this.bitmap == null || bitmap == null || this.bitmap != bitmap && (this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight())) {
            initialized = false;
        }

        this.bitmap = bitmap;
        // With reset the attacher recomputes its matrix for the new image; setImageBitmap passes
        // false and skips that.
        if (reset) {
            if (this.photoView != null) {
                this.photoView.update();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        this.photoView.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((initialized) && (bitmap != null && !bitmap.isRecycled())) {

            int currentCount = canvas.save();
            // Clamps the finger to the visible image so the cursor and the magnifier source never
            // leave it. Example: touchX 50 with visibleRect.left 100 becomes 100.
            float touchXInRect = Math.max(visibleRect.left, touchX);
            touchXInRect = Math.min(visibleRect.right, touchXInRect);
            float touchYInRect = Math.max(visibleRect.top, touchY);
            touchYInRect = Math.min(visibleRect.bottom, touchYInRect);
            // The brush cursors are clipped to the image; the magnifier below uses its own clip
            // after this one is restored.
            canvas.clipRect(visibleRect);
            if (drawCenterCircle) {
                // Translates displayRect to the view origin so its centre is the view's centre.
                circleRect.set(displayRect);
                circleRect.offset(-displayRect.left, -displayRect.top);
                drawCursor(canvas, circleRect.centerX(), circleRect.centerY());
            }
            if (drawCurrentCircle) {
                drawCursor(canvas, touchXInRect, touchYInRect);
            }
            canvas.restoreToCount(currentCount);
            if (drawCurrentCircle) {
                currentCount = canvas.save();
                // Move the magnifier to the other corner when the finger covers it
                if (currentCircleRect.contains(touchXInRect, touchYInRect)) {

                    if (leftSide) {
                        leftSide = false;
                        currentCircleRect.set(displayRect.width() - circleRadius, 0, displayRect.width(), circleRadius);
                        currentCircleRect.offset(-edgePadding, edgePadding);
                    } else {
                        leftSide = true;
                        currentCircleRect.set(0, 0, circleRadius, circleRadius);
                        currentCircleRect.offset(edgePadding, edgePadding);
                    }
                }

                // Clip covers the magnifier plus edgePadding on every side, leaving room for the
                // visible half of the ring.
                canvas.clipRect(currentCircleRect.left - edgePadding, currentCircleRect.top - edgePadding, currentCircleRect.right + edgePadding, currentCircleRect.bottom + edgePadding);
                float half = circleRadius / 2.0F;
                // Source square of side circleRadius around the finger, pushed back inside
                // visibleRect. Example: visibleRect.left 100, touch x 120, half 150 gives left
                // -30, so dx is 130 and the square spans 100 to 400.
                circleRect.set(touchXInRect - half, touchYInRect - half, touchXInRect + half, touchYInRect + half);
                float dx = 0;
                if (circleRect.left < visibleRect.left) {
                    dx = visibleRect.left - circleRect.left;
                } else if (circleRect.right > visibleRect.right) {
                    dx = visibleRect.right - circleRect.right;
                }
                float dy = 0;
                if (circleRect.top < visibleRect.top) {
                    dy = visibleRect.top - circleRect.top;
                } else if (circleRect.bottom > visibleRect.bottom) {
                    dy = visibleRect.bottom - circleRect.bottom;
                }
                circleRect.offset(dx, dy);
                // The cursor in the magnifier moves off centre by the same shift, so it still
                // marks the finger when the source square was pushed in from an edge.
                touchXInRect = currentCircleRect.centerX() - dx;
                touchYInRect = currentCircleRect.centerY() - dy;
                // Only the width ratio is used, so the source square is scaled the same way on
                // both axes.
                float ratio = visibleRect.width() / drawableRect.width();
                circleRect.offset(-visibleRect.left, -visibleRect.top);
                // Moves the square to image-relative coordinates and divides by the on-screen
                // scale to get bitmap pixels; drawn back into a square of the same view size, the
                // magnifier shows that area at its on-screen scale.
                srcRect.set((int) (circleRect.left / ratio), (int) (circleRect.top / ratio), (int) (circleRect.right / ratio), (int) (circleRect.bottom / ratio));
                canvas.drawBitmap(bitmap, srcRect, currentCircleRect, bitmapPaint);
                drawCursor(canvas, touchXInRect, touchYInRect);
                // Ring is drawn after the bitmap and cursor so it sits on top of them.
                canvas.drawRect(currentCircleRect.left - edgePadding, currentCircleRect.top - edgePadding, currentCircleRect.right + edgePadding, currentCircleRect.bottom + edgePadding, currentRingPaint);
                canvas.restoreToCount(currentCount);
            }
        }
    }

    @Override
    protected void onLayout(boolean changedBool, int left, int top, int right, int bottom) {
        super.onLayout(changedBool, left, top, right, bottom);
        // Initializes on the first layout that has a live bitmap, using the rect
        // ViewUtils3.getViewRect returns for this view.
        if (!initialized) {
            if (bitmap != null && !bitmap.isRecycled()) {
                RectF rect = ViewUtils3.getViewRect(this);
                initialize(rect);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before initialization no overlay state exists, so touches get only default ImageView
        // handling.
        if (!initialized) {
            return super.onTouchEvent(event);
        } else {
            // A second finger ends tracking and hands the gesture to the attacher. Resetting
            // touchState means later single-finger moves and the lift also go to the attacher, so
            // a pinch can turn into a pan.
            if (event.getPointerCount() != 1) {
                setDrawCurrentCircle(false);
                photoView.onTouch(this, event);
                touchState = 0;
            } else {
                CircleInfo circleInfo = new CircleInfo();
                switch (event.getAction()) {
                    // ACTION_DOWN: starts tracking, and the attacher sees the gesture start too.
                    // Returning true keeps the rest of the gesture coming to this view.
                    case 0:
                        touchState = 1;
                        touchX = event.getX();
                        touchY = event.getY();
                        setDrawCurrentCircle(true);
                        photoView.onTouch(this, event);
                        return true;
                    // ACTION_UP: a tracked gesture records the lift point and packs the brush
                    // radius, in drawable pixels, into a CircleInfo; an untracked one is
                    // forwarded.
                    case 1:
                        setDrawCurrentCircle(false);
                        if (touchState == 1) {
                            touchX = event.getX();
                            touchY = event.getY();
                            float ratio = drawableRect.width() / visibleRect.width();
                            float curRadius = radius * ratio;
                            float left = visibleRect.left;
                            float top = visibleRect.top;
                            circleInfo.radius = getCurRadius();
                            applyCircleSelection(bitmap, circleInfo);
                        } else {
                            photoView.onTouch(this, event);
                        }

                        touchState = 0;
                        break;
                    // ACTION_MOVE: while tracking, only the stored point changes and onDraw
                    // follows the finger; otherwise the attacher pans.
                    case 2:
                        touchX = event.getX();
                        touchY = event.getY();
                        if (touchState == 1) {
                            invalidate();
                        } else {
                            photoView.onTouch(this, event);
                        }
                        break;
                    // Any other action, such as a cancel, ends tracking and is forwarded.
                    default:
                        touchState = 0;
                        setDrawCurrentCircle(false);
                        photoView.onTouch(this, event);
                }
            }
            return super.onTouchEvent(event);
        }
    }

    public void setAllowParentInterceptOnEdge(boolean flag) {
        photoView.setAllowParentInterceptOnEdge(flag);
    }

    public void setDrawCenterCircle(boolean drawCenterCircle) {
        this.drawCenterCircle = drawCenterCircle;
        invalidate();
    }

    /**
     * Also passes the new flag to the status listener, if one is set, so callers learn when
     * tracking starts and stops.
     */
    public void setDrawCurrentCircle(boolean drawCurrentCircle) {
        this.drawCurrentCircle = drawCurrentCircle;
        if (statusListener != null) {
            statusListener.onTracking(drawCurrentCircle);
        }
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBitmapInternal(bitmap, false);
    }

    @Override
    public void setImageResource(int resId) {
        // Unlike setImageBitmap, this path leaves bitmap and initialized as they are and only has
        // the attacher recompute its matrix.
        super.setImageResource(resId);
        if (this.photoView != null) {
            this.photoView.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (this.photoView != null) {
            this.photoView.update();
        }
    }

    @Deprecated
    public void setMaxScale(float maxScale) {
        this.setMaximumScale(maxScale);
    }

    public void setMaximumScale(float maximumScale) {
        this.photoView.setMaximumScale(maximumScale);
    }

    public void setMediumScale(float mediumScale) {
        this.photoView.setMediumScale(mediumScale);
    }

    @Deprecated
    public void setMidScale(float midScale) {
        this.setMediumScale(midScale);
    }

    @Deprecated
    public void setMinScale(float minScale) {
        this.setMinimumScale(minScale);
    }

    public void setMinimumScale(float minimumScale) {
        this.photoView.setMinimumScale(minimumScale);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        this.photoView.setOnDoubleTapListener(onDoubleTapListener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        this.photoView.setOnLongClickListener(l);
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener) {
        this.photoView.setOnMatrixChangeListener(listener);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.photoView.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        this.photoView.setOnViewTapListener(listener);
    }

    public void setOperationListener(OperationListener listener) {
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    public void setPhotoViewRotation(float rotationDegree) {
        this.photoView.setRotationTo(rotationDegree);
    }

    public void setProgress(int progress) {
        // Maps progress linearly onto the brush radius range, with no clamping. Example: at 2x
        // density the range is 24 to 54 pixels, so 50 gives 39 and 150 gives 69.
        radius = minProgressRadius + (progress / 100.0f) * (maxProgressRadius - minProgressRadius);
        invalidate();
    }

    public void setRotationBy(float rotationDegree) {
        this.photoView.setRotationBy(rotationDegree);
    }

    public void setRotationTo(float rotationDegree) {
        this.photoView.setRotationTo(rotationDegree);
    }

    public void setScale(float scale) {
        this.photoView.setScale(scale);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (this.photoView != null) {
            this.photoView.setScaleType(scaleType);
        }

    }

    public void setStatusListener(TrackingListener listener) {
        statusListener = listener;
    }

    public void setZoomTransitionDuration(int milliseconds) {
        this.photoView.setZoomTransitionDuration(milliseconds);
    }

    public void setZoomable(boolean zoomable) {
        this.photoView.setZoomable(zoomable);
    }
}
