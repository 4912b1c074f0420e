/*
 * Draws a recording progress strip on a transparent SurfaceView from its own thread.
 * surfaceCreated starts a thread in run(), which under the shared LOCK paints a background line,
 * the progress line and a white tick at each pause point. It then waits on LOCK until setProgress,
 * deleteLastPausePoint, setPausePointList, release or surfaceDestroyed call notifyAll. Pause
 * points are kept as pixel x offsets scaled from millisecond timestamps against durationMs.
 * Removing the last point drops a falling, spinning spark for that segment, and while any spark
 * exists the thread redraws the whole surface in a loop instead of waiting.
 */
package com.video.master.function.shot.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.utils.DensityUtils;

import java.util.LinkedList;
import java.util.Random;

public class ShotProgressBar extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Static, so every instance shares one monitor. It guards pausePoints and particles between
     * callers and the draw thread, and it is the object the draw thread waits on.
     */
    private static final Object LOCK = new Object();
    private SurfaceHolder holder;
    /**
     * Volatile because it is written on the calling thread and read by the draw thread after each
     * pass.
     */
    private volatile boolean stopped = false;
    /**
     * Holds the canvas locked in the current pass so the finally block in run can post it.
     */
    private Canvas canvas;
    private Paint whitePaint;
    private Paint textPaint;
    private Paint pausePaint;
    private Paint progressPaint;
    private Paint dividerPaint;
    private Paint backgroundPaint;
    private Paint particlePaint;
    private Paint shaderPaint;
    private int viewWidth;
    private int viewHeight;
    private int strokeWidth;
    private int tickWidth;
    private String timeLabel;
    private Rect textBounds;
    private RectF progressRect;
    /**
     * Set by the update listeners of both fade animators, swinging between 255 and 0.
     */
    private int alpha;
    /**
     * Picks the branch in drawProgress and decides whether the two fade animators keep restarting
     * each other.
     */
    private boolean animating;
    private Context context;
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private LinkedList<ProgressSpark> particles;
    private OnShotProgressListener listener;
    /**
     * Pixel x offsets in the order they were added, each computed in addPausePoint from a
     * timestamp.
     */
    private LinkedList<Long> pausePoints;
    private int tick = 0;
    /**
     * Fraction of the width filled when not animating; 0.25 on a 1080 px view fills 270 px.
     */
    private float progress;
    /**
     * Time in milliseconds that spans the full width, 300000 ms here.
     */
    private long durationMs = 300000;

    public ShotProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShotProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The stroke is centred on y = 0, so only its lower half lands inside the surface; the same
     * holds for the other strip lines.
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawLine(0, 0, viewWidth, 0, backgroundPaint);
    }

    /**
     * Draws each spark, then advances it. The loop runs from the end because update may remove the
     * spark at index i, and walking backwards keeps the indices still to visit unchanged.
     */
    private void drawParticles(Canvas canvas) {
        for (ProgressSpark spark : particles) {
            canvas.drawLine(spark.getStartX(), spark.getStartY(), spark.getEndX(), spark.getEndY(), particlePaint);
        }

        long now = System.currentTimeMillis();
        for (int i = particles.size() - 1; i >= 0; --i) {
            particles.get(i).update(now, i);
        }
    }

    /**
     * The draw order in run puts this over the background and under the ticks. When not animating,
     * the line length is viewWidth times progress. Otherwise it ends at the second-to-last pause
     * point, and nothing is drawn with fewer than two points.
     */
    private void drawProgress(Canvas canvas) {
        if (!animating) {
            canvas.drawLine(0, 0, viewWidth * progress, 0, progressPaint);
        } else {
            if (pausePoints.size() > 1) {
                canvas.drawLine(0, 0, pausePoints.get(pausePoints.size() - 2), 0, progressPaint);
            }
        }
    }

    /**
     * Each tick is tickWidth pixels wide, starting at the stored offset and extending to its
     * right.
     */
    private void drawPausePoints(Canvas canvas) {
        for (int i = 0; i < pausePoints.size(); ++i) {
            long xoffset = pausePoints.get(i);
            canvas.drawLine(xoffset, 0, xoffset + tickWidth, 0, pausePaint);
        }
    }

    /**
     * Builds the paints and the two fade animators, then registers for surface callbacks so the
     * draw thread starts once a surface exists.
     */
    private void init(Context context) {
        this.context = context;
        this.pausePoints = new LinkedList<>();
        this.particles = new LinkedList<>();

        // strokeWidth is also the height of the dirty rectangle that run locks when no sparks are
        // active.
        this.strokeWidth = DensityUtils.dpToPx(context, 10);
        this.tickWidth = DensityUtils.dpToPx(context, 1);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(this.context.getResources().getColor(R.color.progress_bg_color));
        backgroundPaint.setStrokeWidth(strokeWidth);
        // SRC replaces destination pixels, alpha included, instead of blending. Repainting the
        // strip over the previous frame in an uncleared dirty rectangle therefore starts from a
        // plain background colour.
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(this.context.getResources().getColor(R.color.progress_from_color));
        progressPaint.setStrokeWidth(strokeWidth);

        pausePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pausePaint.setStyle(Paint.Style.FILL);
        pausePaint.setColor(0xffffffff);
        pausePaint.setStrokeWidth(strokeWidth);

        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setShader(new SweepGradient(0, 0, this.context.getResources().getColor(R.color.progress_from_color), this.context.getResources().getColor(R.color.progress_to_color)));
        shaderPaint.setStrokeWidth(strokeWidth);

        particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        particlePaint.setStyle(Paint.Style.FILL);
        particlePaint.setShader(new SweepGradient(0, 0, this.context.getResources().getColor(R.color.progress_from_color), this.context.getResources().getColor(R.color.progress_to_color)));
        // Integer arithmetic: a 30 px stroke gives 20 px sparks.
        particlePaint.setStrokeWidth(strokeWidth * 2 / 3);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(DensityUtils.dpToPx(this.context, 10));

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(this.context.getResources().getColor(R.color.progress_bg_color));

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(0xffffffff);

        int w = DensityUtils.dpToPx(this.context, 4);
        int h = DensityUtils.dpToPx(this.context, 2);
        this.timeLabel = "15s";

        int textPadding = DensityUtils.dpToPx(this.context, 5);
        // No target is given, so the animator only produces values, which reach alpha through the
        // update listener below.
        hideAnimator = ObjectAnimator.ofInt(255, 0);
        hideAnimator.setDuration(500);

        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hide and show restart each other only while animating is true. This gives a 500
                // ms fade out and 500 ms fade in cycle that stops after the current half once the
                // flag is cleared.
                if (animating) {
                    showAnimator.start();
                }
            }
        });

        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
            }
        });

        showAnimator = ObjectAnimator.ofInt(0, 255);
        showAnimator.setDuration(500);


        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animating) {
                    hideAnimator.start();
                }
            }
        });

        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
            }
        });

        // The surface is placed above the window and made transparent so only the painted strip
        // covers what lies beneath the view.
        setZOrderOnTop(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
    }

    /**
     * Long arithmetic, truncated: a 60000 ms stamp on a 1080 px view gives 60000 * 1080 / 300000 =
     * 216 px. Before onSizeChanged sets viewWidth the result is 0. The listener is called outside
     * the lock.
     */
    public void addPausePoint(long timeStamp) {
        synchronized (LOCK) {
            pausePoints.add(timeStamp * viewWidth / durationMs);
        }

        if (listener != null) {
            listener.onPausePointAdded();
        }
    }

    /**
     * Reads the list size without taking LOCK.
     */
    public int getClipSize() {
        return pausePoints.size();
    }

    /**
     * Hands out the live list the draw thread reads, not a snapshot.
     */
    public LinkedList<Long> getPausePointList() {
        return pausePoints;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The size is read once up front because each deletion shrinks the list. Every deletion spawns
     * its own spark, so clearing n points drops n segments.
     */
    public void deleteAllPausePoints() {
        int size = pausePoints.size();
        for (int i = 0; i < size; i++) {
            deleteLastPausePoint();
        }
    }

    /**
     * Removes the newest offset and turns the segment between the previous offset (or 0 when none
     * is left) and the removed one into a spark. notifyAll wakes the draw thread, which then keeps
     * looping until the spark falls away. The listener hears onPausePointsCleared when the list
     * becomes empty, while the lock is still held.
     */
    public void deleteLastPausePoint() {
        synchronized (LOCK) {
            if (pausePoints.size() > 0) {
                long xoffset = pausePoints.getLast();
                pausePoints.removeLast();
                if (pausePoints.size() == 0) {
                    listener.onPausePointsCleared();
                }
                long lastTimestamp = pausePoints.size() > 0 ? pausePoints.getLast() : 0;
                ProgressSpark spark = new ProgressSpark(lastTimestamp, xoffset);
                particles.add(spark);
                LOCK.notifyAll();
            }
        }
    }

    /**
     * Detaches the callback so later surface events start no new thread. It sets stopped before
     * notifying, so a waiting draw thread wakes, finishes one pass and returns.
     */
    public void release() {
        if (holder != null) {
            holder.removeCallback(this);
        }
        stopped = true;
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // The label rectangle is computed only on the first size change; later resizes keep it.
        // With viewWidth 1080 and a 39 px left padding, its left edge is 270 - 39 = 231.
        if (progressRect == null) {
            int labelPaddingLeft = DensityUtils.dpToPx(context, 13.f);
            int labelPaddingTop = DensityUtils.dpToPx(context, 15.f);
            int progressLeft = viewWidth / 4 - labelPaddingLeft;
            int progressRight = progressLeft + DensityUtils.dpToPx(context, 30.f);
            int progressTop = labelPaddingTop;
            int progressBottom = progressTop + DensityUtils.dpToPx(context, 17.f);
            progressRect = new RectF(progressLeft, progressTop, progressRight, progressBottom);

            textBounds = new Rect();
            textPaint.getTextBounds(timeLabel, 0, timeLabel.length(), textBounds);
            Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
            float y1 = progressRect.bottom;
        }
    }

    /**
     * Increments before testing, so after a reset the first call returns false, the second true,
     * and so on.
     */
    public boolean isEvenTick() {
        ++tick;
        return tick % 2 == 0;
    }

    public void resetTick() {
        tick = 0;
    }

    /**
     * One pass per iteration. The whole pass and the wait are held under LOCK, so pause points and
     * sparks cannot change mid-draw.
     */
    @Override
    public void run() {
        while (true) {
            synchronized (LOCK) {
                try {
                    if (holder != null) {
                        // Sparks fall below the strip, so the full surface is locked and cleared
                        // to transparent. Otherwise only the strip rectangle, strokeWidth high, is
                        // locked and repainted.
                        if (particles.size() != 0) {
                            canvas = holder.lockCanvas(null);
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        } else {
                            canvas = holder.lockCanvas(new Rect(0, 0, viewWidth, strokeWidth));
                        }
                        drawBackground(canvas);
                        drawProgress(canvas);
                        drawPausePoints(canvas);
                        if (particles.size() != 0) {
                            drawParticles(canvas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posts whatever canvas was locked even when drawing threw, so the surface is
                    // not left locked.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // Waits only when no spark is active; with sparks, the loop redraws
                    // continuously to animate them.
                    if (particles.size() == 0) {
                        LOCK.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Checked once per pass, after leaving the lock, which is why release and
            // surfaceDestroyed notify after setting the flag.
            if (stopped) {
                return;
            }
        }
    }

    public void setOnShotProgressListener(OnShotProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list under LOCK so the draw thread uses either the old or the new list for a whole
     * pass, and wakes it to redraw.
     */
    public void setPausePointList(LinkedList<Long> pausePointList) {
        synchronized (LOCK) {
            this.pausePoints = pausePointList;
            LOCK.notifyAll();
        }

        invalidate();
    }

    /**
     * @param value between 0 - 1
     */
    public void setProgress(float value) {
        // The value is stored without the lock; the notify only wakes the draw thread so the new
        // length is painted.
        this.progress = value;
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    public void setShotTime(boolean isLong) {
        durationMs = 300000;
    }

    /**
     * A fresh draw thread starts for each created surface. stopped is cleared first so the new
     * loop does not exit after its first pass.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        stopped = false;
        Thread thread = new Thread(this);
        thread.setName("---ShotProgressBar draw thread----");
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Wakes the waiting draw thread so it sees stopped and returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopped = true;
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    /**
     * A segment of the strip that falls ever faster while its free end swings around its start
     * point.
     */
    private class ProgressSpark {

        private int speed;
        private int length;
        private int initialSpeed;

        private int startX;
        private int startY;

        private int endX;
        private int endY;

        private float angle;
        private long birthTime;

        /**
         * Offsets are pixel x values. The spark starts lying on the strip at y = 0 with its
         * original length and a random speed from 0 to 999 px per second.
         */
        public ProgressSpark(long startXOffset, long endXOffset) {
            this.startX = (int) startXOffset;
            this.endX = (int) endXOffset;
            this.startY = 0;
            this.endY = 0;

            this.angle = 0;

            this.birthTime = System.currentTimeMillis();
            this.length = endX - startX;

            Random random = new Random();
            this.speed = random.nextInt(1000);
            this.initialSpeed = speed;
        }

        private int getEndX() {
            return endX;
        }

        private int getEndY() {
            return endY;
        }

        private int getStartX() {
            return startX;
        }

        private int getStartY() {
            return startY;
        }

        /**
         * Elapsed seconds t give startY = speed * t + 5000 * t * t; speed 500 at t = 0.2 s gives
         * 100 + 200 = 300 px. Past twice the view height the spark removes itself by index, which
         * relies on drawParticles walking backwards. The angle grows with initialSpeed and elapsed
         * time relative to viewHeight, and theta = angle / 90 * PI, so an angle of 90 is a half
         * turn. The end point sits length pixels from the start at theta.
         */
        private void update(long now, int index) {
            float last = (now - birthTime);
            last = last / 1000;

            startY = (int) (speed * last + 5000 * last * last);

            if (startY > viewHeight * 2) {
                particles.remove(index);
                return;
            }

            angle = initialSpeed * (now - birthTime) / 1000.0f / viewHeight * 90;

            double theta = angle / 90 * Math.PI;

            double newX = length * Math.cos(theta) - (startY - startY) * Math.sin(theta);
            double newY = (startY - startY) * Math.cos(theta) + length * Math.sin(theta);

            endX = (int) (startX + newX);
            endY = (int) (startY + newY);
        }
    }


    /**
     * Callbacks fired from addPausePoint and deleteLastPausePoint, on whichever thread calls those
     * methods.
     */
    public interface OnShotProgressListener {
        void onPausePointAdded();

        void onPausePointsCleared();
    }
}
