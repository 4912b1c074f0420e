/*
 * Plays a sticker animation frame by frame from PNG files and lets the user drag it while
 * recording where it was over time. A touch-down starts frame playback scheduled on a main-thread
 * handler, and moves drag the view. While the drag lasts, callers pass timestamps to addKeyframe,
 * which stores the view's position and shown frame per timestamp in a SparseArray kept in
 * ascending key order. Touch-up cancels playback and, 50 ms later, enables seekTo, which replays
 * the track by showing the keyframe nearest a timestamp. buildPaintList turns the keyframes into
 * per-bitmap segment lists in video pixels. setBeans must run before playback or bitmap loading,
 * since frameNames and the frame paths come from it.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.event.EditOperationMarker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 魔法贴纸画布
 * Magic sticker canvas
 */
public class MagicGifImageView extends AppCompatImageView {
    /**
     * One recorded sample: the view's X and Y in its parent when recorded, and the index into
     * frameNames of the frame shown then.
     */
    private class Keyframe2 {
        private float posX;
        private float posY;
        private int frameIndex;
    }

    /**
     * Keyed by timestamp in ascending order, so keyAt(0) is the earliest and keyAt(size - 1) the
     * latest time; getStart, getEnd, seekTo and shiftKeys rely on this order.
     */
    private SparseArray<Keyframe2> keyframes = new SparseArray<>();
    private MagicGifBean penViewBean;

    private int screenWidth;
    private int screenHeight;
    private int surfaceViewWidth;
    private int surfaceViewHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Used by buildPaintList both to offset positions by (w - scale*w)/2 and, times the config
     * scale, as the exported scale.
     */
    private float scale;

    private ArrayList<String> frameNames;
    private MagicPenConfig paintBean;

    private int currentFrame;
    /**
     * True between ACTION_DOWN and ACTION_UP; addKeyframe records only while it is set.
     */
    private boolean touching;
    private int lastKey;
    /**
     * Raw anchor for drag deltas; it moves only when a drag step is applied.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set on the first ACTION_UP and never cleared in this class, so the view handles one drag
     * gesture; after that, touches go to the superclass.
     */
    private boolean released;
    /**
     * When set, touches are ignored and playFrom loops even in mode 2.
     */
    private boolean sample;
    /**
     * Starts true so seekTo does nothing until 50 ms after the drag ends.
     */
    private boolean suppressSeek = true;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tasks posted but not yet run; each removes itself when it runs, so cancelPending unschedules
     * exactly the remainder.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Set when the last frame of a one-shot run is scheduled; that frame's task turns it into
     * onceEnd.
     */
    private boolean pendingEnd;
    private boolean onceEnd;
    private boolean reachedStart;
    private float dragDx;
    private float dragDy;
    private int currentKey;
    /**
     * Scratch map that shiftKeys fills with the moved keys before copying them back.
     */
    private SparseArray<Keyframe2> shiftedKeyframes = new SparseArray<>();

    public MagicGifImageView(Context context) {
        super(context);
    }

    public MagicGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Latest keyframe timestamp, or -1 when nothing has been recorded.
     */
    public int getEnd() {
        return keyframes.size() == 0 ? -1 : keyframes.keyAt(keyframes.size() - 1);
    }

    public MagicPenConfig getMagicPaintBean() {
        return paintBean;
    }

    public MagicGifBean getMagicPenViewBean() {
        return penViewBean;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getStart() {
        return keyframes.size() == 0 ? -1 : keyframes.keyAt(0);
    }

    public int getSurfaceViewHeight() {
        return surfaceViewHeight;
    }

    public int getSurfaceViewWidth() {
        return surfaceViewWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 构建贴纸
     */
    public ArrayList<MagicEffectParams> buildPaintList() {
        // Each pair of neighbouring keyframes forms a segment from one key to the next, drawn with
        // the first key's frame; segments are grouped so each distinct bitmap yields one
        // MagicEffectParams. With fewer than two keyframes the list comes back empty.
        ArrayList<MagicEffectParams> list = new ArrayList<>();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Both maps are keyed by the group's index in bitmaps, so bitmaps.get(i),
        // sparseArray.get(i) and sparseArray_positions.get(i) describe the same group.
        SparseArray<ArrayList<int[]>> sparseArray = new SparseArray<>();
        SparseArray<ArrayList<float[]>> sparseArray_positions = new SparseArray<>();

        for (int i = 0; i < keyframes.size() - 1; i++) {
            int t1 = keyframes.keyAt(i);
            int t2 = keyframes.keyAt(i + 1);
            // Start and end timestamps of the segment; the last keyframe only ever ends a segment.
            int[] durations = new int[]{t1, t2};
            Bitmap bitmap = new WeakReference<>(loadBitmap(keyframes.get(t1).frameIndex)).get();
            // View position to video pixels: add (w - scale*w)/2, then multiply by video over
            // surface size. Example: posX 100, width 200, scale 0.5 gives 100 + 50 = 150; with
            // videoWidth 1080 and surfaceViewWidth 540 that becomes 300.
            float[] positions = new float[]{
                    (keyframes.get(t1).posX + (getWidth() - scale * (float) getWidth()) / 2.0f) * ((float) videoWidth / (float) surfaceViewWidth),
                    (keyframes.get(t1).posY + (getHeight() - scale * (float) getHeight()) / 2.0f) * ((float) videoHeight / (float) surfaceViewHeight)
            };

            // A bitmap already found by indexOf gets this segment appended to its group; otherwise
            // a new group starts here with its PNG path.
            int index = bitmaps.indexOf(bitmap);
            if (index != -1) {
                sparseArray.get(index).add(durations);
                sparseArray_positions.get(index).add(positions);
            } else {
                bitmaps.add(bitmap);
                paths.add(penViewBean.getGifFramePath() + File.separator + frameNames.get(keyframes.get(t1).frameIndex) + ".png");

                ArrayList<int[]> keyFrames = new ArrayList<>();
                keyFrames.add(durations);
                sparseArray.put(bitmaps.size() - 1, keyFrames);

                ArrayList<float[]> positionsList = new ArrayList<>();
                positionsList.add(positions);
                sparseArray_positions.put(bitmaps.size() - 1, positionsList);
            }
        }

        for (int i = 0; i < bitmaps.size(); i++) {
            MagicEffectParams params = new MagicEffectParams();
            params.setThumbnail(bitmaps.get(i));

            ArrayList<int[]> keyFrames_index = sparseArray.get(i);
            ArrayList<float[]> positions_index = sparseArray_positions.get(i);

            long[] durations = new long[keyFrames_index.size()];
            long[] offsets = new long[keyFrames_index.size()];
            int[] frameIndices = new int[keyFrames_index.size()];
            int[] positions = new int[keyFrames_index.size()];

            // durations receives each segment's start key, offsets its end key, frameIndices the x
            // and positions the y in video pixels, both truncated to int.
            for (int j = 0; j < keyFrames_index.size(); j++) {
                durations[j] = keyFrames_index.get(j)[0];
                offsets[j] = keyFrames_index.get(j)[1];
                frameIndices[j] = (int) positions_index.get(j)[0];
                positions[j] = (int) positions_index.get(j)[1];
            }

            params.setDurations(durations);
            params.setOffsets(offsets);
            params.setFrameIndices(frameIndices);
            params.setPositions(positions);
            // Example: view scale 0.5 and config scale 2 export a scale of 1.
            params.setScale(scale * paintBean.getScale());
            params.setLabel(paths.get(i));
            list.add(params);
        }
        return list;
    }

    public void updateReachedStart(int time) {
        if (keyframes.size() == 0) {
            return;
        }
        // True when the first keyframe is at or after time; with no keyframes the previous value
        // is kept.
        reachedStart = keyframes.keyAt(0) >= time;
    }

    public Bitmap loadBitmap(int frameIndex){
        // The cache key joins the paint key and the frame name, so the same frame name under
        // different paint keys gets separate entries.
        Bitmap bitmap = MagicEffectManager.getInstance().getCachedBitmap(penViewBean.getPaintKey() + frameNames.get(frameIndex));
        if (bitmap != null){
            return bitmap;
        }

        Bitmap frameBitmap;
        Resources resources = WowApplication.getApplication().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // The PNG is treated as 720 dpi and scaled to the device density: on a 480 dpi screen a
        // 720-pixel-wide frame decodes 480 pixels wide.
        options.inDensity =  720;
        options.inTargetDensity = options.inScreenDensity = displayMetrics.densityDpi;
        options.inScaled = true;
        try {
            frameBitmap = BitmapFactory.decodeFile(penViewBean.getGifFramePath() + File.separator + frameNames.get(frameIndex) + ".png", options);
            // Only a successful decode is cached; a null result or an exception returns null, and
            // showFrame then keeps the current image.
            if (frameBitmap !=null) {
                MagicEffectManager.getInstance().cacheBitmap(penViewBean.getPaintKey() + frameNames.get(frameIndex), frameBitmap);
                return frameBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public boolean getReachedStart() {
        return reachedStart;
    }

    public boolean getOnceEnd() {
        return onceEnd;
    }

    public boolean shiftKeys(int newStart) {
        // Shifts every key by one delta so the earliest lands on newStart with spacing kept: keys
        // 1000 and 1500 with newStart 800 become 800 and 1300. Returns false when empty or already
        // there.
        if (keyframes.size() == 0) return false;
        
        int delta = newStart - keyframes.keyAt(0);
        if (delta == 0) return false;
        
        // New keys are collected apart first, because putting them into keyframes while reading it
        // by index could overwrite or reorder entries not yet read.
        shiftedKeyframes.clear();
        for (int i = 0; i < keyframes.size(); i++) {
            int old = keyframes.keyAt(i);
            Keyframe2 kf = keyframes.get(old);
            shiftedKeyframes.put(old + delta, kf);
        }
        
        keyframes.clear();
        for (int i = 0; i < shiftedKeyframes.size(); i++) {
            keyframes.put(shiftedKeyframes.keyAt(i), shiftedKeyframes.valueAt(i));
        }
        
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!released && !sample) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    // With a loop range set (cirEnd not 0) the whole sequence plays once and then
                    // the range cycles; otherwise playFrom runs from frame 0.
                    if (paintBean.getCirEnd() != 0) {
                        playRange(0, frameNames.size() - 1);
                    } else {
                        playFrom(0);
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Measured from the anchor, not the previous event, since the anchor moves
                    // only when a step is applied.
                    dragDx += (event.getRawX() - touchDownX);
                    dragDy += (event.getRawY() - touchDownY);
                    
                    // A move of more than 2 px on either axis shifts the view and resets the
                    // anchor. Smaller ones are dropped but the anchor stays, so slow drags still
                    // add up: anchor 100, event at 101.5 gives 1.5 and nothing moves; an event at
                    // 103 gives 3 and the view moves by 3.
                    if (dragDx > 2 || dragDy > 2 || dragDx < -2 || dragDy < -2) {
                        setX(getX() + dragDx);
                        setY(getY() + dragDy);
                        invalidate();
                        
                        dragDx = 0;
                        dragDy = 0;
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                    } else {
                        // 位移过小：丢弃累计量，保留按下点
                        dragDx = 0;
                        dragDy = 0;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    dragDx = 0;
                    dragDy = 0;
                    // Unscheduling the frame tasks freezes the view on its current frame.
                    cancelPending();
                    touching = false;
                    released = true;
                    // Hidden when the effect manager is not ready and the one-shot run has not
                    // finished.
                    if (!MagicEffectManager.getInstance().isReady() && !getOnceEnd()) {
                        setVisibility(View.GONE);
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            suppressSeek = false;
                        }
                    }, 50);
                    return true;
            }
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void addKeyframe(int key) {
        // Records only during a drag; the first sample for a timestamp wins and later calls with
        // that key leave it unchanged.
        if (touching) {
            currentKey = key;
            if (keyframes.get(key) == null) {
                Keyframe2 keyframe = new Keyframe2();
                int[] screenPos = new int[2];
                getLocationOnScreen(screenPos);
                keyframe.posX = getX();
                keyframe.posY = getY();
                keyframe.frameIndex = currentFrame;
                keyframes.put(currentKey, keyframe);
            }
        }
    }

    public void rescale(int newWidth, int newHeight) {
        // Scales positions to the new surface size, e.g. width 540 to 1080 turns posX 100 into
        // 200; the old size is the divisor, so it is replaced only afterwards.
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe2 keyframe = keyframes.get(keyframes.keyAt(i));
            keyframe.posX = keyframe.posX * newWidth / surfaceViewWidth;
            keyframe.posY = keyframe.posY * newHeight / surfaceViewHeight;
        }
        surfaceViewWidth = newWidth;
        surfaceViewHeight = newHeight;
    }

    public void setBeans(MagicPenConfig paintBean, MagicGifBean penViewBean) {
        // Cast to ArrayList, so the config's item list must be one; entries are frame names that
        // get ".png" appended when loaded.
        frameNames = (ArrayList<String>) paintBean.getItemList();
        this.paintBean = paintBean;
        this.penViewBean = penViewBean;
    }

    public void setDimensions(int surfaceViewWidth, int surfaceViewHeight, int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        this.surfaceViewWidth = surfaceViewWidth;
        this.surfaceViewHeight = surfaceViewHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setMagicPenViewBean(MagicGifBean magicPenViewBean) {
        this.penViewBean = magicPenViewBean;
    }

    public void setOnceEnd(boolean onceEnd) {
        this.onceEnd = onceEnd;
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSurfaceViewHeight(int surfaceViewHeight) {
        this.surfaceViewHeight = surfaceViewHeight;
    }

    public void setSurfaceViewWidth(int surfaceViewWidth) {
        this.surfaceViewWidth = surfaceViewWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void showFrame(int frameIndex) {
        // An index one past the end wraps to frame 0.
        if (frameIndex == frameNames.size()) {
            frameIndex = 0;
        }

        Bitmap bitmap = loadBitmap(frameIndex);
        // On a failed load the image, currentFrame and the blend task are all left as they were.
        if (bitmap == null){
            return;
        }

        WeakReference<Bitmap> weakBitmap = new WeakReference<>(bitmap);
        setImageBitmap(weakBitmap.get());
        // addKeyframe stores currentFrame, so it must match the image just set.
        currentFrame = frameIndex;

        // 启动整组混合任务
        MagicEffectManager.getInstance().startBlendTask(
                frameIndex,
                frameNames,
                penViewBean.getGifFramePath(),
                penViewBean);
    }

    public boolean removeAfter(int position) {
        // Drops keys strictly after position, walking from the end so removals do not shift
        // indices still to visit; returns whether anything was removed.
        if (keyframes.size() == 0) return false;
        
        boolean hasChanges = false;
        for (int i = keyframes.size() - 1; i >= 0; i--) {
            int timestamp = keyframes.keyAt(i);
            if (timestamp > position) {
                keyframes.remove(timestamp);
                hasChanges = true;
            }
        }
        
        return hasChanges;
    }

    public void seekTo(int timestamp, boolean forceUpdate) {
        if (suppressSeek) return;
        
        // With nothing recorded, or a timestamp outside the recorded span, the sticker is hidden.
        if (keyframes.size() <= 0 || timestamp < keyframes.keyAt(0) || 
            timestamp > keyframes.keyAt(keyframes.size() - 1)) {
            if (getVisibility() != View.GONE) {
                setVisibility(View.GONE);
            }
            return;
        }
        
        // minDiff -1 means unset, so the first key seeds the search; only a strictly smaller
        // distance replaces it, so ties keep the earlier key: keys 100 and 200 with timestamp 150
        // give 100.
        int closestKey = 0;
        int minDiff = -1;
        
        for (int i = 0; i < keyframes.size(); i++) {
            int diff = Math.abs(keyframes.keyAt(i) - timestamp);
            if (diff < minDiff) {
                closestKey = keyframes.keyAt(i);
                minDiff = diff;
            } else if (minDiff == -1) {
                closestKey = keyframes.keyAt(0);
                minDiff = diff;
            }
        }
        
        // With forceUpdate true and the same nearest key as last time, nothing is redrawn.
        if (closestKey == lastKey && forceUpdate) return;
        
        lastKey = closestKey;
        Keyframe2 keyframe = keyframes.get(closestKey);
        if (keyframe != null) {
            showFrame(keyframe.frameIndex);
            setX(keyframe.posX);
            setY(keyframe.posY);
            // Shown again only while the effect manager reports enabled.
            if (getVisibility() != VISIBLE && MagicEffectManager.getInstance().isEnabled()) {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 从指定帧开始播放动画
     */
    public void playFrom(int startFrame) {
        // Each frame from startFrame on is delayed by the summed durations of the frames before
        // it: durations 100, 80, 120 from frame 0 show frames at 0, 100 and 180 ms, and the run
        // ends at 300 ms.
        long delay = 0, frameDuration;
        
        for (int i = startFrame; i < frameNames.size(); i++) {
            int index = i;
            Runnable frameTask = new Runnable() {
                @Override
                public void run() {
                    showFrame(index);
                    pendingTasks.remove(this);
                    // pendingEnd is read when the task runs, so only the last frame of a one-shot
                    // run sets onceEnd and posts the edit marker.
                    if (pendingEnd && index == frameNames.size() - 1) {
                        onceEnd = true;
                        pendingEnd = false;
                        EventBusHelper.postEvent(new EditOperationMarker());
                    }
                }
            };
            
            handler.postDelayed(frameTask, delay);
            pendingTasks.add(frameTask);
            
            frameDuration = 0L;
            if (paintBean != null) {
                frameDuration = paintBean.getDurations().get(i).intValue();
            }
            delay += frameDuration;
            
            // 最后一帧，根据模式处理
            if (i == frameNames.size() - 1) {
                // Mode 2 plays once unless this is a sample view; otherwise a task restarts from
                // frame 0 once the last frame's duration has passed.
                if (paintBean.getMode() == 2 && !sample) {
                    // 单次播放模式
                    pendingEnd = true;
                } else {
                    // 循环播放模式
                    Runnable loopTask = new Runnable() {
                        @Override
                        public void run() {
                            playFrom(0);
                            pendingTasks.remove(this);
                        }
                    };
                    handler.postDelayed(loopTask, delay);
                    pendingTasks.add(loopTask);
                }
            }
        }
    }

    /**
     * 播放指定范围的循环动画
     */
    public void playRange(final int startIndex, final int endIndex) {
        // Like playFrom but includes endIndex and never stops by itself; each pass is followed by
        // cirStart to cirEnd, so from touch-down the full sequence plays once and then that range
        // repeats until cancelPending.
        long delay = 0, frameDuration;
        
        for (int i = startIndex; i <= endIndex; i++) {
            final int index = i;
            Runnable frameTask = new Runnable() {
                @Override
                public void run() {
                    showFrame(index);
                    pendingTasks.remove(this);
                }
            };
            
            handler.postDelayed(frameTask, delay);
            pendingTasks.add(frameTask);
            
            frameDuration = 0L;
            if (paintBean != null) {
                frameDuration = paintBean.getDurations().get(i).intValue();
            }
            delay += frameDuration;
            
            // 最后一帧，继续循环
            if (i == endIndex) {
                Runnable loopTask = new Runnable() {
                    @Override
                    public void run() {
                        playRange(paintBean.getCirStart(), paintBean.getCirEnd());
                        pendingTasks.remove(this);
                    }
                };
                handler.postDelayed(loopTask, delay);
                pendingTasks.add(loopTask);
            }
        }
    }

    /**
     * 取消所有待处理的任务
     */
    public void cancelPending() {
        // Removing a pending loop task also stops any further pass from being scheduled.
        for (Runnable pendingTask : pendingTasks) {
            handler.removeCallbacks(pendingTask);
        }
        pendingTasks.clear();
    }
}
