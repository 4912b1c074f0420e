/*
 * Puts a sticker over the preview that can be dragged, scaled and rotated. setTextBean decodes the
 * frames of an animated sticker and picks the image to show. updateForTime steps through those
 * frames during playback. getStickerBeans and createImages turn the sticker into export images,
 * with each frame timed 40 ms apart. onTouchEvent handles one gesture at a time, using the state
 * set on ACTION_DOWN. The frame, the corners and the corner gestures work only while the sticker
 * is selected and editing has not ended.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.video.master.function.edit.text.bean.DynamicStickerBean;
import com.video.master.function.edit.text.bean.StickerBean;
import com.video.master.function.edit.text.bean.StickerImage;
import com.video.master.function.edit.text.bean.TextBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker placed over the editor's preview: its image in the middle, and while it is selected a
 * dashed frame with a delete corner (top left), an edit corner (top right) and a corner that
 * scales and rotates it (bottom right). Dragging the body moves it. Taps go to the
 * {@link TouchingListener}: type 0 for a tap on the body or the delete corner, type 1 for the
 * edit corner. An animated sticker shows the frame of the preview time, at 25 frames a second.
 */
public class TextStickerWidget extends FrameLayout {
    public interface TouchingListener {
        void onWidgetTapped(TextStickerWidget v, int type);
    }

    /**
     * Used both for the frame index during preview and for the time step between frames in the
     * export.
     */
    protected static final int FRAME_MS = 40;
    /**
     * setScale clamps the total scale to this lower bound and to MAX_SCALE.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 3f;

    protected final View contentView;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;
    private TouchingListener touchingListener;
    protected TextBean textBean;
    /**
     * Gets entries only for a DynamicStickerBean whose frame files decode. If this list is empty,
     * the sticker is treated as still.
     */
    private List<Bitmap> frames = new ArrayList<>();
    private int surfaceWidth;
    private int surfaceHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean selecting;
    private boolean editEnd;
    private boolean deletable;
    private boolean moving;
    private boolean resizing;
    private boolean rotating;
    private boolean hadScale;
    private float scale = 1f;
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;
    private float startScale;
    private float startRotation;
    private double startDistance;
    private double startAngle;
    /**
     * Becomes true once the finger moves more than half a corner radius from where it went down.
     * ACTION_UP then does not count the touch as a tap.
     */
    private boolean dragged;

    public TextStickerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    protected TextStickerWidget(Context context, AttributeSet attrs, View content) {
        super(context, attrs);
        // FrameLayout skips its own onDraw unless this is set, and the frame and corners are drawn
        // there. Turning off child clipping lets drawing reach past the view's edges.
        setWillNotDraw(false);
        setClipChildren(false);
        // This is 10 dp in pixels. At a density of 3, for example, the radius is 30 px, the
        // padding is 30 px, the frame stroke is 6 px, and each dash is 30 px drawn and 15 px left
        // out.
        cornerRadius = 10 * context.getResources().getDisplayMetrics().density;
        int pad = Math.round(cornerRadius);
        // The padding keeps the content inside the frame, so the corners are drawn in the margin
        // around it.
        setPadding(pad, pad, pad, pad);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(cornerRadius / 5);
        framePaint.setPathEffect(new DashPathEffect(new float[]{cornerRadius, cornerRadius / 2}, 0));
        cornerPaint.setColor(Color.WHITE);
        // Without a given content view, the sticker shows its image in an ImageView.
        contentView = content != null ? content : new ImageView(context);
        if (contentView instanceof ImageView) {
            ((ImageView) contentView).setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public View getContentView() {
        return contentView;
    }

    public TextBean getTextBean() {
        return textBean;
    }

    /** Shows the sticker's image: its bitmap, or its file, or the first of its frames. */
    public void setTextBean(TextBean bean) {
        textBean = bean;
        // Every call starts a new list, so frames from an earlier sticker do not carry over.
        frames = new ArrayList<>();
        if (bean instanceof DynamicStickerBean) {
            for (String path : ((DynamicStickerBean) bean).getFrames()) {
                Bitmap frame = BitmapFactory.decodeFile(path);
                // Frame files that fail to decode are skipped. This means the preview can cycle
                // over fewer frames than the export, which goes through the full list of paths.
                if (frame != null) {
                    frames.add(frame);
                }
            }
        }
        if (contentView instanceof ImageView) {
            Bitmap image = bean.getBitmap();
            // Tries the bean's bitmap first, then decodes its file, then uses the first frame. If
            // all three fail, the ImageView is cleared.
            if (image == null && bean.getFilePath() != null) {
                image = BitmapFactory.decodeFile(bean.getFilePath());
            }
            if (image == null && !frames.isEmpty()) {
                image = frames.get(0);
            }
            ((ImageView) contentView).setImageBitmap(image);
        }
    }

    public void setTouchingListener(TouchingListener touchingListener) {
        this.touchingListener = touchingListener;
    }

    public void setSurfaceAndScreenSize(int surfaceWidth, int surfaceHeight, int screenWidth, int screenHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
        invalidate();
    }

    public boolean getSelecting() {
        return selecting;
    }

    /** The selected sticker, the one that pinches and the corners act on. */
    public boolean isActiveSticker() {
        return selecting && !editEnd;
    }

    /** Editing ended: the frame and corners are hidden until it starts again. */
    public void setEditEnd(boolean editEnd) {
        this.editEnd = editEnd;
        invalidate();
    }

    /** The last tap landed on the delete corner. */
    public boolean isDeletable() {
        return deletable;
    }

    public boolean isMoving() {
        return moving;
    }

    public boolean isResizing() {
        return resizing;
    }

    public boolean isRotating() {
        return rotating;
    }

    public void setHadScale(boolean hadScale) {
        this.hadScale = hadScale;
    }

    public float getScale() {
        return scale;
    }

    /** Scales the sticker by {@code ratio} more, kept between half and three times its size. */
    public void setScale(float ratio) {
        // The ratio multiplies the current scale. For example, a scale of 2.5 with a ratio of 2
        // gives 5, which is clamped to 3.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * ratio));
        setScaleX(scale);
        setScaleY(scale);
    }

    /** Forgets a gesture in progress. */
    public void reset() {
        moving = false;
        resizing = false;
        rotating = false;
        deletable = false;
    }

    /** Shows the frame of an animated sticker for the preview time {@code timeMs}. */
    public void updateForTime(int timeMs, int start, int end) {
        if (frames.isEmpty() || !(contentView instanceof ImageView)) {
            return;
        }
        // Counts from start, and any time before start counts as 0. For example, with start at
        // 1000, a time of 1130 and 4 frames, 130 / 40 = 3 and 3 % 4 = 3.
        int index = (Math.max(0, timeMs - start) / FRAME_MS) % frames.size();
        ((ImageView) contentView).setImageBitmap(frames.get(index));
    }

    /**
     * The sticker's images for the export between {@code start} and {@code end} (ms): one for a
     * still sticker, one a frame for an animated one. Place and size are on the preview surface.
     */
    public List<StickerBean> getStickerBeans(long start, long end) {
        List<StickerBean> beans = new ArrayList<>();
        if (frames.isEmpty()) {
            // The bitmap passed here is never null, because renderContent always returns one.
            // newBean therefore leaves the path null, and the export bean of a still sticker
            // always carries a bitmap.
            beans.add(newBean(textBean.getFilePath(), textBean.getBitmap() != null ? textBean.getBitmap() : renderContent(), start, end));
            return beans;
        }
        // Frames are non-empty only after setTextBean was given a DynamicStickerBean, so this cast
        // holds.
        List<String> paths = ((DynamicStickerBean) textBean).getFrames();
        int i = 0;
        // Makes one bean every 40 ms, and the last one is cut at end. For example, with start 0
        // and end 100 the beans cover 0-40, 40-80 and 80-100, using paths 0, 1 and 2 modulo the
        // number of paths. If end is not after start, the list is empty.
        for (long t = start; t < end; t += FRAME_MS, i++) {
            beans.add(newBean(paths.get(i % paths.size()), null, t, Math.min(end, t + FRAME_MS)));
        }
        return beans;
    }

    private StickerBean newBean(String path, Bitmap bitmap, long start, long end) {
        StickerBean bean = new StickerBean();
        bean.setPath(bitmap == null ? path : null);
        bean.setBitmap(bitmap);
        // The size is the laid-out content size times the current scale. Rotation and position are
        // not recorded here.
        bean.setWidth(contentView.getWidth() * scale);
        bean.setHeight(contentView.getHeight() * scale);
        bean.setSurfaceWidth(surfaceWidth);
        bean.setSurfaceHeight(surfaceHeight);
        bean.setStartTime(start);
        bean.setEndTime(end);
        return bean;
    }

    /** The sticker's images between {@code start} and {@code end} as bitmaps (collage export). */
    public List<StickerImage> createImages(long start, long end) {
        List<StickerImage> images = new ArrayList<>();
        for (StickerBean bean : getStickerBeans(start, end)) {
            StickerImage image = new StickerImage();
            // A bean without a bitmap is decoded from its path. Only the bitmap is filled in.
            image.setBitmap(bean.getBitmap() != null ? bean.getBitmap() : BitmapFactory.decodeFile(bean.getPath()));
            images.add(image);
        }
        return images;
    }

    /** Draws the content view as it shows, at its laid-out size. */
    protected Bitmap renderContent() {
        // Before layout the width and height are 0, so the result is a blank 1 x 1 bitmap.
        int w = Math.max(1, contentView.getWidth());
        int h = Math.max(1, contentView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isActiveSticker()) {
            return;
        }
        float p = cornerRadius;
        // The frame is inset by one radius. The circles sit on its top-left, top-right and
        // bottom-right corners, and no circle is drawn at the bottom left.
        canvas.drawRect(p, p, getWidth() - p, getHeight() - p, framePaint);
        canvas.drawCircle(p, p, p, cornerPaint);
        canvas.drawCircle(getWidth() - p, p, p, cornerPaint);
        canvas.drawCircle(getWidth() - p, getHeight() - p, p, cornerPaint);
    }

    private boolean inCorner(float x, float y, float cx, float cy) {
        float r = cornerRadius * 2;
        // A hit is any point within twice the radius of the given corner on both axes. That square
        // covers the circle drawn one radius inside it.
        return Math.abs(x - cx) <= r && Math.abs(y - cy) <= r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();
                dragged = false;
                deletable = false;
                // The scale-and-rotate corner is checked only on the active sticker. Any other
                // touch starts a move. Returning true keeps the later events of this gesture
                // coming to this view.
                if (isActiveSticker() && inCorner(x, y, getWidth(), getHeight())) {
                    resizing = true;
                    rotating = true;
                    startScale = scale;
                    startRotation = getRotation();
                    startDistance = distanceToCenter(event.getRawX(), event.getRawY());
                    startAngle = angleToCenter(event.getRawX(), event.getRawY());
                } else {
                    moving = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last point. Slow movement therefore still
                // counts once its total passes the threshold.
                if (Math.abs(event.getRawX() - downRawX) > cornerRadius / 2 || Math.abs(event.getRawY() - downRawY) > cornerRadius / 2) {
                    dragged = true;
                }
                if (resizing && startDistance > 0) {
                    // The scale follows how far the finger is from the centre compared with where
                    // it started. For example, with a start scale of 1, a start distance of 100 px
                    // and a distance of 150 px now, the target is 1.5. Dividing by the current
                    // scale makes setScale land on the target, within its clamp.
                    float target = (float) (startScale * distanceToCenter(event.getRawX(), event.getRawY()) / startDistance);
                    setScale(target / scale);
                    hadScale = true;
                    // Rotation grows by the change in the finger's angle around the centre since
                    // the down event.
                    setRotation((float) (startRotation + angleToCenter(event.getRawX(), event.getRawY()) - startAngle));
                } else if (moving && isActiveSticker()) {
                    // Uses raw screen coordinates, because local coordinates shift as the view
                    // itself moves.
                    setX(getX() + event.getRawX() - lastRawX);
                    setY(getY() + event.getRawY() - lastRawY);
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // These values are read before reset clears them.
                boolean tap = !dragged;
                boolean wasResizing = resizing;
                reset();
                if (tap && touchingListener != null && !wasResizing) {
                    if (isActiveSticker() && inCorner(x, y, getWidth(), 0)) {
                        touchingListener.onWidgetTapped(this, 1);
                    } else {
                        // Set after reset, so a delete tap stays readable through isDeletable
                        // until the next down or reset. The listener still gets type 0, for both
                        // the body and the delete corner.
                        deletable = isActiveSticker() && inCorner(x, y, 0, 0);
                        touchingListener.onWidgetTapped(this, 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private double distanceToCenter(float rawX, float rawY) {
        float[] center = centerOnScreen();
        return Math.hypot(rawX - center[0], rawY - center[1]);
    }

    private double angleToCenter(float rawX, float rawY) {
        float[] center = centerOnScreen();
        return Math.toDegrees(Math.atan2(rawY - center[1], rawX - center[0]));
    }

    /** The on-screen point the sticker scales and rotates about, which its transform leaves in place. */
    private float[] centerOnScreen() {
        View parent = (View) getParent();
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Uses the parent's position on the screen, minus its scroll, plus this view's position
        // and pivot. This gives the pivot in the same raw coordinates as the touch points.
        return new float[]{location[0] - parent.getScrollX() + getX() + getPivotX(),
                location[1] - parent.getScrollY() + getY() + getPivotY()};
    }
}
