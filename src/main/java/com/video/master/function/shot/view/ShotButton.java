package com.video.master.function.shot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.video.master.application.EventBusHelper;
import com.video.master.function.shot.state.ShotMarkerFour;
import com.video.master.function.shot.state.ShotMarkerTwo;

import java.util.LinkedList;
import java.util.Locale;

/**
 * The shutter of the camera screens: a round button drawn on its own surface. A press starts a
 * clip, the next press (or the time limit) pauses it; while a clip runs it ticks the listener
 * with the progress (recorded time / time limit) and the formatted time. The recorded time is
 * the sum of the finished clips plus the running one.
 * <p>
 * A super shot's segment (its length set with setExpectShotTimeLimit) is timed by the button
 * itself: with the countdown flag a tap asks the screen to count down (ShotMarkerFour), and the
 * shot begins when the countdown ends; as it begins the screen starts its timeline and music
 * (ShotMarkerTwo) and is told to record (onShotResume); when the segment's time is up, or the
 * screen stops it early (stopShot), the listener gets onRecordFinished.
 */
public class ShotButton extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The shot callbacks. Each screen overrides the ones it uses: a press hands the press form
     * (onShotStart/onShotStop/onShotResume with the time-out flag, onShotStart with the recorded
     * time), a pause hands the pause form (onShotPause/onShotDone with the clip's end time,
     * onShotEnd), and each tick onShotProgress/onProgress and onClipTick.
     */
    public interface ShotListener {
        default void onShotStart(boolean isTimeOut) {
        }

        default void onShotStart(long elapsedTime, boolean isTimeOut) {
        }

        default void onShotStop(boolean isTimeOut) {
        }

        default void onShotResume(boolean isTimeOut) {
        }

        default void onShotPause(long currentTime, boolean isTimeOut) {
        }

        default void onShotEnd(boolean isTimeOut) {
        }

        default void onShotDone(long lastInterval, boolean isTimeOut) {
        }

        default void onShotProgress(float progress, String time) {
        }

        default void onProgress(float progress, String time) {
        }

        default void onClipTick(long time) {
        }

        /** A super shot's segment has ended after timeCost ms, at its time limit or not. */
        default void onRecordFinished(long timeCost, boolean isTimeOut) {
        }
    }

    /** Mode states: 0 idle, 1 pressed (waiting for the clip to start), 2 shooting, 3 paused. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PRESSED = 1;
    private static final int STATE_SHOOTING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int DEFAULT_LIMIT_MS = 15000;
    private static final int LONG_LIMIT_MS = 300000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinkedList<Integer> records = new LinkedList<>();
    private ShotListener listener;
    private int state = STATE_IDLE;
    private int recordedMs;
    private long clipStart;
    private int timeLimitMs = DEFAULT_LIMIT_MS;
    /** The length of a super shot's segment; 0 where the screen starts each clip itself. */
    private int segmentLimitMs;
    private short progressDelay = 50;
    private boolean timeOut;
    private boolean locked;
    private boolean agingLock;
    private boolean shotEnabled = true;
    private boolean pauseEnabled = true;
    private boolean faceDetectEnabled;
    private boolean countDown;
    private boolean ticking;
    private boolean timerActive;
    private boolean surfaceReady;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_SHOOTING) {
                return;
            }
            refreshTime();
            int time = getRecordTime();
            if (listener != null) {
                float progress = Math.min(1f, time / (float) timeLimitMs);
                String text = formatTime(time);
                listener.onShotProgress(progress, text);
                listener.onProgress(progress, text);
                listener.onClipTick(time - recordedMs);
            }
            if (time >= timeLimitMs) {
                markTimeOut();
                if (segmentLimitMs > 0) {
                    finishSegment();
                } else {
                    pauseShot();
                }
            } else {
                handler.postDelayed(this, Math.min(progressDelay, timeLimitMs - time));
            }
        }
    };

    public ShotButton(Context context) {
        this(context, null);
    }

    public ShotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        setZOrderOnTop(true);
    }

    public void setOnShotListener(ShotListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable() || locked || agingLock || !shotEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performShot();
            performClick();
        }
        return true;
    }

    /**
     * A press: starts a clip when idle or paused, pauses the running one. With the countdown flag
     * the screen counts down first and begins the shot when it ends.
     */
    public void performShot() {
        if (state == STATE_SHOOTING) {
            if (pauseEnabled) {
                pauseShot();
            }
        } else if (countDown) {
            EventBusHelper.postEvent(new ShotMarkerFour());
        } else {
            beginShot();
        }
    }

    /**
     * Asks the screen to start a clip; the screen answers with startShot(). A super shot's
     * segment starts here: the screen readies the button and starts its timeline on ShotMarkerTwo.
     */
    public void beginShot() {
        if (locked || agingLock || !shotEnabled) {
            return;
        }
        state = STATE_PRESSED;
        if (segmentLimitMs > 0 && !timeOut) {
            EventBusHelper.postEvent(new ShotMarkerTwo());
            startShot();
        }
        updateState();
        if (listener != null) {
            listener.onShotStart(timeOut);
            listener.onShotStop(timeOut);
            listener.onShotResume(timeOut);
            listener.onShotStart(recordedMs, timeOut);
        }
    }

    /** The clip runs from now. */
    public void startShot() {
        state = STATE_SHOOTING;
        clipStart = SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
        handler.post(tick);
        updateState();
    }

    /** Pauses the running clip, keeps its time and tells the listener where it ended. */
    public void pauseShot() {
        if (state != STATE_SHOOTING && state != STATE_PRESSED) {
            return;
        }
        boolean wasShooting = state == STATE_SHOOTING;
        endShot();
        if (listener != null) {
            if (wasShooting) {
                listener.onShotPause(recordedMs, timeOut);
                listener.onShotDone(recordedMs, timeOut);
            }
            listener.onShotEnd(timeOut);
        }
    }

    /** Ends the running clip without a callback: its time joins the recorded time. */
    public void endShot() {
        handler.removeCallbacks(tick);
        if (state == STATE_SHOOTING) {
            int clip = (int) (SystemClock.elapsedRealtime() - clipStart);
            records.add(clip);
            recordedMs += clip;
        }
        state = records.isEmpty() ? STATE_IDLE : STATE_PAUSED;
        updateState();
    }

    public void pauseRecording() {
        pauseShot();
    }

    /** Stops the shot; a running super-shot segment ends before its time. */
    public void stopShot() {
        if (segmentLimitMs > 0 && state == STATE_SHOOTING) {
            finishSegment();
        } else {
            endShot();
        }
    }

    /** Ends the running segment and hands its time to the listener. */
    private void finishSegment() {
        int time = getRecordTime() - recordedMs;
        endShot();
        if (listener != null) {
            listener.onRecordFinished(time, timeOut);
        }
    }

    public void stopRecording() {
        endShot();
        setShooting(false);
    }

    public void finishShot() {
        endShot();
        state = STATE_IDLE;
        updateState();
    }

    public void stopPress() {
        if (state == STATE_PRESSED) {
            state = records.isEmpty() ? STATE_IDLE : STATE_PAUSED;
        }
        updateState();
    }

    public void resetPressState() {
        stopPress();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        state = records.isEmpty() ? STATE_IDLE : STATE_PAUSED;
        updateState();
    }

    public void markTimeOut() {
        timeOut = true;
    }

    public void setIsTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }

    public void onCountdownEnd() {
        beginShot();
    }

    /** Recorded time in ms: the finished clips plus the running one. */
    public int getRecordTime() {
        if (state == STATE_SHOOTING) {
            return recordedMs + (int) (SystemClock.elapsedRealtime() - clipStart);
        }
        return recordedMs;
    }

    public int getTotalShotTime() {
        return getRecordTime();
    }

    public void refreshTime() {
        invalidateButton();
    }

    /** "m:ss" of the given ms, such as 0:07. */
    public String formatTime(long timeMs) {
        long seconds = timeMs / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public int getModeState() {
        return state;
    }

    public boolean isShooting() {
        return state == STATE_SHOOTING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isShotActive() {
        return state == STATE_PRESSED || state == STATE_SHOOTING;
    }

    /** Drops the last clip's time (the screen deleted that clip). */
    public void removeLastRecord() {
        if (!records.isEmpty()) {
            recordedMs -= records.removeLast();
        }
        timeOut = false;
        if (records.isEmpty() && state != STATE_SHOOTING) {
            state = STATE_IDLE;
        }
        updateState();
    }

    public void clearRecordTime() {
        records.clear();
        recordedMs = 0;
    }

    public void clearRecordData() {
        clearRecordTime();
        timeOut = false;
    }

    public void resetPauseMarks() {
        clearRecordTime();
    }

    public void clearShot() {
        handler.removeCallbacks(tick);
        clearRecordData();
        state = STATE_IDLE;
        updateState();
    }

    public void reset() {
        clearShot();
    }

    public void resetShot() {
        clearShot();
    }

    public void resetShotState() {
        clearShot();
    }

    public void resetButton() {
        clearShot();
        locked = false;
        setClickable(true);
    }

    public void restoreButton() {
        setVisibility(VISIBLE);
        setClickable(true);
        updateState();
    }

    public void setIdle() {
        handler.removeCallbacks(tick);
        state = STATE_IDLE;
        updateState();
    }

    /** Shows the button as before a countdown; the countdown flag stays as the screen set it. */
    public void resetCountDown() {
        updateState();
    }

    public void setCountDownFlag(boolean countDown) {
        this.countDown = countDown;
        updateState();
    }

    public void setShooting(boolean shooting) {
        if (shooting) {
            startShot();
        } else {
            handler.removeCallbacks(tick);
            if (state == STATE_SHOOTING) {
                state = STATE_PAUSED;
            }
            updateState();
        }
    }

    public void setTicking(boolean ticking) {
        this.ticking = ticking;
        updateState();
    }

    public void setTimerActive(boolean timerActive) {
        this.timerActive = timerActive;
        updateState();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        updateState();
    }

    public void setAgingLock(boolean agingLock) {
        this.agingLock = agingLock;
        updateState();
    }

    public void setShotEnabled(boolean shotEnabled) {
        this.shotEnabled = shotEnabled;
        updateState();
    }

    public void setPauseEnabled(boolean pauseEnabled) {
        this.pauseEnabled = pauseEnabled;
    }

    public void setFaceDetectEnabled(boolean faceDetectEnabled) {
        this.faceDetectEnabled = faceDetectEnabled;
        updateState();
    }

    /** Long mode allows 5 minutes, else 15 seconds. */
    public void setShotTimeMode(boolean isLong) {
        timeLimitMs = isLong ? LONG_LIMIT_MS : DEFAULT_LIMIT_MS;
    }

    /** The length in ms of the super-shot segment to shoot (the segment's animation length). */
    public void setExpectShotTimeLimit(int timeMs) {
        segmentLimitMs = timeMs;
        timeLimitMs = timeMs;
    }

    /** The segment's length again, as its shot begins. */
    public void setCorrectShotTimeLimit(int timeMs) {
        setExpectShotTimeLimit(timeMs);
    }

    public void setSendProgressDelay(short delayMs) {
        progressDelay = delayMs;
    }

    public void release() {
        handler.removeCallbacks(tick);
        listener = null;
    }

    /** Draws the button for its state. */
    public void updateState() {
        invalidateButton();
    }

    private void invalidateButton() {
        if (!surfaceReady) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            int inner;
            if (locked || agingLock || !shotEnabled) {
                inner = Color.GRAY;
            } else if (state == STATE_SHOOTING || ticking) {
                inner = Color.RED;
            } else if (countDown || timerActive) {
                inner = Color.YELLOW;
            } else if (faceDetectEnabled) {
                inner = Color.GREEN;
            } else {
                inner = Color.rgb(255, 64, 129);
            }
            paint.setColor(inner);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.8f, paint);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        updateState();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateState();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
